/*
 * Checks HolidayData's name lookups, which return the holiday name for a year-month-day array, or
 * an empty string on an ordinary day. The helpers pass the resource arrays for the Korean lunar,
 * Korean solar and US solar tables. The overloads without an array id are expected to give the
 * same names.
 */
package com.almero.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.almero.app.aotcalendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HolidayDataTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final HolidayData holidays = HolidayData.getInstance();

    private String lunar(int y, int m, int d) {
        return holidays.getHolidayLunar_ko(context, new int[] { y, m, d }, R.array.holiday_lunar_ko);
    }

    private String solar(int y, int m, int d) {
        return holidays.getHolidaySolar_ko(context, new int[] { y, m, d }, R.array.holiday_solar_ko);
    }

    private String us(int y, int m, int d) {
        return holidays.getHolidaySolar_us(context, new int[] { y, m, d }, R.array.holiday_solar_us);
    }

    @Test
    public void koreanLunarHolidays() {
        // Seollal covers three days: the eve, the day itself and the day after. The day before the
        // eve returns empty.
        assertEquals("Seollal holiday", lunar(2025, 1, 28));
        assertEquals("Seollal", lunar(2025, 1, 29));
        assertEquals("Seollal holiday", lunar(2025, 1, 30));
        assertEquals("", lunar(2025, 1, 27));
        // lunar month 12 of 2023 has 30 days: its 29th is no holiday
        assertEquals("", lunar(2024, 2, 8));
        assertEquals("Seollal holiday", lunar(2024, 2, 9));
        assertEquals("Buddha's Birthday", lunar(2025, 5, 5));
        assertEquals("Chuseok holiday", lunar(2025, 10, 5));
        assertEquals("Chuseok", lunar(2025, 10, 6));
        assertEquals("Chuseok holiday", lunar(2025, 10, 7));
        // leap 4/8 of 2020
        assertEquals("", lunar(2020, 5, 30));
        assertEquals("Seollal", holidays.getHolidayLunar_ko(context, new int[] { 2025, 1, 29 }));
    }

    @Test
    public void koreanSolarHolidays() {
        assertEquals("Independence Movement Day", solar(2025, 3, 1));
        assertEquals("Christmas Day", solar(2025, 12, 25));
        // Hangul Day returns empty in 2012 but its name in 2013 and 1990, so the solar table
        // depends on the year.
        assertEquals("", solar(2012, 10, 9));
        assertEquals("Hangul Day", solar(2013, 10, 9));
        assertEquals("Hangul Day", holidays.getHolidaySolar_ko(context, new int[] { 1990, 10, 9 }));
        // isHoliday_ko checks both tables, so the lunar Chuseok on 6 October 2025 counts.
        assertTrue(holidays.isHoliday_ko(context, new int[] { 2025, 10, 6 }, R.array.holiday_solar_ko, R.array.holiday_lunar_ko));
        assertFalse(holidays.isHoliday_ko(context, new int[] { 2025, 10, 8 }, R.array.holiday_solar_ko, R.array.holiday_lunar_ko));
    }

    @Test
    public void usSolarHolidays() {
        // 20 January 2025 is the third Monday of January. The 13th, the second Monday, is no
        // holiday.
        assertEquals("Martin Luther King Day", us(2025, 1, 20));
        assertEquals("", us(2025, 1, 13));
        assertEquals("Presidents' Day", us(2025, 2, 17));
        // The last Monday of May moves with the year: 26 May 2025 and 25 May 2026, while 19 May
        // 2025 is no holiday.
        assertEquals("Memorial Day", us(2025, 5, 26));
        assertEquals("", us(2025, 5, 19));
        assertEquals("Memorial Day", us(2026, 5, 25));
        assertEquals("Labor Day", us(2025, 9, 1));
        assertEquals("Columbus Day", us(2025, 10, 13));
        // Thanksgiving is the fourth Thursday of November. 20 November 2025, the third Thursday,
        // is no holiday.
        assertEquals("Thanksgiving Day", us(2025, 11, 27));
        assertEquals("", us(2025, 11, 20));
        assertTrue(holidays.isHoliday_us(context, new int[] { 2025, 7, 4 }, R.array.holiday_solar_us));
        // The US lunar lookup returns empty even on Seollal.
        assertEquals("", holidays.getHolidayLunar_us(context, new int[] { 2025, 1, 29 }));
    }
}
