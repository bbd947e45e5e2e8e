/*
 * Reads the calendar content provider to mark which days of a month have events, holidays or
 * contact events, and builds short time and title lines for one focused day. checkMonthEventAll is
 * the main entry point. It queries instances for the month, adds a holiday entry for each day that
 * has one, optionally adds contact entries, and then calls checkTodayEvent for the current day.
 * Holiday decisions go to HolidayData, which picks a solar or lunar table by provider. Times are
 * formatted through one shared StringBuilder and Formatter under a lock, using the time zone read
 * from the calendar cache on each call.
 */
package com.almero.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Instances;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

/**
 * Singleton helper that reads the calendar's time zone setting and the event instances around one
 * day, and decides whether that day has a holiday or an event.
 */
public class CalendarUtil {

	private static final String TAG = "CalendarUtil";
	public static boolean showLog = false;

	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static CalendarUtil mInstance = new CalendarUtil();

	// Home time zone fields, refreshed from the calendar cache.
	private static volatile boolean mUseHomeTZ = false;
	/**
	 * Starts as the device zone and keeps that value until getTimeZone reads a non-empty
	 * previous-instances zone from the cache.
	 */
	private static volatile String mHomeTZ = Time.getCurrentTimezone();

	private static final boolean mUseCalendarCache = false;  

	/**
	 * Authority of the calendar provider. checkMonthEventAll also uses it as the package name
	 * whose shared preferences hold the contact-event setting.
	 */
	public static final String CALENDAR_AUTH = "com.android.calendar";

	public static CalendarUtil getInstance() {
		return mInstance;
	}

	/**
	 * Returns the calendar's home zone only when the cached time zone type is not auto; otherwise
	 * returns the device zone. The static fields keep the last values read, so if a row is
	 * missing, the earlier value stays in effect.
	 */
	public String getTimeZone(Context context) {
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(CalendarContract.CalendarCache.URI, CALENDAR_CACHE_PROJECTION, null, null, null);
		int keyColumn = cursor.getColumnIndexOrThrow(CalendarContract.CalendarCache.KEY);
		int valueColumn = cursor.getColumnIndexOrThrow(CalendarContract.CalendarCache.VALUE);
		try {
			// Every row is scanned. If a key appears twice, the later row sets the field.
			while (cursor.moveToNext()) {
				String key = cursor.getString(keyColumn);
				String value = cursor.getString(valueColumn);
				if (TextUtils.equals(key, CalendarContract.CalendarCache.KEY_TIMEZONE_TYPE)) {
					// Any value other than auto, including null, selects the home zone.
					boolean useHomeTZ = !TextUtils.equals(value,
							CalendarContract.CalendarCache.TIMEZONE_TYPE_AUTO);
					if (useHomeTZ != mUseHomeTZ) {
						mUseHomeTZ = useHomeTZ;
					}
				} else if (TextUtils.equals(key, CalendarContract.CalendarCache.KEY_TIMEZONE_INSTANCES_PREVIOUS)) {
					// An empty stored value is ignored, so the home zone never becomes empty.
					if (!TextUtils.isEmpty(value) && !TextUtils.equals(mHomeTZ, value)) {
						mHomeTZ = value;
					}
				}
			}
		} finally {
			cursor.close();
		}

		// A type of auto returns the device zone, even when mHomeTZ was just updated from the
		// cache. Any other type returns the stored zone.
		if (mUseHomeTZ) 
			return mHomeTZ;
		else {
			return Time.getCurrentTimezone();
		}
	}

	/**
	 * Ignores the context and the calendar setting, and always returns the device zone.
	 */
	public String getCurrentTimeZone(Context context) {
		return Time.getCurrentTimezone();
	}

	/**
	 * With FORMAT_UTC set, times are shown in UTC. Otherwise the calendar time zone is read again
	 * from the cache on every call.
	 */
	public String formatDateRange(Context context, long startMillis,
			long endMillis, int flags) {
		String mTimeZoneId;
		if ((flags & DateUtils.FORMAT_UTC) != 0) {
			mTimeZoneId = Time.TIMEZONE_UTC;
		} else {
			// Re-queries the provider on each call, so formatting many items costs one cache query
			// per item.
			mTimeZoneId = getTimeZone(context);
		}

		// mSB and mF are shared statics and the Formatter appends to mSB. The lock and the reset
		// keep one call's text from mixing with another's.
		synchronized (mSB) {
			mSB.setLength(0);
			// mF's locale was fixed from Locale.getDefault() when the class loaded, so a later
			// locale change does not reach the formatting here.
			return DateUtils.formatDateRange(context, mF, startMillis,
					endMillis, flags, mTimeZoneId).toString();
		}
	}

	/**
	 * mF writes into mSB, so the two are used together and only under the mSB lock.
	 */
	private static StringBuilder mSB = new StringBuilder(50);
	private static Formatter mF = new Formatter(mSB, Locale.getDefault());

	/**
	 * Column positions within PROJECTION. Changing the array without these indexes, or these
	 * without the array, misreads every row.
	 */
	private static final int PROJECTION_TITLE_INDEX = 0;

	private static final int PROJECTION_ALL_DAY_INDEX = 2;

	private static final int PROJECTION_BEGIN_INDEX = 3;

	private static final int PROJECTION_END_DAY_INDEX = 6;
	private static final int PROJECTION_START_DAY_INDEX = 5;

	private static final int PROJECTION_EVENT_ID_INDEX = 1;
	private static final int PROJECTION_END_INDEX = 4;
	private static final int PROJECTION_DESCRIPTION_INDEX = 7;
	private static final int PROJECTION_LOCATION_INDEX = 8;

	/**
	 * Sorts by start day, then by start minute, so earlier events are added first and win the
	 * three slots.
	 */
	static final String EVENT_SORT_ORDER = "startDay ASC, startMinute ASC";

	/**
	 * Keeps instances from visible calendars only and drops those the user declined.
	 */
	static final String EVENT_SELECT = String.format("%s=1 AND %s!=%d",
			Calendars.VISIBLE, Events.SELF_ATTENDEE_STATUS,
			Attendees.ATTENDEE_STATUS_DECLINED);

	/**
	 * The order must match the PROJECTION_*_INDEX constants: title 0, event id 1, all day 2, begin
	 * 3, end 4, start day 5, end day 6, description (sticker tags) 7, location 8.
	 */
	static final String[] PROJECTION = new String[] { Instances.TITLE,
			Instances.EVENT_ID, Instances.ALL_DAY, Instances.BEGIN,
			Instances.END, Instances.START_DAY, Instances.END_DAY,
			Instances.DESCRIPTION, Instances.EVENT_LOCATION,
	};

	/**
	 * Returns whether the given day has a holiday or an event. For the
	 * focused day, its schedule entries are added to dbData and dbTitle.
	 */
	public boolean checkTodayEvent(Context context, int year,
			int month, int day, boolean isToday, List<String> dbData,
			List<String> dbTitle, int no_event, int solarResID,
			int lunarResID, int holidayLabelResID) {
		// Set by a holiday or by any instance covering the day, whether or not the lists still had
		// room.
		boolean hasEvent = false;
		Time mBaseDate = new Time();
		// month is 1-based here and Time months are 0-based. This sets local midnight of the given
		// day.
		mBaseDate.set(0, 0, 0, day, month - 1, year);
		// normalize(true) ignores the isDst field and works out daylight saving itself, so the
		// result is the real midnight instant.
		long mBaseTime = mBaseDate.normalize(true);
		// Julian day numbers from the instances table are compared with this value and with
		// endDay, which is one day later.
		int todayJulianDay = Time.getJulianDay(mBaseTime, mBaseDate.gmtoff);
		int endDay = todayJulianDay + 1;
		// normalize carries overflow into the month and year, so Jan 31 becomes Feb 1.
		mBaseDate.monthDay++;
		long startMillis = mBaseTime;
		// The next local midnight, so on a 23-hour or 25-hour day this is not start plus 24 hours.
		long endMillis = mBaseDate.normalize(true);

		// The query window is widened by one day on each side. Rows that do not cover the focused
		// day are dropped by the Julian-day test below.
		startMillis = startMillis - 24 * 3600 * 1000;
		endMillis = endMillis + 24 * 3600 * 1000;

		ContentResolver cResolver = context.getContentResolver();
		// An Instances URI with begin and end appended returns every instance, with recurring
		// events expanded, that overlaps the window.
		Uri uri = Uri.withAppendedPath(
						Instances.CONTENT_URI,
						String.format("%d/%d", startMillis, endMillis));
		// The cursor may be null. Event rows are then skipped, but the holiday check below still
		// runs.
		Cursor cursor = cResolver.query(uri, PROJECTION, EVENT_SELECT, null,
						EVENT_SORT_ORDER);

		// month stays 1-based in this array, unlike the Time fields above.
		int[] date = { year, month, day };

		// The holiday check runs before any event row, so a holiday entry is always first in
		// dbData and dbTitle.
		if (isHoliday(context, date, solarResID, lunarResID)) {
			hasEvent = true;

			// At most three entries are collected, and a holiday entry uses one of the three.
			if (day != -1 && dbData != null && dbData.size() < 3)
				if (isToday)
					addHolidayEventToSchedule(context, dbData, dbTitle, date,
							solarResID, lunarResID, holidayLabelResID);
		}
		if (cursor != null) {
			while (cursor.moveToNext()) {
				boolean allDay = cursor
						.getInt(PROJECTION_ALL_DAY_INDEX) == 1;
				String title = cursor
						.getString(PROJECTION_TITLE_INDEX);

				long startTime = cursor
						.getLong(PROJECTION_BEGIN_INDEX);
				int startDay = cursor
						.getInt(PROJECTION_START_DAY_INDEX);
				int endEventDay = cursor.getInt(PROJECTION_END_DAY_INDEX);
				// startDay > endDay drops instances beginning after tomorrow, and endEventDay <
				// todayJulianDay drops those already over. A row starting tomorrow passes this
				// test and is dropped by the index test below.
				if (startDay > endDay || endEventDay < todayJulianDay)
					continue;

				// An event counts only if it starts on or before the focused day and ends on or
				// after it. For example, with days 100 to 102 and today 101, startIndex is -1 and
				// endIndex is 2, so it counts.
				int startIndex = startDay - todayJulianDay;
				int endIndex = endEventDay - todayJulianDay + 1;

				if (startIndex <= 0 && endIndex > 0) {

					hasEvent = true;

					// Only dbData's size is checked. dbTitle grows in step because each branch
					// below adds to both lists.
					if (day != -1 && dbData != null && dbData.size() < 3)
						if (isToday) {
							// A null or empty title shows the no_event string instead.
							if (title == null || title.isEmpty())
								title = context.getResources().getString(
										no_event);

							// Follows the device's 24-hour setting. No date flags are requested,
							// so only the time appears.
							int flags = (DateFormat.is24HourFormat(context)
									? DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_24HOUR
									: DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_12HOUR);

							// All-day events get an empty time string, so dbData and dbTitle stay
							// the same length.
							if (allDay == true) {
								dbData.add("");
								dbTitle.add(title);
							} else {
								// The start is passed as both ends, so only the start time is
								// shown. An event that spans several days shows its first day's
								// start time on every day it covers.
								String text = formatDateRange(context,
										startTime, startTime, flags);
								dbData.add(text);
								dbTitle.add(title);
							}
						}
				}
			}
			cursor.close();
			}
		return hasEvent;
	}

	/**
	 * The same rule as the form below; a found holiday is also added to dbEvent as an all-day
	 * entry (id CUSTOM_EVENT_ID_HOLIDAY) whose holiday field is its day of month.
	 */
	public boolean addHolidayEventToSchedule(Context context, ArrayList<Event> dbEvent,
			List<String> dbData, List<String> dbTitle, int[] date,
			int solarResID, int lunarResID, int holidayLabelResID) {
		// The inner call writes names into this local list rather than into dbTitle, so the name
		// can still be read back for the Event when dbTitle is null.
		List<String> names = new ArrayList<String>();
		if (!addHolidayEventToSchedule(context, dbData, names, date, solarResID, lunarResID, holidayLabelResID))
			return false;
		if (dbTitle != null)
			dbTitle.addAll(names);
		if (dbEvent != null) {
			Time day = new Time();
			// date is {year, 1-based month, day}, while Time.set takes day, 0-based month and
			// year.
			day.set(date[2], date[1] - 1, date[0]);
			Event event = new Event();
			event.id = OtherEvent.CUSTOM_EVENT_ID_HOLIDAY;
			// The inner call adds at most one name, so index 0 is the holiday that was found.
			event.title = names.get(0);
			event.allDay = true;
			event.holiday = date[2];
			event.startMillis = day.normalize(true);
			// startDay equals endDay, so the entry covers one Julian day and ends at the next
			// local midnight.
			event.startDay = event.endDay = Time.getJulianDay(event.startMillis, day.gmtoff);
			day.monthDay++;
			event.endMillis = day.normalize(true);
			dbEvent.add(event);
		}
		return true;
	}

	/**
	 * Refills the lists for the shown month (month 1-based) and marks bEvent[day - 1] for each day
	 * with a calendar event, a holiday or, when the calendar app shows them, a contact event.
	 * dbData/dbTitle get curDay's entries as checkTodayEvent gives them.
	 */
	public void checkMonthEventAll(Context context, boolean[] bEvent, int year, int month, int curDay,
			ArrayList<Event> dbEvent, List<String> dbData, List<String> dbTitle, List<String> dbSticker,
			int noTitleResID, int solarResID, int lunarResID, int holidayLabelResID,
			int birthResID, int annivResID, int otherResID) {
		// All four output lists are cleared, so each call replaces the previous month instead of
		// adding to it.
		dbEvent.clear();
		dbData.clear();
		dbTitle.clear();
		dbSticker.clear();

		Time first = new Time();
		// Time.set(monthDay, month, year) gives local midnight on the 1st.
		first.set(1, month - 1, year);
		long startMillis = first.normalize(true);
		int firstDay = Time.getJulianDay(startMillis, first.gmtoff);
		// Incrementing month past 11 rolls over to January of the next year during normalize. For
		// a 31-day month, lastDay - firstDay + 1 is 31.
		first.month++;
		long endMillis = first.normalize(true);
		int lastDay = Time.getJulianDay(endMillis, first.gmtoff) - 1;

		// The window covers exactly the month. Instances overlapping either edge are returned and
		// are clamped in the loop below.
		Uri uri = Uri.withAppendedPath(Instances.CONTENT_URI, String.format("%d/%d", startMillis, endMillis));
		Cursor cursor = context.getContentResolver().query(uri, PROJECTION, EVENT_SELECT, null, EVENT_SORT_ORDER);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					Event event = new Event();
					event.id = cursor.getLong(PROJECTION_EVENT_ID_INDEX);
					String title = cursor.getString(PROJECTION_TITLE_INDEX);
					// A null or empty title falls back to the noTitleResID string.
					event.title = TextUtils.isEmpty(title) ? context.getResources().getString(noTitleResID) : title;
					event.allDay = cursor.getInt(PROJECTION_ALL_DAY_INDEX) == 1;
					event.startMillis = cursor.getLong(PROJECTION_BEGIN_INDEX);
					event.endMillis = cursor.getLong(PROJECTION_END_INDEX);
					event.startDay = cursor.getInt(PROJECTION_START_DAY_INDEX);
					event.endDay = cursor.getInt(PROJECTION_END_DAY_INDEX);
					event.location = cursor.getString(PROJECTION_LOCATION_INDEX);
					if (event.allDay) {
						// All-day instances run from UTC midnight; the grid reads them in local time.
						event.startMillis = localMidnight(event.startMillis);
						event.endMillis = localMidnight(event.endMillis);
					}
					DescriptionInfo info = new DescriptionInfo();
					// The description is parsed for a sticker tag. The Event keeps its own
					// sticker, while dbSticker collects every non-null one in row order,
					// duplicates included.
					StickerInfo.getInstance().getDescriptionInfo(cursor.getString(PROJECTION_DESCRIPTION_INDEX), info);
					event.sticker = info.getSticker();
					if (event.sticker != null)
						dbSticker.add(event.sticker);
					// Clamps each instance to the month. Example: an instance on Julian days
					// firstDay - 2 to firstDay + 1 marks bEvent[0] and bEvent[1]. bEvent must hold
					// at least as many entries as the month has days.
					for (int day = Math.max(event.startDay, firstDay); day <= Math.min(event.endDay, lastDay); day++)
						bEvent[day - firstDay] = true;
					dbEvent.add(event);
				}
			} finally {
				cursor.close();
			}
		}

		// Holiday entries go into dbEvent after the calendar rows. Passing null lists keeps them
		// out of dbData and dbTitle, which checkTodayEvent fills afterwards.
		for (int day = 1; day <= lastDay - firstDay + 1; day++) {
			if (addHolidayEventToSchedule(context, dbEvent, null, null, new int[] { year, month, day },
					solarResID, lunarResID, holidayLabelResID))
				bEvent[day - 1] = true;
		}

		boolean displayContactEvent = false;
		try {
			// Reads the calendar app's own preferences through its package context. If that
			// package is absent, the exception is caught and the setting stays false.
			displayContactEvent = context.createPackageContext(CALENDAR_AUTH, 0)
					.getSharedPreferences(Utils.SHARED_PREFS_NAME, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS)
					.getBoolean(Utils.KEY_DISPLAY_CONTACT_EVENT, false);
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (displayContactEvent) {
			// Passes the month's first Julian day and bEvent along, so contact days are marked in
			// the same array.
			OtherEvent.getInstance().addContactsEventForPopup(context, firstDay, firstDay + 31, dbEvent, null, null,
					-1, bEvent, birthResID, annivResID, otherResID, 0);
		}

		// When curDay is zero or less, dbData and dbTitle stay empty after the clears above.
		if (curDay > 0)
			checkTodayEvent(context, year, month, curDay, true, dbData, dbTitle, noTitleResID,
					solarResID, lunarResID, holidayLabelResID);
	}

	/**
	 * Keeps the UTC calendar date and rebuilds it at local midnight. Example: an all-day begin at
	 * UTC midnight on the 10th reads as 7 PM on the 9th in a zone five hours behind UTC, while
	 * this method returns local midnight on the 10th.
	 */
	static long localMidnight(long utcMillis) {
		Time utc = new Time(Time.TIMEZONE_UTC);
		utc.set(utcMillis);
		Time local = new Time();
		local.set(utc.monthDay, utc.month, utc.year);
		return local.normalize(true);
	}

	/**
	 * The calendar's time zone and date formatting, as Utils asks for them.
	 */
	public static class TimeZoneUtils {
		public TimeZoneUtils(String prefsName) {
		}

		public String getTimeZone(Context context, Runnable callback) {
			// Delegates to the shared instance, so every call reads the calendar cache again.
			return getInstance().getTimeZone(context);
		}

		public String formatDateRange(Context context, long startMillis, long endMillis, int flags) {
			return getInstance().formatDateRange(context, startMillis, endMillis, flags);
		}
	}

	/**
	 * Adds a label and name pair when the date is a holiday. The VZW and ATT providers use only
	 * the solar US table. Others try solar first, then lunar. Returns true only if a name was
	 * found.
	 */
	public boolean addHolidayEventToSchedule(Context context,
			List<String> dbData, List<String> dbTitle, int[] date,
			int solarResID, int lunarResID, int holidayLabelResID) {
		boolean ret = false;
		// Nothing is added, and false is returned, while holiday display is off.
		if (HolidayData.isShowHolidayEvent == true) {

			// These two providers use only the US solar table. Every other provider tries the
			// Korean solar table first and then the lunar one.
			if (HolidayData.getInstance().getProvider() == HolidayData.PROVIDER_VZW
					|| HolidayData.getInstance().getProvider() == HolidayData.PROVIDER_ATT) {
				{
					String hday = HolidayData.getInstance()
							.getHolidaySolar_us(context, date, solarResID);
					if (hday != null && hday.length() > 0) {
						ret = true;
						if (dbData != null)
							dbData.add(context.getResources().getString(
									holidayLabelResID));
						if (dbTitle != null)
							dbTitle.add(hday);
					}
				}
			} else {
				// A solar match ends the search, so a day with both a solar and a lunar holiday
				// lists only the solar one.
				String hday = HolidayData.getInstance()
						.getHolidaySolar_ko(context, date, solarResID);
				if (hday != null && hday.length() > 0) {
					ret = true;
					if (dbData != null)
						dbData.add(context.getResources().getString(
								holidayLabelResID));
					if (dbTitle != null)
						dbTitle.add(hday);
				} else {
					hday = HolidayData.getInstance().getHolidayLunar_ko(
							context, date, lunarResID);
					if (hday != null && hday.length() > 0) {
						ret = true;
						if (dbData != null)
							dbData.add(context.getResources().getString(
									holidayLabelResID));
						if (dbTitle != null)
							dbTitle.add(hday);
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 * Always false while holiday display is off.
	 */
	public boolean isHoliday (Context context, int[] date, int solarHolidayResID, int lunarHolidayResID) {
		// Uses the same provider split as addHolidayEventToSchedule, but the Korean check receives
		// both resource ids and decides solar and lunar in one call.
		if (HolidayData.isShowHolidayEvent == true)
			return (HolidayData.getInstance()
					.getProvider() != HolidayData.PROVIDER_VZW &&
					HolidayData.getInstance()
					.getProvider() != HolidayData.PROVIDER_ATT) ?
					HolidayData.getInstance()
					.isHoliday_ko(context, date, solarHolidayResID, lunarHolidayResID) :
					HolidayData.getInstance()
					.isHoliday_us(context, date, solarHolidayResID);
		else
			return false;
	}


	/**
	 * The key and value columns that getTimeZone reads from the calendar cache.
	 */
	static final String[] CALENDAR_CACHE_PROJECTION = new String[] {
			CalendarContract.CalendarCache.KEY, CalendarContract.CalendarCache.VALUE };
}
