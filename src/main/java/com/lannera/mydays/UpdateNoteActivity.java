/*
 * Edits the note for one day, stored under an int key built as yyyyMMdd. onCreate takes the day
 * from the "day" extra, or noon today if there is none, derives the key and fills the editor from
 * MenstruationData.notes. Tapping the toolbar title or the calendar action opens a date picker
 * that changes the day, key, title and editor text together. Save and delete write through
 * MenstruationData, reload MyCalendarView and NotesListView, and finish. Most state sits in static
 * fields shared with the static showDatePicker, and onCreate overwrites them for each new
 * instance.
 */
package com.lannera.mydays;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class UpdateNoteActivity extends BaseActivity {
    protected static Context context;
    /**
     * Epoch millis of the day being edited; the title, the picker's start date and the key all
     * derive from it.
     */
    protected static Long selectedDay;
    /**
     * Key into MenstruationData.notes, recomputed whenever selectedDay changes.
     */
    protected static Integer selectedDayKey;
    protected static Calendar calendar;
    protected static TextView titleView;
    protected static LinedEditText noteEditor;
    protected static SimpleDateFormat titleDateFormat = new SimpleDateFormat("dd MMM yyyy");
    protected Toolbar toolbar;

    /**
     * Only the title view id is handled; clicks from any other id do nothing.
     */
    private View.OnClickListener toolbarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.toolbar_title:
                    showDatePicker();
                    break;

                default:
            }
        }
    };

    public static void showDatePicker() {
        Calendar c = Calendar.getInstance();
        // The picker opens on the currently selected day, not on today.
        c.setTimeInMillis(selectedDay);

        DatePickerDialog datePickerDialog = new DatePickerDialog(context, DatePickerDialog.THEME_HOLO_LIGHT,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        Calendar c = Calendar.getInstance();
                        // The time fields are fixed to noon first; setting year, month and day
                        // afterwards leaves them alone, so selectedDay ends up at noon of the
                        // picked day.
                        c.set(Calendar.HOUR_OF_DAY, 12);
                        c.set(Calendar.MINUTE, 0);
                        c.set(Calendar.SECOND, 0);
                        c.set(Calendar.MILLISECOND, 0);
                        // The picker month is zero-based like Calendar, so it is passed
                        // unchanged.
                        c.set(year, month, dayOfMonth);

                        titleView.setText(titleDateFormat.format(c.getTimeInMillis()));
                        selectedDay = c.getTimeInMillis();

                        // Month and day are zero-padded, so the key keeps eight digits for a
                        // four-digit year; for example, month index 2 and day 7 add "03" and then
                        // "07" after the year.
                        selectedDayKey = Integer.parseInt(c.get(Calendar.YEAR)
                                + String.format("%02d", c.get(Calendar.MONTH) + 1)
                                + String.format("%02d", c.get(Calendar.DAY_OF_MONTH)));

                        // Switching days replaces the editor text with the stored note or clears
                        // it, so unsaved text for the previous day is dropped.
                        if (MenstruationData.notes.containsKey(selectedDayKey)) {
                            noteEditor.setText(MenstruationData.notes.get(selectedDayKey));
                        } else {
                            noteEditor.setText("");
                        }
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setTitle(new SimpleDateFormat("E, d. MMM yyyy").format(selectedDay));
        datePickerDialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The same transition runs on open and on back.
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_update_note);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_right);
        // Stored statically so showDatePicker and the delete dialog can build their UI on this
        // activity.
        context = this;

        calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        Intent intent = getIntent();
        // Without a "day" extra this is noon today; NotesListView passes midnight of the tapped
        // note's day.
        selectedDay = intent.getLongExtra("day", calendar.getTimeInMillis());
        calendar.setTimeInMillis(selectedDay);

        // Same key scheme as the picker and as the yyyyMMdd format NotesListView parses.
        selectedDayKey = Integer.parseInt(calendar.get(Calendar.YEAR)
                + String.format("%02d", calendar.get(Calendar.MONTH) + 1)
                + String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH)));

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        titleView.setText(titleDateFormat.format(selectedDay));

        // The default title is cleared so only the custom titleView text shows in the toolbar.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        titleView.setOnClickListener(toolbarClickListener);

        noteEditor = (LinedEditText) findViewById(R.id.note);

        // A day with no note leaves the editor empty.
        if (MenstruationData.notes.containsKey(selectedDayKey)) {
            noteEditor.setText(MenstruationData.notes.get(selectedDayKey));
        }

        // The banner becomes visible only after an ad loads and is hidden if loading fails.
        final AdView adView = (AdView) findViewById(R.id.adBottomBanner);
        // Слушатель баннера
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                // Показываем баннер
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int error) {
                // Скрываем баннер
                adView.setVisibility(View.GONE);
            }
        });

        // Указыываем тип запрашиваемой рекламы
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        // Запрашиваем рекламу
        adView.loadAd(adRequestBuilder.build());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_save) {
            // 1 save note to MenstruationData.notes
            String noteText = noteEditor.getText().toString();

            // The key computed for the current day is used, so after a date change the text is
            // saved under the newly picked day.
            MenstruationData.saveNote(selectedDayKey, noteText);

            MyCalendarView.loadDays();

            Toast.makeText(this, R.string.alert_saved, Toast.LENGTH_LONG).show();

            // Rebuilds the notes list from MenstruationData.notes; this needs a NotesListView to
            // have been created, since its static listView is used.
            NotesListView.loadAdapter(); // reload listview

            finish();
        } else if (item.getItemId() == R.id.action_delete) {
            // 1 confirm dialog

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.dialogStyle);

            LayoutInflater inflater = (LayoutInflater) (context)
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View dialogView = inflater.inflate(R.layout.dialog_default, null);

            dialogBuilder.setView(dialogView);

            TextView title = (TextView) dialogView.findViewById(R.id.dialog_title);
            title.setText(getString(R.string.remove_note) + "?");

            dialogBuilder.setPositiveButton(R.string.remove, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                    // 2 remove from MenstruationData.notes
                    MenstruationData.removeNote(selectedDayKey);

                    MyCalendarView.loadDays();

                    Toast.makeText(context, R.string.alert_removed, Toast.LENGTH_LONG).show();

                    NotesListView.loadAdapter();

                    finish();
                }
            }).setNegativeButton(android.R.string.cancel, null);

            dialogBuilder.show();
        } else if (item.getItemId() == R.id.action_calendar) {
            // Same picker as tapping the toolbar title.
            showDatePicker();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Reports this screen to Google Analytics through the tracker inherited from BaseActivity.
        tracker.setScreenName("UpdateNoteActivity");
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }

}
