/*
 * Checks Utils' shared instance against a Robolectric context from Host. It covers the pending
 * intents Utils builds, read back through their saved intents, and its colour and Julian-week
 * arithmetic. It also covers its shared preferences and the provider that checkProvider stores in
 * the HolidayData singleton by device model.
 */
package com.almero.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.format.Time;

import com.almero.app.aotcalendar.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Utils utils = Utils.getInstance();
    private Context context;

    @Before
    public void setUp() {
        // Runs before every test, so each test gets its context from Host.context() after Host is
        // set up.
        Host.setUp();
        context = Host.context();
    }

    @Test
    public void pendingIntentsOpenTheCalendarAndThePopup() {
        // Month 0 is January, since Time counts months from 0. The intent's data ends in the day's
        // start in milliseconds, so a Time set from it must read back 2025-0-10.
        Intent day = shadowOf(utils.getCalendarPendingIntent(context, 2025, 0, 10)).getSavedIntent();
        assertEquals("com.android.calendar.AllInOneActivity", day.getComponent().getClassName());
        assertEquals("MONTH", day.getStringExtra("VIEW"));
        Time time = new Time();
        time.set(Long.parseLong(day.getData().getLastPathSegment()));
        assertEquals("2025-0-10", time.year + "-" + time.month + "-" + time.monthDay);
        // Without a date, the intent still carries a content URI.
        Intent now = shadowOf(utils.getCalendarPendingIntent(context)).getSavedIntent();
        assertEquals("content", now.getData().getScheme());
        PendingIntent popup = utils.getMonthEventListPopupIntent(context);
        assertEquals("com.almero.app.aotcalendar.MonthEventListPopupActivity",
                shadowOf(popup).getSavedIntent().getComponent().getClassName());
        assertEquals(Utils.WIDGET_CALENDAR_DUMMY_PENDING, shadowOf(utils.getDummyIntentNotwork(context)).getSavedIntent().getAction());
    }

    @Test
    public void declinedColorsAndWeekNumbers() {
        // Black fades to 0x98 in each colour channel and white to 0xfe; full alpha is kept in
        // both.
        assertEquals(0xff989898, utils.getDeclinedColorFromColor(0xff000000));
        assertEquals(0xfffefefe, utils.getDeclinedColorFromColor(0xffffffff));
        // Time.EPOCH_JULIAN_DAY is 2440588, a Thursday, so week 0's Monday is three days earlier,
        // at 2440585.
        assertEquals(2440585, utils.getJulianMondayFromWeeksSinceEpoch(0));
        assertEquals(0, utils.getWeeksSinceEpochFromJulianDay(Time.EPOCH_JULIAN_DAY, Time.SUNDAY));
        // With Sunday first, the epoch is in week 0. With Saturday first, the epoch (Thursday) and
        // the day after stay in week 0, and the Saturday two days on starts week 1.
        assertEquals(0, utils.getWeeksSinceEpochFromJulianDay(Time.EPOCH_JULIAN_DAY + 1, Time.SATURDAY));
        assertEquals(1, utils.getWeeksSinceEpochFromJulianDay(Time.EPOCH_JULIAN_DAY + 2, Time.SATURDAY));
    }

    @Test
    public void preferencesAndTheProviderByModel() {
        // an app that targets Android 7 or later may not ask for a world-readable file
        context.getApplicationInfo().targetSdkVersion = android.os.Build.VERSION_CODES.N;
        try {
            // getSharedPreference must still give the default 5 for a missing key when the app
            // targets Android 7.
            assertEquals(5, utils.getSharedPreference(context, "missing", 5));
        } finally {
            // Puts the target back so later steps and tests run against the earlier target.
            context.getApplicationInfo().targetSdkVersion = 17;
        }
        // commit() writes at once, so the read below through getSharedPreference sees the 3 stored
        // through getSharedPreferences, proving both use the same preferences.
        utils.getSharedPreferences(context).edit().putInt("count", 3).commit();
        assertEquals(3, utils.getSharedPreference(context, "count", 5));
        try {
            // Each model string must make checkProvider pick its provider. The choice lives in the
            // HolidayData singleton, so the finally resets the model and reruns checkProvider,
            // leaving PROVIDER_KOREA for the check below and for other tests.
            ShadowBuild.setModel("P8010");
            utils.checkProvider();
            assertEquals(HolidayData.PROVIDER_ATT, HolidayData.getInstance().getProvider());
            ShadowBuild.setModel("ADR930L");
            utils.checkProvider();
            assertEquals(HolidayData.PROVIDER_VZW, HolidayData.getInstance().getProvider());
        } finally {
            ShadowBuild.setModel("other");
            utils.checkProvider();
        }
        assertEquals(HolidayData.PROVIDER_KOREA, HolidayData.getInstance().getProvider());
    }
}
