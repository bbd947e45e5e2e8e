/*
 * Reads birthday, anniversary, other and custom-labelled events from the contacts provider,
 * including rows whose dates are stored as lunar dates, and marks which days of a Julian-day range
 * carry one. addContactsEventForPopup first checks provider_status through contactState. It then
 * works out three solar and three lunar months around the range and queries the provider once per
 * month. Each matching date is moved into the window's year, and lunar dates are converted to
 * solar. Matches set eventDay flags and can fill label and name lists for one chosen day. Through
 * addEvent they can also become all-day Events whose titles carry the contact id that
 * clickOtherEvent later parses to open that contact.
 */
package com.almero.util;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class OtherEvent {
    /**
     * Negative ids tag the Events this class makes. addEvent picks one per contact event type, and
     * clickOtherEvent uses them to tell its own rows from others.
     */
    public static final long CUSTOM_EVENT_ID_HOLIDAY = -2;
    public static final long CUSTOM_EVENT_ID_CONTACT_BIRTHDAY = -3;
    public static final long CUSTOM_EVENT_ID_CONTACT_ANNIVERSARY = -4;
    public static final long CUSTOM_EVENT_ID_CONTACT_FACEBOOK = -5;
    public static final long CUSTOM_EVENT_ID_TODO = -6;
    public static final long CUSTOM_EVENT_ID_CONTACT_OTHER = -7;
    public static final long CUSTOM_EVENT_ID_CONTACT_CUSTOM = -8;

    public static final int STATUS_NORMAL = 0;
    
    /**
     * STATUS and DATA1 are the two columns contactState asks of the provider_status table, and it
     * reads only the first of them.
     */
    public static final String STATUS = "status";
    public static final String DATA1 = "data1";
    
    public static final Uri AUTHORITY_URI = Uri.parse("content://com.android.contacts");
    public static final String AUTHORITY = "com.android.contacts";
    public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "provider_status");
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/provider_status";

    /**
     * One shared instance; the static ContactEventCount below is likewise shared by every caller.
     */
    private static OtherEvent mInstance = new OtherEvent();
    /**
     * Ranges whose first day falls outside 1970 to 2036 are not scanned. MIN_CALENDAR_YEAR also
     * serves as the placeholder year for dates stored without a year.
     */
    private static final int MIN_CALENDAR_YEAR = 1970;
    private static final int MAX_CALENDAR_YEAR = 2036;

    public static OtherEvent getInstance() {
        return mInstance;
    }

    /**
     * Same scan with no Event list, so addEvent adds nothing and ContactEventCount stays 0. It
     * returns false only when the provider status is not normal.
     */
    public boolean addContactsEvent(Context context, int startDay, int endDay, List<String> dbData, List<String> dbTitle, int thisDay, boolean[] eventDay, int birthID, int annivID, int otherID, int focusIndex) {
        return addContactsEventForPopup(context, startDay, endDay, null, dbData, dbTitle, thisDay, eventDay, birthID, annivID, otherID, focusIndex);
    }

    /**
     * How many Events the last addContactsEventForPopup call added.
     */
    public static int ContactEventCount = 0;

    /**
     * addContactsEvent's rules; each contact event it marks is also added to dbEvent, when given,
     * as an all-day Event titled "<contact id>.<name>".
     */
    public boolean addContactsEventForPopup(Context context, int startDay, int endDay, ArrayList<Event> dbEvent, List<String> dbData, List<String> dbTitle, int thisDay, boolean[] eventDay, int birthID, int annivID, int otherID, int focusIndex) {
        // Reset first, so the count covers only Events added by this call.
        ContactEventCount = 0;
        Calendar mCal;
        boolean rtn = true;
        // Slot 0 is the month before, slot 1 the centre month and slot 2 the month after; the
        // lunar arrays use the same slots.
        int[] mMonth = new int[3];
        int[] mYear = new int[3];
        int[] mLunarMonth = new int[3];
        int[] mLunarYear = new int[3];
        // Returns false when the provider reports a status other than normal. Every other path
        // through this method returns true.
        if (!contactState(context)) return false;
        int days = endDay - startDay + 1;
        Time chkLocal = new Time();  // create as local time
        String Filter;
        String FilterLunar;
        chkLocal.setJulianDay(startDay);
        // Out of range: returns true with no days marked and nothing added.
        if (chkLocal.year < MIN_CALENDAR_YEAR || chkLocal.year > MAX_CALENDAR_YEAR) return true;
        mCal = Calendar.getInstance();
        mCal.clear();
        // The window is anchored on the day before startDay, one day earlier than the range
        // itself.
        mCal.setTimeInMillis(chkLocal.normalize(true) - DateUtils.DAY_IN_MILLIS);
        // After the 21st the anchor month becomes slot 0, otherwise slot 1. Example: startDay of 1
        // January gives an anchor of 31 December, so the slots are December, January and February,
        // with the years rolled over. A startDay of 10 March gives an anchor of 9 March, so the
        // slots are February, March and April.
        if (mCal.get(Calendar.DATE) > 21) {
            mMonth[0] = mCal.get(Calendar.MONTH)+1;
            mYear[0] = mCal.get(Calendar.YEAR);
            if (mMonth[0] == 12) {
                mMonth[1] = 1;
                mYear[1] = mYear[0] + 1;
            } else {
                mMonth[1] = mMonth[0] + 1;
                mYear[1] = mYear[0];
            }
            if (mMonth[1] == 12) {
                mMonth[2] = 1;
                mYear[2] = mYear[1] + 1;
            } else {
                mMonth[2] = mMonth[1] + 1;
                mYear[2] = mYear[1];
            }
        } else {
            mMonth[1] = mCal.get(Calendar.MONTH)+1;
            mYear[1] = mCal.get(Calendar.YEAR);
            if (mMonth[1] == 1) {
                mMonth[0] = 12;
                mYear[0] = mYear[1] - 1;
            } else {
                mMonth[0] = mMonth[1] - 1;
                mYear[0] = mYear[1];
            }
            if (mMonth[1] == 12) {
                mMonth[2] = 1;
                mYear[2] = mYear[1] + 1;
            } else {
                mMonth[2] = mMonth[1] + 1;
                mYear[2] = mYear[1];
            }
        }
        // The lunar months come from the lunar date of the first day of the centre solar month.
        SkyLunarDate mLunar = new SkyLunarDate();
        mLunar.solarYear = (short)mYear[1];
        mLunar.solarMonth = (byte)mMonth[1];
        mLunar.solarDay = 1;
        mLunar.isLeapMonth = false;
        SkyLunarDateConvert.convertDate(mLunar, true);
        mLunarMonth[1] = mLunar.lunarMonth;
        mLunarYear[1] = mLunar.lunarYear;
        // Neighbour lunar months step by plain month numbers, wrapping 12 to 1 with a year change.
        // Leap months are not counted as separate steps here.
        if (mLunarMonth[1] == 1) {
            mLunarMonth[0] = 12;
            mLunarYear[0] = mLunarYear[1] - 1;
        } else {
            mLunarMonth[0] = mLunarMonth[1] - 1;
            mLunarYear[0] = mLunarYear[1];
        }
        if (mLunarMonth[1] == 12) {
            mLunarMonth[2] = 1;
            mLunarYear[2] = mLunarYear[1] + 1;
        } else {
            mLunarMonth[2] = mLunarMonth[1] + 1;
            mLunarYear[2] = mLunarYear[1];
        }
        // Months are zero-padded to match the yyyy-MM-dd stored dates. For example, month 3 gives
        // "*-03-*", which matches both "1990-03-15" and the year-less "--03-15".
        for (int i = 0; i < 3; i++) {
            if (mMonth[i] > 9) {
                Filter = "*-" + mMonth[i] + "-*";
            } else {
                Filter = "*-0" + mMonth[i] + "-*";
            }
            if (mLunarMonth[i] > 9) {
                FilterLunar = "*-" + mLunarMonth[i] + "-*";
            } else {
                FilterLunar = "*-0" + mLunarMonth[i] + "-*";
            }
            // SQL binds AND before OR, so a row matches as either a normal event in the solar
            // month or a lunar event in the lunar month. Both kinds share the same columns.
            Cursor cursorContact =
                context
                .getContentResolver()
                .query(
                    ContactsInfo.CONTENT_URI,
                    ContactsInfo.DATA_PROJECTION,
                    ContactsInfo.MIMETYPE+"=? AND " + ContactsInfo.START_DATE +
                    " GLOB ? OR "+ContactsInfo.MIMETYPE+"=? AND " + ContactsInfo.START_DATE +
                    " GLOB ?",
                    new String[] { ContactsInfo.CONTENT_ITEM_TYPE, Filter, 
                    "vnd.almero.cursor.item/lunar_event",  FilterLunar},
                    ContactsInfo.ORDER_BY);

            if (cursorContact != null) {
                try {
                    while (cursorContact.moveToNext()) {
                        String contactName = cursorContact.getString(ContactsInfo.CONTACT_NAME_COLUMN_INDEX);
                        String date = cursorContact.getString(ContactsInfo.DATE_COLUMN_INDEX);
                        int  type = cursorContact.getInt(ContactsInfo.TYPE_COLUMN_INDEX);
                        // 1 = lunar date, 2 = lunar date in a leap month
                        int  lunarType = cursorContact.getInt(ContactsInfo.CONTACT_LUNA_EVENT);
                        String customLabel =cursorContact.getString(ContactsInfo.CONTACT_CUSTOM_EVENT_LABEL);
                        long contactId = cursorContact.getLong(ContactsInfo.CONTACT_ID_COLUMN_INDEX);

                        // Rows without a name are dropped, as are types outside the four known
                        // ones and custom events with no label to show.
                        if (contactName == null || contactName.length() == 0) continue;
                        if (type != ContactsInfo.TYPE_BIRTHDAY &&
                            type != ContactsInfo.TYPE_ANNIVERSARY &&
                            type != ContactsInfo.TYPE_OTHER &&
                            type != ContactsInfo.TYPE_CUSTOM) continue;
                        if (type == ContactsInfo.TYPE_CUSTOM &&
                            (customLabel == null || customLabel.length() == 0)) continue;
                        if (!TextUtils.isEmpty(date)) {
                            // A year-less date such as "--05-12" becomes "1970-05-12" so the
                            // yyyy-MM-dd parser accepts it.
                            if (date.charAt(0) == '-') {
                                date = Integer.toString(MIN_CALENDAR_YEAR) + date.substring(1);
                            }
                            SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd");
                            Date rdate = new Date();
                            Calendar msCal = Calendar.getInstance();
                            msCal.clear();
                            try {
                                rdate = sdFormat.parse(date);
                                msCal.setTimeInMillis(rdate.getTime());
                                // Java binds && before ||. Any date whose stored year is later
                                // than the slot's year is skipped. A lunar date in that same year
                                // is also skipped when its month number is later than the slot's
                                // solar month.
                                if (mYear[i] < msCal.get(Calendar.YEAR) ||
                                (lunarType == 1 ||
                                 lunarType == 2) &&
                                (mYear[i] == msCal.get(Calendar.YEAR) &&
                                 mMonth[i] < msCal.get(Calendar.MONTH)+1)) {
                                    continue;
                                }
                                // The stored year is replaced by the slot's year so the event
                                // recurs. A lunar date uses the year before when the slot's solar
                                // year is ahead of its lunar year, for example a solar January
                                // that still falls in lunar month 12 of the previous year.
                                if (lunarType == 1 ||
                                    lunarType == 2) {
                                    if (mYear[i] > mLunarYear[i]) {
                                        msCal.set(Calendar.YEAR,mYear[i]-1);
                                    } else {
                                        msCal.set(Calendar.YEAR,mYear[i]);
                                    }
                                } else {
                                    msCal.set(Calendar.YEAR,mYear[i]);
                                }
                            }
                            catch (ParseException pe) {
                                continue;
                            }
                            Time mTime = new Time();
                            Time mcTime;
                            mTime.timezone = Time.TIMEZONE_UTC;
                            long mStartMillis,mEndMillis;
                            int mStartDay,mEndDay;
                            if (lunarType == 1 ||
                                lunarType == 2) {
                                // Lunar dates count only as birthdays; other lunar types are
                                // dropped.
                                if (type != ContactsInfo.TYPE_BIRTHDAY) continue;
                                SkyLunarDate lunar = new SkyLunarDate();
                                if (lunarType == 1) {
                                    lunar.lunarYear = (short)msCal.get(Calendar.YEAR);
                                    lunar.lunarMonth = (byte)(msCal.get(Calendar.MONTH)+1);
                                    lunar.lunarDay = (byte)msCal.get(Calendar.DATE);
                                    lunar.isLeapMonth = false;
                                    // The row is dropped when the lunar date is not in that
                                    // year, such as a 30th in a 29-day month or a leap month the
                                    // year lacks, or when the leap flag does not survive the
                                    // round trip back to lunar.
                                    if (!SkyLunarDateConvert.convertDate(lunar,false)) continue;
                                    // Converting the solar result back to lunar must give the same
                                    // leap flag. A non-leap date that lands in a leap month is
                                    // dropped, and below, a leap date that does not land in one is
                                    // dropped too.
                                    SkyLunarDate chkLunar = new SkyLunarDate();
                                    chkLunar.solarYear = lunar.solarYear;
                                    chkLunar.solarMonth = lunar.solarMonth;
                                    chkLunar.solarDay = lunar.solarDay;
                                    SkyLunarDateConvert.convertDate(chkLunar,true);
                                    if (chkLunar.isLeapMonth) continue;
                                } else {
                                    lunar.lunarYear = (short)msCal.get(Calendar.YEAR);
                                    lunar.lunarMonth = (byte)(msCal.get(Calendar.MONTH)+1);
                                    lunar.lunarDay = (byte)msCal.get(Calendar.DATE);
                                    lunar.isLeapMonth = true;
                                    if (!SkyLunarDateConvert.convertDate(lunar,false)) continue;
                                    SkyLunarDate chkLunar = new SkyLunarDate();
                                    chkLunar.solarYear = lunar.solarYear;
                                    chkLunar.solarMonth = lunar.solarMonth;
                                    chkLunar.solarDay = lunar.solarDay;
                                    SkyLunarDateConvert.convertDate(chkLunar,true);
                                    if (!chkLunar.isLeapMonth) continue;
                                }
                                // The start is solar midnight in UTC. The end is the next day,
                                // found through Calendar so that month and year rollovers are
                                // handled.
                                mTime.year = lunar.solarYear;
                                mTime.month = lunar.solarMonth-1;
                                mTime.monthDay = lunar.solarDay;
                                mTime.hour = 0;
                                mTime.minute = 0;
                                mTime.second = 0;
                                mStartMillis = mTime.normalize(true);
                                msCal.set(lunar.solarYear,lunar.solarMonth-1,lunar.solarDay);
                                msCal.add(Calendar.DATE,1);
                                mTime.year = msCal.get(Calendar.YEAR);
                                mTime.month = msCal.get(Calendar.MONTH);
                                mTime.monthDay = msCal.get(Calendar.DATE);
                                mEndMillis = mTime.normalize(true);
                            } else {
                                // Solar events take the recurring date in msCal directly, with the
                                // end likewise one day later.
                                mTime.year = msCal.get(Calendar.YEAR);
                                mTime.month = msCal.get(Calendar.MONTH);
                                mTime.monthDay = msCal.get(Calendar.DATE);
                                mTime.hour = 0;
                                mTime.minute = 0;
                                mTime.second = 0;
                                mStartMillis = mTime.normalize(true);
                            
                                msCal.add(Calendar.DATE,1);
                                mTime.year = msCal.get(Calendar.YEAR);
                                mTime.month = msCal.get(Calendar.MONTH);
                                mTime.monthDay = msCal.get(Calendar.DATE);
                                mEndMillis = mTime.normalize(true);
                            }
                            // Both instants become Julian days at the UTC offset.
                            mcTime = new Time();
                            mcTime.timezone = Time.TIMEZONE_UTC;
                            mcTime.set(mStartMillis);
                            mStartDay = Time.getJulianDay(mStartMillis,mcTime.gmtoff);
                            mcTime.set(mEndMillis);
                            mEndDay = Time.getJulianDay(mEndMillis,mcTime.gmtoff);
                            // An end that falls exactly at midnight belongs to the day before. For
                            // example, a start on day N and an end at midnight of N+1 both give
                            // day N, so each event covers one day.
                            if (mcTime.hour*60+mcTime.minute == 0 && mEndDay > mStartDay)
                                mEndDay--;
                            // Events that do not touch the requested range are skipped.
                            if (mStartDay > endDay || mEndDay < startDay) continue;
                            // Day index is 1-based: an event on startDay gets index 1.
                            int mDayIndex = mStartDay - startDay + 1;
                            // Ranges longer than 31 days mark only their first 31 days and fill
                            // the lists for index thisDay, where -1 turns list filling off.
                            // Shorter ranges mark at most 7 days and use focusIndex. eventDay must
                            // be long enough for the branch taken.
                            if (days > 31) {
                                if (mDayIndex <= 0 || mDayIndex > 31) continue;
                                eventDay[mDayIndex-1] = true;
                                addEvent(dbEvent, type, contactId + "." + contactName, customLabel, mStartMillis, mStartDay);
                                // The label comes from the string resource for the type, or the
                                // contact's own label for a custom event. dbData and dbTitle grow
                                // in step, one label and one name per match.
                                if (dbData != null && dbTitle != null && thisDay != -1 && mDayIndex == thisDay) {
                                    if (type == ContactsInfo.TYPE_BIRTHDAY) {
                                        dbData.add(context.getResources().getString(birthID));
                                        dbTitle.add(contactName);
                                    } else if (type == ContactsInfo.TYPE_ANNIVERSARY) {
                                        dbData.add(context.getResources().getString(annivID));
                                        dbTitle.add(contactName);
                                    } else if (type == ContactsInfo.TYPE_OTHER) {
                                        dbData.add(context.getResources().getString(otherID));
                                        dbTitle.add(contactName);
                                    } else {
                                        dbData.add(customLabel);
                                        dbTitle.add(contactName);
                                    }
                                }
                            } else {
                                if (mDayIndex <= 0 || mDayIndex > 7) continue;
                                eventDay[mDayIndex-1] = true;
                                addEvent(dbEvent, type, contactId + "." + contactName, customLabel, mStartMillis, mStartDay);
                                // Same labelling as the long-range branch, but keyed to focusIndex
                                // and without the -1 check.
                                if (dbData != null && dbTitle != null && mDayIndex == focusIndex) {
                                    if (type == ContactsInfo.TYPE_BIRTHDAY) {
                                        dbData.add(context.getResources().getString(birthID));
                                        dbTitle.add(contactName);
                                    } else if (type == ContactsInfo.TYPE_ANNIVERSARY) {
                                        dbData.add(context.getResources().getString(annivID));
                                        dbTitle.add(contactName);
                                    } else if (type == ContactsInfo.TYPE_OTHER) {
                                        dbData.add(context.getResources().getString(otherID));
                                        dbTitle.add(contactName);
                                    } else {
                                        dbData.add(customLabel);
                                        dbTitle.add(contactName);
                                    }
                                }
                            }
                        }
                    }
                } finally {
                    // The cursor is closed even when a row throws, before the next month is
                    // queried.
                    cursorContact.close();
                }
            }
        }
        return rtn;
    }

    private void addEvent(ArrayList<Event> dbEvent, int type, String title, String customLabel, long startMillis, int julianDay) {
        // With no list nothing is built, so ContactEventCount counts only Events actually added.
        if (dbEvent == null) return;
        Event event = new Event();
        // The contact type maps to one of the negative ids. Only custom events keep their label on
        // the Event.
        if (type == ContactsInfo.TYPE_BIRTHDAY) event.id = CUSTOM_EVENT_ID_CONTACT_BIRTHDAY;
        else if (type == ContactsInfo.TYPE_ANNIVERSARY) event.id = CUSTOM_EVENT_ID_CONTACT_ANNIVERSARY;
        else if (type == ContactsInfo.TYPE_OTHER) event.id = CUSTOM_EVENT_ID_CONTACT_OTHER;
        else {
            event.id = CUSTOM_EVENT_ID_CONTACT_CUSTOM;
            event.contact_custom_label = customLabel;
        }
        event.title = title;
        event.allDay = true;
        // The grid and the popup read the day in local time.
        event.startMillis = CalendarUtil.localMidnight(startMillis);
        event.endMillis = event.startMillis + DateUtils.DAY_IN_MILLIS;
        // One-day event: start and end share the Julian day computed by the caller.
        event.startDay = event.endDay = julianDay;
        Time day = new Time();
        day.set(event.startMillis);
        // Stores the day of the month of the local start in the holiday field.
        event.holiday = day.monthDay;
        dbEvent.add(event);
        ContactEventCount++;
    }

    /**
     * Handles a popup row of a kind that OtherEvent adds: a contact event opens that contact, a
     * holiday opens nothing. Returns false for a calendar event.
     */
    public boolean clickOtherEvent(Context context, Event event) {
        // Holiday rows are consumed with no action taken.
        if (event.id == CUSTOM_EVENT_ID_HOLIDAY) return true;
        if (event.id != CUSTOM_EVENT_ID_CONTACT_BIRTHDAY && event.id != CUSTOM_EVENT_ID_CONTACT_ANNIVERSARY
                && event.id != CUSTOM_EVENT_ID_CONTACT_OTHER && event.id != CUSTOM_EVENT_ID_CONTACT_CUSTOM) return false;
        // The title must start with the numeric contact id and a dot, as addContactsEventForPopup
        // builds it. The first dot ends the id, so names that contain dots still parse.
        String title = event.title.toString();
        long contactId = Long.parseLong(title.substring(0, title.indexOf('.')));
        Intent intent = new Intent(Intent.ACTION_VIEW, ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId));
        // NEW_TASK lets the contact screen start from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    /**
     * Queries provider_status and returns false only when a first row exists and its status is not
     * STATUS_NORMAL. A null cursor or an empty result counts as normal.
     */
    private boolean contactState(Context context) {
        Cursor cursor = context.getContentResolver().query(
            CONTENT_URI,
            new String[] {STATUS, DATA1},
            null,
            null,
            null);
        if(cursor != null) {
            try {
                if(cursor.moveToFirst()) {
                    int status = cursor.getInt(0);
                    Log.d("OtherEvent", "OtherEvent:Contact Provider Status = " + status);
                    if(status != STATUS_NORMAL) {
                        return false;
                    }
                }
            } finally {
                cursor.close();
            }
            return true;
        }
        return true;
    }
}
