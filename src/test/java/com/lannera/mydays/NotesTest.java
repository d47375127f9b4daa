/*
 * Exercises the notes tab of MainActivity together with UpdateNoteActivity. It saves notes, lists
 * them newest first as "date: note" rows, and filters them with the search field. It also uses the
 * editor's date picker to write or delete the note for another day. Rows are rebuilt from the list
 * adapter each time, so they reflect the adapter's data rather than what is laid out on screen.
 */
package com.lannera.mydays;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.lannera.mydays.TestDays.*;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    @Before
    public void setUp() {
        MenstruationData.initialize();
        MenstruationData.loadData(RuntimeEnvironment.getApplication());
        // Search results live in a static list, so results left by an earlier test are dropped.
        NotesFragment.searchResults.clear();
    }

    private static String row(int offset, String text) {
        // Expected row text; the date uses the default locale's dd MMM yyyy form.
        return new SimpleDateFormat("dd MMM yyyy").format(day(offset).getTime()) + ": " + text + "\n";
    }

    /** The rows the notes tab lists, as "date: note" lines. */
    private static String rows() {
        ListAdapter adapter = NotesListView.listView.getAdapter();
        String text = "";
        for (int i = 0; i < adapter.getCount(); i++) {
            // Builds a fresh view per row, passing null so no recycled view is reused.
            View row = adapter.getView(i, null, NotesListView.listView);
            text += ((TextView) row.findViewById(R.id.text_date)).getText() + ": "
                    + ((TextView) row.findViewById(R.id.text_note)).getText() + "\n";
        }
        return text;
    }

    /** Opens the editor on today and picks the given day in its date picker. */
    private static UpdateNoteActivity editorOn(int offset) {
        UpdateNoteActivity editor = Robolectric.buildActivity(UpdateNoteActivity.class).setup().get();
        shadowOf(editor).clickMenuItem(R.id.action_calendar);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = day(offset);
        // updateDate takes a zero-based month, which Calendar.MONTH already is.
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    private static String text(UpdateNoteActivity editor) {
        return ((EditText) editor.findViewById(R.id.note)).getText().toString();
    }

    private static void save(UpdateNoteActivity editor, String text) {
        ((EditText) editor.findViewById(R.id.note)).setText(text);
        shadowOf(editor).clickMenuItem(R.id.action_save);
        shadowOf(Looper.getMainLooper()).idle();
        // A save shows the "Saved" toast and closes the editor.
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void notesAreSavedListedSearchedDeletedAndEditedByDate() {
        MenstruationData.saveNote(key(day(-1)), "Headache");
        // The fragment extra 1 opens the notes tab.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("fragment", 1)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(row(-1, "Headache"), rows());

        // An editor started with no extras saves under today, which lists above the older note.
        save(Robolectric.buildActivity(UpdateNoteActivity.class).setup().get(), "Café au lait");
        assertEquals(row(0, "Café au lait") + row(-1, "Headache"), rows());

        EditText search = (EditText) main.findViewById(R.id.searchNotes);
        View clear = main.findViewById(R.id.searchNotesClear);
        // Search ignores surrounding spaces, case and accents: " CAFE " finds Café and "headaché"
        // finds Headache.
        search.setText(" CAFE ");
        assertEquals(row(0, "Café au lait"), rows());
        // The clear button shows while the field has text; clicking it empties the field and
        // brings back every note.
        assertEquals(View.VISIBLE, clear.getVisibility());
        search.setText("headaché");
        assertEquals(row(-1, "Headache"), rows());
        clear.performClick();
        assertEquals("", search.getText().toString());
        assertEquals(row(0, "Café au lait") + row(-1, "Headache"), rows());

        // Another day without a note: the editor empties and saves under that day.
        UpdateNoteActivity editor = editorOn(-2);
        assertEquals("", text(editor));
        save(editor, "Run");
        assertEquals("Run", MenstruationData.notes.get(key(day(-2))));
        // Writing for another day leaves today's note as it was.
        assertEquals("Café au lait", MenstruationData.notes.get(key(day(0))));

        // A day with a note shows it; delete asks first and removes that day's note.
        editor = editorOn(-1);
        assertEquals("Headache", text(editor));
        shadowOf(editor).clickMenuItem(R.id.action_delete);
        // Delete waits for confirmation, so the editor stays open until the positive button is
        // pressed.
        assertFalse(editor.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Removed", ShadowToast.getTextOfLatestToast());
        assertFalse(MenstruationData.notes.containsKey(key(day(-1))));
        // After the delete the list holds only today's note and day -2's note, newest first.
        assertEquals(row(0, "Café au lait") + row(-2, "Run"), rows());
    }
}
