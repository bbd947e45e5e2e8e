/*
 * Decides whether a calendar date is a public holiday and returns the holiday's name, taken by
 * index from string-array resources. Dates travel as int arrays of {year, 1-based month, day}.
 * Solar rules match fixed month/day pairs or nth-weekday patterns. Lunar rules first convert the
 * date through SkyLunarDateConvert, then match the lunar month and day. The isHoliday methods
 * treat any non-empty name as a holiday, and the single shared instance holds the provider code
 * that Utils.checkProvider sets from the device model.
 */
package com.almero.util;

import android.content.Context;
import android.text.format.Time;

import com.almero.app.aotcalendar.R;

import java.util.Calendar;

public class HolidayData {
    
    /**
     * Created when the class loads, so getInstance never returns null, and every caller shares one
     * provider code.
     */
    public static HolidayData mInstance = new HolidayData(); 
    /**
     * Provider codes. nProvider starts as PROVIDER_KOREA until setProvider is called.
     */
    public static final int PROVIDER_KOREA = 1; 
    public static final int PROVIDER_VZW = 2; 
    public static final int PROVIDER_ATT = 3;
    
    /**
     * Read through getProvider; Utils.checkProvider overwrites it with a value chosen from the
     * device model string.
     */
    public int nProvider = PROVIDER_KOREA;
    
    public static HolidayData getInstance() {
        return mInstance;
    }

    public void setProvider(int nProvider) {
        this.nProvider = nProvider;
    }

    public int getProvider() {
        return nProvider;
    }
    
    public static boolean isShowHolidayEvent = true;
    
    /**
     * Calendar.set changes only the date fields and keeps the current time of day. Under the
     * default lenient Calendar, an out-of-range day such as 32 rolls into the next month instead
     * of failing.
     */
    public boolean isSunday(Context context, int[] date) {
        Calendar cal = Calendar.getInstance();
        cal.set(date[0], date[1] - 1, date[2]);
        if(cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            return true;
        }
        return false;
    }
    
    /**
     * Tries the solar table first, so the lunar conversion runs only when the solar lookup returns
     * an empty name. Any non-empty string from either lookup counts as a holiday, so an empty
     * entry in a resource array reads as no holiday.
     */
    public boolean isHoliday_ko(Context context, int[] date, int holiday_solar_ko_resID, int holiday_lunar_ko_resID) {
        Calendar cal = Calendar.getInstance();
        cal.set(date[0], date[1] - 1, date[2]);
        boolean holy = false;
        
        if(getHolidaySolar_ko(context, date, holiday_solar_ko_resID).length() > 0 ){
            holy = true;
        }else if(getHolidayLunar_ko(context, date, holiday_lunar_ko_resID).length() > 0) {
            holy = true;
        }

        return holy;
    }
    /**
     * US holidays are decided by getHolidaySolar_us alone: a non-empty name gives true, an empty
     * one false.
     */
    public boolean isHoliday_us(Context context, int[] date, int holiday_solar_us_resID) {
        Calendar cal = Calendar.getInstance();
        cal.set(date[0], date[1] - 1, date[2]);
        boolean holy = false;
        if(getHolidaySolar_us(context, date, holiday_solar_us_resID).length() > 0 ){
            holy = true;
        }

        return holy;
    }
    /**
     * Returns the entry at a fixed index of the given string array, or an empty string when no
     * rule matches. Indexes 0 to 9 are read, so the array needs at least ten entries. Weekday
     * rules use DAY_OF_WEEK_IN_MONTH, which is (day-1)/7+1, so a third Monday has to fall on day
     * 15 to 21 and a fourth Thursday on day 22 to 28.
     */
    public String getHolidaySolar_us(Context context, int[]date, int holiday_soloar_us_resID) {
        String sonholi = "";
        String[] sonholiarry = context.getResources().getStringArray(holiday_soloar_us_resID);

        // Time.set takes day, 0-based month, then year. normalize(true) gives the epoch millis
        // that put mCal on the same day in the zone from CalendarUtil.getCurrentTimeZone.
        Time mTime = new Time(CalendarUtil.getInstance().getCurrentTimeZone(context));
        mTime.set(date[2], date[1]-1, date[0]);
        Calendar mCal = Calendar.getInstance();
        mCal.setFirstDayOfWeek(Calendar.SUNDAY);
        mCal.setTimeInMillis(mTime.normalize(true));
        //1월 1일(New Year's) / 1월 세번째 월요일(Martin Luther King Day) / 2월 세번째 월요일(Presidents' Day)
        if(date[1]==1 && date[2]==1){
            sonholi = sonholiarry[0];
        }else if(date[1]==1 && mCal.get(Calendar.DAY_OF_WEEK_IN_MONTH)==3
                && mCal.get(Calendar.DAY_OF_WEEK)==Calendar.MONDAY){
            sonholi = sonholiarry[1];
        }else if(date[1]==2 && mCal.get(Calendar.DAY_OF_WEEK_IN_MONTH)==3
                && mCal.get(Calendar.DAY_OF_WEEK)==Calendar.MONDAY){
            sonholi = sonholiarry[2];
        }else if(date[1]==5){
            //5월 마지막 월요일 (Memorial Day)
            mTime.set(31, date[1]-1, date[0]);
            mCal.setTimeInMillis(mTime.normalize(true));
            int mLastDay;
            // mCal now holds May 31, not the requested day, and only date[2] is compared
            // afterwards. Tuesday to Saturday step back dow-2 days, Sunday steps back 6 days to
            // the 25th, and a Monday 31st is itself the answer. Example: if May 31 is a Friday
            // (DAY_OF_WEEK 6), the last Monday is 31-(6-2)=27.
            if(mCal.get(Calendar.DAY_OF_WEEK)>Calendar.MONDAY){
                mLastDay = 31-(mCal.get(Calendar.DAY_OF_WEEK)-2);
            }else if(mCal.get(Calendar.DAY_OF_WEEK)<Calendar.MONDAY){
                mLastDay = 25;
            }else{
                mLastDay = 31;
            }
            
            if(date[2] == mLastDay){
                sonholi = sonholiarry[3]; 
            }
        }else if(date[1]==7 && date[2]==4){
            //7월 4일 (Independence Day,The Fourth of July)
            sonholi = sonholiarry[4];
        }else if(date[1]==9 && mCal.get(Calendar.DAY_OF_WEEK_IN_MONTH)==1
                && mCal.get(Calendar.DAY_OF_WEEK)==Calendar.MONDAY){
            //9월 첫번째 월요일(Labor Day)
            sonholi = sonholiarry[5];
        }else if(date[1]==10 && mCal.get(Calendar.DAY_OF_WEEK_IN_MONTH)==2
                && mCal.get(Calendar.DAY_OF_WEEK)==Calendar.MONDAY){
            //10월 두번째 월요일 (Columbus Day)
            sonholi = sonholiarry[6];
            
        }else if(date[1]==11 && date[2]==11){
            //11월 11일 (Veterans Day)
            sonholi = sonholiarry[7];
        }else if(date[1]==11 && mCal.get(Calendar.DAY_OF_WEEK_IN_MONTH)==4
                && mCal.get(Calendar.DAY_OF_WEEK)==Calendar.THURSDAY){
            //11월 넷째 목요일 (Thanksgiving Day)
            sonholi = sonholiarry[8];
            
        }else if(date[1]==12 && date[2]==25){
            //12월 25일 (Christmas Day)
            sonholi = sonholiarry[9];
        }
        
        return sonholi;
    }
    /**
     * Always returns an empty string; no lunar rule applies to US dates.
     */
    public String getHolidayLunar_us(Context context, int[] date) {
        String Moonholi = "";
        return Moonholi;
    }
    /**
     * Matches fixed solar month/day pairs and returns the array entry at the matching index, or an
     * empty string. Indexes 0 to 7 are read, so the array needs at least eight entries. The year
     * matters only for the tenth month's ninth day.
     */
    public String getHolidaySolar_ko(Context context, int[]date, int holiday_solor_ko_resID) {
        String sonholi = "";
        String[] sonholiarry = context.getResources().getStringArray(holiday_solor_ko_resID);
        // if solar holiday == none, not find and input holiday name. 
        //ex) 2012. 1. 1
        switch(date[1]){
            case 1 :
                if(date[2]==1)
                    sonholi = sonholiarry[0];
                break;
            case 3 :
                if(date[2]==1)
                    sonholi = sonholiarry[1];
                break;
            case 5 :
                if(date[2]==5)
                    sonholi = sonholiarry[2];
                break;
            case 6 :
                if(date[2]==6)
                    sonholi = sonholiarry[3];
                break;
            case 8 :
                if(date[2]==15)
                    sonholi = sonholiarry[4];
                break;
            case 10 :
                if(date[2]==3)
                    sonholi = sonholiarry[5];
                else if(date[2]==9){
                    // Years 1991 through 2012 inclusive yield no name: year 2012 gives an empty
                    // string, while year 2013 gives index 6.
                    if(date[0]<1991||date[0]>2012){
                        sonholi = sonholiarry[6];
                    }
                }
                break;
            case 12 :
                if(date[2]==25)
                    sonholi = sonholiarry[7];
                break;
            default :
                break;
        }        
        return sonholi;
    }
    /**
     *  음력 공휴일
     */
    public String getHolidayLunar_ko(Context context, int[]date, int holiday_lunar_ko_resID) {
        String Moonholi = "";
        String[] moonholiarry = context.getResources().getStringArray(holiday_lunar_ko_resID);
        
        // The date goes into the solar fields of a SkyLunarDate, and convertDate(lunar, true) is
        // called. The code then reads lunarYear, lunarMonth, lunarDay and isLeapMonth from that
        // same object. The year is narrowed to short and the month and day to byte, which hold any
        // real calendar value.
        SkyLunarDate lunar = new SkyLunarDate();
        lunar.solarYear = (short) date[0];
        lunar.solarMonth = (byte) date[1];
        lunar.solarDay = (byte) date[2];
        SkyLunarDateConvert.convertDate(lunar, true);
        // Dates inside a leap lunar month never match, so a leap eighth month yields no name.
        if(!lunar.isLeapMonth){
            // A getLunarMax result of 1 maps to a 29-day month and 2 to a 30-day month. Any other
            // result leaves temp at 0, so the twelfth-month case below then matches no day from 1
            // up.
            int i = SkyLunarTable.getLunarMax(lunar.lunarYear,lunar.lunarMonth);
            int temp=0;
            if(i==1){
                temp = 29;
            }else if(i==2){
                temp = 30;
            }
            // Indexes 0 to 4 are read, so the array needs at least five entries. Days 14 and 16 of
            // the eighth month share index 4 around index 3 on day 15. The last day of the twelfth
            // month reuses index 1, the same entry as day 2 of the first month.
            switch(lunar.lunarMonth){
                case 1 :
                    if(lunar.lunarDay==1){
                        Moonholi = moonholiarry[0];
                    }else if(lunar.lunarDay==2){
                        Moonholi = moonholiarry[1];
                    }
                    break;
                case 4 :
                    if(lunar.lunarDay==8)
                        Moonholi = moonholiarry[2];//부처님오신날
                    break;
                case 8 :
                    if(lunar.lunarDay==14)
                        Moonholi = moonholiarry[4];//추석
                    else if(lunar.lunarDay==15){
                        Moonholi = moonholiarry[3];//추석
                    }else if(lunar.lunarDay==16)
                        Moonholi = moonholiarry[4];//추석
                    break;
                case 12 :
                    if(temp==lunar.lunarDay)
                        Moonholi = moonholiarry[1];//구정
                    break;
                default:
                    break;
            }
        }
        
        return Moonholi;
    }
    /**
     *  양력 공휴일
     */
    public String getHolidaySolar_ko(Context context, int[]date) {
        // Same month/day rules as the resource-ID overload, with the array fixed to
        // R.array.holiday_solar_ko.
        String sonholi = "";
        String[] sonholiarry = context.getResources().getStringArray(R.array.holiday_solar_ko);
        // if solar holiday == none, not find and input holidy name. 
        //ex) 2012. 1. 1
        switch(date[1]){
            case 1 :
                if(date[2]==1)
                    sonholi = sonholiarry[0];
                break;
            case 3 :
                if(date[2]==1)
                    sonholi = sonholiarry[1];
                break;
            case 5 :
                if(date[2]==5)
                    sonholi = sonholiarry[2];
                break;
            case 6 :
                if(date[2]==6)
                    sonholi = sonholiarry[3];
                break;
            case 8 :
                if(date[2]==15)
                    sonholi = sonholiarry[4];
                break;
            case 10 :
                if(date[2]==3)
                    sonholi = sonholiarry[5];
                else if(date[2]==9){
                    if(date[0]<1991||date[0]>2012){
                    sonholi = sonholiarry[6];
                    }
                }
                break;
            case 12 :
                if(date[2]==25)
                    sonholi = sonholiarry[7];
                break;
            default :
                break;
        }        
        return sonholi;
    }
    /**
     *  음력 공휴일
     */
    public String getHolidayLunar_ko(Context context, int[] date) {
        String Moonholi = "";
        
        // With a null context no resource can be loaded, so the method returns an empty string.
        // Otherwise it applies the same lunar rules as the resource-ID overload, using
        // R.array.holiday_lunar_ko.
        if(context != null) {
            String[] moonholiarry = context.getResources().getStringArray(R.array.holiday_lunar_ko);
            
            SkyLunarDate lunar = new SkyLunarDate();
            lunar.solarYear = (short) date[0];
            lunar.solarMonth = (byte) date[1];
            lunar.solarDay = (byte) date[2];
            SkyLunarDateConvert.convertDate(lunar, true);
            
            if(!lunar.isLeapMonth) {
                int i = SkyLunarTable.getLunarMax(lunar.lunarYear, lunar.lunarMonth);
                int temp = 0;
                if(i==1) {
                    temp = 29;
                } else if(i==2) {
                    temp = 30;
                }
                
                switch(lunar.lunarMonth) {
                    case 1 :
                        if(lunar.lunarDay == 1) {
                            Moonholi = moonholiarry[0];
                        } else if(lunar.lunarDay==2) {
                            Moonholi = moonholiarry[1];
                        } 
                        break;
                    case 4 :
                        if(lunar.lunarDay==8)
                            Moonholi = moonholiarry[2];//부처님오신날
                        break;
                    case 8 :
                        if(lunar.lunarDay==14)
                            Moonholi = moonholiarry[4];//추석
                        else if(lunar.lunarDay==15){
                            Moonholi = moonholiarry[3];//추석
                        }else if(lunar.lunarDay==16)
                            Moonholi = moonholiarry[4];//추석
                        break;
                    case 12 :
                        if(temp==lunar.lunarDay)
                            Moonholi = moonholiarry[1];//구정
                        break;
                    default:
                        break;
                }
            }
        }
        
        return Moonholi;
    }
}
