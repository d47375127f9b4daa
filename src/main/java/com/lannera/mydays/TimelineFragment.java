/*
 * Turns the marked menstruation days and intimacy days kept in MenstruationData into two charts
 * and four average figures on the timeline screen. onCreateView inflates the layout, then calls
 * computeCycles and loadIntimacyCounts. computeCycles groups the marked days into periods, fills
 * three static maps keyed by period index and draws the combined bar-and-line chart.
 * loadIntimacyCounts counts intimacy days per calendar month and draws the line chart. The static
 * views and maps are shared by every instance, so both public methods need onCreateView to have
 * run first.
 */
package com.lannera.mydays;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class TimelineFragment extends Fragment {

    /**
     * Static, so the latest inflated layout is shared by all instances; both chart update methods
     * look up their charts through it.
     */
    protected static View rootView;
    protected static com.google.android.gms.analytics.Tracker tracker;
    protected static TextView avgCycleText;
    protected static TextView avgMenstruationText;
    protected static TextView avgIntimacyMonthText;
    protected static TextView avgIntimacyTotalText;
    /**
     * Today at 12:00:00.000, set in onCreateView before computeCycles, which uses it as the
     * reference for "tomorrow".
     */
    protected static Calendar noonCalendar;
    /**
     * Number of marked days in each period, keyed by period index, where 0 is the newest period.
     */
    public static Map<Integer, Integer> periodLengths = new HashMap<>();
    /**
     * Whole days from a period's first day to the first day of the next newer period, or to
     * tomorrow for period 0; same keys as periodLengths.
     */
    public static Map<Integer, Integer> daysSinceStart = new HashMap<>();
    /**
     * Millisecond time of each period's first (oldest) marked day; the bar chart's x-axis month
     * labels are read from here.
     */
    public static Map<Integer, Long> periodStartDates = new HashMap<>();

    /**
     * Intimacy count per month, keyed by year times 100 plus month number, so later months sort
     * after earlier ones.
     */
    public static Map <Integer, Integer> intimacyCountsByMonth = new HashMap <>();
    /**
     * Short month name per position, where 1 is the current month and higher numbers are earlier
     * months.
     */
    public static Map <Integer, String> monthLabels = new HashMap <>();
    /**
     * Parses the integer keys of MenstruationData.intimacyDays when they are rendered as
     * eight-digit strings.
     */
    SimpleDateFormat keyDateFormat = new SimpleDateFormat("yyyyMMdd");

    private CombinedChart barChart;
    /**
     * Number of periods drawn, set in updateBarChart and read by both data builders and the x-axis
     * formatter.
     */
    int barCount;

    private LineChart lineChart;

    private OnFragmentInteractionListener listener;



    /**
     * Draws one bar per period for its cycle length and a line for its period length, then writes
     * the rounded averages. The period with index i is drawn at x = barCount - i, so the oldest
     * shown period is at x = 1 and the newest at x = barCount.
     */
    private void updateBarChart()
    {
        barCount=0;
        barChart = (CombinedChart) rootView.findViewById(R.id.barchart);
        barChart.setNoDataText(getContext().getString(R.string.chart_no_data));
        barChart.setNoDataTextColor(ContextCompat.getColor(getActivity(), R.color.colorRed));
        // With no periods, the else branch shows 0 for both averages and lets the chart shrink to
        // its content instead of drawing.
        if (daysSinceStart.size()>0) {
            barCount = daysSinceStart.size();
            // The number of bars is capped at AppConstants.reminderHour even when computeCycles
            // recorded more periods.
            if (barCount>AppConstants.reminderHour) {
                barCount = AppConstants.reminderHour;
            }

            barChart.setBackgroundColor(Color.TRANSPARENT);
            barChart.setDrawBarShadow(false);
            barChart.setDrawValueAboveBar(true);
            barChart.setPinchZoom(false);
            barChart.setTouchEnabled(false);
            barChart.setDoubleTapToZoomEnabled(false);
            barChart.setDrawGridBackground(false);
            barChart.getLegend().setEnabled(true);
            barChart.getLegend().setTextSize(12.0F);
            barChart.getDescription().setEnabled(false);
            // Bars are drawn first, so the period-length line is painted on top of them.
            barChart.setDrawOrder(new CombinedChart.DrawOrder[]{CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.LINE});

            YAxis rightAxis = barChart.getAxisRight();
            rightAxis.setDrawGridLines(false);
            rightAxis.setDrawLabels(false);
            rightAxis.setEnabled(false);

            YAxis leftAxis = barChart.getAxisLeft();
            leftAxis.setEnabled(false);
            leftAxis.setDrawGridLines(false);
            leftAxis.setDrawLabels(false);
            // The left axis is hidden but still scales both data sets, because both depend on it;
            // a floor of zero keeps short bars from starting below the baseline.
            leftAxis.setAxisMinimum(0.0F);

            XAxis xAxis = barChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setTextSize(10.0F);
            xAxis.setDrawGridLines(false);
            xAxis.setDrawAxisLine(false);
            // A label count equal to the largest bar count, together with granularity 1, puts at
            // most one label on each whole x value.
            xAxis.setLabelCount(AppConstants.reminderHour);
            xAxis.setGranularity(1.0F);

            CombinedData combinedData = new CombinedData();

            xAxis.setValueFormatter(new com.github.mikephil.charting.formatter.IAxisValueFormatter()
            {
                Calendar calendar = Calendar.getInstance();

                @Override
                public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase axis)
                {
                    String result = " ";

                    // Reverses the x mapping used by the builders: for x = barCount the key is 0,
                    // the newest period. Padding bars past barCount give negative keys, which have
                    // no start date and get a blank label.
                    int intVal = barCount-Math.round(value);
                    if (periodStartDates.containsKey(intVal))
                    {
                        calendar.setTimeInMillis(periodStartDates.get(intVal));

                        SimpleDateFormat df = new SimpleDateFormat("MMM");
                        String date = df.format(calendar.getTime());
                        result = date;
                    }

                    return result;
                }
            });

            // Both data sets go into one CombinedData so that XMin and XMax, read next, cover the
            // bars and the line together.
            combinedData.setData(buildMenstruationData());
            combinedData.setData(buildCycleBarData());
            // A quarter unit of padding on each side keeps the first and last bar, each 0.65 wide,
            // from being cut in half at the chart edges.
            xAxis.setAxisMinimum(combinedData.getXMin()-0.25f);
            xAxis.setAxisMaximum(combinedData.getXMax()+0.25f);

            // set data
            barChart.setData(combinedData);
            barChart.invalidate();

            // Periods whose cycle is shorter than the stored menstruationLengthKey setting are
            // left out. For example, with that setting at 14 and cycles of 11, 29 and 28 days,
            // only 29 and 28 count, giving 28.5, which rounds to 29.
            float sumCycles = 0;
            int countCycles = 0;
            for (Map.Entry<Integer,Integer> entry : daysSinceStart.entrySet())
            {
                int daysSince = entry.getValue();
                if (daysSince>=MenstruationData.settings.get(AppConstants.menstruationLengthKey))
                {
                    countCycles++;
                    sumCycles+=daysSince;
                }
            }
            // If nothing was summed, the view keeps whatever text it already had; this also avoids
            // dividing by a zero count.
            if (sumCycles>0) {
                avgCycleText.setText(getContext().getString(R.string.symbol_approximation) + ' ' + Long.toString(Math.round(sumCycles / countCycles)));
            }

            float sumMenstruations = 0;
            int countMenstruations = 0;
            for (Map.Entry<Integer,Integer> entry : periodLengths.entrySet()) {
                int length = entry.getValue();
                sumMenstruations+=length;
                countMenstruations++;
            }
            if (sumMenstruations>0) {
                avgMenstruationText.setText(getContext().getString(R.string.symbol_approximation) + ' ' + Long.toString(Math.round(sumMenstruations / countMenstruations)));
            }

        } else {
            // With no marked days at all, both period averages read 0.
            avgCycleText.setText("0");
            avgMenstruationText.setText("0");
            ViewGroup.LayoutParams params = barChart.getLayoutParams();
            params.height=ViewGroup.LayoutParams.WRAP_CONTENT;
            barChart.setLayoutParams(params);
        }

    }

    /**
     * One line point per shown period, at the same x as its bar (d = 1 for the oldest shown
     * period); values are printed with no decimals.
     */
    private LineData buildMenstruationData() {

        com.github.mikephil.charting.formatter.DefaultValueFormatter valueFormatter = new com.github.mikephil.charting.formatter.DefaultValueFormatter(0);
        LineData result = new LineData();

        ArrayList<Entry> entries = new ArrayList<>();

        for (int d =1; d <= barCount; d++)
        {
            int i = barCount -d;
            entries.add(new com.github.mikephil.charting.data.BarEntry(d, periodLengths.get(i)));
        }

        LineDataSet dataSet = new LineDataSet(entries,getContext().getString(R.string.menstruation));

        dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        dataSet.setColor(ContextCompat.getColor(getActivity(), R.color.graph1Color2));
        dataSet.setLineWidth(2.5f);
        dataSet.setCircleColor(ContextCompat.getColor(getActivity(), R.color.graph1Color2));
        dataSet.setCircleRadius(4.0f);
        dataSet.setCircleColorHole(ContextCompat.getColor(getActivity(), R.color.graph1Color2));
        dataSet.setDrawValues(true);
        dataSet.setValueFormatter(valueFormatter);
        dataSet.setValueTextSize(12.0f);
        dataSet.setValueTextColor(ContextCompat.getColor(getActivity(), R.color.colorBlack));
        dataSet.setHighLightColor(Color.MAGENTA);
        dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

        result.addDataSet(dataSet);

        return result;

    }

    /**
     * Cycle-length bars for the shown periods, placed at the same x positions as the menstruation
     * line.
     */
    private com.github.mikephil.charting.data.BarData buildCycleBarData() {
        com.github.mikephil.charting.data.BarData result = new com.github.mikephil.charting.data.BarData();
        ArrayList<com.github.mikephil.charting.data.BarEntry> entries = new ArrayList<>();

        // A period with no recorded cycle length gets no bar, and its x slot stays empty.
        for (int d =1; d <= barCount; d++)
        {
            int i = barCount -d;
            if (daysSinceStart.containsKey(i)) {
                entries.add(new com.github.mikephil.charting.data.BarEntry(d, daysSinceStart.get(i)));
            }
        }

        // Pad with empty bars up to the full number of shown periods
        if (barCount<AppConstants.reminderHour)
        {
            // Padding bars have value 0, and DecimalValueFormatter prints nothing for values at or
            // below zero, so they stay unlabelled and take up their slots.
            for (int i=barCount+1; i <=AppConstants.reminderHour; i++)
            {
                entries.add(new com.github.mikephil.charting.data.BarEntry(i, 0.0f));
            }
        }

        com.github.mikephil.charting.data.BarDataSet cycleSet = new com.github.mikephil.charting.data.BarDataSet(entries, getContext().getString(R.string.cycle));

        cycleSet.setColor(ContextCompat.getColor(getActivity(), R.color.graph1Color1));
        cycleSet.setValueTextColor(ContextCompat.getColor(getActivity(), R.color.colorBlack));
        cycleSet.setValueTextSize(12.0f);
        cycleSet.setHighLightColor(ContextCompat.getColor(getActivity(), R.color.colorRed));
        // Zero decimals; unlike the line's default formatter, this one hides the labels of
        // zero-height bars.
        cycleSet.setValueFormatter(new TimelineFragment.DecimalValueFormatter(0));
        cycleSet.setAxisDependency(YAxis.AxisDependency.LEFT);

        result.setBarWidth(0.65f);
        result.addDataSet(cycleSet);

        return result;

    }

    /**
     * Draws monthly intimacy counts for the month window built by loadIntimacyCounts and writes
     * the total and the per-month average.
     */
    private void updateLineChart() {

        lineChart = (LineChart) rootView.findViewById(R.id.linechart);
        lineChart.setNoDataText(getContext().getString(R.string.chart_no_data));
        lineChart.setNoDataTextColor(ContextCompat.getColor(getActivity(), R.color.colorRed));

        // monthLabels is filled only when there is at least one intimacy day, so an empty map
        // means nothing to draw.
        if (monthLabels.size()>0) {

            lineChart.setBackgroundColor(Color.TRANSPARENT);
            lineChart.setPinchZoom(false);
            lineChart.setTouchEnabled(false);
            lineChart.setDoubleTapToZoomEnabled(false);
            lineChart.setDrawGridBackground(false);
            lineChart.getLegend().setEnabled(false);
            lineChart.getLegend().setTextSize(12.0F);
            lineChart.getDescription().setEnabled(false);

            YAxis rightAxis = lineChart.getAxisRight();
            rightAxis.setDrawGridLines(false);
            rightAxis.setDrawLabels(false);
            rightAxis.setEnabled(false);

            YAxis leftAxis = lineChart.getAxisLeft();
            leftAxis.setEnabled(false);
            leftAxis.setDrawGridLines(false);
            leftAxis.setDrawLabels(false);
            leftAxis.setAxisMinimum(0.0F);

            XAxis xAxis = lineChart.getXAxis();
            xAxis.setDrawGridLines(true);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setTextSize(10.0F);
            xAxis.setDrawGridLines(false);

            xAxis.setValueFormatter(new com.github.mikephil.charting.formatter.IAxisValueFormatter()
            {
                Calendar calendar = Calendar.getInstance();

                @Override
                public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase axis)
                {

                    // Reverses the builder's order. With 6 months, x = 0 gives key 6, the oldest
                    // month, and x = 5 gives key 1, the current month.
                    int intVal = monthLabels.size()-(int)value;
                    if (monthLabels.containsKey(intVal))
                        return monthLabels.get(intVal);
                    else
                        return "";
                }
            });

            LineData data = buildIntimacyLineData();

            lineChart.setData(data);
            lineChart.invalidate();

            // Every month in the window counts, including months with zero. For example, a total
            // of 9 over 6 months gives 1.5, which rounds to 2.
            float totalIntimate = 0;
            int countMonth = 0;
            for (Map.Entry<Integer,Integer> entry : intimacyCountsByMonth.entrySet())
            {
                int countNum = entry.getValue();
                totalIntimate +=countNum;
                countMonth++;
            }
            if (totalIntimate>0) {
                avgIntimacyTotalText.setText(Long.toString(Math.round(totalIntimate)));

                // Shown only when the total is positive; otherwise both texts keep their previous
                // values.
                avgIntimacyMonthText.setText(getContext().getString(R.string.symbol_approximation) + ' ' + Long.toString(Math.round(totalIntimate / countMonth)));
            }

        } else {
            avgIntimacyTotalText.setText("0");
            avgIntimacyMonthText.setText("0");
            ViewGroup.LayoutParams params = lineChart.getLayoutParams();
            params.height=ViewGroup.LayoutParams.WRAP_CONTENT;
            lineChart.setLayoutParams(params);
        }
    }


    /**
     * Builds one point per month in ascending month-key order, so x = 0 is the oldest month in the
     * window and the last x is the current month.
     */
    private LineData buildIntimacyLineData()
    {
        com.github.mikephil.charting.formatter.DefaultValueFormatter valueFormatter = new com.github.mikephil.charting.formatter.DefaultValueFormatter(0);

        LineData result = new LineData();

        ArrayList<Entry> entries = new ArrayList<>();

        int i=0;

        // Copying into a TreeMap sorts by the year-times-100-plus-month key, which matches
        // calendar order.
        Map<Integer, Integer> sortedCountsMap = new TreeMap<>(intimacyCountsByMonth);
        for (Map.Entry<Integer,Integer> entry : sortedCountsMap.entrySet())
        {
            Integer key = entry.getKey();
            // The x value is the position in sorted order, not the month key, so the points stay
            // evenly spaced across year boundaries.
            entries.add(new com.github.mikephil.charting.data.BarEntry(i, intimacyCountsByMonth.get(key)));
            i++;
        }

        LineDataSet dataSet = new LineDataSet(entries, getContext().getString(R.string.intimacy));

        dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        dataSet.setColor(ContextCompat.getColor(getActivity(), R.color.graph2Color1));
        dataSet.setLineWidth(2.5f);
        dataSet.setCircleColor(ContextCompat.getColor(getActivity(), R.color.graph2Color1));
        dataSet.setCircleHoleRadius(4.0f);
        dataSet.setCircleColorHole(ContextCompat.getColor(getActivity(), R.color.graph2Color1));
        dataSet.setDrawValues(true);
        dataSet.setValueFormatter(valueFormatter);
        dataSet.setValueTextSize(12.0f);
        dataSet.setValueTextColor(ContextCompat.getColor(getActivity(), R.color.colorBlack));

        dataSet.setFillColor(ContextCompat.getColor(getActivity(), R.color.graph2Color2));
        dataSet.setAxisDependency(com.github.mikephil.charting.components.YAxis.AxisDependency.LEFT);
        dataSet.setDrawFilled(true);


        result.addDataSet(dataSet);
        return result;
    }

    /**
     * Formats chart values with a fixed number of decimals and grouping separators, and shows an
     * empty string for zero or negative values.
     */
    public class DecimalValueFormatter implements com.github.mikephil.charting.formatter.IValueFormatter
    {
        private DecimalFormat formatter;

        public DecimalValueFormatter(int digits)
        {
            setDecimalPlaces(digits);
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, com.github.mikephil.charting.utils.ViewPortHandler viewPortHandler)
        {
            // A value of zero or less gives an empty string, which hides the labels of padding
            // bars.
            return value>0?formatter.format(value):"";
        }

        protected int decimalPlaces;
        /**
         * Builds the pattern "###,###,###,##0", followed by a point and one 0 per decimal place
         * when decimalPlaces is above zero; for example, 2 gives "###,###,###,##0.00".
         */
        public void setDecimalPlaces(int decimalPlaces)
        {
            this.decimalPlaces = decimalPlaces;

            StringBuffer b = new StringBuffer();
            for (int i=0; i<decimalPlaces; i++)
            {
                if (i==0)
                {
                    b.append(".");
                }
                b.append("0");
            }
            formatter = new DecimalFormat("###,###,###,##0"+b.toString());
        }

    }


    /**
     * The tracker is stored in a static field, where onResume finds it; a fragment that the system
     * re-creates skips this method.
     */
    public static TimelineFragment newInstance(Activity activity, com.google.android.gms.analytics.Tracker mTracker)
    {
        TimelineFragment fragment = new TimelineFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        tracker = mTracker;
        return fragment;
    }


    /**
     * Builds a window of AppConstants.reminderHour months ending with the current month, counts
     * the intimacy days in each, then redraws the line chart.
     */
    public void loadIntimacyCounts()
    {

        SimpleDateFormat df = new SimpleDateFormat("MMM");


        // Both maps are static and rebuilt from scratch on each call, so old months never stay in
        // the window.
        intimacyCountsByMonth.clear();
        monthLabels.clear();

        if (MenstruationData.intimacyDays.size()>0) {
            Calendar c = Calendar.getInstance();

            // Every month in the window starts at zero, so months without intimacy days still
            // appear on the chart and count toward the average.
            for (int i = 1; i <= AppConstants.reminderHour; i++) {
                // Concatenates the year with a two-digit month and parses the result, giving year
                // times 100 plus month; the fourth month of a year ends in 04.
                Integer monthKey = Integer.parseInt(c.get(Calendar.YEAR) + String.format("%02d", (c.get(Calendar.MONTH) + 1)));
                intimacyCountsByMonth.put(monthKey, 0);
                monthLabels.put(i, df.format(c.getTime()));
                c.add(Calendar.MONTH, -1);
            }

            // Newest days come first, so counting can stop at the first day that falls before the
            // window.
            Map<Integer, Long> sortedInitialDatesMap = new TreeMap<>(MenstruationData.intimacyDays).descendingMap();

            Iterator<Map.Entry<Integer, Long>> it = sortedInitialDatesMap.entrySet().iterator();

            Integer dateKey;

            Date date;
            Calendar calendar = Calendar.getInstance();

            while (it.hasNext()) {
                Map.Entry<Integer, Long> entry = it.next();

                String strDate = String.format("%s", entry.getKey());

                date = new Date();
                // If a key fails to parse, date keeps the current time from the line above, so
                // that day is counted for the current month.
                try {
                    date = keyDateFormat.parse(strDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                calendar.setTimeInMillis(date.getTime());
                dateKey = Integer.parseInt(calendar.get(Calendar.YEAR) + String.format("%02d", (calendar.get(Calendar.MONTH) + 1)));

                if (intimacyCountsByMonth.containsKey(dateKey)) {
                    int count = intimacyCountsByMonth.get(dateKey);
                    count += 1;
                    intimacyCountsByMonth.put(dateKey, count);
                } else {
                    // Stops at the first day whose month is not in the window; because of the
                    // descending order, all remaining days are older still.
                    break;
                }

            }


        }

        // Runs whether or not there were intimacy days; with none, monthLabels is empty and the
        // chart shows the empty state.
        updateLineChart();
    }



    /**
     * Sets the chart titles with the shown count, stores the average text views in static fields,
     * fixes noonCalendar at today's noon, and only then runs both computations, since they need
     * these views and that calendar.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_timeline, container, false);


        TextView menstruationTitle = (TextView) rootView.findViewById(R.id.graph_statistic_menstruation);
        menstruationTitle.setText(getContext().getString(R.string.statistics_last_periods_of_menstruation, AppConstants.reminderHour));

        TextView intimacyTitle = (TextView) rootView.findViewById(R.id.graph_statistic_intimacy);
        intimacyTitle.setText(getContext().getString(R.string.statistics_last_intimacy, AppConstants.reminderHour));


        avgCycleText  = (TextView) rootView.findViewById(R.id.avgCycles);
        avgMenstruationText  = (TextView) rootView.findViewById(R.id.avgMenstruations);
        avgIntimacyTotalText = (TextView) rootView.findViewById(R.id.avgIntimacyTotal);
        avgIntimacyMonthText = (TextView) rootView.findViewById(R.id.avgIntimacyMonth);

        noonCalendar = Calendar.getInstance();
        noonCalendar.set(Calendar.HOUR_OF_DAY,  12);
        noonCalendar.set(Calendar.MINUTE,  0);
        noonCalendar.set(Calendar.SECOND,  0);
        noonCalendar.set(Calendar.MILLISECOND,  0);

        // computeCycles needs noonCalendar, set just above, and the average views found earlier in
        // this method.
        computeCycles();

        loadIntimacyCounts();

        return rootView;
    }

    /**
     * Walks the marked days from newest to oldest, joining days at most one day apart into the
     * same period. For each period it records the day count, the oldest day and the gap in days to
     * the next newer period's start. Then it redraws the bar chart.
     */
    public void computeCycles()
    {
        periodLengths.clear();
        daysSinceStart.clear();
        periodStartDates.clear();

        long millis;

        long endDate = 0L;    //Date of the previous entry
        long startDate;       //Start date of the previous cycle

        // A descending view of a sorted copy, so iteration starts with the most recent marked day.
        Map<Integer, Long> sortedStartDatesMap = new TreeMap<>(MenstruationData.markedDays).descendingMap();

        Iterator<Map.Entry<Integer, Long>> it = sortedStartDatesMap.entrySet().iterator();

        int iteration = 0; //Iteration step
        int periodCount = 0; //Count of cycles
        int dayCount=1; //Count days of menstruation cycle

        // The newest period's cycle is measured up to tomorrow's noon; 86400000 is one day in
        // milliseconds.
        startDate = noonCalendar.getTimeInMillis()+86400000; //Tomorrow

        Long d=0L;

        while (it.hasNext()) {
            Map.Entry<Integer, Long> entry = it.next();
            // The first entry opens period 0 with a length of one day, measured from tomorrow.
            if (iteration==0) {
                d = entry.getValue();
                // Gaps between noons are rounded to whole days, so a change to or from summer time
                // (23 or 25 hours in a day) does not lose or add a day.
                millis = Math.abs(startDate-d);
                int days = Math.round(millis / 86400000F);
                daysSinceStart.put(periodCount, days);
                periodLengths.put(periodCount, dayCount);
                periodStartDates.put(periodCount, d);
            } else {
                millis = Math.abs(endDate-entry.getValue());
                int days = Math.round(millis / 86400000F);
                // One day or less back from the previous entry, so the same period grows backward:
                // its start moves to this day and its cycle is measured again from startDate. For
                // example, if the newest day is 11 days before tomorrow and the next is one day
                // earlier, period 0 becomes 2 days long with a cycle of 12.
                if (days<=1) { //We are still in the same menstruation cycle
                    dayCount += 1;
                    d = entry.getValue();
                    periodLengths.put(periodCount, dayCount);
                    millis = Math.abs(startDate-d);
                    days = Math.round(millis / 86400000F);
                    daysSinceStart.put(periodCount, days);
                    periodStartDates.put(periodCount, d);
                } else {            //We are in a new cycle
                    // A period that had only one day never went through the same-cycle branch, so
                    // its length, cycle and start were not recorded there and are written now.
                    if (dayCount==1)
                    {
                        periodLengths.put(periodCount, dayCount);
                        daysSinceStart.put(periodCount, Math.round(Math.abs(startDate-endDate) / 86400000F));
                        periodStartDates.put(periodCount, endDate);
                    }
                    // A gap of more than one day opens a new period with a length of one day; its
                    // values are written only once a neighbouring day joins it, a newer period
                    // follows, or it is the last entry.
                    periodCount +=1;
                    dayCount = 1;
                    d = entry.getValue();
                    // The last entry starts a new one-day period whose cycle is the gap back from
                    // the previous entry.
                    if (!it.hasNext()) { //If last, show as lone spot
                        periodLengths.put(periodCount, dayCount);
                        millis = Math.abs(endDate-d);
                        days = Math.round(millis / 86400000F);
                        daysSinceStart.put(periodCount, days);
                        periodStartDates.put(periodCount, d);
                    }
                    // endDate is still the oldest day of the period just closed, which is that
                    // period's start, so the new period's cycle will be measured up to it.
                    startDate = endDate;
                }
            }
            iteration++;
            // Stops once the period index reaches the cap, before endDate is updated; the bar
            // chart shows at most that many periods in any case.
            if (periodCount>=AppConstants.reminderHour)
            {
                break;
            }
            // Keeps this entry's day, or the period start that was just set, as the reference for
            // the next gap.
            endDate = d;
        }

        updateBarChart();
    }

    /**
     * Throws at attach time if the host does not implement OnFragmentInteractionListener, so
     * listener is never null while the fragment is attached.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Drops the reference to the host so it is not held after the fragment is detached.
        listener = null;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The screen is reported by name every time this lifecycle callback runs.
        // A fragment that the system re-creates skips newInstance, so the tracker is then taken
        // from the application.
        if (tracker == null) {
            tracker = ((AnalyticsApplication) getActivity().getApplication()).getTracker();
        }
        tracker.setScreenName("TimelineFragment");
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
    }

    public interface OnFragmentInteractionListener { }
}
