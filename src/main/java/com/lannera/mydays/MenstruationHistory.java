/*
 * Draws a year-long table of menstruation days for the current year or one of the two years before
 * it. Tapping a year label changes the shared selectedYear and calls updateCalendar. That method
 * first predicts period days across the year from MenstruationData.lastMenstruationDate and the
 * cycle and menstruation lengths in MenstruationData.settings. It then turns every grid cell into
 * a type code for MenstruationGraphAdapter, and marked days take priority over predicted ones.
 * Nearly all state is static, so every instance shares one grid, adapter, context and selection,
 * and the most recently built view is the one that gets filled.
 */
package com.lannera.mydays;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenstruationHistory extends LinearLayout {

    // 31 rows (day of month) of 13 cells: the day number followed by the 12 months
    protected static int cellCount = 403, currentYear, previousYear, twoYearsAgo, selectedYear;
    /**
     * Filled by updateCalendar in grid order with one entry per cell: the day number 1 to 31 in
     * column 0, and 99, 100 or 0 elsewhere. A new list is made on each call.
     */
    static List<Integer> cellTypes;
    private static MenstruationGraphAdapter adapter;
    private static Context context;
    TextView year1View, year2View, year3View, yearLabel;
    private static CustomGridView gridView;

    /**
     * Predicted days keyed as year * 10000 + month * 100 + day, so 5 March becomes yyyy0305. Only
     * the keys are read. A period that crosses New Year can add keys from a neighbouring year.
     */
    public static Map<Integer, Long> menstruationDays = new HashMap<>();
    /**
     * Reused by every updateCalendar call and reset to 1 January of selectedYear at noon. Noon
     * keeps day counts whole after dividing by 86400000 and rounding, even across a one-hour clock
     * shift.
     */
    private static Calendar calendar = Calendar.getInstance();

    public MenstruationHistory(Context mContext) {
        super(mContext);

        context = mContext;

        initViews();
    }

    public MenstruationHistory(Context mContext, AttributeSet attrs) {
        super(mContext, attrs);

        context = mContext;

        initViews();
    }

    public MenstruationHistory(Context mContext, AttributeSet attrs, int defStyleAttr) {
        super(mContext, attrs, defStyleAttr);

        context = mContext;

        initViews();
    }

    /**
     * Greys every label except the one tapped. The tapped label turns red and the grid is rebuilt
     * only when its year is not already selected, so a repeated tap changes nothing.
     */
    private View.OnClickListener yearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v != year1View) year1View.setTextColor(context.getResources().getColor(R.color.colorGrey));
            if (v != year2View) year2View.setTextColor(context.getResources().getColor(R.color.colorGrey));
            if (v != year3View) year3View.setTextColor(context.getResources().getColor(R.color.colorGrey));
            switch (v.getId()) {
                case R.id.menstruation_history_year_1:
                    if (selectedYear != currentYear) {
                        year1View.setTextColor(context.getResources().getColor(R.color.colorRed));
                        selectedYear = currentYear;
                        yearLabel.setText(String.format("%s", selectedYear));
                        updateCalendar();
                    }
                    break;
                case R.id.menstruation_history_year_2:
                    if (selectedYear != previousYear) {
                        year2View.setTextColor(context.getResources().getColor(R.color.colorRed));
                        selectedYear = previousYear;
                        yearLabel.setText(String.format("%s", selectedYear));
                        updateCalendar();
                    }
                    break;
                case R.id.menstruation_history_year_3:
                    if (selectedYear != twoYearsAgo) {
                        year3View.setTextColor(context.getResources().getColor(R.color.colorRed));
                        selectedYear = twoYearsAgo;
                        yearLabel.setText(String.format("%s", selectedYear));
                        updateCalendar();
                    }
                    break;
                default:
            }
        }
    };

    /**
     * Uses the static gridView and context, so initViews must have run on some instance first.
     */
    public static void updateCalendar() {
        cellTypes = new ArrayList<>();
        menstruationDays.clear();

        calendar.set(Calendar.YEAR, selectedYear);
        calendar.set(Calendar.DAY_OF_YEAR, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (MenstruationData.lastMenstruationDate > 0) {
            Calendar endDate = (Calendar) calendar.clone();
            endDate.set(Calendar.MONTH, Calendar.DECEMBER);
            endDate.set(Calendar.DAY_OF_MONTH, 31);
            // 1 January lies after the last recorded start, so find the first predicted period
            // that still reaches into the year.
            if (calendar.getTimeInMillis() > MenstruationData.lastMenstruationDate) {
                int myDaysFrom = Math.round((calendar.getTimeInMillis()
                        - MenstruationData.lastMenstruationDate) / 86400000F);
                if (myDaysFrom >= 0) {
                    // first predicted menstruation start within the selected year
                    int mod = myDaysFrom / MenstruationData.settings.get(AppConstants.cycleLengthKey);
                    int periodStart = mod * MenstruationData.settings.get(AppConstants.cycleLengthKey);
                    int myDaysTo = periodStart + MenstruationData.settings.get(AppConstants.menstruationLengthKey);
                    // With cycle 28 and length 5, 58 days elapsed gives mod 2, so a period started
                    // on day 56 is still running; -1 is then set as the day of year, which the
                    // lenient Calendar turns into 30 December of the year before. With 40 days
                    // elapsed the next start is 28 * 2 - 40 + 1 = 17, i.e. 17 January. When mod is
                    // 0 the second form is always used.
                    if (mod > 0 && myDaysTo >= myDaysFrom) {
                        myDaysFrom = myDaysTo - myDaysFrom - MenstruationData.settings.get(AppConstants.menstruationLengthKey) + 1;
                    } else {
                        myDaysFrom = MenstruationData.settings.get(AppConstants.cycleLengthKey) * (mod + 1) - myDaysFrom + 1;
                    }

                    calendar.set(Calendar.DAY_OF_YEAR, myDaysFrom);
                }
            } else {
                // The year begins on or before the last start, so prediction starts one full cycle
                // after that start, again at noon.
                calendar.setTimeInMillis(MenstruationData.lastMenstruationDate);
                calendar.add(Calendar.DAY_OF_YEAR, MenstruationData.settings.get(AppConstants.cycleLengthKey));
                calendar.set(Calendar.HOUR_OF_DAY, 12);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
            }
            // Each pass writes one period of menstruationLength days and then steps a whole cycle.
            // A period starting near 31 December still writes its days into the next year.
            while (calendar.getTimeInMillis() <= endDate.getTimeInMillis()) {
                Calendar startDate = (Calendar) calendar.clone();
                for (int i = 0; i < MenstruationData.settings.get(AppConstants.menstruationLengthKey); i++) {
                    Integer dayKey = Integer.parseInt(startDate.get(Calendar.YEAR) + String.format("%02d", startDate.get(Calendar.MONTH) + 1) + String.format("%02d", startDate.get(Calendar.DAY_OF_MONTH)));
                    menstruationDays.put(dayKey, 1L);
                    startDate.add(Calendar.DAY_OF_YEAR, 1);
                }
                calendar.add(Calendar.DAY_OF_YEAR, MenstruationData.settings.get(AppConstants.cycleLengthKey));
            }
        }


        // Row-major walk: i = 14 is row 1, column 1, i.e. 2 January. i = 26 is column 0 of row 2
        // and holds the day number 3.
        for (int i = 0; i < cellCount; i++) {
            int row = i / 13;
            int col = i % 13;
            if ((i % 13) == 0) {
                cellTypes.add(row + 1);
                continue;
            }

            // The column is the month, so the key is selectedYear, month, day. Impossible dates
            // such as 30 February never appear in menstruationDays, so unless they are marked they
            // come out as 0.
            Integer dayKey = Integer.parseInt(selectedYear + String.format("%02d", col) + String.format("%02d", row + 1));
            if (MenstruationData.markedDays.containsKey(dayKey)) {
                cellTypes.add(99);  // marked menstruation day
            } else if (menstruationDays.containsKey(dayKey)) {
                cellTypes.add(100);  // predicted menstruation day
            } else {
                cellTypes.add(0); // no menstruation
            }
        }

        adapter = new MenstruationGraphAdapter(context, cellTypes);
        gridView.setAdapter(adapter);
    }

    /**
     * Runs from every constructor. It offers three years, selects the current one in red and draws
     * it, leaving the other labels in their layout colour until a tap greys them.
     */
    public void initViews() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.graph_menstruation_layout, this);

        year1View = (TextView) view.findViewById(R.id.menstruation_history_year_1);
        year2View = (TextView) view.findViewById(R.id.menstruation_history_year_2);
        year3View = (TextView) view.findViewById(R.id.menstruation_history_year_3);
        yearLabel = (TextView) view.findViewById(R.id.graph_menstruation_year);
        gridView = (CustomGridView) view.findViewById(R.id.gridView);

        currentYear = Calendar.getInstance().get(Calendar.YEAR);
        previousYear = currentYear - 1;
        twoYearsAgo = currentYear - 2;

        selectedYear = currentYear;
        yearLabel.setText(String.format("%s", selectedYear));
        year1View.setText(String.format("%s", currentYear));
        year2View.setText(String.format("%s", previousYear));
        year3View.setText(String.format("%s", twoYearsAgo));
        year1View.setTextColor(context.getResources().getColor(R.color.colorRed));

        year1View.setOnClickListener(yearClickListener);
        year2View.setOnClickListener(yearClickListener);
        year3View.setOnClickListener(yearClickListener);

        updateCalendar();
    }
}
