/*
 * Defines the column layout and query pieces for reading contact event rows from the contacts
 * provider's data table. DATA_PROJECTION fixes the column order and the *_INDEX constants name
 * positions in it, so both must change together. The TYPE_* values match the Event type codes that
 * the provider stores in the TYPE column.
 */
package com.almero.util;

import android.net.Uri;
import android.provider.ContactsContract;

public class ContactsInfo {

    public static final int TYPE_CUSTOM = 0;
    public static final int TYPE_ANNIVERSARY = 1;
    public static final int TYPE_OTHER = 2;
    public static final int TYPE_BIRTHDAY = 3;
    public static final String MIMETYPE = ContactsContract.CommonDataKinds.Event.MIMETYPE;
    public static final String START_DATE = ContactsContract.CommonDataKinds.Event.START_DATE;
    public static final String CONTENT_ITEM_TYPE = ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE;
    public static final String[] DATA_PROJECTION = new String[] {
        ContactsContract.CommonDataKinds.Event.TYPE,
        ContactsContract.CommonDataKinds.Event.START_DATE,
        ContactsContract.CommonDataKinds.Event.DISPLAY_NAME,
        ContactsContract.CommonDataKinds.StructuredName.DATA14,  // lunar date type
        ContactsContract.CommonDataKinds.Event.LABEL,
        ContactsContract.Data.CONTACT_ID
    };
    /**
     * Each index is a position in DATA_PROJECTION. For example, index 1 reads START_DATE and index
     * 5 reads CONTACT_ID; reordering the array without these shifts every read in OtherEvent.
     */
    public static final int TYPE_COLUMN_INDEX = 0;
    public static final int DATE_COLUMN_INDEX = 1;
    public static final int CONTACT_NAME_COLUMN_INDEX = 2;

    // Lunar calendar columns
    public static final int CONTACT_LUNA_EVENT = 3;
    public static final int CONTACT_CUSTOM_EVENT_LABEL = 4;
    public static final int CONTACT_ID_COLUMN_INDEX = 5;

    public static final Uri CONTENT_URI = ContactsContract.Data.CONTENT_URI;
    /**
     * Rows sort by start date and then by display name. This is the order OtherEvent walks them,
     * and so the order of the labels and names it collects.
     */
    public static String ORDER_BY = START_DATE + " ASC, "
            + ContactsContract.CommonDataKinds.Event.DISPLAY_NAME + " ASC";
}
