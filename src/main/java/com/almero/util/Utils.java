/*
 * Gathers shared calendar helpers: PendingIntents that open the calendar app on a day or open a
 * month event list popup, access to one shared-preferences file, colour blending for declined
 * events, and Julian-day week arithmetic. checkProvider chooses the HolidayData provider code from
 * the device model string. Time-zone lookups and date-range formatting pass through a static
 * CalendarUtil.TimeZoneUtils bound to the same preferences file name. Instance methods are reached
 * through the eagerly created mInstance.
 */
package com.almero.util;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.format.Time;
import android.util.Log;

public class Utils {
    
    public static final String SHARED_PREFS_NAME = "com.android.calendar_preferences";
    /**
     * Every getTimeZone and formatDateRange call delegates to this one object, which is tied to
     * the same preferences file name.
     */
    private static final CalendarUtil.TimeZoneUtils mTZUtils = new CalendarUtil.TimeZoneUtils(
            SHARED_PREFS_NAME);
    private static boolean mAllowWeekForDetailView  = false;
    public static Utils mInstance = new Utils();
    final ComponentName CALENDAR_COMPONENT_NAME = new ComponentName("com.android.calendar", "com.android.calendar.AllInOneActivity");
    final ComponentName MONTH_EVENTLIST_POPUP_ACTIVITY_NAME = new ComponentName("com.almero.app.aotcalendar", "com.almero.app.aotcalendar.MonthEventListPopupActivity");

    /**
     * Any model string other than the three listed falls through to PROVIDER_KOREA, so every call
     * sets a provider. Logging happens only when CalendarUtil.showLog is set.
     */
    public void checkProvider() {
        if(CalendarUtil.showLog) Log.e("CalendarUtils","model = "+android.os.Build.MODEL);
        
        if( ( android.os.Build.MODEL.equals("ADR910L")||android.os.Build.MODEL.equals("ADR930L"))){
            if(CalendarUtil.showLog) Log.e("CalendarUtils","VZW");
            HolidayData.getInstance().setProvider(HolidayData.PROVIDER_VZW); 
        } else if( android.os.Build.MODEL.equals("P8010") ){
            if(CalendarUtil.showLog) Log.e("CalendarUtils","ATT");
            HolidayData.getInstance().setProvider(HolidayData.PROVIDER_ATT); 
        } else {
            if(CalendarUtil.showLog) Log.e("CalendarUtils","SKT-KT-LGT");
            HolidayData.getInstance().setProvider(HolidayData.PROVIDER_KOREA); 
        }
    }

    public static Utils getInstance() {
        return mInstance;
    }
    
    /**
     * Broadcasts an intent with action WIDGET_CALENDAR_DUMMY_PENDING under request code 0. With
     * FLAG_UPDATE_CURRENT, repeated calls return the same PendingIntent.
     */
    public PendingIntent getDummyIntentNotwork(Context context) {
        
        Intent dayintent = new Intent(WIDGET_CALENDAR_DUMMY_PENDING);
        
        return PendingIntent.getBroadcast(context, 0, dayintent, 
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
    
    /**
     * month goes straight into Time.month, which is 0-based, while year and monthday are used as
     * given. setToNow first keeps the current time of day on the chosen date. The millis are
     * appended to the calendar provider's time URI, as in .../time/<millis>, and the explicit
     * component opens that activity in month view.
     */
    public PendingIntent getCalendarPendingIntent(Context context, int year,int month, int monthday) {
        Time time = new Time(CalendarUtil.getInstance().getCurrentTimeZone(context));
        time.setToNow();
        time.year = year;
        time.month = month;
        time.monthDay = monthday;
        long millis = time.toMillis(true);
        String eventUri = "content://com.android.calendar/time";
        // A zero result leaves the URI without a time segment.
        if (millis != 0) {
            eventUri += "/" + millis;
        }

        Uri uri = Uri.parse(eventUri);

        Intent mIntent = new Intent();
        mIntent.setAction("android.intent.action.VIEW");
        mIntent.setComponent(CALENDAR_COMPONENT_NAME);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        mIntent.setData(uri);
        mIntent.putExtra("VIEW", "MONTH");

        // PendingIntents with the same component but different data URIs are distinct, so each day
        // keeps its own. A repeat call for the same URI reuses the existing PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes its extras.
        return PendingIntent.getActivity(context, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    
    /**
     * Builds the same intent as the dated overload, fixed to the current moment.
     */
    public PendingIntent getCalendarPendingIntent(Context context) {
	Time time = new Time(CalendarUtil.getInstance().getCurrentTimeZone(context));
	time.setToNow();
	long millis = time.toMillis(true);
	String eventUri = "content://com.android.calendar/time";
	if (millis != 0) {
	    eventUri += "/" + millis;
	}

	Uri uri = Uri.parse(eventUri);

	Intent mIntent = new Intent();
	mIntent.setAction("android.intent.action.VIEW");
	mIntent.setComponent(CALENDAR_COMPONENT_NAME);
	mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	mIntent.setData(uri);
	mIntent.putExtra("VIEW", "MONTH");

	return PendingIntent.getActivity(context, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    
    /**
     * Carries no data URI, so every call maps to the same PendingIntent for
     * MONTH_EVENTLIST_POPUP_ACTIVITY_NAME.
     */
    public PendingIntent getMonthEventListPopupIntent(Context context) {
	Intent mIntent = new Intent();
	mIntent.setAction("android.intent.action.VIEW");
	mIntent.setComponent(MONTH_EVENTLIST_POPUP_ACTIVITY_NAME);
	mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

	return PendingIntent.getActivity(context, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    
    private static final int DECLINED_EVENT_ALPHA = 0x66;
    
    // Calendar colors and utilities.
    private static final float SATURATION_ADJUST = 1.3f;
    private static final float INTENSITY_ADJUST = 0.8f;
    
    /**
     * Blends the given color with white at the declined alpha and returns it as an opaque color.
     */
    public int getDeclinedColorFromColor(int color) {
        // Each channel is multiplied by a and white's channel by 0xff-a; the mask keeps the byte
        // just above the channel, which is the sum divided by 256. The red sum can pass
        // Integer.MAX_VALUE, but wrap-around keeps its bits. The final >>8 moves the bytes back
        // into place, and OR-ing 0xff000000 also covers the sign bits the arithmetic shift brings
        // in. Example: black 0xff000000 becomes 0xff989898. The input alpha is ignored.
        int a = DECLINED_EVENT_ALPHA;
        int r = (((color & 0x00ff0000) * a) + (0x00ff0000 * (0xff - a))) & 0xff000000;
        int g = (((color & 0x0000ff00) * a) + (0x0000ff00 * (0xff - a))) & 0x00ff0000;
        int b = (((color & 0x000000ff) * a) + (0x000000ff * (0xff - a))) & 0x0000ff00;
        return ((r | g | b) >> 8) | 0xff000000;
    }
    
    /**
     * Retrieves the julian day of the monday of the given week relative to the epoch.
     *
     * @param week epoch week to use
     * @return the julian day number for the monday of that week
     */
    public int getJulianMondayFromWeeksSinceEpoch(int week) {
        //2440585 is the julian day of the Monday before 1/1/1970
        return MONDAY_BEFORE_JULIAN_EPOCH + week * 7;
    }

    /**
     * Retrieves the weeks since the epoch given a particular julian day. This calculates the
     * week number based on the number of weeks since the first day of the week on or before
     * 1/1/1970.
     *
     * @param julianDay the julianDay to use
     * @param firstDayOfWeek the first day of the week on the device's locale
     * @return the number of weeks since the epoch
     */
    public int getWeeksSinceEpochFromJulianDay (int julianDay,
            int firstDayOfWeek) {
        // diff counts days from firstDayOfWeek forward to Thursday, the weekday of
        // Time.EPOCH_JULIAN_DAY, so refDay is the first day of the week on or before the epoch.
        // Example: Sunday (0) gives diff 4 and refDay 2440584, so the epoch day falls in week 0.
        // Integer division truncates toward zero, so up to six days before refDay also give 0.
        int diff = Time.THURSDAY - firstDayOfWeek;
        if (diff < 0) {
            diff += 7;
        }
        int refDay = Time.EPOCH_JULIAN_DAY - diff;
        return (julianDay - refDay) / 7;
    }
    
    public static String getTimeZone(Context context, Runnable callback) {
        return mTZUtils.getTimeZone(context, callback);
    }
    
    public String formatDateRange(Context context, long startMillis,
                    long endMillis, int flags) {
                return mTZUtils.formatDateRange(context, startMillis, endMillis, flags);
            }
    
    /**
     * Reads an int from the SHARED_PREFS_NAME file and returns defaultValue when the key is
     * absent.
     */
    public int getSharedPreference(Context context, String key, int defaultValue) {
        SharedPreferences prefs = getSharedPreferences(context);
        return prefs.getInt(key, defaultValue);
    }
    
    /**
     * MODE_MULTI_PROCESS is requested so values written by another process are picked up when the
     * preferences are fetched again.
     */
    public SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(SHARED_PREFS_NAME,
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }
    
    /**
     * This is a process-wide static flag, not stored in preferences, so it starts as false again
     * whenever the process restarts.
     */
    public static void setAllowWeekForDetailView(boolean allow) {
        mAllowWeekForDetailView = allow;
    }
    
    public static boolean getAllowWeekForDetailView() {
        return mAllowWeekForDetailView;
    }

    /**
     * These are preference key strings for the SHARED_PREFS_NAME file read through
     * getSharedPreferences.
     */
    public static final String KEY_DEFAULT_CALENDAR = "preference_defaultCalendar";

    public static final String KEY_DETAILED_VIEW = "preferred_detailedView";

    public static final String KEY_START_VIEW = "preferred_startView";

    public static final String KEY_HIDE_DECLINED = "preferences_hide_declined";
    
    // display contacts calendar event
    public static final String KEY_DISPLAY_CONTACT_EVENT = "preferences_display_contact_event";

    // display todo calendar event
    public static final String KEY_DISPLAY_TODO = "preferences_display_todo";
    
    // display facebook birthday event
    public static final String KEY_DISPLAY_FACEBOOK_BIRTHDAY = "preferences_display_facebook_birthday";

    /**
     * Julian day of the Monday before 1/1/1970.
     */
    private static final int MONDAY_BEFORE_JULIAN_EPOCH = 2440585;

    // Action of the dummy broadcast PendingIntent
    public static final String WIDGET_CALENDAR_DUMMY_PENDING = "com.almero.widgetcalendar.dummypendingintent";
}
