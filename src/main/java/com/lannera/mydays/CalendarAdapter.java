/*
 * Builds the cells of a calendar grid, where each position pairs a Date from dates with the
 * day-type code at the same index of dayTypes. getView turns the date into a yyyyMMdd integer key
 * and uses it to look up the static maps and settings in MenstruationData. Those lookups decide
 * whether the cell shows the menstruation line, a menstruation or cycle day number, fertile,
 * ovulation and intimacy icons, and a note icon. The cell's background and text colour depend on
 * whether the date is today, inside displayedMonth, or outside it. The two lists must line up by
 * index, because getCount reads only dates while getView also reads dayTypes.
 */
package com.lannera.mydays;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static com.lannera.mydays.AppConstants.*;

public class CalendarAdapter extends ArrayAdapter {
    private static final String TAG = CalendarAdapter.class.getSimpleName();
    private List<Date> dates;
    private List<Integer> dayTypes;
    /**
     * These view fields hold the views of whichever cell getView bound last. They are reassigned
     * on each call, so they do not belong to any one position.
     */
    protected ImageView fertileDayIcon;
    protected ImageView ovulationIcon;
    protected ImageView noteIcon;
    protected ImageView intimateIcon;
    protected ImageView intimateProbablyIcon;
    protected LinearLayout menstruationDayLine;
    private Calendar displayedMonth;
    private LayoutInflater inflater;
    private Context context;

    /**
     * The lists are held by reference, not copied; displayedMonth supplies the month being shown,
     * which decides which cells get black text versus light grey.
     */
    public CalendarAdapter(Context context, List<Date> dates, List<Integer> dayTypes, Calendar displayedMonth) {
        super(context, R.layout.calendar_single_cell_layout);
        this.dates = dates;
        this.dayTypes = dayTypes;
        this.displayedMonth = displayedMonth;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * The count comes from dates alone, so dayTypes needs at least as many entries, or List.get
     * throws for the missing index in getView.
     */
    @Override
    public int getCount() {
        return dates.size();
    }

    @Override
    public Object getItem(int position) {
        return dates.get(position);
    }

    /**
     * Matching uses Date.equals, so an equal Date at any index counts; the first match is
     * returned, or -1 when the date is not in the list.
     */
    @Override
    public int getPosition(Object item) {
        return dates.indexOf(item);
    }

    /**
     * A recycled cell may come from another date, so its background, cycle number and marks are
     * cleared before the branches below turn on what this date needs.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Date monthDate = dates.get(position);
        Integer dayType = dayTypes.get(position);
        Calendar dateCal = Calendar.getInstance();
        dateCal.setTime(monthDate);
        int dayValue = dateCal.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, so both months get +1. They then compare with each other
        // and format as 01 to 12 for the key.
        int displayMonth = dateCal.get(Calendar.MONTH) + 1;
        int displayYear = dateCal.get(Calendar.YEAR);
        int currentMonth = displayedMonth.get(Calendar.MONTH) + 1;
        int currentYear = displayedMonth.get(Calendar.YEAR);
        // A view is inflated only when none is recycled. Passing false for attachToRoot leaves it
        // to the grid to add the view to parent.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.calendar_single_cell_layout, parent, false);
        }
        // Add day number to the cell view
        String day = String.format("%02d", dayValue);
        String month = String.format("%02d", displayMonth);
        String date = displayYear + month + day;
        // Builds a yyyyMMdd integer key used to look up MenstruationData maps, e.g. 2024, month 3, day 7
        // gives "2024" + "03" + "07" = 20240307; zero padding keeps every key eight digits.
        Integer dateID = Integer.parseInt(date);
        TextView dayView = (TextView) convertView.findViewById(R.id.calendar_date_id);
        // Holds the device's current date and time and is used only to find today's cell.
        Calendar currentDateCal = Calendar.getInstance();
        RelativeLayout calendarCellWrapper = (RelativeLayout) convertView.findViewById(R.id.calendarCellWrapperInner);
        // Resource 0 removes any background left from a recycled cell, so a plain day ends up with
        // no drawable.
        calendarCellWrapper.setBackgroundResource(0);
        if (dayType == 1) { //background for MyProbably day
            // setBackground exists only from API 16, so older devices get the same drawable
            // through setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < 16) {
                calendarCellWrapper.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.calendar_myprobably_day));
            } else {
                calendarCellWrapper.setBackground(context.getResources().getDrawable(R.drawable.calendar_myprobably_day));
            }
        }
        // The today check comes first. Today's cell gets black text and an active background,
        // using the MyProbably variant when dayType is 1, and this replaces the background set
        // just above.
        if (currentDateCal.get(Calendar.YEAR) == displayYear && ((currentDateCal.get(Calendar.MONTH) + 1) == displayMonth)
                && currentDateCal.get(Calendar.DAY_OF_MONTH) == dayValue) {
            dayView.setTextColor(context.getResources().getColor(R.color.colorBlack));
            if (dayType == 1) {  //today background for MyProbably day
                if (Build.VERSION.SDK_INT < 16) {
                    calendarCellWrapper.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.calendar_myprobably_active_day));
                } else {
                    calendarCellWrapper.setBackground(context.getResources().getDrawable(R.drawable.calendar_myprobably_active_day));
                }
            } else {
                if (Build.VERSION.SDK_INT < 16) {
                    calendarCellWrapper.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.calendar_active_day));
                } else {
                    calendarCellWrapper.setBackground(context.getResources().getDrawable(R.drawable.calendar_active_day));
                }
            }
        } else if (displayMonth == currentMonth && displayYear == currentYear) {
            dayView.setTextColor(context.getResources().getColor(R.color.colorBlack));
        } else {
            dayView.setTextColor(context.getResources().getColor(R.color.colorGreyLight));
        }
        dayView.setText(String.valueOf(dayValue));
        // Add events to the cell view
        fertileDayIcon = (ImageView) convertView.findViewById(R.id.my_fertile_day);
        ovulationIcon = (ImageView) convertView.findViewById(R.id.my_ovulation);
        menstruationDayLine = (LinearLayout) convertView.findViewById(R.id.menstruation_day_line);
        noteIcon = (ImageView) convertView.findViewById(R.id.my_note);
        intimateIcon = (ImageView) convertView.findViewById(R.id.my_intimate);
        intimateProbablyIcon = (ImageView) convertView.findViewById(R.id.my_intimate_probably);
        // The menstruation line is made INVISIBLE so it keeps its space in the cell, while the
        // icons are made GONE and free theirs.
        menstruationDayLine.setVisibility(View.INVISIBLE);
        fertileDayIcon.setVisibility(View.GONE);
        ovulationIcon.setVisibility(View.GONE);
        noteIcon.setVisibility(View.GONE);
        intimateIcon.setVisibility(View.GONE);
        intimateProbablyIcon.setVisibility(View.GONE);
        //calendar
        if (MenstruationData.markedDays.containsKey(dateID)) {
            menstruationDayLine.setVisibility(View.VISIBLE);
        }
        TextView dayOfMenstruation = (TextView) convertView.findViewById(R.id.number_day_of_menstruation);
        // The text is cleared first so a recycled cell keeps no old number. When the day-of-cycle
        // setting is 1 and the date has a menstruation day number, that number wins; otherwise the
        // cycle day number is shown if present. For example, a date in both maps with the setting
        // at 0 shows its cycle day number.
        dayOfMenstruation.setText("");
        if (MenstruationData.menstruationDayNumbers.containsKey(dateID) && MenstruationData.settings.get(functionsDayOfCycleKey) == 1) {
            dayOfMenstruation.setText(String.format("%s",MenstruationData.menstruationDayNumbers.get(dateID)));
        } else if (MenstruationData.cycleDayNumbers.containsKey(dateID)) {
            dayOfMenstruation.setText(String.format("%s",MenstruationData.cycleDayNumbers.get(dateID)));
        }
        //fertile and ovulation
        if (MenstruationData.settings.get(functionsFertileDaysKey) == 1) {
            if (dayType == 3) {
                ovulationIcon.setVisibility(View.VISIBLE);
            } else if (dayType == 2) {
                fertileDayIcon.setVisibility(View.VISIBLE);
            }
        }
        //intimacy
        if (MenstruationData.intimacyDays.containsKey(dateID) && MenstruationData.settings.get(functionsIntimacyKey) == 1) {
            intimateIcon.setVisibility(View.VISIBLE);
        } else if (MenstruationData.settings.get(functionsIntimacyKey) == 1 && dayType == 4){
            intimateProbablyIcon.setVisibility(View.VISIBLE);
        }
        //notes
        if (MenstruationData.notes.containsKey(dateID)) {
            noteIcon.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
