/*
 * Shows one month as a 42-cell grid that starts on the Monday on or before the 1st, and gives each
 * cell a state. Cell states come from whole cycles projected from
 * MenstruationData.lastMenstruationDate, using the lengths in MenstruationData.settings and the
 * day offsets in AppConstants. The static calendar holds the month on screen; the arrow buttons
 * and horizontal swipes shift it by one month and call loadDays, which rebuilds dates and
 * dayStates for a new CalendarAdapter. Tapping a day that is not in the future toggles it in
 * MenstruationData.markedDays, then reloads the grid and the toolbar title, which
 * updateToolbarTitle derives from today's place in the cycle.
 */
package com.lannera.mydays;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MyCalendarView extends LinearLayout {
    private static final String TAG = MyCalendarView.class.getSimpleName();
    private static Context context;

    /**
     * The 42 cell dates at noon, in grid order. The click handlers index this list by position, so
     * it must match the adapter built from it.
     */
    static List<Date> dates;
    /**
     * One state per cell, in the same order as dates: 0 plain, 1 menstruation, 2 fertile, 3
     * ovulation, or 4 as set near the end of loadDays.
     */
    static List<Integer> dayStates;
    static List<Integer> dayIds;

    private static Calendar calendar = Calendar.getInstance();
    protected static TextView toolbarTitle;

    protected static int[] monthNameIds = new int[12];

    protected ViewPager viewPager;

    private ImageView previousButton, nextButton;
    private static TextView monthLabel;
    private static CustomGridView gridView;
    private static CalendarAdapter calendarAdapter;
    private ViewSwitcher switcher;
    protected TextView helpButton;
    /**
     * Produces the same yyyyMMdd layout as the integer day keys, so parsing its output gives a key
     * for markedDays.
     */
    protected SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

    /**
     * Only inflates and wires the views. Month names, the first grid, the buttons and the grid
     * listeners are not set up here.
     */
    public MyCalendarView(Context mContext) {
        super(mContext);

        context = mContext;

        initViews();
    }

    public MyCalendarView(Context mContext, AttributeSet attrs) {
        super(mContext, attrs);

        context = mContext;

        initViews();

        loadMonthNames();
        loadDays();
        bindPreviousButton();
        bindNextButton();
        setupGridListeners();
    }

    public MyCalendarView(Context mContext, AttributeSet attrs, int defStyleAttr) {
        super(mContext, attrs, defStyleAttr);
        context = mContext;

        initViews();

        loadMonthNames();
        loadDays();
        bindPreviousButton();
        bindNextButton();
        setupGridListeners();
    }

    /**
     * Today is taken at noon to match the stored dates. The tap-the-last-period prompt remains
     * when no start is recorded, when today is before it, or when no branch below matches.
     * toolbarTitle must already be set.
     */
    public static void updateToolbarTitle() {
        String title = context.getString(R.string.tap_the_last_menstruation);
        if (MenstruationData.lastMenstruationDate > 0) {
            Calendar date = Calendar.getInstance();
            date.set(Calendar.HOUR_OF_DAY, 12);
            date.set(Calendar.MINUTE, 0);
            date.set(Calendar.SECOND, 0);
            date.set(Calendar.MILLISECOND, 0);
            if (date.getTimeInMillis() >= MenstruationData.lastMenstruationDate) {
                Integer dayKey = Integer.parseInt(date.get(Calendar.YEAR) + String.format("%02d", date.get(Calendar.MONTH) + 1) + String.format("%02d", date.get(Calendar.DAY_OF_MONTH)));
                if (MenstruationData.menstruationDayNumbers.containsKey(dayKey)) {
                    title = context.getString(R.string.menstruation) + ". " + context.getString(R.string.day) + " " + String.valueOf(MenstruationData.menstruationDayNumbers.get(dayKey));
                } else {
                    // Whole days since the last start. With cycle 28, a value of 30 gives mod 1
                    // and a remainder of 2.
                    int myDays = Math.round((date.getTimeInMillis()
                            - MenstruationData.lastMenstruationDate) / 86400000F);
                    int mod = myDays / MenstruationData.settings.get(AppConstants.cycleLengthKey);
                    int dayModCycle = myDays % MenstruationData.settings.get(AppConstants.cycleLengthKey);
                    // One exact cycle with no remainder falls through to the later
                    // branches rather than counting as a delay.
                    if ((mod > 0) && (dayModCycle > 0 || mod > 1)) { // delay
                        // This branch is reached only when myDays exceeds one cycle, so the delay
                        // is at least 1. With cycle 28, day 31 gives 3 and
                        // title_delayed_menstruation2. The three resources split the counts into
                        // 1, 2 to 4, and the rest.
                        int daysDelay = myDays - MenstruationData.settings.get(AppConstants.cycleLengthKey);
                        if (daysDelay == 1) {
                            title = context.getString(R.string.title_delayed_menstruation1, daysDelay);
                        } else if (daysDelay >= 2 && daysDelay <= 4) {
                            title = context.getString(R.string.title_delayed_menstruation2, daysDelay);
                        } else {
                            title = context.getString(R.string.title_delayed_menstruation3, daysDelay);
                        }
                    } else if (myDays == MenstruationData.settings.get(AppConstants.cycleLengthKey)) { // now
                        title = context.getString(R.string.menstruation_should_begin_today);
                    } else if (myDays < AppConstants.fertileDayMax) { // fertile
                        myDays++;
                        if (myDays < AppConstants.fertileDayMin) {
                            int daysLeft = AppConstants.fertileDayMin - myDays;
                            if (daysLeft == 1) {
                                title = context.getString(R.string.title_fertile_day1, daysLeft);
                            } else if (daysLeft >= 2 && daysLeft <= 4) {
                                title = context.getString(R.string.title_fertile_day2, daysLeft);
                            } else {
                                title = context.getString(R.string.title_fertile_day3, daysLeft);
                            }
                        } else if (myDays == AppConstants.ovulationDay) {
                            title = context.getString(R.string.calculated_ovulation);
                        } else if (myDays >= AppConstants.fertileDayMin && myDays <= AppConstants.fertileDayMax) {
                            title = context.getString(R.string.fertile_days) + ". " + context.getString(R.string.day) + " " + (myDays - AppConstants.fertileDayMin + 1);
                        }
                    } else if (myDays >= AppConstants.fertileDayMax && myDays < MenstruationData.settings.get(AppConstants.cycleLengthKey)) { // next
                        int daysLeft = MenstruationData.settings.get(AppConstants.cycleLengthKey) - myDays;
                        if (daysLeft == 1) {
                            title = context.getString(R.string.title_next_menstruation1, daysLeft);
                        } else if (daysLeft >= 2 && daysLeft <= 4) {
                            title = context.getString(R.string.title_next_menstruation2, daysLeft);
                        } else {
                            title = context.getString(R.string.title_next_menstruation3, daysLeft);
                        }
                    }
                }
            }
        }

        toolbarTitle.setText(title);
    }

    /**
     * Offsets such as myDaysFrom, myDaysTo and markedFrom are cell indexes counted from the first
     * cell (cycleDay 0). They may be negative or beyond 41.
     */
    public static void loadDays() {
        dates = new ArrayList<>();
        dayStates = new ArrayList<>();
        dayIds = new ArrayList<>();

        int markedFrom = 0, cycleDay = 0, markedTo = 0, show = 0, marked = 0;
        Calendar monthCalendar = (Calendar) calendar.clone();
        monthCalendar.set(Calendar.DAY_OF_MONTH, 1);
        monthCalendar.set(Calendar.HOUR_OF_DAY, 12);
        monthCalendar.set(Calendar.MINUTE, 0);
        monthCalendar.set(Calendar.SECOND, 0);
        monthCalendar.set(Calendar.MILLISECOND, 0);

        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. This gives the number of days the 1st
        // lies after Monday, with Sunday = 6; a month starting on a Wednesday (4) gets 2.
        int daysLeft = monthCalendar.get(Calendar.DAY_OF_WEEK);

        if (daysLeft == 1) {
            daysLeft = 6;
        } else {
            daysLeft = monthCalendar.get(Calendar.DAY_OF_WEEK) - 2;
        }

        int daysToFirstCell;
        long mod;

        int cycleLength = MenstruationData.settings.get(AppConstants.cycleLengthKey);
        int menstruationLength = MenstruationData.settings.get(AppConstants.menstruationLengthKey);
        int myDaysFrom = 0, myDaysTo = 0;

        monthCalendar.add(Calendar.DATE, -daysLeft);

        // the grid shows 42 days (six weeks); 86400000 ms make one day
        if (MenstruationData.lastMenstruationDate > 0 && monthCalendar.getTimeInMillis() > MenstruationData.lastMenstruationDate) {
            // Example with cycle 28 and length 5: if the first cell is 58 days after the last
            // start, mod is 2 and that period began on day 56 with 3 days left. The branch below
            // then sets cells -2 to 2 as the period, so cells 0 to 2 show menstruation.
            daysToFirstCell = Math.round((monthCalendar.getTimeInMillis() - MenstruationData.lastMenstruationDate) / 86400000F);
            if (daysToFirstCell >= 0) {
                mod = daysToFirstCell / MenstruationData.settings.get(AppConstants.cycleLengthKey);
                myDaysFrom = (int) (mod * MenstruationData.settings.get(AppConstants.cycleLengthKey));
                myDaysTo = myDaysFrom + MenstruationData.settings.get(AppConstants.menstruationLengthKey);
                // A period that has already begun before the first cell is clipped so it starts at
                // a negative cell offset. markedFrom is then cleared so the second set of fertile
                // checks stays off.
                if (mod > 0 && myDaysTo >= daysToFirstCell) {
                    markedFrom = myDaysTo - daysToFirstCell;
                    myDaysFrom = markedFrom - MenstruationData.settings.get(AppConstants.menstruationLengthKey);
                    myDaysTo = markedFrom;
                    show = 1;
                    markedFrom = 0;
                } else {
                    // markedFrom is the cycle's start as a cell offset, 0 or negative, used for the
                    // fertile checks. myDaysFrom is the next cycle's start inside the grid.
                    markedFrom = (int) (MenstruationData.settings.get(AppConstants.cycleLengthKey) * mod - daysToFirstCell);
                    myDaysFrom = (int) ((MenstruationData.settings.get(AppConstants.cycleLengthKey) * (mod + 1)) - daysToFirstCell);
                    myDaysTo = myDaysFrom + MenstruationData.settings.get(AppConstants.menstruationLengthKey);
                    show = 1;
                    marked = 1;
                }
            }
        } else if (MenstruationData.lastMenstruationDate > 0) {
            // The last start is on or after the first cell. markedFrom is its cell index, and the next
            // period begins one cycle later.
            markedFrom = Math.round((MenstruationData.lastMenstruationDate - monthCalendar.getTimeInMillis()) / 86400000F);
            myDaysFrom = markedFrom + MenstruationData.settings.get(AppConstants.cycleLengthKey);
            // A next start at cell 42 or later falls outside the grid, so no predicted period is
            // drawn, but the marked cycle still yields fertile and ovulation cells. A period that
            // runs past the last cell is cut at 42.
            if (myDaysFrom >= 42) {
                myDaysFrom = 0;
                myDaysTo = 0;
            } else {
                show = 1;
                myDaysTo = myDaysFrom + MenstruationData.settings.get(AppConstants.menstruationLengthKey);
                if (myDaysTo > 42) {
                    myDaysTo = 42;
                }
            }
            marked = 1;
        }

        while (dates.size() < 42) {
            Integer dayKey = Integer.parseInt(monthCalendar.get(Calendar.YEAR) + String.format("%02d", monthCalendar.get(Calendar.MONTH) + 1) + String.format("%02d", monthCalendar.get(Calendar.DAY_OF_MONTH)));
            dates.add(monthCalendar.getTime());
            Log.i("safetyDays", "show (" + cycleDay + "): " + show);
            Log.i("safetyDays", "showAfterMarkMenstruation (" + cycleDay + "): " + marked);
            Log.i("safetyDays", "myDaysFrom (" + cycleDay + "): " + myDaysFrom);
            Log.i("safetyDays", "myDaysTo (" + cycleDay + "): " + myDaysTo);
            Log.i("safetyDays", "myDaysAfterMarkMenstruationFrom (" + cycleDay + "): " + markedFrom);
            Log.i("safetyDays", "myDaysAfterMarkMenstruationTo (" + cycleDay + "): " + markedTo);
            Log.i("safetyDays", "-------------------------------------------------------------");
            // The tests below run in order and each match overwrites the last, so ovulation beats
            // fertile, which beats menstruation. Each test checks the predicted cycle when show is
            // set and the cycle starting at markedFrom when marked is set.
            int dayState = 0;

            if (show > 0 && cycleDay >= myDaysFrom && cycleDay < myDaysTo)
                dayState = 1;  // menstruation
            if ((show > 0 && cycleDay >= (myDaysFrom + AppConstants.fertileDayMin - 1) && cycleDay < (myDaysFrom + AppConstants.fertileDayMax))
                    || (marked > 0 && cycleDay >= (markedFrom + AppConstants.fertileDayMin - 1) && cycleDay < (markedFrom + AppConstants.fertileDayMax)))
                dayState = 2;  // fertile days
            if ((show > 0 && cycleDay == (myDaysFrom + AppConstants.ovulationDay - 1))
                    || (marked > 0 && cycleDay == (markedFrom + AppConstants.ovulationDay - 1)))
                dayState = 3;  // ovulation

            // State 4 goes only to cells still at 0 that fall on or after the recorded start and
            // are not in markedDays. It covers the gap from the period's end up to
            // fertileWindowStart, and the days from fertileWindowEnd onward. For the marked cycle
            // the second stretch stops at the next predicted start when there is one.
            if ((dayState == 0) && (MenstruationData.lastMenstruationDate > 0) && (MenstruationData.lastMenstruationDate <= monthCalendar.getTimeInMillis()) && (!MenstruationData.markedDays.containsKey(dayKey))) {
                if ((show > 0 && cycleDay >= myDaysTo && cycleDay < (myDaysFrom + AppConstants.fertileWindowStart - 1))
                        || (marked > 0 && cycleDay >= 0 && cycleDay < (markedFrom + AppConstants.fertileWindowStart - 1)))
                    dayState = 4;
                if ((show > 0 && (cycleDay >= (myDaysFrom + AppConstants.fertileWindowEnd) || (cycleDay < myDaysFrom && marked == 0)))
                        || (marked > 0 && (cycleDay >= (markedFrom + AppConstants.fertileWindowEnd) && (myDaysFrom == 0 || cycleDay < myDaysFrom))))
                    dayState = 4;
            }
            dayStates.add(dayState);
            // Once cycleDay reaches myDaysTo + fertileDayMax, the prediction moves one cycle
            // forward so later cells get the following period. markedFrom never moves, so the
            // marked cycle is drawn only once.
            if (cycleDay >= (myDaysTo + AppConstants.fertileDayMax) && cycleDay >= myDaysTo && show == 1) {
                show = 1;
                myDaysFrom += cycleLength;
                myDaysTo = myDaysFrom + menstruationLength;
            }

            monthCalendar.add(Calendar.DATE, 1);
            cycleDay++;
        }

        // monthNameIds must be filled by loadMonthNames before this line. The one-argument
        // constructor leaves it filled with zeros.
        monthLabel.setText(context.getString(monthNameIds[calendar.get(Calendar.MONTH)]) + ' '
                + calendar.get(Calendar.YEAR));
        calendarAdapter = new CalendarAdapter(context, dates, dayStates, calendar);
        gridView.setAdapter(calendarAdapter);
    }

    private void bindPreviousButton() {
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPreviousMonth();
            }
        });
    }

    /**
     * Indexed by the zero-based Calendar month constants, so calendar.get(Calendar.MONTH) maps
     * straight to a name resource.
     */
    private static void loadMonthNames() {
        monthNameIds[Calendar.JANUARY] = R.string.january;
        monthNameIds[Calendar.FEBRUARY] = R.string.february;
        monthNameIds[Calendar.MARCH] = R.string.march;
        monthNameIds[Calendar.APRIL] = R.string.april;
        monthNameIds[Calendar.MAY] = R.string.may;
        monthNameIds[Calendar.JUNE] = R.string.june;
        monthNameIds[Calendar.JULY] = R.string.july;
        monthNameIds[Calendar.AUGUST] = R.string.august;
        monthNameIds[Calendar.SEPTEMBER] = R.string.september;
        monthNameIds[Calendar.OCTOBER] = R.string.october;
        monthNameIds[Calendar.NOVEMBER] = R.string.november;
        monthNameIds[Calendar.DECEMBER] = R.string.december;
    }

    private void bindNextButton() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextMonth();
            }
        });
    }

    private void setupGridListeners() {
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy");
                DialogHelper.showCalendarDay(context, df.format(dates.get(position)), dates.get(position));
                return true;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Date date = dates.get(position);
                Calendar currentCalendar = Calendar.getInstance();
                currentCalendar.set(Calendar.HOUR_OF_DAY, 12);
                currentCalendar.set(Calendar.MINUTE, 0);
                currentCalendar.set(Calendar.SECOND, 0);
                currentCalendar.set(Calendar.MILLISECOND, 0);
                // Cell dates and this limit are both at noon, so today's cell counts as equal, not
                // later, and can still be marked.
                if (date.getTime() > currentCalendar.getTimeInMillis()) {
                    Toast.makeText(context, R.string.alert_choose_future_day, Toast.LENGTH_LONG).show();
                } else {
                    LinearLayout grid = (LinearLayout) view.findViewById(R.id.menstruation_day);
                    Integer day = Integer.parseInt(dateFormat.format(dates.get(position)));
                    // A marked day is removed by passing null; otherwise it is added with the
                    // cell's time. The indicator changes at once, then loadDays rebuilds every
                    // cell from the updated marks and the title is recomputed.
                    if (MenstruationData.markedDays.containsKey(day)) {
                        MenstruationData.updateMarkedDay(day, null);
                        grid.setVisibility(INVISIBLE);
                    } else {
                        grid.setVisibility(VISIBLE);
                        MenstruationData.updateMarkedDay(day, dates.get(position).getTime());
                    }
                    loadDays();
                    updateToolbarTitle();
                }
            }
        });
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogHelper.showCalendarHelp(context, context.getString(R.string.help), 2);
            }
        });
    }

    /**
     * context must be MainActivity, because the toolbar title and the pager are found in the
     * activity layout. The title is set before inflating, since it needs only toolbarTitle.
     */
    public void initViews() {
        toolbarTitle = (TextView) ((MainActivity) context).findViewById(R.id.toolbar_title);
        updateToolbarTitle();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View calendarLayout = inflater.inflate(R.layout.calendar_layout, this);

        viewPager = (ViewPager) ((MainActivity) context).findViewById(R.id.container);

        previousButton = (ImageView) calendarLayout.findViewById(R.id.previous_month);
        nextButton = (ImageView) calendarLayout.findViewById(R.id.next_month);
        monthLabel = (TextView) calendarLayout.findViewById(R.id.display_current_date);
        gridView = (CustomGridView) calendarLayout.findViewById(R.id.calendar_grid);
        switcher = (ViewSwitcher) calendarLayout.findViewById(R.id.calendar_switcher);
        helpButton = (TextView) calendarLayout.findViewById(R.id.button_help);

        CustomGridView.wrapContentHeight = true;

        // A horizontal drag of more than 150 pixels changes the month: rightward goes back,
        // leftward goes forward. Pager swiping is off from finger down until up or cancel, so the
        // drag does not also change pages. Returning false lets the grid still get taps and long
        // presses.
        gridView.setOnTouchListener(new OnTouchListener() {
            private float downX, upX;
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        CustomViewPager.swipeEnabled = false;
                        downX = motionEvent.getX();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        CustomViewPager.swipeEnabled = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        CustomViewPager.swipeEnabled = true;
                        upX = motionEvent.getX();
                        if (Math.abs(upX - downX) > 150)
                        {
                            if (upX > downX)
                            {
                                showPreviousMonth();
                            } else {
                                showNextMonth();
                            }
                        }
                        break;
                }
                return false;
            }
        });
    }

    protected final void showNextMonth() {
        switcher.setInAnimation(context, R.anim.in_from_right);
        switcher.setOutAnimation(context, R.anim.out_to_left);
        switcher.showNext();

        // Calendar.add carries into the next year, so December moves to January; loadDays then
        // draws the new month.
        calendar.add(Calendar.MONTH, 1);
        loadDays();
    }

    protected final void showPreviousMonth() {
        switcher.setInAnimation(context, R.anim.in_from_left);
        switcher.setOutAnimation(context, R.anim.out_to_right);
        switcher.showPrevious();

        calendar.add(Calendar.MONTH, -1);
        loadDays();
    }

}
