/*
 * Lists notes as rows that each show a formatted date and the note text. The constructor copies
 * the map's entries into a list, so row order follows the map's iteration order at that moment,
 * and keys added to the map later do not appear. Each Integer key is read as a yyyyMMdd date, for
 * example 20240307, and shown in dd MMM yyyy form, such as 07 Mar 2024 with month names from the
 * default locale.
 */
package com.lannera.mydays;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class NoteAdapter extends ArrayAdapter {
    /**
     * Both formats are fields of the adapter and are reused for every row it binds.
     */
    SimpleDateFormat keyFormat = new SimpleDateFormat("yyyyMMdd");
    SimpleDateFormat displayFormat = new SimpleDateFormat("dd MMM yyyy");
    Context context;
    private final ArrayList entries;
    private LayoutInflater inflater;
    public NoteAdapter(Context context, Map<Integer, String> map) {
        super(context, R.layout.note_row);
        inflater = LayoutInflater.from(context);
        entries = new ArrayList();
        entries.addAll(map.entrySet());
        this.context = context;
    }
    /**
     * The unchecked cast relies on entries holding only the map entries added in the constructor.
     */
    public Map.Entry<Integer,String> getEntry(int position) {
        return (Map.Entry<Integer,String>) entries.get(position);
    }
    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id of 0, so rows are told apart by position through getEntry.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.note_row, parent, false);
        }

        Map.Entry<Integer, String> entry = getEntry(position);
        String dateID = String.format("%s",entry.getKey());
        // If parsing fails, the stack trace is printed and date keeps the current time, so the row
        // shows today's date instead.
        Date date = new Date();
        try {
            date = keyFormat.parse(dateID);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String dateText = displayFormat.format(date.getTime());

        TextView dateTextView = (TextView) convertView.findViewById(R.id.text_date);
        dateTextView.setText(dateText);

        TextView noteTextView = (TextView) convertView.findViewById(R.id.text_note);
        noteTextView.setText(entry.getValue());

        return convertView;
    }
}
