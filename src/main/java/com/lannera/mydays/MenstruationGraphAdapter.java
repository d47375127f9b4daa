/*
 * Draws one graph cell per Integer in values. Each cell first hides both its number text and its
 * period bar, and then the value decides what shows. A value of 99 shows the bar in the primary
 * dark colour, 100 shows it in light blue, 0 leaves the cell empty, and any other value is shown
 * as its number.
 */
package com.lannera.mydays;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class MenstruationGraphAdapter extends ArrayAdapter {
    private LayoutInflater inflater;
    private List<Integer> values;
    Context context;

    public MenstruationGraphAdapter(Context context, List<Integer> values) {
        super(context, R.layout.graph_menstruation_sinle_cell_layout);
        inflater = LayoutInflater.from(context);
        this.values = values;
        this.context = context;
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public Object getItem(int position) {
        return values.get(position);
    }

    @Override
    public int getPosition(Object item) {
        // indexOf returns the first equal value, so a repeated code such as 99 maps to the
        // position of its first occurrence.
        return values.indexOf(item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // day is unboxed in the comparisons below, so values must hold no null entries.
        Integer day = values.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.graph_menstruation_sinle_cell_layout, parent, false);
        }
        TextView dayNumberView = (TextView) convertView.findViewById(R.id.calendar_number_day);
        LinearLayout daysPeriodView = (LinearLayout) convertView.findViewById(R.id.calendar_period);
        // Both views are hidden before the value is checked, because a recycled cell may still
        // show the previous value's bar or number.
        dayNumberView.setVisibility(View.INVISIBLE);
        daysPeriodView.setVisibility(View.INVISIBLE);

        if (day == 99) {
            daysPeriodView.setVisibility(View.VISIBLE);
            daysPeriodView.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
        } else if (day == 100) {
            daysPeriodView.setVisibility(View.VISIBLE);
            daysPeriodView.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.colorBlueLight));
        } else if (day != 0) {
            dayNumberView.setText(String.format("%s", day));
            dayNumberView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
