/*
 * Runs the notes screen. A floating button opens UpdateNoteActivity to add a note, and a search
 * field filters MenstruationData.notes as the user types. On each change, matching notes go into
 * the static searchResults map, which is reordered by descending key and handed to NotesListView.
 * An empty query clears the results and reloads the full list through NotesListView.loadAdapter.
 * The host must implement OnNotesFragmentListener, and a screen view is sent to the static tracker
 * on each resume.
 */
package com.lannera.mydays;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import java.text.Normalizer;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class NotesFragment extends Fragment {
    /**
     * Static, so it outlives any one fragment. It is cleared on each text change and replaced by a
     * new descending map after each non-empty search.
     */
    public static Map<Integer, String> searchResults = new HashMap<>();

    public interface OnNotesFragmentListener {
    }
    private NotesFragment.OnNotesFragmentListener listener;
    protected FloatingActionButton addNoteButton;
    EditText searchField;
    ImageView clearButton;
    protected static com.google.android.gms.analytics.Tracker tracker;

    public NotesFragment() {
    }

    /**
     * The tracker goes into a static field, so all instances share the one passed last; the
     * argument bundle stays empty.
     */
    public static NotesFragment newInstance(Activity activity, com.google.android.gms.analytics.Tracker initTracker) {
        NotesFragment fragment = new NotesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        tracker = initTracker;
        return fragment;
    }

    /**
     * NFD splits accented letters into a base letter plus combining marks, and the regex then
     * removes the marks. For example, "Café" becomes "cafe", so the search ignores case and
     * accents.
     */
    public static String normalizeText(String text) {
        String normalizedText = Normalizer.normalize(text.toLowerCase(), Normalizer.Form.NFD);
        String normalizedTextWithoutAccents = normalizedText.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
        return  normalizedTextWithoutAccents;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notes, container, false);
        addNoteButton = (FloatingActionButton) view.findViewById(R.id.add_note);
        addNoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UpdateNoteActivity.class);
                getActivity().startActivity(intent);
            }
        });
        searchField = (EditText) view.findViewById(R.id.searchNotes);
        clearButton = (ImageView) view.findViewById(R.id.searchNotesClear);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence query, int start, int before, int count) {
                // The query is trimmed so that one made only of spaces counts as empty and
                // restores the full list.
                String textQuery = query.toString().trim();
                if (textQuery.trim().length() == 0) {
                    clearButton.setVisibility(View.INVISIBLE);
                    searchResults.clear();
                    NotesListView.loadAdapter();
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    searchResults.clear();
                    for (Map.Entry<Integer, String> entry : MenstruationData.notes.entrySet()) {
                        String note = normalizeText(entry.getValue());
                        String searchString = normalizeText(textQuery);
                        if (note.contains(searchString)) {
                            searchResults.put(entry.getKey(), entry.getValue());
                        }
                    }
                    // TreeMap sorts keys in ascending order and descendingMap reverses that, so a
                    // note keyed 20240307 is listed before one keyed 20240215.
                    searchResults = new TreeMap<>(searchResults).descendingMap();
                    NotesListView.setUpListViewAdapter(searchResults);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        clearButton.setOnClickListener(clearClickListener);
        return view;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // A context that does not implement the listener interface makes attach fail at once with
        // a RuntimeException.
        if (activity instanceof NotesFragment.OnNotesFragmentListener) {
            listener = (NotesFragment.OnNotesFragmentListener) activity;
        } else {
            throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fragment that the system re-creates skips newInstance, so the tracker is then taken
        // from the application.
        if (tracker == null) {
            tracker = ((AnalyticsApplication) getActivity().getApplication()).getTracker();
        }
        tracker.setScreenName("NotesFragment");
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
    }
    /**
     * Clearing the field fires onTextChanged with empty text, which hides this button and reloads
     * the full notes list.
     */
    private View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.searchNotesClear:
                    searchField.setText("");
                    break;
                default:
                    break;
            }
        }
    };
}
