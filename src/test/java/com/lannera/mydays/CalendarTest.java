/*
 * Drives the calendar screen of MainActivity under Robolectric by tapping and long-pressing grid
 * cells and switching months. It checks the stored marks, the per-cell states in
 * MyCalendarView.dayStates, view visibility and the toolbar title. Each test starts from freshly
 * initialized data with the first run finished and the static calendar reset to now, because that
 * state is shared across tests. Cells are found by date among the 42 shown days and reached
 * through the grid's visible children.
 */
package com.lannera.mydays;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.lannera.mydays.TestDays.*;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
    private MainActivity activity;
    private GridView grid;

    @Before
    public void setUp() {
        // Resets and reloads the shared data, then ends the first run so each test begins past it.
        MenstruationData.initialize();
        MenstruationData.loadData(RuntimeEnvironment.getApplication());
        MenstruationData.applyFirstRun();
        // MyCalendarView keeps its shown month in a static field, so a month changed by an earlier
        // test is undone here.
        ReflectionHelpers.setStaticField(MyCalendarView.class, "calendar", Calendar.getInstance());
        BaseActivity.lastResumeTime = 0;
    }

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        grid = (GridView) activity.findViewById(R.id.calendar_grid);
    }

    /**
     * Searches the 42 cells, six weeks of seven days, by day key; a date outside the shown grid
     * fails the test.
     */
    private static int position(Calendar c) {
        for (int i = 0; i < 42; i++) {
            if (key(MyCalendarView.dates.get(i)) == key(c.getTime())) {
                return i;
            }
        }
        throw new AssertionError("no cell for " + key(c.getTime()));
    }

    private View cell(int position) {
        // Idles the main looper so the grid has laid out its children after the last change.
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt() counts only visible children, so the adapter position is shifted by the
        // first visible one.
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    private void tap(int position) {
        grid.performItemClick(cell(position), position, position);
    }

    private Dialog longPress(int position) {
        // Calls the listener directly and returns the dialog it opened.
        grid.getOnItemLongClickListener().onItemLongClick(grid, cell(position), position, position);
        return ShadowDialog.getLatestDialog();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String monthName(Calendar c) {
        return new SimpleDateFormat("MMMM yyyy", Locale.US).format(c.getTime());
    }

    @Test
    public void tappingDaysMarksPeriodsAndShowsPredictions() {
        start();
        assertEquals(activity.getString(R.string.tap_the_last_menstruation), text(R.id.toolbar_title));
        TextView title = (TextView) activity.findViewById(R.id.toolbar_title);
        // The title view must be at least as wide as its text, so the prompt is not cut off.
        assertTrue(title.getWidth() >= title.getPaint().measureText(text(R.id.toolbar_title)));
        Calendar first = day(0);
        first.set(Calendar.DAY_OF_MONTH, 1);
        assertEquals(monthName(first), text(R.id.display_current_date));
        View calendar = grid;
        // Climbs from the grid to its enclosing MyCalendarView to check that no tab layout sits
        // inside it.
        while (!(calendar instanceof MyCalendarView)) {
            calendar = (View) calendar.getParent();
        }
        assertNull(calendar.findViewById(R.id.tabLayout));
        activity.findViewById(R.id.previous_month).performClick();
        first.add(Calendar.MONTH, -1);
        assertEquals(monthName(first), text(R.id.display_current_date));

        int p = position(first);
        tap(p);
        // Tapping a past day stores that day's time under its key.
        assertEquals(Long.valueOf(first.getTimeInMillis()), MenstruationData.markedDays.get(key(first.getTime())));
        assertEquals(View.VISIBLE, cell(p).findViewById(R.id.menstruation_day_line).getVisibility());
        // With one period marked, states are placed by offset from it: 2 with the fertile view
        // eleven days on, 3 with the ovulation view at fourteen, and 1 at twenty-eight.
        assertEquals(2, (int) MyCalendarView.dayStates.get(p + 11));
        assertEquals(3, (int) MyCalendarView.dayStates.get(p + 14));
        assertEquals(1, (int) MyCalendarView.dayStates.get(p + 28));
        assertEquals(View.VISIBLE, cell(p + 11).findViewById(R.id.my_fertile_day).getVisibility());
        assertEquals(View.VISIBLE, cell(p + 14).findViewById(R.id.my_ovulation).getVisibility());

        // A second tap on the same day removes the mark, clears every state 1 or 2, and returns
        // the title to its prompt.
        tap(p);
        assertTrue(MenstruationData.markedDays.isEmpty());
        assertFalse(MyCalendarView.dayStates.contains(2) || MyCalendarView.dayStates.contains(1));
        assertEquals(View.INVISIBLE, cell(p).findViewById(R.id.menstruation_day_line).getVisibility());
        assertEquals(activity.getString(R.string.tap_the_last_menstruation), text(R.id.toolbar_title));

        activity.findViewById(R.id.next_month).performClick();
        first.add(Calendar.MONTH, 1);
        assertEquals(monthName(first), text(R.id.display_current_date));
        // Cell 41 always lies after the end of the current month, so it is in the future; the tap
        // only shows a toast and marks nothing.
        tap(41);
        assertEquals(activity.getString(R.string.alert_choose_future_day), ShadowToast.getTextOfLatestToast());
        assertTrue(MenstruationData.markedDays.isEmpty());

        // With a period that began 14 days ago, tapping today starts a new one. Tapping again
        // drops it, so today is the predicted ovulation day again.
        markDay(day(-14));
        int today = position(day(0));
        tap(today);
        assertEquals("Period. Day 1", text(R.id.toolbar_title));
        tap(today);
        assertEquals(activity.getString(R.string.calculated_ovulation), text(R.id.toolbar_title));
    }

    @Test
    public void dayDialogTellsCycleDayAndEditsThatDay() {
        // Marked before start() so the screen opens with this period already in place.
        markDay(day(-14));
        start();
        int p = position(day(0));
        int today = key(day(0).getTime());
        Dialog dialog = longPress(p);
        // Today is cycle day 15 when counted from a start 14 days back.
        assertEquals("Day 15 of the cycle\nHighest chance of pregnancy", text(dialog, R.id.dialog_title));
        dialog.findViewById(R.id.button_calendar_day_add_menstruation).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(MenstruationData.markedDays.containsKey(today));

        dialog = longPress(p);
        // Once today is marked it begins a new period, so it reads as day 1 of both the period and
        // the cycle.
        assertEquals("Period. Day 1 of the cycle\nLow chance of pregnancy", text(dialog, R.id.dialog_title));
        assertEquals(activity.getString(R.string.remove_menstruation), text(dialog, R.id.button_calendar_day_add_menstruation));
        dialog.findViewById(R.id.button_calendar_day_add_menstruation).performClick();
        assertFalse(MenstruationData.markedDays.containsKey(today));

        longPress(p).findViewById(R.id.button_calendar_day_add_intimacy).performClick();
        assertTrue(MenstruationData.intimacyDays.containsKey(today));
        dialog = longPress(p);
        assertEquals(activity.getString(R.string.remove_intimacy), text(dialog, R.id.button_calendar_day_add_intimacy));
        dialog.findViewById(R.id.button_calendar_day_add_intimacy).performClick();
        assertFalse(MenstruationData.intimacyDays.containsKey(today));

        longPress(p).findViewById(R.id.button_calendar_day_add_note).performClick();
        // The note button hands the editor the day's time in the long extra "day".
        Intent note = shadowOf(activity).getNextStartedActivity();
        assertEquals(UpdateNoteActivity.class.getName(), note.getComponent().getClassName());
        assertEquals(day(0).getTimeInMillis(), note.getLongExtra("day", 0));
    }

    @Test
    public void cellStatesAndTitleFollowTheLastPeriod() {
        start();
        Calendar start = day(0);
        // Marks the first shown cell, so the states below are counted from index 0.
        start.setTime(MyCalendarView.dates.get(0));
        markDay(start);
        MyCalendarView.loadDays();
        StringBuilder states = new StringBuilder();
        for (int state : MyCalendarView.dayStates) {
            states.append(state);
        }
        // One digit per cell in grid order; as in the first test, cells 11, 14 and 28 after the
        // marked day hold 2, 3 and 1.
        assertEquals("044444400002223220000444444411111110000222", states.toString());
        // A cell recycled from a period day, then from the ovulation day, shows only its own day.
        CalendarAdapter adapter = (CalendarAdapter) grid.getAdapter();
        View recycled = adapter.getView(7, adapter.getView(14, adapter.getView(0, null, grid), grid), grid);
        assertEquals(View.INVISIBLE, recycled.findViewById(R.id.menstruation_day_line).getVisibility());
        assertEquals(View.GONE, recycled.findViewById(R.id.my_ovulation).getVisibility());

        activity.findViewById(R.id.next_month).performClick();
        // Each pair is a day offset and its expected state. Offsets 39, 42 and 56 are 11, 14 and
        // 28 plus 28, so the same states recur one cycle later.
        int[][] cycleDayStates = {{39, 2}, {42, 3}, {46, 0}, {49, 4}, {53, 4}, {56, 1}, {62, 1}};
        for (int[] dayState : cycleDayStates) {
            Calendar c = (Calendar) start.clone();
            c.add(Calendar.DATE, dayState[0]);
            assertEquals("day " + dayState[0], dayState[1], (int) MyCalendarView.dayStates.get(position(c)));
        }

        // Pairs of days since the only period began and the title shown for it; initialize()
        // clears the previous mark each round.
        Object[][] titles = {{9, "Fertile days in 2 days"}, {12, "Fertile days. Day 2"}, {25, "Period in 3 days"},
                {28, "Your period should begin today"}, {31, "Period late by 3 days"}, {56, "Period late by 28 days"}};
        for (Object[] title : titles) {
            MenstruationData.initialize();
            markDay(day(-(Integer) title[0]));
            MyCalendarView.updateToolbarTitle();
            assertEquals(title[1], text(R.id.toolbar_title));
        }
        // For each count overSpringForward supplies, the late-period title must show days minus
        // 28.
        overSpringForward(days -> {
            MenstruationData.initialize();
            markDay(day(-days));
            MyCalendarView.updateToolbarTitle();
            assertEquals("Period late by " + (days - 28) + " days", text(R.id.toolbar_title));
        });
    }
}
