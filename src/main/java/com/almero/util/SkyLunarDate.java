/*
 * Holds one date in both solar and lunar form plus a leap-month flag. Callers fill one side and
 * SkyLunarDateConvert.convertDate fills the other, as OtherEvent does in both directions.
 */
package com.almero.util;

public class SkyLunarDate {
    public static final short LUNAR_BASE_YEAR = 1841;
    public static final short LUNAR_MAX_YEAR = 2099;


    public short solarYear;
    public byte solarMonth;
    public byte solarDay;

    public short lunarYear;
    public byte lunarMonth;
    public byte lunarDay;

    public boolean isLeapMonth;

    public SkyLunarDate()
    {
        solarYear = 0;
        solarMonth = 0;
        solarDay = 0;
        lunarYear = 0;
        lunarMonth = 0;
        lunarDay = 0;
        isLeapMonth = false;
    }
}
