/*
 * Tests CalendarUtil's day summary, home time zone and holiday handling against the providers that
 * Host.setUp registers, using the Korean holiday arrays from resources. today wraps
 * checkTodayEvent, which fills the shared data and titles lists in parallel and returns whether
 * the day has anything to show. The last test switches the shared HolidayData singleton to the US
 * provider and always restores the Korean one, since other tests rely on it.
 */
package com.almero.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.provider.CalendarContract;
import android.text.format.DateUtils;

import com.almero.app.aotcalendar.Host;
import com.almero.app.aotcalendar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CalendarUtilTest {
    private final CalendarUtil util = CalendarUtil.getInstance();
    private Context context;
    private final List<String> data = new ArrayList<String>();
    private final List<String> titles = new ArrayList<String>();

    @Before
    public void setUp() {
        Host.setUp();
        context = Host.context();
    }

    private boolean today(int y, int m, int d) {
        return util.checkTodayEvent(context, y, m, d, true, data, titles, R.string.no_title,
                R.array.holiday_solar_ko, R.array.holiday_lunar_ko, R.string.holiday_event);
    }

    @Test
    public void checkTodayEventKeepsTheHolidayFirstAndAtMostThreeEntries() {
        // 1 March 2025 holds a solar holiday and three events, one of them an untitled all-day
        // event. The event on 2 March must not count.
        Host.insertEvent("Walk", Host.millis(2025, 3, 1, 8, 0), Host.millis(2025, 3, 1, 9, 0), false, null, null);
        Host.insertAllDay("", 2025, 3, 1);
        Host.insertEvent("Late", Host.millis(2025, 3, 1, 20, 0), Host.millis(2025, 3, 1, 21, 0), false, null, null);
        Host.insertEvent("Tomorrow", Host.millis(2025, 3, 2, 8, 0), Host.millis(2025, 3, 2, 9, 0), false, null, null);
        assertTrue(today(2025, 3, 1));
        // Four candidates for the day, the holiday plus three events, are cut to three, and the
        // holiday stays at index 0.
        assertEquals(3, data.size());
        assertEquals("Holiday", data.get(0));
        assertEquals("Independence Movement Day", titles.get(0));
        assertEquals(3, titles.size());
        assertTrue(titles.contains("(No title)"));
        // The untitled event takes the no_title string as its title and has an empty data entry.
        assertEquals("", data.get(titles.indexOf("(No title)")));

        data.clear();
        titles.clear();
        // A day with no event and no holiday returns false and leaves the lists untouched.
        assertFalse(today(2025, 3, 4));
        assertTrue(data.isEmpty());
        assertFalse(util.checkTodayEvent(context, 2025, 3, 5, false, data, titles, R.string.no_title,
                R.array.holiday_solar_ko, R.array.holiday_lunar_ko, R.string.holiday_event));
    }

    @Test
    public void homeTimeZoneAppliesOnlyWhenTheCalendarSaysHome() {
        TimeZone device = TimeZone.getDefault();
        // The home zone is chosen to differ from the device zone, so any change in the result can
        // only come from the calendar cache.
        String home = device.getID().equals("Asia/Seoul") ? "America/New_York" : "Asia/Seoul";
        assertEquals(device.getID(), util.getTimeZone(context));

        ContentValues value = new ContentValues();
        // The previous-instances key alone leaves the device zone in place. The zone switches only
        // once the time zone type is also set to home.
        value.put("key", CalendarContract.CalendarCache.KEY_TIMEZONE_INSTANCES_PREVIOUS);
        value.put("value", home);
        context.getContentResolver().insert(CalendarContract.CalendarCache.URI, value);
        assertEquals(device.getID(), util.getTimeZone(context));
        // The same ContentValues object is reused, with both its key and its value overwritten.
        value.put("key", CalendarContract.CalendarCache.KEY_TIMEZONE_TYPE);
        value.put("value", CalendarContract.CalendarCache.TIMEZONE_TYPE_HOME);
        context.getContentResolver().insert(CalendarContract.CalendarCache.URI, value);
        assertEquals(home, util.getTimeZone(context));
        assertEquals(home, Utils.getTimeZone(context, null));

        long noonUtc = 1736510400000L; // 2025-01-10 12:00 UTC
        int flags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_24HOUR;
        assertEquals("12:00", util.formatDateRange(context, noonUtc, noonUtc, flags | DateUtils.FORMAT_UTC));
        TimeZone zone = TimeZone.getTimeZone(home);
        // The expected hour is noon plus the zone's whole-hour offset, wrapped into 0 to 23. For
        // New York in January: 12 - 5 + 24 = 31, and 31 mod 24 gives "07:00". Seoul gives 21.
        String expected = String.format("%02d:00", (12 + zone.getOffset(noonUtc) / 3600000 + 24) % 24);
        assertEquals(expected, util.formatDateRange(context, noonUtc, noonUtc, flags));
        assertEquals(expected, Utils.getInstance().formatDateRange(context, noonUtc, noonUtc, flags));
    }

    @Test
    public void holidayEntriesGoToTheListsAndAsAnAllDayEvent() {
        ArrayList<Event> events = new ArrayList<Event>();
        assertTrue(util.addHolidayEventToSchedule(context, events, data, titles, new int[] { 2025, 10, 6 },
                R.array.holiday_solar_ko, R.array.holiday_lunar_ko, R.string.holiday_event));
        assertEquals("Holiday", data.get(0));
        assertEquals("Chuseok", titles.get(0));
        Event holiday = events.get(0);
        // The holiday field holds the day of the month, 6 here, and the event starts at local
        // midnight of that date.
        assertEquals(OtherEvent.CUSTOM_EVENT_ID_HOLIDAY, holiday.id);
        assertTrue(holiday.allDay);
        assertEquals(6, holiday.holiday);
        assertEquals(Host.millis(2025, 10, 6, 0, 0), holiday.startMillis);
        // 8 October 2025 is no holiday, so the call returns false and adds no event.
        assertFalse(util.addHolidayEventToSchedule(context, events, data, titles, new int[] { 2025, 10, 8 },
                R.array.holiday_solar_ko, R.array.holiday_lunar_ko, R.string.holiday_event));
        assertEquals(1, events.size());

        // With the provider switched, isHoliday checks the US solar array: Thanksgiving counts and
        // Chuseok does not.
        HolidayData.getInstance().setProvider(HolidayData.PROVIDER_ATT);
        try {
            assertTrue(util.isHoliday(context, new int[] { 2025, 11, 27 }, R.array.holiday_solar_us, R.array.holiday_lunar_ko));
            assertFalse(util.isHoliday(context, new int[] { 2025, 10, 6 }, R.array.holiday_solar_us, R.array.holiday_lunar_ko));
        } finally {
            HolidayData.getInstance().setProvider(HolidayData.PROVIDER_KOREA);
        }
    }
}
