/*
 * Robolectric tests that bind the calendar service through Host, take its window view and drive it
 * as a user would: tapping day cells and arrows, flinging, clicking popup rows and title bar
 * buttons, sending broadcasts and changing calendar preferences. Most tests seed data with
 * Host.insertEvent, insertAllDay or insertContactEvent before binding, so the first month drawn
 * already includes it. Assertions read text, colours, background resource ids, and the activities
 * and toasts recorded by the shadows. Host.setUp runs before every test.
 */
package com.almero.app.aotcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AOTCalendarTest {

    @Before
    public void setUp() {
        Host.setUp();
    }

    private static String title(View window) {
        return ((TextView) window.findViewById(R.id.aot_year_month)).getText().toString();
    }

    /** The cell's day text for a day of the shown month. */
    private static TextView day(View window, int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        // The grid starts on Sunday, so DAY_OF_WEEK - 1 is the number of leading cells before the
        // 1st. Example: October 2025 begins on a Wednesday (4), so the 20th is at index 3 + 19 =
        // 22.
        int index = c.get(Calendar.DAY_OF_WEEK) - 1 + day - 1;
        // Relies on the day text ids of neighbouring cells being two apart in R, starting from
        // picker_day001.
        return (TextView) window.findViewById(R.id.picker_day001 + 2 * index);
    }

    private static ViewGroup cell(View window, int year, int month, int day) {
        // The day text's parent is the whole cell, which also holds the title, count and sticker
        // views.
        return (ViewGroup) day(window, year, month, day).getParent();
    }

    private static String cellText(View window, int year, int month, int day, int id) {
        return ((TextView) cell(window, year, month, day).findViewById(id)).getText().toString();
    }

    private static int resId(View view) {
        // A plain colour background reports 0. A drawable background reports the resource it was
        // created from.
        return view.getBackground() instanceof ColorDrawable ? 0 : shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static View popup(View window) {
        return window.findViewById(R.id.eventListPopup_layout);
    }

    private static MonthEventListPopupView list(View window) {
        return (MonthEventListPopupView) window.findViewById(R.id.events_list);
    }

    private static String row(View window, int position, int id) {
        ListAdapter adapter = list(window).getAdapter();
        // A fresh row view is built from the adapter for each read, so no layout pass is needed.
        View row = adapter.getView(position, null, list(window));
        TextView text = (TextView) row.findViewById(id);
        // A row text view that is not visible gives null.
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
    }

    private static Intent nextActivity() {
        // Each call removes the recorded intent, so the next call sees the following start or
        // null.
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void opensOnTheCurrentMonthWithTodaySelectedAndTheMidnightAlarmSet() {
        AOTCalendar service = Host.bind(new Intent()).get();
        View window = Host.window(service);
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR), month = now.get(Calendar.MONTH) + 1, today = now.get(Calendar.DATE);

        LinearLayout bar = (LinearLayout) service.getTitleBar();
        assertEquals("Calendar", ((TextView) service.getTitleView()).getText().toString());
        // The title bar has six children, and the one at index 3 holds the plus button.
        assertEquals(6, bar.getChildCount());
        assertNotNull(bar.getChildAt(3).findViewById(R.id.aot_action_plus));
        assertEquals(DateUtils.getMonthString(month - 1, DateUtils.LENGTH_SHORTER) + " " + year, title(window));

        TextView first = day(window, year, month, 1);
        assertEquals("1", first.getText().toString());
        TextView todayView = day(window, year, month, today);
        assertEquals(R.drawable.monthly_selected, resId(todayView));
        // A day with nothing on it holds only its day text (see the single-child checks below), so
        // today's cell has more.
        assertTrue(((ViewGroup) todayView.getParent()).getChildCount() >= 2);
        int dimmed = Host.context().getColor(R.color.aot_dimed_day_text_color);
        // Cell 42 always belongs to the next month: at most 6 leading cells plus 31 days reach
        // only cell 37.
        TextView last = (TextView) window.findViewById(R.id.picker_day042);
        assertEquals(dimmed, last.getCurrentTextColor());

        // The expected alarm is the next local midnight. Milliseconds are not cleared, hence the
        // one-second tolerance.
        Calendar midnight = (Calendar) now.clone();
        midnight.add(Calendar.DATE, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        AlarmManager am = (AlarmManager) Host.context().getSystemService(Context.ALARM_SERVICE);
        long trigger = shadowOf(am).getNextScheduledAlarm().triggerAtTime;
        assertTrue(Math.abs(trigger - midnight.getTimeInMillis()) < 1000);
    }

    @Test
    public void colorsSundaysHolidaysAndSaturdaysAndDimsOtherMonths() {
        View window = Host.window(Host.bindOn(2025, 10, 20).get());
        Context c = Host.context();
        assertEquals("Oct 2025", title(window));
        // Weekend colours follow the weekday: the 5th is a Sunday and the 4th a Saturday.
        assertEquals(c.getColor(R.color.aot_sunday_text_color), day(window, 2025, 10, 5).getCurrentTextColor());
        assertEquals(c.getColor(R.color.aot_saturday_text_color), day(window, 2025, 10, 4).getCurrentTextColor());
        // Chuseok (lunar 8/15) and National Foundation Day
        assertEquals(c.getColor(R.color.aot_holiday_text_color), day(window, 2025, 10, 6).getCurrentTextColor());
        assertEquals(c.getColor(R.color.aot_holiday_text_color), day(window, 2025, 10, 3).getCurrentTextColor());
        // The 8th is a weekday without a holiday in the app's data, so it keeps the plain colour.
        assertEquals(c.getColor(R.color.aot_day_text_color), day(window, 2025, 10, 8).getCurrentTextColor());
        TextView leading = (TextView) window.findViewById(R.id.picker_day001);
        // The grid opens with three leading days from the previous month, starting at the 28th,
        // all dimmed.
        assertEquals("28", leading.getText().toString());
        assertEquals(c.getColor(R.color.aot_dimed_day_text_color), leading.getCurrentTextColor());
        assertEquals(R.drawable.monthly_selected, resId(day(window, 2025, 10, 20)));
    }

    @Test
    public void cellsShowEventTitlesCountsStickersHolidaysAndContactEvents() throws Exception {
        // Contact events appear only while this calendar preference is on.
        Host.calendarPrefs().edit().putBoolean("preferences_display_contact_event", true).commit();
        Host.insertEvent("Meeting", Host.millis(2025, 1, 10, 9, 0), Host.millis(2025, 1, 10, 10, 0), false, null, null);
        Host.insertEvent("Lunch", Host.millis(2025, 1, 10, 12, 0), Host.millis(2025, 1, 10, 13, 0), false, null, null);
        Host.insertEvent("Dinner", Host.millis(2025, 1, 10, 19, 0), Host.millis(2025, 1, 10, 20, 0), false, null, null);
        Host.insertEvent("Party", Host.millis(2025, 1, 15, 18, 0), Host.millis(2025, 1, 15, 19, 0), false, "(cake) at home", null);
        Host.insertContactEvent(7, "Alice", "--01-20", 3, null, 0);
        View window = Host.window(Host.bindOn(2025, 1, 5).get());

        assertEquals("Meeting", cellText(window, 2025, 1, 10, R.id.texttype_text1_title));
        assertEquals("Lunch", cellText(window, 2025, 1, 10, R.id.texttype_text2_title));
        // With three events on one day, two titles are shown and the rest are counted as +1.
        assertEquals("+1", cellText(window, 2025, 1, 10, R.id.texttype_text_title_count));
        assertEquals("Party", cellText(window, 2025, 1, 15, R.id.texttype_text1_title));
        ImageView sticker = (ImageView) cell(window, 2025, 1, 15).findViewById(R.id.sticker);
        // The (cake) tag in the description is shown as this sticker drawable.
        assertEquals(R.drawable.icon_sticker_event_01, shadowOf(sticker.getDrawable()).getCreatedFromResId());
        assertEquals("New Year's Day", cellText(window, 2025, 1, 1, R.id.texttype_text1_title));
        assertEquals("Seollal", cellText(window, 2025, 1, 29, R.id.texttype_text1_title));
        assertEquals("Alice", cellText(window, 2025, 1, 20, R.id.texttype_text1_title));
        // A day with nothing on it holds only its day text.
        assertEquals(1, cell(window, 2025, 1, 9).getChildCount());
    }

    @Test
    public void dotFormatMarksEventDaysWithADot() throws Exception {
        // Format "1" draws a marker instead of titles.
        Host.calendarPrefs().edit().putString("preferences_month_view_format", "1").commit();
        Host.insertEvent("Meeting", Host.millis(2025, 1, 10, 9, 0), Host.millis(2025, 1, 10, 10, 0), false, null, null);
        View window = Host.window(Host.bindOn(2025, 1, 5).get());
        ViewGroup cell = cell(window, 2025, 1, 10);
        // Two children: the day text and the marker, with no title views.
        assertEquals(2, cell.getChildCount());
        assertNull(cell.findViewById(R.id.texttype_text1_title));
        assertEquals(1, cell(window, 2025, 1, 9).getChildCount());
        // Clears the stored format again after the test.
        Host.calendarPrefs().edit().clear().commit();
    }

    private static void fling(View window, float fromX, float toX, float y) {
        long t = SystemClock.uptimeMillis();
        // Down, two evenly spaced moves, then up over 30 ms, so the gesture is a quick horizontal
        // swipe at height y.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX * 2 + toX) / 3, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX * 2) / 3, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void arrowsAndFlingsPageOneMonthWithin1970To2036() {
        View window = Host.window(Host.bindOn(2025, 1, 5).get());
        window.findViewById(R.id.aot_right_arrow).performClick();
        assertEquals("Feb 2025", title(window));
        window.findViewById(R.id.aot_left_arrow).performClick();
        window.findViewById(R.id.aot_left_arrow).performClick();
        assertEquals("Dec 2024", title(window));

        // A right-to-left fling moves forward a month, and a left-to-right fling moves back.
        fling(window, 200, 20, 120);
        assertEquals("Jan 2025", title(window));
        fling(window, 20, 200, 120);
        assertEquals("Dec 2024", title(window));

        View end = Host.window(Host.bindOn(2036, 12, 1).get());
        // Paging stops at December 2036 and January 1970, so an arrow past either end leaves the
        // title unchanged.
        end.findViewById(R.id.aot_right_arrow).performClick();
        assertEquals("Dec 2036", title(end));
        View start = Host.window(Host.bindOn(1970, 1, 1).get());
        start.findViewById(R.id.aot_left_arrow).performClick();
        assertEquals("Jan 1970", title(start));
    }

    @Test
    public void tappingADayWithEventsOpensItsPopup() {
        Host.insertEvent("Brunch", Host.millis(2025, 1, 1, 11, 0), Host.millis(2025, 1, 1, 12, 0), false, null, "Cafe");
        Host.insertAllDay("Trip", 2025, 1, 1);
        View window = Host.window(Host.bindOn(2025, 1, 5).get());

        // A day without events is selected but opens no popup.
        day(window, 2025, 1, 6).performClick();
        assertEquals(R.drawable.monthly_selected, resId(day(window, 2025, 1, 6)));
        assertEquals(View.GONE, popup(window).getVisibility());

        day(window, 2025, 1, 1).performClick();
        assertEquals(View.VISIBLE, popup(window).getVisibility());
        assertEquals("Wed, January 1", ((TextView) window.findViewById(R.id.title_date)).getText().toString());
        assertEquals("Lunar 12.2", ((TextView) window.findViewById(R.id.title_lunar_date)).getText().toString());
        assertEquals(3, list(window).getAdapter().getCount());
        // Popup order is the holiday first, then the all-day entry, then timed events.
        assertEquals("Holiday", row(window, 0, R.id.when));
        assertEquals("New Year's Day", row(window, 0, R.id.title));
        assertEquals("All day", row(window, 1, R.id.when));
        assertEquals("Trip", row(window, 1, R.id.title));
        // Trip has no location, so its location view is hidden and row returns null.
        assertNull(row(window, 1, R.id.location));
        // Whitespace is normalised because the time text may use a narrow no-break space before
        // AM.
        assertEquals("11:00 AM", row(window, 2, R.id.when).replaceAll("[\\s\\u202f]+", " "));
        assertEquals("Brunch", row(window, 2, R.id.title));
        assertEquals("Cafe", row(window, 2, R.id.location));
        // The list height is 98 per row, times the row count.
        assertEquals(3 * 98, list(window).getLayoutParams().height);

        // the last leading cell (Dec 31) is outside the month: Jan 1 stays selected
        window.findViewById(R.id.picker_day003).performClick();
        assertEquals(R.drawable.monthly_selected, resId(day(window, 2025, 1, 1)));
        assertEquals(View.GONE, popup(window).getVisibility());
    }

    @Test
    public void popupOfADayInALeapMonthShowsTheLeapLabel() {
        Host.insertEvent("Swim", Host.millis(2025, 7, 25, 7, 0), Host.millis(2025, 7, 25, 8, 0), false, null, null);
        View window = Host.window(Host.bindOn(2025, 7, 1).get());
        day(window, 2025, 7, 25).performClick();
        // The tapped day falls in a lunar leap month, so the label includes the leap marker.
        assertEquals("Lunar (leap) 6.1", ((TextView) window.findViewById(R.id.title_lunar_date)).getText().toString());
    }

    @Test
    public void tappingALaterDayOfAMultiDayEventOpensThatDaysPopup() {
        Host.insertEvent("Conference", Host.millis(2026, 5, 11, 9, 0), Host.millis(2026, 5, 13, 17, 0), false, null, "Hall");
        Host.insertEvent("Lunch", Host.millis(2026, 5, 12, 12, 0), Host.millis(2026, 5, 12, 13, 0), false, null, null);
        View window = Host.window(Host.bindOn(2026, 5, 1).get());

        // The conference began the day before but still lists first, by its start time.
        day(window, 2026, 5, 12).performClick();
        assertEquals("Tue, May 12", ((TextView) window.findViewById(R.id.title_date)).getText().toString());
        assertEquals("Lunar 3.26", ((TextView) window.findViewById(R.id.title_lunar_date)).getText().toString());
        assertEquals(2, list(window).getAdapter().getCount());
        assertEquals("9:00 AM", row(window, 0, R.id.when).replaceAll("[\\s\\u202f]+", " "));
        assertEquals("Conference", row(window, 0, R.id.title));
        assertEquals("Hall", row(window, 0, R.id.location));
        assertEquals("12:00 PM", row(window, 1, R.id.when).replaceAll("[\\s\\u202f]+", " "));
        assertEquals("Lunch", row(window, 1, R.id.title));

        // On the last day only the conference remains.
        day(window, 2026, 5, 13).performClick();
        assertEquals("Wed, May 13", ((TextView) window.findViewById(R.id.title_date)).getText().toString());
        assertEquals("Lunar 3.27", ((TextView) window.findViewById(R.id.title_lunar_date)).getText().toString());
        assertEquals(1, list(window).getAdapter().getCount());
        assertEquals("Conference", row(window, 0, R.id.title));
    }

    @Test
    public void popupRowsOpenTheDayViewOrKeepThePopupAndCloseOnTapOrFocusLoss() {
        Host.insertEvent("Brunch", Host.millis(2025, 1, 1, 11, 0), Host.millis(2025, 1, 1, 12, 0), false, null, null);
        AOTCalendar service = Host.bindOn(2025, 1, 5).get();
        View window = Host.window(service);

        day(window, 2025, 1, 1).performClick();
        // Row 0 is the holiday entry. Clicking it starts nothing and leaves the popup open.
        list(window).performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, popup(window).getVisibility());
        assertNull(nextActivity());
        // Row 1 is the timed event. Clicking it launches the calendar's day view and hides the
        // popup.
        list(window).performItemClick(null, 1, 1);
        assertEquals(View.GONE, popup(window).getVisibility());
        Intent dayView = nextActivity();
        assertEquals("com.android.calendar.AllInOneActivity", dayView.getComponent().getClassName());
        assertEquals("DAY", dayView.getStringExtra("VIEW"));
        // The day view target is a time URI under the calendar authority.
        assertTrue(dayView.getData().toString().startsWith("content://com.android.calendar/time/"));

        day(window, 2025, 1, 1).performClick();
        // Three other ways to hide the popup: its close button, losing window focus, and paging to
        // another month.
        window.findViewById(R.id.title_popup_close).performClick();
        assertEquals(View.GONE, popup(window).getVisibility());
        day(window, 2025, 1, 1).performClick();
        window.dispatchWindowFocusChanged(false);
        assertEquals(View.GONE, popup(window).getVisibility());
        day(window, 2025, 1, 1).performClick();
        window.findViewById(R.id.aot_right_arrow).performClick();
        assertEquals(View.GONE, popup(window).getVisibility());
    }

    @Test
    public void aContactEventIsListedInThePopupAndOpensTheContact() throws Exception {
        Host.calendarPrefs().edit().putBoolean("preferences_display_contact_event", true).commit();
        Host.insertContactEvent(7, "Alice", "--01-20", 3, null, 0);
        View window = Host.window(Host.bindOn(2025, 1, 5).get());
        day(window, 2025, 1, 20).performClick();
        assertEquals(View.VISIBLE, popup(window).getVisibility());
        // A contact row shows its kind label where a timed row would show a time.
        assertEquals("Birthday", row(window, 0, R.id.when));
        assertEquals("Alice", row(window, 0, R.id.title));
        assertEquals(98, list(window).getLayoutParams().height);
        list(window).performItemClick(null, 0, 0);
        // Tapping the row opens the contact by the id given at insertion.
        assertEquals("content://com.android.contacts/contacts/7", nextActivity().getData().toString());
        assertEquals(View.GONE, popup(window).getVisibility());
    }

    @Test
    public void openAppButtonOpensTheMonthViewOrToastsWithoutCalendar() {
        AOTCalendar service = Host.bindOn(2025, 1, 5).get();
        View window = Host.window(service);
        day(window, 2025, 1, 10).performClick();
        service.getActionBtn().performClick();
        Intent month = nextActivity();
        assertEquals("MONTH", month.getStringExtra("VIEW"));
        Time time = new Time();
        // The last path segment is a millisecond time. It decodes to the selected 10th of January,
        // where month 0 is January.
        time.set(Long.parseLong(month.getData().getLastPathSegment()));
        assertEquals(2025, time.year);
        assertEquals(0, time.month);
        assertEquals(10, time.monthDay);

        // From here on Robolectric checks that each started activity resolves. With no calendar
        // app installed, the service shows a toast instead.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true);
        service.getActionBtn().performClick();
        assertEquals("Calendar is not available.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void plusOpensTheEditorAtTheNextHalfHourAndHidesTheWindow() {
        // The clock is set to 10:45, so the next half hour is 11:00.
        SystemClock.setCurrentTimeMillis(Host.millis(2025, 1, 10, 10, 45));
        AOTCalendar service = Host.bind(new Intent()).get();
        View window = Host.window(service);
        Calendar now = Calendar.getInstance();
        day(window, now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, 1).performClick();
        window.findViewById(R.id.aot_action_plus).performClick();

        Intent edit = nextActivity();
        assertEquals("com.android.calendar.EditEventActivity", edit.getComponent().getClassName());
        // The begin time rounds 10:45 up to 11:00 and places it on the selected day, the 1st.
        assertEquals(Host.millis(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, 1, 11, 0), edit.getLongExtra("beginTime", 0));
        // Opening the editor hides the calendar window.
        assertEquals(View.GONE, window.getVisibility());
    }

    @Test
    public void aDateFromAnotherAppIsShownSelectedAndPrefillsTheEditor() {
        long start = Host.millis(2025, 3, 14, 15, 0);
        // The Month extra is 1-based: 3 shows March.
        AOTCalendar service = Host.bind(new Intent().putExtra("Year", 2025).putExtra("Month", 3).putExtra("Date", 14)
                .putExtra("Title", "Dentist").putExtra("Start", start).putExtra("End", start + 3600000L)).get();
        View window = Host.window(service);
        assertEquals("Mar 2025", title(window));
        assertEquals(R.drawable.monthly_selected, resId(day(window, 2025, 3, 14)));

        window.findViewById(R.id.aot_action_plus).performClick();
        Intent edit = nextActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals("Dentist", edit.getStringExtra("title"));
        assertEquals(start, edit.getLongExtra("beginTime", 0));
        assertEquals(start + 3600000L, edit.getLongExtra("endTime", 0));

        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true);
        // A new binding hits the same check through the plus button.
        Host.bindOn(2025, 3, 14).get().getTitleBar().findViewById(R.id.aot_action_plus).performClick();
        assertEquals("Calendar is not available.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void miniModeIsSavedAndRestoredAndAPlainFinishClearsIt() {
        ServiceController<AOTCalendar> controller = Host.bind(new Intent());
        // Title bar child 4 switches to mini mode, and mini bar child 1 switches back.
        AOTCalendar service = controller.get();
        ((ViewGroup) service.getTitleBar()).getChildAt(4).performClick();
        assertTrue(service.isMiniMode());
        assertEquals(View.VISIBLE, service.getMiniTitleBar().getVisibility());
        assertEquals(View.GONE, service.getTitleBar().getVisibility());
        assertEquals("Calendar", ((TextView) service.getMiniTitleView()).getText().toString());

        // OnSaveState records mini mode, so a new service restores it with OnRestoreState.
        service.OnSaveState();
        controller.destroy();
        ServiceController<AOTCalendar> again = Host.bind(new Intent());
        again.get().OnRestoreState();
        assertTrue(again.get().isMiniMode());
        ((ViewGroup) again.get().getMiniTitleBar()).getChildAt(1).performClick();
        assertFalse(again.get().isMiniMode());
        ((ViewGroup) again.get().getTitleBar()).getChildAt(4).performClick();
        // Mini mode was entered again just above, but this destroy comes without OnSaveState, so
        // the third service restores normal mode.
        again.destroy();

        AOTCalendar third = Host.bind(new Intent()).get();
        third.OnRestoreState();
        assertFalse(third.isMiniMode());
    }

    @Test
    public void broadcastsRedrawAndUnbindStopsThem() {
        Host.insertEvent("Gym", Host.millis(2025, 1, 10, 7, 0), Host.millis(2025, 1, 10, 8, 0), false, null, null);
        ServiceController<AOTCalendar> controller = Host.bindOn(2025, 1, 5);
        AOTCalendar service = controller.get();
        View window = Host.window(service);

        Host.insertEvent("Swim", Host.millis(2025, 1, 12, 7, 0), Host.millis(2025, 1, 12, 8, 0), false, null, null);
        // Idling the main looper lets the service react to the insert and redraw.
        ShadowLooper.idleMainLooper();
        assertEquals("Swim", cellText(window, 2025, 1, 12, R.id.texttype_text1_title));

        ((ViewGroup) service.getTitleBar()).getChildAt(4).performClick();
        Host.insertEvent("Run", Host.millis(2025, 1, 13, 7, 0), Host.millis(2025, 1, 13, 8, 0), false, null, null);
        ShadowLooper.idleMainLooper();
        // In mini mode an insert does not redraw the grid, so the cell still holds only its day
        // text.
        assertEquals(1, cell(window, 2025, 1, 13).getChildCount());
        ((ViewGroup) service.getMiniTitleBar()).getChildAt(1).performClick();
        // Back in full mode, the contact update broadcast triggers the redraw that shows Run.
        Host.context().sendBroadcast(new Intent("com.android.calendar.CONTACT_UPDATE"));
        ShadowLooper.idleMainLooper();
        assertEquals("Run", cellText(window, 2025, 1, 13, R.id.texttype_text1_title));

        Calendar now = Calendar.getInstance();
        // A date change jumps back to the current month.
        Host.context().sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        ShadowLooper.idleMainLooper();
        assertEquals(DateUtils.getMonthString(now.get(Calendar.MONTH), DateUtils.LENGTH_SHORTER) + " "
                + now.get(Calendar.YEAR), title(window));

        service.setTitleText(R.string.other);
        service.onConfigurationChanged(new Configuration());
        // After 999 ms the temporary title is still shown, and one more millisecond restores it.
        // The restore therefore runs 1000 ms after the configuration change.
        ShadowLooper.idleMainLooper(999, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals("Other", ((TextView) service.getTitleView()).getText().toString());
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals("Calendar", ((TextView) service.getTitleView()).getText().toString());

        // Unbinding cancels the midnight alarm and stops date-change handling, so the month moved
        // to by the arrow stays shown after the broadcast.
        controller.unbind();
        AlarmManager am = (AlarmManager) Host.context().getSystemService(Context.ALARM_SERVICE);
        assertNull(shadowOf(am).getNextScheduledAlarm());
        window.findViewById(R.id.aot_right_arrow).performClick();
        Host.context().sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        ShadowLooper.idleMainLooper();
        assertFalse(title(window).equals(DateUtils.getMonthString(now.get(Calendar.MONTH), DateUtils.LENGTH_SHORTER) + " "
                + now.get(Calendar.YEAR)));
    }
}
