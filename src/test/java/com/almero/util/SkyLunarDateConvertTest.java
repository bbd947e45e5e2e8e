/*
 * Checks conversion between solar and lunar dates through SkyLunarDate's public fields and
 * SkyLunarDateConvert.convertDate, whose boolean picks the direction: true turns the solar fields
 * into lunar ones, false does the reverse. It pins known dates in both directions. It reads the
 * private accumulated-day table by reflection and checks it against the month codes of
 * SkyLunarTable. It also checks that dates before the table, or missing from the lunar calendar,
 * are refused.
 */
package com.almero.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import junit.framework.AssertionFailedError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SkyLunarDateConvertTest {

    /**
     * Converts the solar date to lunar, then converts the expected lunar date back on a fresh
     * object, so each case tests both directions and the second half cannot pass on fields left
     * over from the first. Fields are compared as one joined string, so a failure message shows
     * every field at once, tagged with the solar date it came from.
     */
    private static void bothWays(int y, int m, int d, int ly, int lm, int ld, boolean leap) {
        SkyLunarDate date = new SkyLunarDate();
        date.solarYear = (short) y;
        date.solarMonth = (byte) m;
        date.solarDay = (byte) d;
        assertTrue(SkyLunarDateConvert.convertDate(date, true));
        assertEquals(y + "-" + m + "-" + d, ly + "/" + lm + "/" + ld + (leap ? " leap" : ""),
                date.lunarYear + "/" + date.lunarMonth + "/" + date.lunarDay + (date.isLeapMonth ? " leap" : ""));

        SkyLunarDate back = new SkyLunarDate();
        back.lunarYear = (short) ly;
        back.lunarMonth = (byte) lm;
        back.lunarDay = (byte) ld;
        back.isLeapMonth = leap;
        assertTrue(SkyLunarDateConvert.convertDate(back, false));
        assertEquals(y + "/" + m + "/" + d, back.solarYear + "/" + back.solarMonth + "/" + back.solarDay);
    }

    @Test
    public void convertsKnownDatesBothWays() {
        // The pairs pin the edges of years and months. 2025-1-29 is lunar 2025/1/1, and the day
        // before is lunar 2024's month 12, day 29. 2023-3-22 is the first day of a leap second
        // month, one day after day 30 of the ordinary one. 1841-1-23 is lunar 1841/1/1, the first
        // day the table covers.
        bothWays(2025, 1, 29, 2025, 1, 1, false);
        bothWays(2025, 1, 28, 2024, 12, 29, false);
        bothWays(2024, 9, 17, 2024, 8, 15, false);
        bothWays(2023, 3, 22, 2023, 2, 1, true);
        bothWays(2023, 3, 21, 2023, 2, 30, false);
        bothWays(2026, 12, 15, 2026, 11, 7, false);
        bothWays(1841, 1, 23, 1841, 1, 1, false);
        bothWays(1970, 2, 6, 1970, 1, 1, false);
    }

    @Test
    public void everyLunarYearAddsUpToItsAccumulatedDays() throws Exception {
        // g_daysAccm is private, so reflection reads it; get(null) works only because the field is
        // static.
        Field field = SkyLunarDateConvert.class.getDeclaredField("g_daysAccm");
        field.setAccessible(true);
        int[] accumulated = (int[]) field.get(null);
        // Turns each code that getLunarTable returns into a day count; code 0 adds nothing.
        int[] days = { 0, 29, 30, 58, 59, 59, 60 };
        int previous = 0;
        // Index 0 is lunar 1841, so 259 indexes run through lunar 2099. A year's twelve entries
        // must add up to the step from the previous year's total; for example, codes summing to
        // 354 days need accumulated[year] - accumulated[year - 1] == 354.
        for (short year = 0; year < 259; year++) {
            int total = 0;
            for (byte month = 0; month < 12; month++) total += days[SkyLunarTable.getLunarTable(year, month)];
            assertEquals("lunar " + (1841 + year), accumulated[year] - previous, total);
            // getLunarTable counts months from 0 and getLunarMax from 1, so month index 11 and
            // month 12 must give the same code.
            assertEquals(SkyLunarTable.getLunarTable(year, (byte) 11), SkyLunarTable.getLunarMax((short) (1841 + year), (byte) 12));
            previous = accumulated[year];
        }
    }

    @Test
    public void datesOutsideTheTableAreRefused() {
        SkyLunarDate date = new SkyLunarDate();
        date.solarYear = 1841;
        date.solarMonth = 1;
        date.solarDay = 22;
        // 1841-1-22 is one day before the first covered date, and convertDate must throw
        // junit.framework.AssertionFailedError here rather than return false. fail() from
        // org.junit.Assert throws a plain AssertionError, which this catch does not take, so the
        // test fails if the call returns.
        try {
            SkyLunarDateConvert.convertDate(date, true);
            fail();
        } catch (AssertionFailedError expected) {
        }
        SkyLunarDate noLeap = new SkyLunarDate();
        noLeap.lunarYear = 2025;
        noLeap.lunarMonth = 3;
        noLeap.lunarDay = 1;
        noLeap.isLeapMonth = true;
        // solarYear is preset so the check below shows that a refused lunar date leaves the solar
        // fields as they were; per this test, 2025 has no leap month 3.
        noLeap.solarYear = 1;
        assertFalse(SkyLunarDateConvert.convertDate(noLeap, false));
        assertEquals(1, noLeap.solarYear);
        // lunar month 12 of 2024 has 29 days
        SkyLunarDate pastTheMonth = new SkyLunarDate();
        pastTheMonth.lunarYear = 2024;
        pastTheMonth.lunarMonth = 12;
        pastTheMonth.lunarDay = 30;
        assertFalse(SkyLunarDateConvert.convertDate(pastTheMonth, false));
        // Day 29, the month's last day, converts on the same object, so the refusal above comes
        // from the day alone.
        pastTheMonth.lunarDay = 29;
        assertTrue(SkyLunarDateConvert.convertDate(pastTheMonth, false));
    }
}
