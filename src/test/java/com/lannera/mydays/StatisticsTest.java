/*
 * Robolectric tests for the statistics page, which MainActivity opens with fragment 2. Periods are
 * marked by day offset through TestDays, then the page is opened and its averages, bar and line
 * charts, axis labels and yearly history grid are read back. The second test also reads
 * TimelineFragment's static maps, where index 0 is the newest period, to check how consecutive
 * marked days group into periods and cycles.
 */
package com.lannera.mydays;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static com.lannera.mydays.TestDays.*;
import static com.lannera.mydays.TestDays.*;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    private MainActivity main;

    @Before
    public void setUp() {
        MenstruationData.initialize();
        MenstruationData.loadData(RuntimeEnvironment.getApplication());
    }

    private static void mark(int from, int to) {
        for (int d = from; d <= to; d++) {
            markDay(day(d));
        }
    }

    private void openStatistics() {
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("fragment", 2)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Flattens a chart data set to "x=y " pairs cast to int, so a whole series compares as one
     * string.
     */
    private static String values(DataSet<? extends Entry> set) {
        String text = "";
        for (Entry entry : set.getEntries()) {
            text += (int) entry.getX() + "=" + (int) entry.getY() + " ";
        }
        return text;
    }

    /**
     * Short month name, in the default locale, of the month that many months back.
     */
    private static String month(int monthsAgo) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -monthsAgo);
        return new SimpleDateFormat("MMM").format(c.getTime());
    }

    /** The history grid's value for the day, after tapping the button of the day's year. */
    private int historyCell(int offset) {
        Calendar c = day(offset);
        boolean thisYear = c.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
        // Year 1 is the current year and year 2 the one before; the offsets used reach back at
        // most 89 days.
        main.findViewById(thisYear ? R.id.menstruation_history_year_1 : R.id.menstruation_history_year_2).performClick();
        GridView grid = (GridView) main.findViewById(R.id.gridView);
        // The grid has 13 columns per row: column 0 holds the day of the month and columns 1 to 12
        // the months, with Calendar.MONTH counting from 0. So 5 March is (5 - 1) * 13 + 2 + 1 =
        // 55.
        return (Integer) grid.getAdapter().getItem((c.get(Calendar.DAY_OF_MONTH) - 1) * 13 + c.get(Calendar.MONTH) + 1);
    }

    @Test
    public void statisticsShowRecordedPeriodsAndIntimacy() {
        // Three periods: 5 days from 88 days ago, 4 from 58 and 5 from 30, plus intimacy on five
        // days about a week ago.
        mark(-88, -84);
        mark(-58, -55);
        mark(-30, -26);
        for (int d = -7; d <= -3; d++) {
            MenstruationData.setIntimacy(key(day(d)), true);
        }
        openStatistics();

        // Cycles 30, 28 and 31 average about 29.7, shown as 30; lengths 5, 4 and 5 average about
        // 4.7, shown as 5.
        assertEquals("≈ 30", text(R.id.avgCycles));
        assertEquals("≈ 5", text(R.id.avgMenstruations));
        assertEquals("5", text(R.id.avgIntimacyTotal));
        assertEquals("≈ 1", text(R.id.avgIntimacyMonth));

        // Oldest period first: its cycle as a bar, its length as a point, its month under it.
        CombinedChart barChart = (CombinedChart) main.findViewById(R.id.barchart);
        CombinedData data = barChart.getData();
        DataSet<? extends Entry> cycles = data.getBarData().getDataSets().get(0);
        // Bars: 30 days from the start 88 days ago to the one 58 days ago, 28 on to the start 30
        // days ago, and 31 from then to today counted inclusively; slots 4 to 9 stay 0.
        assertEquals("1=30 2=28 3=31 4=0 5=0 6=0 7=0 8=0 9=0 ", values(cycles));
        assertEquals("1=5 2=4 3=5 ", values(data.getLineData().getDataSets().get(0)));
        AxisBase axis = barChart.getXAxis();
        SimpleDateFormat monthFormat = new SimpleDateFormat("MMM");
        assertEquals(monthFormat.format(day(-88).getTime()), axis.getValueFormatter().getFormattedValue(1, axis));
        assertEquals(monthFormat.format(day(-30).getTime()), axis.getValueFormatter().getFormattedValue(3, axis));
        // Empty slots get a blank axis label, and a 0 bar shows no value.
        assertEquals(" ", axis.getValueFormatter().getFormattedValue(4, axis));
        assertEquals("31", cycles.getValueFormatter().getFormattedValue(31, null, 0, null));
        assertEquals("", cycles.getValueFormatter().getFormattedValue(0, null, 0, null));

        // Intimacy per month over the last nine months, oldest first.
        LineChart lineChart = (LineChart) main.findViewById(R.id.linechart);
        DataSet<? extends Entry> intimacy = lineChart.getData().getDataSets().get(0);
        // Nine entries, one per month, summing to the five intimacy days.
        assertEquals(9, intimacy.getEntries().size());
        float sum = 0;
        for (Entry entry : intimacy.getEntries()) {
            sum += entry.getY();
        }
        assertEquals(5, sum, 0);
        axis = lineChart.getXAxis();
        assertEquals(month(8), axis.getValueFormatter().getFormattedValue(0, axis));
        assertEquals(month(0), axis.getValueFormatter().getFormattedValue(8, axis));

        // History: the year two years back has no marks; recorded days 99, predicted 100.
        main.findViewById(R.id.menstruation_history_year_3).performClick();
        // A second tap on the selected year keeps it the one marked red.
        main.findViewById(R.id.menstruation_history_year_3).performClick();
        int red = main.getResources().getColor(R.color.colorRed), grey = main.getResources().getColor(R.color.colorGrey);
        assertEquals(red, ((TextView) main.findViewById(R.id.menstruation_history_year_3)).getCurrentTextColor());
        assertEquals(grey, ((TextView) main.findViewById(R.id.menstruation_history_year_1)).getCurrentTextColor());
        GridView grid = (GridView) main.findViewById(R.id.gridView);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // An unmarked year: only column 0 is filled, with the row's day number.
            assertEquals(i % 13 == 0 ? i / 13 + 1 : 0, grid.getAdapter().getItem(i));
        }
        // Both ends of a recorded period read 99; the day after it and the intimacy days read 0;
        // two days ago, 28 days after the last start at -30, reads 100.
        assertEquals(99, historyCell(-88));
        assertEquals(99, historyCell(-26));
        assertEquals(0, historyCell(-25));
        assertEquals(0, historyCell(-3));
        assertEquals(100, historyCell(-2));
    }

    @Test
    public void cyclesGroupConsecutiveDaysAndAveragesLeaveOutTheRunningPeriod() {
        mark(-89, -89);
        mark(-61, -56);
        mark(-29, -29);
        mark(-1, 0);
        openStatistics();

        // Index 0 is the newest period; a cycle runs from a period's start to the next one's.
        assertEquals("{0=2, 1=1, 2=6, 3=1}", TimelineFragment.periodLengths.toString());
        // Entry 0 counts from the newest start to today inclusively, 2 days; each older entry is
        // the gap from its start to the next newer one, so -29 to -1 is 28.
        assertEquals("{0=2, 1=28, 2=32, 3=28}", TimelineFragment.daysSinceStart.toString());
        int[] starts = {-1, -29, -61, -89};
        for (int i = 0; i < starts.length; i++) {
            // Start dates are stored as the millisecond time of day(offset).
            assertEquals(day(starts[i]).getTimeInMillis(), (long) TimelineFragment.periodStartDates.get(i));
        }
        // (28 + 32 + 28) / 3 without the running 2-day cycle; (2 + 1 + 6 + 1) / 4 = 2.5 rounds up.
        assertEquals("≈ 29", text(R.id.avgCycles));
        assertEquals("≈ 3", text(R.id.avgMenstruations));
        assertEquals("0", text(R.id.avgIntimacyTotal));

        overSpringForward(days -> {
            MenstruationData.initialize();
            mark(-days, -days);
            openStatistics();
            // A single day marked that many days ago gives one period whose count includes today:
            // days + 1.
            assertEquals("{0=" + (days + 1) + "}", TimelineFragment.daysSinceStart.toString());
        });
    }
}
