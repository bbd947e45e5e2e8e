/*
 * A plain mutable record with public fields and no behaviour. Nothing here keeps startMillis,
 * endMillis, startDay and endDay consistent with each other; the code that fills an Event is
 * responsible for that.
 */
package com.almero.util;

/**
 * One row of the month grid and the day popup: a calendar instance, or a holiday or contact entry
 * whose negative id is one of the OtherEvent.CUSTOM_EVENT_ID_* kinds.
 */
public class Event {
    public long id;
    public CharSequence title;
    public CharSequence location;
    public int color;
    public int selfAttendeeStatus;
    public boolean allDay;
    public long startMillis;
    public long endMillis;
    /** Julian days. */
    public int startDay;
    public int endDay;
    /** Day of month that a holiday or contact entry stands on. */
    public int holiday;
    /** Sticker tag such as "(cake)", or null. */
    public String sticker;
    public String contact_custom_label;
}
