package com.lannera.mydays;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.b.l;
import android.support.v4.c.a_2;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.c.h;
import com.github.mikephil.charting.c.i;
import com.github.mikephil.charting.d.m;
import com.github.mikephil.charting.d.o;
import com.github.mikephil.charting.d.p;
import com.github.mikephil.charting.d.q;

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
import java.util.concurrent.TimeUnit;

public class TimelineFragment extends l {

    protected static View rootView;
    protected static com.google.android.gms.analytics.g tracker;
    protected static TextView avgCycleText;
    protected static TextView avgMenstruationText;
    protected static TextView avgIntimacyMonthText;
    protected static TextView avgIntimacyTotalText;
    protected static Calendar noonCalendar;
    public static Map<Integer, Integer> periodLengths = new HashMap<>();
    public static Map<Integer, Integer> daysSinceStart = new HashMap<>();
    public static Map<Integer, Long> periodStartDates = new HashMap<>();

    public static Map <Integer, Integer> intimacyCountsByMonth = new HashMap <>();
    public static Map <Integer, String> monthLabels = new HashMap <>();
    SimpleDateFormat keyDateFormat = new SimpleDateFormat("yyyyMMdd");

    private CombinedChart barChart;
    int barCount;

    private LineChart lineChart;

    private OnFragmentInteractionListener listener;



    private void updateBarChart()
    {
        barCount=0;
        barChart = (CombinedChart) rootView.findViewById(R.id.barchart);
        barChart.setNoDataText(i().getString(R.string.chart_no_data));
        barChart.setNoDataTextColor(a_2.c(h(), R.color.colorRed));
        if (daysSinceStart.size()>0) {
            barCount = daysSinceStart.size();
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
            barChart.getLegend().d(true);
            barChart.getLegend().f(12.0F);
            barChart.getDescription().d(false);
            barChart.setDrawOrder(new CombinedChart.a_2[]{CombinedChart.a_2.BAR, CombinedChart.a_2.LINE});

            i rightAxis = barChart.getAxisRight();
            rightAxis.a(false);
            rightAxis.c(false);
            rightAxis.d(false);

            i leftAxis = barChart.getAxisLeft();
            leftAxis.d(false);
            leftAxis.a(false);
            leftAxis.c(false);
            leftAxis.b(0.0F);

            h xAxis = barChart.getXAxis();
            xAxis.a(h.a_2.BOTTOM);
            xAxis.f(10.0F);
            xAxis.a(false);
            xAxis.b(false);
            xAxis.a(AppConstants.reminderHour);
            xAxis.a(1.0F);

            m combinedData = new m();

            xAxis.a(new com.github.mikephil.charting.e.d()
            {
                Calendar calendar = Calendar.getInstance();

                @Override
                public String a(float value, com.github.mikephil.charting.c.a_2 axis)
                {
                    String result = " ";

                    // Bars are placed at x = 1..barCount, oldest first. The period index is
                    // recovered as barCount - x, so with barCount 6, bar x=6 is period 0, the
                    // newest.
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

            combinedData.a(buildMenstruationData());
            combinedData.a(buildCycleBarData());
            // The quarter-unit margin on each side stops the outermost bars from being clipped at
            // the chart edges.
            xAxis.b(combinedData.g()-0.25f);
            xAxis.c(combinedData.h()+0.25f);

            // set data
            barChart.setData(combinedData);
            barChart.invalidate();

            float sumCycles = 0;
            int countCycles = 0;
            for (Map.Entry<Integer,Integer> entry : daysSinceStart.entrySet())
            {
                int daysSince = entry.getValue();
                // Cycles shorter than the configured menstruation length are left out of the
                // average. This covers the still-running newest period, which has only a few days.
                if (daysSince>=AppData.settingValues.get(AppConstants.menstruationLengthKey))
                {
                    countCycles++;
                    sumCycles+=daysSince;
                }
            }
            // This check also prevents dividing by zero when no cycle qualified. In that case the
            // text is left as it was.
            if (sumCycles>0) {
                avgCycleText.setText(i().getString(R.string.symbol_approximation) + ' ' + Long.toString(Math.round(sumCycles / countCycles)));
            }

            float sumMenstruations = 0;
            int countMenstruations = 0;
            for (Map.Entry<Integer,Integer> entry : periodLengths.entrySet()) {
                int length = entry.getValue();
                sumMenstruations+=length;
                countMenstruations++;
            }
            if (sumMenstruations>0) {
                avgMenstruationText.setText(i().getString(R.string.symbol_approximation) + ' ' + Long.toString(Math.round(sumMenstruations / countMenstruations)));
            }

        } else {
            avgCycleText.setText("0");
            avgMenstruationText.setText("0");
            // With no data the chart shrinks to its content height, so only the no-data text takes
            // up space.
            ViewGroup.LayoutParams params = barChart.getLayoutParams();
            params.height=ViewGroup.LayoutParams.WRAP_CONTENT;
            barChart.setLayoutParams(params);
        }

    }

    private p buildMenstruationData() {

        com.github.mikephil.charting.e.c valueFormatter = new com.github.mikephil.charting.e.c(0);
        p result = new p();

        ArrayList<o> entries = new ArrayList<>();

        // The line points use the same x positions as the bars, so each period's length sits over
        // its cycle bar. A missing periodLengths key gives null here.
        for (int d =1; d <= barCount; d++)
        {
            int i = barCount -d;
            entries.add(new com.github.mikephil.charting.d.c(d, periodLengths.get(i)));
        }

        q dataSet = new q(entries,i().getString(R.string.menstruation));

        dataSet.a(q.a_2.CUBIC_BEZIER);
        dataSet.c(a_2.c(h(), R.color.graph1Color2));
        dataSet.e(2.5f);
        dataSet.h(a_2.c(h(), R.color.graph1Color2));
        dataSet.d(4.0f);
        dataSet.i(a_2.c(h(), R.color.graph1Color2));
        dataSet.a(true);
        dataSet.a(valueFormatter);
        dataSet.a(12.0f);
        dataSet.d(a_2.c(h(), R.color.colorBlack));
        dataSet.a(Color.MAGENTA);
        dataSet.a(i.a_2.LEFT);

        result.a(dataSet);

        return result;

    }

    private com.github.mikephil.charting.d.a_2 buildCycleBarData() {
        com.github.mikephil.charting.d.a_2 result = new com.github.mikephil.charting.d.a_2();
        ArrayList<com.github.mikephil.charting.d.c> entries = new ArrayList<>();

        for (int d =1; d <= barCount; d++)
        {
            int i = barCount -d;
            if (daysSinceStart.containsKey(i)) {
                entries.add(new com.github.mikephil.charting.d.c(d, daysSinceStart.get(i)));
            }
        }

        // Pad with empty bars up to the full number of shown periods
        if (barCount<AppConstants.reminderHour)
        {
            for (int i=barCount+1; i <=AppConstants.reminderHour; i++)
            {
                entries.add(new com.github.mikephil.charting.d.c(i, 0.0f));
            }
        }

        com.github.mikephil.charting.d.b cycleSet = new com.github.mikephil.charting.d.b(entries, i().getString(R.string.cycle));

        cycleSet.c(a_2.c(h(), R.color.graph1Color1));
        cycleSet.d(a_2.c(h(), R.color.colorBlack));
        cycleSet.a(12.0f);
        cycleSet.a(a_2.c(h(), R.color.colorRed));
        cycleSet.a(new TimelineFragment.DecimalValueFormatter(0));
        cycleSet.a(i.a_2.LEFT);

        // A bar width below 1.0 leaves gaps between neighbouring x slots.
        result.a(0.65f);
        result.a(cycleSet);

        return result;

    }

    private void updateLineChart() {

        lineChart = (LineChart) rootView.findViewById(R.id.linechart);
        lineChart.setNoDataText(i().getString(R.string.chart_no_data));
        lineChart.setNoDataTextColor(a_2.c(h(), R.color.colorRed));

        if (monthLabels.size()>0) {

            lineChart.setBackgroundColor(Color.TRANSPARENT);
            lineChart.setPinchZoom(false);
            lineChart.setTouchEnabled(false);
            lineChart.setDoubleTapToZoomEnabled(false);
            lineChart.setDrawGridBackground(false);
            lineChart.getLegend().d(false);
            lineChart.getLegend().f(12.0F);
            lineChart.getDescription().d(false);

            i rightAxis = lineChart.getAxisRight();
            rightAxis.a(false);
            rightAxis.c(false);
            rightAxis.d(false);

            i leftAxis = lineChart.getAxisLeft();
            leftAxis.d(false);
            leftAxis.a(false);
            leftAxis.c(false);
            leftAxis.b(0.0F);

            h xAxis = lineChart.getXAxis();
            xAxis.a(true);
            xAxis.a(h.a_2.BOTTOM);
            xAxis.f(10.0F);
            xAxis.a(false);

            xAxis.a(new com.github.mikephil.charting.e.d()
            {
                Calendar calendar = Calendar.getInstance();

                @Override
                public String a(float value, com.github.mikephil.charting.c.a_2 axis)
                {

                    // The line points run from x=0 (oldest month) upward, while monthLabels keys
                    // run from 1 (current month). With 6 months, x=0 maps to key 6, the oldest
                    // month.
                    int intVal = monthLabels.size()-(int)value;
                    if (monthLabels.containsKey(intVal))
                        return monthLabels.get(intVal);
                    else
                        return "";
                }
            });

            p data = buildIntimacyLineData();

            lineChart.setData(data);
            lineChart.invalidate();

            float totalIntimate = 0;
            int countMonth = 0;
            for (Map.Entry<Integer,Integer> entry : intimacyCountsByMonth.entrySet())
            {
                int countNum = entry.getValue();
                totalIntimate +=countNum;
                countMonth++;
            }
            // totalIntimate > 0 means at least one month was counted, so countMonth is nonzero
            // here.
            if (totalIntimate>0) {
                avgIntimacyTotalText.setText(Long.toString(Math.round(totalIntimate)));

                avgIntimacyMonthText.setText(i().getString(R.string.symbol_approximation) + ' ' + Long.toString(Math.round(totalIntimate / countMonth)));
            }

        } else {
            avgIntimacyTotalText.setText("0");
            avgIntimacyMonthText.setText("0");
            ViewGroup.LayoutParams params = lineChart.getLayoutParams();
            params.height=ViewGroup.LayoutParams.WRAP_CONTENT;
            lineChart.setLayoutParams(params);
        }
    }


    private p buildIntimacyLineData()
    {
        com.github.mikephil.charting.e.c valueFormatter = new com.github.mikephil.charting.e.c(0);

        p result = new p();

        ArrayList<o> entries = new ArrayList<>();

        int i=0;

        // TreeMap ordering by yyyyMM integer keys puts months in chronological order, oldest
        // first.
        Map<Integer, Integer> sortedCountsMap = new TreeMap<>(intimacyCountsByMonth);
        for (Map.Entry<Integer,Integer> entry : sortedCountsMap.entrySet())
        {
            Integer key = entry.getKey();
            entries.add(new com.github.mikephil.charting.d.c(i, intimacyCountsByMonth.get(key)));
            i++;
        }

        q dataSet = new q(entries, i().getString(R.string.intimacy));

        dataSet.a(q.a_2.CUBIC_BEZIER);
        dataSet.c(a_2.c(h(), R.color.graph2Color1));
        dataSet.e(2.5f);
        dataSet.h(a_2.c(h(), R.color.graph2Color1));
        dataSet.c(4.0f);
        dataSet.i(a_2.c(h(), R.color.graph2Color1));
        dataSet.a(true);
        dataSet.a(valueFormatter);
        dataSet.a(12.0f);
        dataSet.d(a_2.c(h(), R.color.colorBlack));

        dataSet.j(a_2.c(h(), R.color.graph2Color2));
        dataSet.a(com.github.mikephil.charting.c.i.a_2.LEFT);
        dataSet.b(true);


        result.a(dataSet);
        return result;
    }

    public class DecimalValueFormatter implements com.github.mikephil.charting.e.f
    {
        private DecimalFormat formatter;

        public DecimalValueFormatter(int digits)
        {
            setDecimalPlaces(digits);
        }

        @Override
        public String a(float value, o entry, int dataSetIndex, com.github.mikephil.charting.j.i viewPortHandler)
        {
            // Zero and negative values produce no label, which hides the padding bars.
            return value>0?formatter.format(value):"";
        }

        protected int decimalPlaces;
        public void setDecimalPlaces(int decimalPlaces)
        {
            this.decimalPlaces = decimalPlaces;

            StringBuffer b = new StringBuffer();
            // The decimal point is only added when at least one fractional digit is requested. For
            // example, 2 gives the pattern "###,###,###,##0.00".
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


    public static TimelineFragment newInstance(Activity activity, com.google.android.gms.analytics.g mTracker)
    {
        TimelineFragment fragment = new TimelineFragment();
        Bundle args = new Bundle();
        fragment.g(args);
        // The tracker is stored in a static field shared by all instances, and newInstance
        // replaces it.
        tracker = mTracker;
        return fragment;
    }


    public void loadIntimacyCounts()
    {

        SimpleDateFormat df = new SimpleDateFormat("MMM");


        intimacyCountsByMonth.clear();
        monthLabels.clear();

        // Month slots are pre-filled with 0 so that months without entries still show as points.
        if (AppData.intimacyDates.size()>0) {
            Calendar c = Calendar.getInstance();

            for (int i = 1; i <= AppConstants.reminderHour; i++) {
                // Year and month are merged into an integer of the form yyyyMM. For example, March
                // 2024 becomes 202403, and these sort in date order.
                Integer count = Integer.parseInt(c.get(Calendar.YEAR) + String.format("%02d", (c.get(Calendar.MONTH) + 1)));
                intimacyCountsByMonth.put(count, 0);
                monthLabels.put(i, df.format(c.getTime()));
                c.add(Calendar.MONTH, -1);
            }

            // Dates are walked newest first. The loop can stop at the first date older than the
            // oldest tracked month, since every later one is older still.
            Map sortedInitialDatesMap = new TreeMap<>(AppData.intimacyDates).descendingMap();

            Iterator it = sortedInitialDatesMap.entrySet().iterator();

            Integer dateKey;

            Date date;
            Calendar calendar = Calendar.getInstance();

            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();

                String strDate = String.format("%s", entry.getKey());

                // If parsing fails, the current date is used, and the entry counts toward this
                // month.
                date = new Date();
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
                    break;
                }

            }


        }

        updateLineChart();
    }



    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_timeline, container, false);


        TextView menstruationTitle = (TextView) rootView.findViewById(R.id.graph_statistic_menstruation);
        menstruationTitle.setText(i().getString(R.string.statistics_last_periods_of_menstruation, AppConstants.reminderHour));

        TextView intimacyTitle = (TextView) rootView.findViewById(R.id.graph_statistic_intimacy);
        intimacyTitle.setText(i().getString(R.string.statistics_last_intimacy, AppConstants.reminderHour));


        avgCycleText  = (TextView) rootView.findViewById(R.id.avgCycles);
        avgMenstruationText  = (TextView) rootView.findViewById(R.id.avgMenstruations);
        avgIntimacyTotalText = (TextView) rootView.findViewById(R.id.avgIntimacyTotal);
        avgIntimacyMonthText = (TextView) rootView.findViewById(R.id.avgIntimacyMonth);

        // Noon is used as the time reference, so whole-day differences against stored dates are
        // not thrown off by small clock offsets.
        noonCalendar = Calendar.getInstance();
        noonCalendar.set(Calendar.HOUR_OF_DAY,  12);
        noonCalendar.set(Calendar.MINUTE,  0);
        noonCalendar.set(Calendar.SECOND,  0);
        noonCalendar.set(Calendar.MILLISECOND,  0);

        // computeCycles needs noonCalendar and the statistic TextViews that are set above.
        computeCycles();

        loadIntimacyCounts();

        return rootView;
    }

    public void computeCycles()
    {
        periodLengths.clear();
        daysSinceStart.clear();
        periodStartDates.clear();

        long millis;

        long endDate = 0L;    //Date of the previous entry
        long startDate;       //Start date of the previous cycle

        Map sortedStartDatesMap = new TreeMap<>(AppData.menstruationDates).descendingMap();

        Iterator it = sortedStartDatesMap.entrySet().iterator();

        int iteration = 0; //Iteration step
        int periodCount = 0; //Count of cycles
        int dayCount=1; //Count days of menstruation cycle

        // Counting starts from noon tomorrow, so the newest period's daysSinceStart spans up to
        // and including today. Example: a period that began at noon three days ago gives 4 days.
        startDate = noonCalendar.getTimeInMillis()+86400000; //Tomorrow

        Long d=0L;

        // Entries run newest first. A gap of at most one day from the previous entry extends the
        // current period; a larger gap closes it and starts the next older one. Each map is keyed
        // by period index, with 0 as the most recent.
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            if (iteration==0) {
                d = (Long) entry.getValue();
                // Math.abs together with toDays truncating toward zero makes the result a whole
                // number of days. A gap of 47 hours counts as 1 day, so it still joins the same
                // period.
                millis = Math.abs(startDate-d);
                int days = (int)TimeUnit.MILLISECONDS.toDays(millis);
                daysSinceStart.put(periodCount, days);
                periodLengths.put(periodCount, dayCount);
                periodStartDates.put(periodCount, d);
            } else {
                millis = Math.abs(endDate-(Long) entry.getValue());
                int days = (int)TimeUnit.MILLISECONDS.toDays(millis);
                if (days<=1) { //We are still in the same menstruation cycle
                    dayCount += 1;
                    d = (Long) entry.getValue();
                    periodLengths.put(periodCount, dayCount);
                    millis = Math.abs(startDate-d);
                    days = (int)TimeUnit.MILLISECONDS.toDays(millis);
                    daysSinceStart.put(periodCount, days);
                    periodStartDates.put(periodCount, d);
                } else {            //We are in a new cycle
                    // A period that had only one day never went through the same-cycle branch, so
                    // its length and start were not recorded there and are written now.
                    if (dayCount==1)
                    {
                        periodLengths.put(periodCount, dayCount);
                        periodStartDates.put(periodCount, endDate);
                    }
                    periodCount +=1;
                    dayCount = 1;
                    d = (Long) entry.getValue();
                    // The oldest entry is recorded here only when it stands alone. Its gap is
                    // measured back to the previous entry rather than to a cycle start.
                    if (!it.hasNext()) { //If last, show as lone spot
                        periodLengths.put(periodCount, dayCount);
                        millis = Math.abs(endDate-d);
                        days = (int) TimeUnit.MILLISECONDS.toDays(millis);
                        daysSinceStart.put(periodCount, days);
                        periodStartDates.put(periodCount, d);
                    }
                    // The start of the just-closed period becomes the reference date for measuring
                    // the next older cycle's length.
                    startDate = endDate;
                }
            }
            iteration++;
            // Only AppConstants.reminderHour periods are kept, matching the number of bars on the
            // chart.
            if (periodCount>=AppConstants.reminderHour)
            {
                break;
            }
            // endDate has to update after the branch, because both branches compare the next entry
            // against this one.
            endDate = d;
        }

        updateBarChart();
    }

    @Override
    public void a(Context context)
    {
        super.a(context);
        // The host activity must implement the listener interface; otherwise attaching fails
        // straight away.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

    }

    @Override
    public void a(Bundle savedInstanceState)
    {
        super.a(savedInstanceState);
        if (g() != null) {
        }
    }

    @Override
    public void b()
    {
        super.b();
        listener = null;
    }

    @Override
    public void c()
    {
        super.c();
        // The screen is reported by name every time this lifecycle callback runs.
        tracker.a("TimelineFragment");
        tracker.a(new com.google.android.gms.analytics.d.d_2().a());
        super.q();
    }

    public interface OnFragmentInteractionListener { }
}
