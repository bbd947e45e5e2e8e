/*
 * Checks that HolidayData's singleton reports the Korean provider before any code has changed it.
 */
package com.almero.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Runs outside Robolectric, so this HolidayData is loaded afresh and no other test has set its
 * provider.
 */
public class HolidayDataProviderTest {
    @Test
    public void theSingletonStartsWithTheKoreanProvider() {
        assertEquals(HolidayData.PROVIDER_KOREA, HolidayData.getInstance().getProvider());
    }
}
