/*
 * Helpers that set up the host side of tests under Robolectric and feed data through the
 * registered calendar and contacts providers. setUp must run first: it registers the providers
 * that every insert method writes to, and it installs the Calendar package that calendarPrefs
 * reaches through createPackageContext. Times come from millis in the default time zone, except
 * insertAllDay, which dates in UTC. bind and bindOn build the AOTCalendar service through create
 * and then bind, and window climbs from its title bar to the root view.
 */
package com.almero.app.aotcalendar;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.view.View;


import com.android.providers.calendar.CalendarProvider;
import com.android.providers.contacts.ContactsProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.Calendar;

/** The host's part in tests: providers, the Calendar app's package and preferences, binding. */
public final class Host {
    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Registers the provider stand-ins and installs the Calendar app's package (for its preferences). */
    public static void setUp() {
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        PackageInfo calendar = new PackageInfo();
        calendar.packageName = "com.android.calendar";
        calendar.applicationInfo = new ApplicationInfo();
        calendar.applicationInfo.packageName = calendar.packageName;
        calendar.applicationInfo.targetSdkVersion = 17;
        // The data directory is placed beside this app's own, so the Calendar package's shared
        // preferences resolve to a real folder in the test sandbox.
        calendar.applicationInfo.dataDir = new File(context().getDataDir().getParentFile(), calendar.packageName).getPath();
        shadowOf(context().getPackageManager()).installPackage(calendar);
    }

    /**
     * Fails with a NameNotFoundException unless setUp has installed the package first.
     */
    public static SharedPreferences calendarPrefs() throws Exception {
        return context().createPackageContext("com.android.calendar", 0)
                .getSharedPreferences("com.android.calendar_preferences", Context.MODE_MULTI_PROCESS);
    }

    public static long millis(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // Clearing first zeroes seconds and milliseconds, so equal arguments always give equal
        // values. The month is 1-based: millis(2025, 3, 1, 8, 0) is 1 March 2025 08:00 local time.
        c.clear();
        c.set(year, month - 1, day, hour, minute);
        return c.getTimeInMillis();
    }

    public static void insertEvent(String title, long start, long end, boolean allDay, String description, String location) {
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("dtstart", start);
        v.put("dtend", end);
        // The provider gets 1 or 0, not a boolean.
        v.put("allDay", allDay ? 1 : 0);
        v.put("description", description);
        v.put("eventLocation", location);
        context().getContentResolver().insert(CalendarContract.Events.CONTENT_URI, v);
    }

    /** An all-day event on that day, dated in UTC as the calendar stores it. */
    public static void insertAllDay(String title, int year, int month, int day) {
        Calendar c = Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(year, month - 1, day);
        // The end is the start plus one day in milliseconds, so the event covers exactly that UTC
        // day.
        insertEvent(title, c.getTimeInMillis(), c.getTimeInMillis() + 86400000L, true, null, null);
    }

    public static void insertContactEvent(long contactId, String name, String date, int type, String label, int lunar) {
        ContentValues v = new ContentValues();
        v.put("contact_id", contactId);
        // A lunar value of zero stores a standard contact event row and any other value stores the
        // lunar item type; the value itself goes to data14 either way.
        v.put("mimetype", lunar == 0 ? ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE : "vnd.almero.cursor.item/lunar_event");
        v.put("display_name", name);
        v.put("data1", date);
        // data1, data2 and data3 are the contact event's date, type and label columns.
        v.put("data2", type);
        v.put("data3", label);
        v.put("data14", lunar);
        context().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, v);
    }

    public static ServiceController<AOTCalendar> bind(Intent intent) {
        // Runs onCreate and then onBind, the order a bound service sees.
        return Robolectric.buildService(AOTCalendar.class, intent).create().bind();
    }

    /** Binds with the date extras that another app (MMS) passes; month 1-based. */
    public static ServiceController<AOTCalendar> bindOn(int year, int month, int date) {
        return bind(new Intent().putExtra("Year", year).putExtra("Month", month).putExtra("Date", date));
    }

    public static View window(AOTCalendar service) {
        return (View) service.getTitleBar().getParent();
    }
}
