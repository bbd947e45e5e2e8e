/*
 * Converts dates between the Gregorian calendar and a table-driven lunar calendar by counting
 * days. Both directions share one day number that counts 1601/1/1 as day 1. getPassedSolarDays
 * builds it from a solar date, and BASE_PASSED shifts it so lunar day 1 becomes 1. g_daysAccm then
 * locates the lunar year, and SkyLunarTable codes give each lunar month's length and whether a
 * leap month follows it. convertDate is the only public method; it reads one set of fields of a
 * SkyLunarDate and writes the other. Validation uses junit Assert, so many bad inputs end in an
 * AssertionFailedError instead of a false return.
 */
package com.almero.util;

import android.util.Log;

import junit.framework.Assert;

public class SkyLunarDateConvert  {
    /**
     * Bounds for the solar day count; getPassedSolarDays and getDaysOfMonth assert that the year
     * lies in this range.
     */
    static final int SOLAR_BASE_YEAR = 1601;
    static final int SOLAR_MAX_YEAR = 4600;
    // Solar days from 1601/1/1 up to 1841/1/22, the day before lunar 1841/1/1
    static final int BASE_PASSED = 87680;

    /**
     * Month lengths for a common year; getDaysOfMonth adds February's leap day.
     */
    private static byte solarDays[] = { 31, 28, 31, 30, 31, 30,
                                        31, 31, 30, 31, 30, 31 };
    // Accumulated lunar days at the end of each lunar year, counted from 1841
    private static int g_daysAccm[] = { 383, 737, 1121, 1476, 1830, 2214,
                                        2569, 2923, 3307, 3661, 4045, 4399, 4754, 5138, 5492, 5847, 6231, 6585, 6939,
                                        7323, 7677, 8061, 8416, 8770, 9154, 9509, 9863, 10246, 10600, 10984, 11339,
                                        11694, 12078, 12432, 12786, 13170, 13524, 13878, 14262, 14617, 15001, 15356,
                                        15710, 16094, 16448, 16802, 17186, 17540, 17895, 18279, 18634, 19018, 19372,
                                        19726, 20109, 20464, 20818, 21202, 21557, 21941, 22295, 22650, 23033, 23387,
                                        23742, 24126, 24480, 24835, 25219, 25573, 25957, 26311, 26665, 27049, 27404,
                                        27758, 28142, 28497, 28881, 29235, 29589, 29973, 30327, 30681, 31066, 31420,
                                        31775, 32159, 32513, 32896, 33250, 33605, 33989, 34344, 34698, 35082, 35436,
                                        35820, 36174, 36528, 36912, 37267, 37622, 38006, 38360, 38714, 39098, 39452,
                                        39836, 40190, 40545, 40929, 41284, 41638, 42022, 42376, 42760, 43114, 43468,
                                        43852, 44207, 44561, 44945, 45300, 45653, 46037, 46392, 46776, 47130, 47485,
                                        47869, 48223, 48577, 48961, 49315, 49699, 50053, 50408, 50792, 51147, 51501,
                                        51885, 52239, 52623, 52977, 53331, 53716, 54070, 54425, 54809, 55163, 55517,
                                        55900, 56255, 56639, 56994, 57348, 57732, 58086, 58440, 58824, 59178, 59533,
                                        59917, 60271, 60656, 61010, 61364, 61748, 62102, 62456, 62840, 63195, 63579,
                                        63933, 64288, 64672, 65026, 65380, 65764, 66118, 66473, 66857, 67211, 67595,
                                        67950, 68304, 68687, 69042, 69396, 69780, 70135, 70519, 70873, 71227, 71611,
                                        71965, 72319, 72703, 73058, 73413, 73797, 74151, 74535, 74889, 75243, 75627,
                                        75981, 76336, 76720, 77075, 77459, 77813, 78167, 78550, 78905, 79259, 79643,
                                        79998, 80353, 80736, 81090, 81474, 81828, 82183, 82567, 82921, 83276, 83660,
                                        84014, 84398, 84752, 85106, 85490, 85845, 86199, 86583, 86938, 87292, 87676,
                                        88030, 88414, 88768, 89123, 89507, 89861, 90216, 90600, 90953, 91337, 91691,
                                        92046, 92430, 92785, 93139, 93523, 93877, 94231, 94615 };

    /**
     * For solar input, rejects years outside LUNAR_BASE_YEAR..LUNAR_MAX_YEAR and January days
     * before the 23rd of the base year, which come before lunar day 1. Lunar input gets only the
     * year check. Failures are logged and return false rather than asserting.
     */
    private static boolean checkValidToConvert(short nYear, byte nMonth, byte nDay, boolean isSolar){
        boolean bRet = false;

        if( isSolar == true ){
        	if(nYear < SkyLunarDate.LUNAR_BASE_YEAR || nYear > SkyLunarDate.LUNAR_MAX_YEAR){
        		Log.e("XLunarDate", "Input date" + nYear + "/" + nMonth + "/" + nDay );
        		Log.e("XLunarDate", "The valid date : 1841/1/23 ~ 2099/12/31");
        		return bRet;
        	}

        	if (nYear == SkyLunarDate.LUNAR_BASE_YEAR && nMonth == (1) && nDay < (23)){
        		Log.e("XLunarDate", "Input date" + nYear + "/"  + nMonth + "/" + nDay );
        		Log.e("XLunarDate", "less than the valid Date : 1841/1/23 ~ 2099/12/31");
        		return bRet;
        	}
        }else{
        	if (nYear < SkyLunarDate.LUNAR_BASE_YEAR || nYear > SkyLunarDate.LUNAR_MAX_YEAR){
        		Log.e("XLunarDate", "Input date" + nYear + "/" + nMonth + "/" + nDay );
        		Log.e("XLunarDate", "The valid date : 1841/1/23 ~ 2099/12/31");
        		return bRet;
        	}
        }

        bRet = true;
        return bRet;
    }

    /**
     * Asserts that the year lies strictly between the two solar bounds and that the month is
     * 1..12. It then accepts the day only if getDaysOfMonth gives a nonzero length not below it;
     * for example, solar 1900/2/29 fails because February 1900 has 28 days.
     */
    static boolean isValidDay(short year, byte month, byte day, boolean isSolar, boolean isLeapMonth) {
        boolean bRet = false;
        byte maxDayOfMonth = 0;

        Assert.assertTrue( "Invalid Year(" + SOLAR_BASE_YEAR + " ~ " + SOLAR_MAX_YEAR + ") : " + year,
                (year > SOLAR_BASE_YEAR) && (year < SOLAR_MAX_YEAR) );

        Assert.assertTrue( "Invalid Month(1 ~ 12) : " + month,
                (month > 0) && (month < 13));

        Assert.assertTrue( "Invalid Day(1~31) : " + day,
                (day > 0) && (month < 32));

        maxDayOfMonth = getDaysOfMonth(year, month, isSolar, isLeapMonth);

        if( maxDayOfMonth != 0 && day <= maxDayOfMonth )
            bRet = true;

        return bRet;
    }

    /**
     * For solar months, returns the table length plus the Gregorian leap day, so February has 29
     * days in 2000 and 2004 but 28 in 1900. For lunar months, the year is indexed from 1841
     * (SOLAR_BASE_YEAR + 240), and the table code sets the length. As a regular month, codes 1, 3
     * and 4 give 29 days and the others 30; as a leap month, 3 and 5 give 29 and 4 and 6 give 30.
     */
    private static byte getDaysOfMonth(short year, byte month, boolean isSolar, boolean isLeapMonth) {
        byte dayMax = 0;

        Assert.assertTrue( "Invalid Year(" + SOLAR_BASE_YEAR + " ~ " + SOLAR_MAX_YEAR + ") : " + year,
                year >= SOLAR_BASE_YEAR && year <= SOLAR_MAX_YEAR );
        Assert.assertTrue( "Invalid Month(1 ~ 12) : " + month,
                (month > 0) && (month < 13) );

        if( isSolar ) {

            dayMax = solarDays[month - 1];

            if( month == 2 ) {
                if( year % 4 == 0 ) {
                    if( (year % 100 != 0) || (year % 400 == 0) )
                        dayMax += 1;
                }
            }
        }
        else {
            Assert.assertTrue( "Invalid Lunar Year(" + (SOLAR_BASE_YEAR + 240) + " ~ 2099) : " + year,
                    (year >= SOLAR_BASE_YEAR + 240) && (year <= SkyLunarDate.LUNAR_MAX_YEAR) );

            byte nLunarNo = SkyLunarTable.getLunarTable((short)(year - (SOLAR_BASE_YEAR + 240)), (byte)(month - 1) );

            // Codes 1 and 2 mean no leap month follows this month, so asking for its leap month
            // fails the assertion.
            if( isLeapMonth && nLunarNo <= 2 )
                Assert.assertTrue("That is not LeapMonth year/month : " + year + "/" + month, false);
            if( !isLeapMonth ) {
				switch( nLunarNo ){
					case 1:
					case 3:
					case 4:
						dayMax = 29;
						break;
					default:
						dayMax = 30;
						break;
				}
            }
            else {
				switch( nLunarNo ){
					case 3:
					case 5:
						dayMax = 29;
						break;
					case 4:
					case 6:
						dayMax = 30;
						break;
				}
			}
        }

        return dayMax;
    }

    /**
     * Each failed check ends in an AssertionFailedError, so this either throws or returns true.
     */
    private static boolean checkValidDate(short nYear, byte nMonth, byte nDay, boolean isSolar, boolean isLeapMonth) {
        boolean bRet = false;

        if(!checkValidToConvert(nYear, nMonth, nDay, isSolar))
            Assert.assertTrue(false);

        if(!isValidDay(nYear, nMonth, nDay, isSolar, isLeapMonth) )
            Assert.assertTrue(false);

        bRet = true;

        return bRet;
    }

    /**
     * Returns the day number of a solar date, with 1601/1/1 as day 1, or -1 if the day lies past
     * the end of its month. Each whole year before nYear adds 365, plus the Gregorian leap days
     * among those years. Because the count starts the year after a multiple of 400, n/4 - n/100 +
     * n/400 with n = nYear - 1601 counts those leap days exactly. For 1602/1/1 this gives 365 + 1
     * = 366.
     */
    private static int getPassedSolarDays(short nYear, byte nMonth, byte nDay)
    {
        byte nCurMonth = 0;
        int nDays;

        Assert.assertTrue("Invalid Year(" + SOLAR_BASE_YEAR + " ~ " + SOLAR_MAX_YEAR + ") : " + nYear,
                (nYear >= SOLAR_BASE_YEAR) && (nYear <= SOLAR_MAX_YEAR));

        if(!isValidDay(nYear, nMonth, nDay, true, false))
            return -1;

        nDays = (nYear - SOLAR_BASE_YEAR) * 365 + ((nYear - SOLAR_BASE_YEAR) / 4) -
                ((nYear - SOLAR_BASE_YEAR) / 100) + ((nYear - SOLAR_BASE_YEAR) / 400);

        for(nCurMonth = 1; nCurMonth < nMonth; nCurMonth++)
            nDays += getDaysOfMonth(nYear, nCurMonth, true, false);

        nDays += nDay;

        return nDays;
    }

    private static boolean convert_SolarToLunar(SkyLunarDate pDate) {
        boolean nRet = false;
        int nPassedSolarDays = 0;
        short nLunarYear = 0;
        byte nLunarMonth = 0;
        byte nLunarDay = 0;

        if(!checkValidDate(pDate.solarYear, pDate.solarMonth, pDate.solarDay, true, false)) {
            return nRet;
        }

        nPassedSolarDays = getPassedSolarDays(pDate.solarYear, pDate.solarMonth, pDate.solarDay);
        if(nPassedSolarDays == -1)
            return nRet;

        // After this shift, solar 1841/1/23 (day number 87681) becomes day 1 of the lunar count.
        nPassedSolarDays -= BASE_PASSED;

        // Scans the cumulative table from the end for the last lunar year that ends strictly
        // before the day, then subtracts its total, leaving the 1-based day within the following
        // year. Day 383 stays in the first year because it is not greater than g_daysAccm[0],
        // while day 384 becomes year offset 1, day 1. If no entry is smaller, the offset stays 0
        // and the day is unchanged.
        for(nLunarYear = 259; nLunarYear != 0; nLunarYear--){
            if(nPassedSolarDays > g_daysAccm[nLunarYear - 1]){
                nPassedSolarDays -= g_daysAccm[nLunarYear - 1];
                break;
            }
        }

        // isBigMonth is false while walking through the leap month that follows a regular month
        boolean isBigMonth = true;
        nLunarMonth = 0;
        // Walks the months of the found year, subtracting each month's length until the remainder
        // fits. For codes 1 and 2 the walk moves straight to the next month. For codes 3 to 6 it
        // first enters that month's leap month (isBigMonth false) and only then moves on, passing
        // the matching leap flag to getDaysOfMonth.
        while(true){
            byte aLunarNo = SkyLunarTable.getLunarTable(nLunarYear, nLunarMonth);
            byte monthlyDays = getDaysOfMonth((short)(SkyLunarDate.LUNAR_BASE_YEAR + nLunarYear), (byte)(1+nLunarMonth), false, !isBigMonth);

            if( nPassedSolarDays > monthlyDays ) {
                nPassedSolarDays -= monthlyDays;

                if( aLunarNo <= 2 ){
                    nLunarMonth++;
                    isBigMonth = true;
                }
                else {
                    if(isBigMonth)
                        isBigMonth = false;
                    else {
                        nLunarMonth++;
                        isBigMonth = true;
                    }
                }
            }
            else {

                break;
            }
        }

        // Turns the offsets back into a date: the year offset becomes a calendar year, the 0-based
        // month becomes 1-based, and the remainder becomes the day. isLeapMonth is set when the
        // walk stopped inside a leap month.
        nLunarYear += SkyLunarDate.LUNAR_BASE_YEAR;
        nLunarMonth += 1;
        nLunarDay = (byte)nPassedSolarDays;

        pDate.lunarYear = nLunarYear;
        pDate.lunarMonth = nLunarMonth;
        pDate.lunarDay = nLunarDay;
        pDate.isLeapMonth = !isBigMonth;

        return true;
    }

    /**
     * Builds the same day number that getPassedSolarDays would give, this time from the lunar
     * side, then searches for the solar year and month that hold it. On success it writes the
     * three solar fields and returns true.
     */
    private static boolean convert_LunarToSolar(SkyLunarDate lDate) {

        // lunarYear must be 1841..2099, since lYear - 1 indexes g_daysAccm. A day past its month,
        // or a leap flag on a month without a leap month, returns false and leaves the solar fields.
        if((lDate.isLeapMonth && SkyLunarTable.getLunarMax(lDate.lunarYear, lDate.lunarMonth) <= 2)
                || !isValidDay(lDate.lunarYear, lDate.lunarMonth, lDate.lunarDay, false, lDate.isLeapMonth))
            return false;

        short lYear = (short)(lDate.lunarYear - SkyLunarDate.LUNAR_BASE_YEAR);
        byte lMonth = 0;

        // Starting from BASE_PASSED puts lunar day 1 of the first year on 87681, the day number of
        // solar 1841/1/23.
        int nPassedDays = BASE_PASSED;
        byte nSolarMonth = 0;
        byte nSolarDay = 0;
        byte nLunarNo = 0;
        short nSolarYear = 0;

        int nLeapPassedSolarDays = 0;

	if (lYear != 0) nPassedDays += g_daysAccm[lYear - 1];

        // Adds the lengths of all earlier months of the year, each together with its leap month.
        // Codes 1 and 2 add 29 or 30 days. Codes 3 to 6 add the regular length plus the leap
        // length, from 58 for two 29-day months to 60 for two 30-day months.
        for(lMonth = 0; lMonth < (lDate.lunarMonth - 1); lMonth++){//计算前几个月的农历天数
            nLunarNo = SkyLunarTable.getLunarTable(lYear, lMonth);

	        switch(nLunarNo){
		        case 1:
			        nPassedDays += 29;
			        break;
                case 2:
                    nPassedDays += 30;
                    break;
		        case 3:
			        nPassedDays += 58;
			        break;
		        case 4:case 5:
			        nPassedDays += 59;
			        break;
                case 6:
                    nPassedDays += 60;
                    break;
	        }
        }
        // For a leap-month date, the regular month with the same number comes first, so its length
        // is added here. Codes 3 and 4 give 29 days and 5 and 6 give 30, matching the regular
        // lengths in getDaysOfMonth.
        if(lDate.isLeapMonth){
            nLeapPassedSolarDays = 0;
            nLunarNo = SkyLunarTable.getLunarTable(lYear, (byte)(lDate.lunarMonth - 1));

            switch(nLunarNo){
                case 3:
                case 4:
                    nLeapPassedSolarDays = 29;
                    break;
                case 5:
                case 6:
                    nLeapPassedSolarDays = 30;
                    break;				
            }
            nPassedDays += nLeapPassedSolarDays;
        }


		//将正常农历天数和随意日期相加
        nPassedDays += lDate.lunarDay;

		//计算新阳历一年365天（即由1601,1,1，到一定日期的总天数）
        nSolarYear = (short)((nPassedDays / 365) + SOLAR_BASE_YEAR + 1);

        // Starts from the guess day number / 365 + 1602 and corrects it step by step. Matching the
        // guessed year's last day number ends the search. A larger day number moves forward a
        // year, and a smaller one moves back while that year's 1 January lies after the day. Every
        // exit subtracts the previous year's 31 December day number, leaving the day of the year.
        // Example: day 87681 guesses 1842, whose 1 January is 88024, so the loop steps back to
        // 1841, whose 1 January is 87659, and subtracting 87658 leaves day 23.
        while(true){
            Assert.assertTrue(nSolarYear >= SOLAR_BASE_YEAR && nSolarYear <= SOLAR_MAX_YEAR);
            int temp = getPassedSolarDays(nSolarYear, (byte)12, (byte)31);

            if(nPassedDays == temp){
                Assert.assertTrue(nSolarYear-1 >= SOLAR_BASE_YEAR && (nSolarYear - 1) <= SOLAR_MAX_YEAR);
                nPassedDays -=  getPassedSolarDays((short)(nSolarYear-1), (byte) 12,(byte)31);
                break;
            } else if(nPassedDays > temp ) {
                nSolarYear += 1;
                int days_of_year = 365;
                if(nSolarYear % 4 == 0 && ( nSolarYear % 100 != 0 || nSolarYear % 400 == 0 ))
                    days_of_year = 366;

                if(nPassedDays -temp > days_of_year){
                    continue;
                }else{
                    Assert.assertTrue(nSolarYear-1 >= SOLAR_BASE_YEAR && (nSolarYear - 1) <= SOLAR_MAX_YEAR);
                    nPassedDays -=  getPassedSolarDays((short)(nSolarYear - 1),(byte) 12,(byte)31);
                    break;
                }
            }else{
                Assert.assertTrue((nSolarYear >= SOLAR_BASE_YEAR) && (nSolarYear <= SOLAR_MAX_YEAR));
               temp = getPassedSolarDays(nSolarYear, (byte)1, (byte)1);
                if(temp > nPassedDays) {
                    nSolarYear -= 1;
                }else{
                    Assert.assertTrue(nSolarYear-1 >= SOLAR_BASE_YEAR && nSolarYear - 1 <= SOLAR_MAX_YEAR);
                   nPassedDays -=   getPassedSolarDays((short)(nSolarYear-1), (byte)12, (byte)31);
                    break;
                } 
            } 
        }

        int maxDays = 0;
        nSolarMonth = 1;
        // Subtracts whole months until the remainder fits: day of year 23 stays in January as the
        // 23rd, and day 60 in a common year becomes 1 March.
        for(nSolarMonth = 1; nSolarMonth <= 12; nSolarMonth++){
            maxDays = getDaysOfMonth(nSolarYear, nSolarMonth, true, false);
             if(nPassedDays <= maxDays)
             	 break;
            nPassedDays -= maxDays;
        }

        nSolarDay = (byte)(nPassedDays);

        // If the day does not fit the month found, returns false without touching the solar
        // fields.
        if(isValidDay(nSolarYear, nSolarMonth, nSolarDay, true, false)){
            lDate.solarYear = nSolarYear;
            lDate.solarMonth = nSolarMonth;
            lDate.solarDay = nSolarDay;
            return true;
        }

        return false;
    }

     /**
      * With toLunar true, reads the solar fields and fills lunarYear, lunarMonth, lunarDay and
      * isLeapMonth. Otherwise it reads the lunar fields, including isLeapMonth, and fills the
      * solar ones.
      */
     public static boolean convertDate(SkyLunarDate date, boolean toLunar) {

        boolean fRet = false;
        if (toLunar) {
            fRet = convert_SolarToLunar(date);
        } else {
            fRet = convert_LunarToSolar(date);
        }

        return fRet;
    }

}
