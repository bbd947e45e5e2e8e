package com.android.providers.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.format.Time;

import java.util.List;

/**
 * Stand-in for the phone's calendar provider (authority com.android.calendar), kept in an
 * SQLite database: single events inserted on Events.CONTENT_URI, their instances over a range
 * on Instances.CONTENT_URI/begin/end, and the CalendarCache key/value rows. An insert sends
 * PROVIDER_CHANGED, as the real provider does.
 */
public class CalendarProvider extends ContentProvider {
    private static final int EVENTS = 1;
    private static final int INSTANCES = 2;
    private static final int CACHE = 3;
    private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        sMatcher.addURI(CalendarContract.AUTHORITY, "events", EVENTS);
        sMatcher.addURI(CalendarContract.AUTHORITY, "instances/when/*/*", INSTANCES);
        sMatcher.addURI(CalendarContract.AUTHORITY, "properties", CACHE);
    }

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        // create(null) gives an in-memory database, so events last only as long as this provider
        // object, unlike the real provider, which keeps them in a database file.
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE Events (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, description TEXT,"
                + " eventLocation TEXT, dtstart INTEGER, dtend INTEGER, allDay INTEGER DEFAULT 0,"
                + " eventTimezone TEXT, visible INTEGER DEFAULT 1, selfAttendeeStatus INTEGER DEFAULT 0)");
        mDb.execSQL("CREATE TABLE Instances (event_id INTEGER, begin INTEGER, end INTEGER, startDay INTEGER,"
                + " endDay INTEGER, startMinute INTEGER, title TEXT, description TEXT, eventLocation TEXT,"
                + " allDay INTEGER, visible INTEGER, selfAttendeeStatus INTEGER)");
        mDb.execSQL("CREATE TABLE CalendarCache (key TEXT PRIMARY KEY, value TEXT)");
        mDb.execSQL("INSERT INTO CalendarCache VALUES (?, ?)", new Object[] {
                CalendarContract.CalendarCache.KEY_TIMEZONE_TYPE, CalendarContract.CalendarCache.TIMEZONE_TYPE_AUTO });
        mDb.execSQL("INSERT INTO CalendarCache VALUES (?, ?)", new Object[] {
                CalendarContract.CalendarCache.KEY_TIMEZONE_INSTANCES_PREVIOUS, Time.getCurrentTimezone() });
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (sMatcher.match(uri)) {
            case INSTANCES:
                List<String> range = uri.getPathSegments();
                expandInstances(Long.parseLong(range.get(2)), Long.parseLong(range.get(3)));
                return mDb.query("Instances", projection, selection, selectionArgs, null, null, sortOrder);
            case CACHE:
                return mDb.query("CalendarCache", projection, selection, selectionArgs, null, null, sortOrder);
            case EVENTS:
                return mDb.query("Events", projection, selection, selectionArgs, null, null, sortOrder);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /** Refills Instances with the events that overlap begin..end. */
    private void expandInstances(long begin, long end) {
        mDb.delete("Instances", null, null);
        Cursor c = mDb.rawQuery("SELECT _id, dtstart, IFNULL(dtend, dtstart), allDay, title, description,"
                + " eventLocation, visible, selfAttendeeStatus FROM Events WHERE dtstart < CAST(? AS INTEGER)"
                + " AND MAX(IFNULL(dtend, dtstart), dtstart + 1) > CAST(? AS INTEGER)",
                new String[] { Long.toString(end), Long.toString(begin) });
        try {
            while (c.moveToNext()) {
                long start = c.getLong(1);
                long stop = c.getLong(2);
                boolean allDay = c.getInt(3) == 1;
                // All-day events are dated in UTC, timed ones in the device's zone.
                Time t = new Time(allDay ? Time.TIMEZONE_UTC : Time.getCurrentTimezone());
                t.set(start);
                int startDay = Time.getJulianDay(start, t.gmtoff);
                int startMinute = t.hour * 60 + t.minute;
                long last = Math.max(start, stop - 1);
                t.set(last);
                int endDay = Time.getJulianDay(last, t.gmtoff);
                mDb.execSQL("INSERT INTO Instances VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[] {
                        c.getLong(0), start, stop, startDay, endDay, startMinute, c.getString(4), c.getString(5),
                        c.getString(6), c.getInt(3), c.getInt(7), c.getInt(8) });
            }
        } finally {
            c.close();
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        switch (sMatcher.match(uri)) {
            case EVENTS:
                // Rows go in with no checks, while the real provider refuses an event without a
                // calendar_id or dtstart.
                long id = mDb.insert("Events", null, values);
                getContext().sendBroadcast(new Intent(Intent.ACTION_PROVIDER_CHANGED, CalendarContract.CONTENT_URI));
                return ContentUris.withAppendedId(uri, id);
            case CACHE:
                mDb.insertWithOnConflict("CalendarCache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                return uri;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Always throws here, while the real provider updates rows.
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Always throws here, while the real provider deletes rows.
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri) {
        // Null here; the real provider gives a MIME type for its URIs.
        return null;
    }
}
