/*
 * Supplies rows for a popup list of calendar events. Each row binds an Event to a color bar, a
 * time line, a title and an optional location. The caller hands over the list with setEvents, and
 * getCount, getItem and getView then read from it; getView expects a list to be set before rows
 * are requested. All-day entries get a text label chosen by special event ids, while timed entries
 * show their formatted start time. The row views are looked up again on each bind and kept in
 * fields, so those fields always refer to the row bound most recently.
 */
package com.almero.app.aotcalendar;

import android.content.Context;
import android.provider.CalendarContract.Attendees;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.almero.util.Event;
import com.almero.util.OtherEvent;
import com.almero.util.Utils;

import java.util.ArrayList;
import java.util.Locale;

public class MonthEventListPopupAdapter extends BaseAdapter {
    
    private static final String TAG = "MonthEventListPopupAdapter";
    
    private Context mContext;
    private ArrayList<Event> mEvents;
    private LayoutInflater mInflater;
    private View mColor;
    private TextView mTime;
    private TextView mTitle;
    private TextView mLocation;
    
    public MonthEventListPopupAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        // With no list set, the adapter reports zero rows.
        return (mEvents != null) ? mEvents.size() : 0;
    }

    public Object getItem(int position) {
        Object obj = null;
        if( mEvents != null ) {
            try {
                // An out-of-range position is caught and yields null instead of throwing.
                obj = mEvents.get(position);
            } 
            catch( IndexOutOfBoundsException e ) {
            }
        }
        return obj;
    }

    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes when the list changes.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if( convertView == null ) {
            // Rows are inflated without a parent; a recycled view is reused and fully rebound
            // below.
            convertView = mInflater.inflate(R.layout.month_event_list_item, null);
        }
        
        mColor = convertView.findViewById(R.id.color);
        mTime = (TextView)convertView.findViewById(R.id.when);
        mTitle = (TextView)convertView.findViewById(R.id.title);
        mLocation = (TextView)convertView.findViewById(R.id.location);
        
        // If the layout lacks any of the four views, the row is returned without being bound.
        if( !(mColor != null && mTime != null && mTitle != null && mLocation != null )) {
            return convertView;
        }
        
        Event event = mEvents.get(position);
        if( event == null ) {
            return convertView;
        }
        
        // Declined events get a color derived from the event color, so they look different from
        // accepted ones.
        boolean mDeclined = event.selfAttendeeStatus == Attendees.ATTENDEE_STATUS_DECLINED;
        
        if( mDeclined ) {
            mColor.setBackgroundColor(Utils.getInstance().getDeclinedColorFromColor(event.color));
        }
        else {
            mColor.setBackgroundColor(event.color);
        }
        
        // Negative ids mark holiday, contact and to-do entries
        if( event.allDay ) {
            if( event.id == OtherEvent.CUSTOM_EVENT_ID_HOLIDAY ) {
                mTime.setText(mContext.getResources().getString(R.string.holiday_event));                
            }
            else if( event.id == OtherEvent.CUSTOM_EVENT_ID_CONTACT_BIRTHDAY ) {
                mTime.setText(mContext.getResources().getString(R.string.contact_event_birthday));
            }
            else if( event.id == OtherEvent.CUSTOM_EVENT_ID_CONTACT_ANNIVERSARY ) {
                mTime.setText(mContext.getResources().getString(R.string.contact_event_anniversary));
            }
	     else if (event.id == OtherEvent.CUSTOM_EVENT_ID_CONTACT_OTHER) {
		mTime.setText(mContext.getResources().getString(R.string.other));
		    }
	    else if (event.id == OtherEvent.CUSTOM_EVENT_ID_CONTACT_CUSTOM) {
		mTime.setText(event.contact_custom_label);
	    }
            else if( event.id == OtherEvent.CUSTOM_EVENT_ID_TODO ) {
                mTime.setText(mContext.getResources().getString(R.string.todo));
            }
            else {
                mTime.setText(mContext.getResources().getString(R.string.edit_event_all_day_label));
            }
            
            if( event.id == OtherEvent.CUSTOM_EVENT_ID_CONTACT_BIRTHDAY
                    || event.id == OtherEvent.CUSTOM_EVENT_ID_CONTACT_ANNIVERSARY
                    || event.id == OtherEvent.CUSTOM_EVENT_ID_CONTACT_OTHER
		    || event.id == OtherEvent.CUSTOM_EVENT_ID_CONTACT_CUSTOM) {
                // Contact and to-do titles keep only the text after the first period, so
                // "2.Meeting" shows "Meeting". With no period, indexOf returns -1, substring(0)
                // runs, and the whole title is kept.
                String full_title = event.title.toString();
                int index;
                index = full_title.indexOf(".");
                mTitle.setText(full_title.substring(index + 1));        
            }
            else if(  event.id == OtherEvent.CUSTOM_EVENT_ID_TODO ) {
                String full_title = event.title.toString();
                int index;
                index = full_title.indexOf(".");
                mTitle.setText(full_title.substring(index + 1));        
            }
            else {
                 mTitle.setText(event.title);
            }
        }
        else {
            int mFlags;
            String mDate;
            
            if( DateFormat.is24HourFormat(mContext) ) {
                mFlags = DateUtils.FORMAT_24HOUR | DateUtils.FORMAT_SHOW_TIME;
                // The start millis is passed as both ends of the range, so only the start time is
                // shown.
                mDate = Utils.getInstance().formatDateRange(mContext, event.startMillis, event.startMillis, mFlags);
                mTime.setText(mDate);
            }
            else {
                mFlags = DateUtils.FORMAT_CAP_AMPM | DateUtils.FORMAT_SHOW_TIME;
                mDate = Utils.getInstance().formatDateRange(mContext, event.startMillis, event.startMillis, mFlags);
 
                // For US or English locales the text is upper-cased and a space is added before AM
                // or PM, so "9:30am" becomes "9:30 AM". An AM or PM at index 0 is left alone, and
                // replace changes every occurrence.
                if( Locale.getDefault().equals(Locale.US) || Locale.getDefault().equals(Locale.ENGLISH) ) {
                    mDate = mDate.toUpperCase();
                    int mIndex = mDate.lastIndexOf("AM");
                    if( mIndex > 0 ) {
                        mDate = mDate.replace("AM", " AM");    
                    }
                    else {
                        if( mDate.lastIndexOf("PM") > 0 ) {
                            mDate = mDate.replace("PM", " PM");
                        }
                    }
                }
                mTime.setText(mDate);
            }
            mTitle.setText(event.title);        
        }
        
        // When the location is empty, its view is hidden instead of left blank. Otherwise it is
        // made visible again, because a recycled row may have hidden it.
        if( !TextUtils.isEmpty(event.location) ) {
            mLocation.setText(event.location);
            mLocation.setVisibility(View.VISIBLE);
        }
        else {
            mLocation.setVisibility(View.GONE);
        }
            
        // Text colors are set again on every bind, so a recycled row does not keep colors from
        // earlier use.
        mTime.setTextColor(mContext.getResources().getColor(R.color.schedule_list_time));
        mTitle.setTextColor(mContext.getResources().getColor(R.color.schedule_list_title));
            
        notifyDataSetChanged();
        
        return convertView;
    }

    public void setEvents(ArrayList<Event> events) {
        // Keeps the given list itself; getCount and getView read it on later calls.
        mEvents = events;
    }
}
