/*
 * Shows the saved notes as a list and opens the note editor for a tapped entry. Each constructor
 * stores its context in a static field and then calls initView, which inflates the layout, stores
 * the ListView in a static field and binds a NoteAdapter over MenstruationData.notes. Other
 * screens call the static loadAdapter afterwards to rebuild the list. Because context, listView
 * and adapter are static, each new instance overwrites them, and loadAdapter needs initView to
 * have run at least once, or listView is still null.
 */
package com.lannera.mydays;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class NotesListView extends LinearLayout {

    /**
     * Overwritten by every constructor; the adapter, the inflater and the click handler all read
     * it.
     */
    public static Context context;
    public static ListView listView;
    /**
     * Turns a note key, an eight-digit yyyyMMdd number, back into a Date when an item is tapped.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    private static NoteAdapter adapter;

    /**
     * Constructor: calls initView()
     */
    public NotesListView(Context context) {
        super(context);
        NotesListView.context = context;
        initView();
    }

    /**
     * Constructor: calls initView()
     */
    public NotesListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        NotesListView.context = context;
        initView();
    }

    /**
     * Constructor: calls initView()
     */
    public NotesListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        NotesListView.context = context;
        initView();
    }

    /**
     * загрузка адаптера списка заметок
     */
    public static void loadAdapter() {
        // A new adapter is built and set on each call, so the list always reflects the current
        // contents of MenstruationData.notes.
        adapter = new NoteAdapter(context, MenstruationData.notes);
        listView.setAdapter(adapter);
    }

    /**
     * загрузка адаптера списка заметок с настройкой
     */
    public static void setUpListViewAdapter(Map<Integer, String> notes){
        // Binds any given map, not just MenstruationData.notes; a later loadAdapter call replaces
        // it.
        adapter = new NoteAdapter(context, notes);
        listView.setAdapter(adapter);
    }

    /**
     * Initializes views
     */
    public void initView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.notes_layout, this);

        // listView has to be assigned before loadAdapter runs, because loadAdapter sets the
        // adapter on it.
        listView = (ListView) rootView.findViewById(R.id.listview);

        loadAdapter();

        // устанавливаем обработчик нажатий
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { // elements
            // touch
            // listener

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ключ заметки - дата в формате yyyyMMdd
                String text = String.format("%s", ((Map.Entry) parent.getAdapter().getItem(position)).getKey());

                // If the key fails to parse, the current time is kept and the editor opens on
                // today.
                Date date = new Date();
                try {
                    date = dateFormat.parse(text);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                Intent i = new Intent(context, UpdateNoteActivity.class);
                // UpdateNoteActivity reads this "day" extra as its selected day; a parsed key
                // gives midnight of that day.
                i.putExtra("day", date.getTime());
                context.startActivity(i);
            }

        });
    }
}
