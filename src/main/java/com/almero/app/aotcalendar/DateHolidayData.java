/*
 * Decides whether a date is a holiday and returns its label, using Korean solar, Korean lunar or
 * US solar rules. Every method takes the date as an int array of year, 1-based month and day.
 * Label lookups read a string array resource passed in by id and return the entry at a fixed
 * index, or an empty string when nothing matches. The isHoliday methods only test whether those
 * lookups return a non-empty label. One shared instance is created eagerly and returned by
 * getInstance.
 */
package com.almero.app.aotcalendar;

import android.content.Context;
import android.text.format.Time;

import com.almero.util.CalendarUtil;
import com.almero.util.SkyLunarDate;
import com.almero.util.SkyLunarDateConvert;
import com.almero.util.SkyLunarTable;

import java.util.Calendar;

public class DateHolidayData {
	
	public static DateHolidayData mInstance = new DateHolidayData();
	public static final int Provider_KOREA = 1;
	public static final int Provider_VZW = 2;
	public static final int Provider_ATT = 3;
	/**
	 * Defaults to the ATT constant, and getProvider returns it; nothing in this class changes it.
	 */
	public int nProvider = Provider_ATT;
	
	public static boolean isShowHolidayEvent = true;
	
	public static DateHolidayData getInstance(){
		return mInstance;
	}
	
	public int getProvider(){
		return nProvider;
	}
	
	public boolean isSunday(Context context, int[] date){

		Calendar mCal = Calendar.getInstance();
		// Calendar months are 0-based, hence the minus one; the time of day left over from
		// getInstance does not affect the weekday.
		mCal.set(date[0],date[1]-1,date[2]);
		return Calendar.SUNDAY == mCal.get(Calendar.DAY_OF_WEEK);

	}

	public boolean isHoliday_ko(Context context, int[] date, int holiday_solar_ko_resID, int holiday_lunar_ko_resID){

			Calendar mCal = Calendar.getInstance();
			mCal.set(date[0],date[1]-1,date[2]);
                
                        boolean holy=false;
                       
			// The lunar lookup runs only when the solar lookup found nothing, so a date counts as
			// a holiday when either returns a label.
			if (  getHolidaySolar_ko(context,date,holiday_solar_ko_resID).length() > 0 ){
				 holy=true;
			}else if (  getHolidayLunar_ko(context,date,holiday_lunar_ko_resID).length() > 0  ){
				holy=true;
			}else{
				holy=false;
			}
			
 			return holy ;
                 
	}
	
	public boolean isHoliday_us(Context context, int[] date, int holiday_solar_us_resID){

				Calendar mCal = Calendar.getInstance();
				mCal.set(date[0],date[1]-1,date[2]);
                
                boolean holy=false;
                
			if (  getHolidaySolar_us(context,date,holiday_solar_us_resID).length() > 0 ){
				holy = true;
			}else{
				holy = false;
			}
				
				return holy;
                 
	}
	
	
	public String getHolidaySolar_us(Context c, int[] date, int holiday_soloar_us_resID){
		String sonholi = "";
		
		String[] sonholiarry = c.getResources().getStringArray(holiday_soloar_us_resID);
		
		// Time.set takes day, month, year, the reverse order of the date array, with a 0-based
		// month; normalize(true) turns that into millis so Calendar can report the weekday and
		// week-of-month.
		Time mTime = new Time(CalendarUtil.getInstance().getCurrentTimeZone(c));
		mTime.set(date[2], date[1] - 1,date[0]);
		
		Calendar mCal = Calendar.getInstance();
		mCal.setFirstDayOfWeek(Calendar.SUNDAY);
		
		mCal.setTimeInMillis(mTime.normalize(true));
		
		if(date[1] == 1 && date[2] == 1){
			sonholi = sonholiarry[0];
		}else if(date[1] == 1 && mCal.get(Calendar.DAY_OF_WEEK_IN_MONTH) == 3 && mCal.get(Calendar.DAY_OF_WEEK) == 2){
			sonholi = sonholiarry[1];
		}else if(date[1] == 2 && mCal.get(Calendar.DAY_OF_WEEK_IN_MONTH) == 3 && mCal.get(Calendar.DAY_OF_WEEK) == 2){
			sonholi = sonholiarry[2];
		}else if(date[1] == 5){
			// Last Monday of May
			mTime.set(31, date[1] - 1,date[0]);
			mCal.setTimeInMillis(mTime.normalize(true));
			
			int mLastDay;
			
			// Finds the last Monday from the weekday of May 31. For Tuesday to Saturday (3 to 7)
			// it steps back dow minus 2 days: a Thursday (5) gives 31 - 3 = 28. A Sunday (1) gives
			// 25, and a Monday gives 31.
			if (mCal.get(Calendar.DAY_OF_WEEK) > 2)
				mLastDay = 31 - (mCal.get(Calendar.DAY_OF_WEEK) - 2);
			else if (mCal.get(Calendar.DAY_OF_WEEK) < 2)
				mLastDay = 25;
			else
				mLastDay = 31;
			
			if(date[2] == mLastDay ){
				sonholi = sonholiarry[3];
			}
		}else if(date[1] == 7 && date[2] == 4){
			sonholi = sonholiarry[4];
		}else if(date[1] == 9 && mCal.get(Calendar.DAY_OF_WEEK_IN_MONTH) == 1 && mCal.get(Calendar.DAY_OF_WEEK) == 2){
			sonholi = sonholiarry[5];
		}else if(date[1] == 10 && mCal.get(Calendar.DAY_OF_WEEK_IN_MONTH) == 2 && mCal.get(Calendar.DAY_OF_WEEK) == 2){
			sonholi = sonholiarry[6];
		}else if(date[1] == 11 && date[2] == 11){
			sonholi = sonholiarry[7];
		}else if(date[1] == 11 && mCal.get(Calendar.DAY_OF_WEEK_IN_MONTH) == 4 && mCal.get(Calendar.DAY_OF_WEEK) == 5){
			sonholi = sonholiarry[8];
		}else if(date[1] == 12 && date[2] == 25){
			sonholi = sonholiarry[9];
		}
		
		
		return sonholi;
		
	}
	
	/**
	 * Always returns an empty string because there are no US lunar rules.
	 */
	public String getHolidayLunar_us(Context c, int[] date){
		
		String Arholi = "";
	
		return Arholi;
		
	}	
        
	public String getHolidaySolar_ko(Context c, int[] date, int holiday_solor_ko_resID){
		String sonholi = "";
		
		// The array needs entries 0 to 7, or a matching date throws
		// ArrayIndexOutOfBoundsException.
		String[] sonholiarry = c.getResources().getStringArray(holiday_solor_ko_resID);
		
                
                switch(date[1])
                {
                    case 1:
                        if(date[2] == 1)
                            sonholi = sonholiarry[0];
                        break;
                    case 3:
                        if(date[2] == 1)
                            sonholi = sonholiarry[1];
                        break;
                    case 5:
                        if(date[2] == 5)
                            sonholi = sonholiarry[2];
                        break;
                    case 6:
                        if(date[2] == 6)
                            sonholi = sonholiarry[3];
                        break;
                    case 8:
                        if(date[2] == 15)
                            sonholi = sonholiarry[4];
                        break;
                    case 10:
                        if(date[2] == 3)
                            sonholi = sonholiarry[5];
                        else if(date[2] == 9 && (date[0]<1991 || date[0]>2012))
                            sonholi = sonholiarry[6];
                        break;
                    case 12:
                        if(date[2] == 25)
                            sonholi = sonholiarry[7];
                        break;
                    default:
                            break;    
                }
		
		return sonholi;
		
	}
	
	public String getHolidayLunar_ko(Context c, int[] date, int holiday_lunar_ko_resID){
		
		String Moonholi = "";

		String[] moonholiarry = c.getResources().getStringArray(holiday_lunar_ko_resID);

		SkyLunarDate lunar = new SkyLunarDate();
		lunar.solarYear = (short) date[0];
		lunar.solarMonth = (byte)date[1];
		lunar.solarDay = (byte) date[2];
		// The solar fields are set before the call, and the lunar fields and leap flag are read
		// after it.
		SkyLunarDateConvert.convertDate(lunar, true);
		 
		// Dates in a leap lunar month never get a label.
		if(lunar.isLeapMonth == false){
			int maxDay = SkyLunarTable.getLunarMax(lunar.lunarYear, lunar.lunarMonth);
			int temp = 0;
			// getLunarMax gives 1 for a 29-day month and 2 for a 30-day month. Any other value
			// leaves temp at 0, which matches no day, so month 12 then gets no label.
			if(maxDay == 1)
				temp = 29;
			else if(maxDay == 2)
				temp = 30;
			switch(lunar.lunarMonth){
				case 1:
					// Lunar 1/1 and 1/2 use indexes 0 and 1. Index 1 is also used for the last day
					// of month 12, so three days in a row get labels: in a year whose last month
					// has 30 days, that is 12/30, 1/1 and 1/2.
					if(lunar.lunarDay == 1)
						Moonholi = moonholiarry[0];
					else if(lunar.lunarDay == 2)
						Moonholi = moonholiarry[1];
					break;
				case 4:
					if(lunar.lunarDay == 8)
						Moonholi = moonholiarry[2];
					break;
				case 8:
					if(lunar.lunarDay == 15)
						Moonholi = moonholiarry[3];
					else if(lunar.lunarDay == 14 || lunar.lunarDay == 16)
						Moonholi = moonholiarry[4];
					break;
				case 12:
					// Last day of the lunar year
					if(temp == lunar.lunarDay)
						Moonholi = moonholiarry[1];
					break;
				default:
					break;
			}
		}
		
		return Moonholi;
		
	}
}
