package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Stand-in for the phone's contacts provider (authority com.android.contacts), kept in an SQLite
 * database: ContactsContract.Data rows and the provider_status row.
 */
public class ContactsProvider extends ContentProvider {
    private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        sMatcher.addURI(ContactsContract.AUTHORITY, "data", 1);
        sMatcher.addURI(ContactsContract.AUTHORITY, "provider_status", 2);
    }

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        // An in-memory database whose data rows carry contact_id and display_name directly, with
        // no raw contacts or aggregation behind them as in the real provider.
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, mimetype TEXT,"
                + " display_name TEXT, data1 TEXT, data2 INTEGER, data3 TEXT, data14 INTEGER)");
        mDb.execSQL("CREATE TABLE provider_status (status INTEGER, data1 TEXT)");
        return true;
    }

    private static String table(Uri uri) {
        switch (sMatcher.match(uri)) {
            case 1:
                return "data";
            case 2:
                return "provider_status";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mDb.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, mDb.insert(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mDb.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mDb.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
