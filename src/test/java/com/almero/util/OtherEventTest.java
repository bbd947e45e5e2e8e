/*
 * Tests OtherEvent, which turns contact events from the contacts provider into marks on a day
 * grid, label and name lists, and popup events. setUp inserts six contact rows: a date without a
 * year, a custom type with and without a label, a date with a later year, and two lunar dates.
 * julian turns a local date into the Julian day that the range arguments take. add wraps
 * addContactsEvent with the birthday, anniversary and other labels.
 */
package com.almero.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.format.Time;

import com.almero.app.aotcalendar.Host;
import com.almero.app.aotcalendar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OtherEventTest {
    private final OtherEvent other = OtherEvent.getInstance();
    private Context context;
    private final List<String> data = new ArrayList<String>();
    private final List<String> titles = new ArrayList<String>();

    @Before
    public void setUp() {
        Host.setUp();
        context = Host.context();
        // Types follow the standard contact event codes: 3 is birthday, 1 is anniversary and 0 is
        // custom.
        Host.insertContactEvent(7, "Alice", "--01-20", 3, null, 0);
        Host.insertContactEvent(8, "Bob", "1990-01-21", 0, null, 0);
        Host.insertContactEvent(9, "Carol", "1990-01-22", 0, "Graduation", 0);
        Host.insertContactEvent(10, "Dan", "2030-01-23", 1, null, 0);
        Host.insertContactEvent(11, "Eve", "1980-01-01", 3, null, 1);
        Host.insertContactEvent(12, "Fay", "1980-12-10", 3, null, 2); // leap 12/10: no such month here
    }

    private static int julian(int y, int m, int d) {
        Time t = new Time();
        t.set(d, m - 1, y);
        // normalize(true) ignores daylight saving, and gmtoff lets getJulianDay count the local
        // date rather than the UTC one.
        return Time.getJulianDay(t.normalize(true), t.gmtoff);
    }

    private boolean add(int startDay, int endDay, int thisDay, boolean[] days, int focusIndex) {
        return other.addContactsEvent(context, startDay, endDay, data, titles, thisDay, days, R.string.birthday,
                R.string.anniv, R.string.other, focusIndex);
    }

    @Test
    public void monthGridMarksContactDaysByTheRules() {
        boolean[] days = new boolean[31];
        // A month range from 1 January spanning 31 days marks days[i] for 1 January plus i, so 20
        // January lands at index 19.
        assertTrue(add(julian(2025, 1, 1), julian(2025, 1, 1) + 31, 22, days, 0));
        boolean[] expected = new boolean[31];
        expected[19] = true; // Alice, a date without a year
        expected[21] = true; // Carol, a custom type with its label; Bob has none and Dan's year is later
        expected[28] = true; // Eve, lunar 1/1 falls on 2025-01-29
        assertArrayEquals(expected, days);
        // Only day 22, the thisDay argument, fills the lists, which gives Carol's custom label.
        assertEquals("[Graduation]", data.toString());
        assertEquals("[Carol]", titles.toString());
    }

    @Test
    public void weekRangeFillsTheFocusedDay() {
        boolean[] days = new boolean[7];
        // In a week range the index counts from the start day, 19 January, so Alice on the 20th
        // lands at 1 and Carol on the 22nd at 3.
        assertTrue(add(julian(2025, 1, 19), julian(2025, 1, 25), -1, days, 2));
        assertArrayEquals(new boolean[] { false, true, false, true, false, false, false }, days);
        // Alice's birthday type yields the birthday string alongside her name.
        assertEquals("[Birthday]", data.toString());
        assertEquals("[Alice]", titles.toString());
    }

    @Test
    public void aContactsProviderThatIsNotNormalGivesNone() {
        ContentValues status = new ContentValues();
        status.put("status", 1);
        // A status row of 1 at OtherEvent.CONTENT_URI makes the provider count as not in its
        // normal state.
        context.getContentResolver().insert(OtherEvent.CONTENT_URI, status);
        boolean[] days = new boolean[31];
        // The call returns false and marks no day, even though contact rows exist.
        assertFalse(add(julian(2025, 1, 1), julian(2025, 1, 1) + 31, 20, days, 0));
        assertArrayEquals(new boolean[31], days);
    }

    @Test
    public void popupFormAddsEventsThatOpenTheirContact() {
        ArrayList<Event> events = new ArrayList<Event>();
        int day = julian(2025, 1, 20);
        assertTrue(other.addContactsEventForPopup(context, day, day, events, null, null, 20, new boolean[31],
                R.string.birthday, R.string.anniv, R.string.other, 0));
        // ContactEventCount is a static count left by this call; one contact falls on 20 January.
        assertEquals(1, OtherEvent.ContactEventCount);
        Event alice = events.get(0);
        assertEquals(OtherEvent.CUSTOM_EVENT_ID_CONTACT_BIRTHDAY, alice.id);
        // The title joins the contact id and the name with a dot, and the holiday field carries
        // the thisDay value 20.
        assertEquals("7.Alice", alice.title.toString());
        assertEquals(20, alice.holiday);
        assertTrue(alice.allDay);
        assertEquals(Host.millis(2025, 1, 20, 0, 0), alice.startMillis);

        // Clicking a contact event starts a view of that contact's URI and returns true.
        assertTrue(other.clickOtherEvent(context, alice));
        Intent contact = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, contact.getAction());
        assertEquals("content://com.android.contacts/contacts/7", contact.getData().toString());

        events.clear();
        day = julian(2025, 1, 22);
        other.addContactsEventForPopup(context, day, day, events, null, null, 22, new boolean[31],
                R.string.birthday, R.string.anniv, R.string.other, 0);
        assertEquals(OtherEvent.CUSTOM_EVENT_ID_CONTACT_CUSTOM, events.get(0).id);
        // A custom type keeps its label in contact_custom_label.
        assertEquals("Graduation", events.get(0).contact_custom_label);

        Event holiday = new Event();
        holiday.id = OtherEvent.CUSTOM_EVENT_ID_HOLIDAY;
        // A holiday event counts as handled but starts no activity. Any other id returns false, as
        // the null check below confirms.
        assertTrue(other.clickOtherEvent(context, holiday));
        Event meeting = new Event();
        meeting.id = 5;
        assertFalse(other.clickOtherEvent(context, meeting));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
