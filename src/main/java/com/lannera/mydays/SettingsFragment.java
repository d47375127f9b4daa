/*
 * Runs the settings screen. Plus and minus buttons change the menstruation and cycle lengths,
 * saving each new value through MenstruationData.saveSetting and clamping it at a lower and an
 * upper bound. Other buttons open settings, feedback and rating dialogs through DialogHelper, or
 * the store page for the developer's apps, and report that visit to analytics. A PIN switch
 * reflects the stored enable flag: turning it on starts SetPinActivity, and turning it off saves
 * settings that clear the PIN. The lengths, the host activity and both analytics objects are
 * static, so they are shared by every instance.
 */
package com.lannera.mydays;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import static com.lannera.mydays.AppConstants.*;

public class SettingsFragment extends Fragment {
    protected OnSettingsFragmentListener listener;
    protected static Activity activity;
    protected static com.google.android.gms.analytics.Tracker tracker;
    protected static com.google.firebase.analytics.FirebaseAnalytics firebaseAnalytics;
    TextView menstruationLengthText;
    TextView cycleLengthText;
    Button menstruationMinusButton;
    Button menstruationPlusButton;
    Button cycleMinusButton;
    Button cyclePlusButton;
    /**
     * The click handlers change these values in place and save each new value right away, so after
     * every click they match the stored settings.
     */
    protected static int menstruationLength;
    protected static int cycleLength;

    public SettingsFragment() {}

    /**
     * Assigns the static tracker, Firebase instance and activity, so every SettingsFragment shares
     * the last values passed here; the argument bundle stays empty.
     */
    public static SettingsFragment newInstance(Activity initActivity, com.google.android.gms.analytics.Tracker tracker, com.google.firebase.analytics.FirebaseAnalytics firebaseAnalytics) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        SettingsFragment.tracker = tracker;
        SettingsFragment.firebaseAnalytics = firebaseAnalytics;
        activity = initActivity;
        // Both lengths are read from saved settings here, and again when the view is built.
        menstruationLength = MenstruationData.settings.get(menstruationLengthKey);
        cycleLength = MenstruationData.settings.get(cycleLengthKey);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // A fragment that the system re-creates skips newInstance, so the lengths are read here.
        menstruationLength = MenstruationData.settings.get(menstruationLengthKey);
        cycleLength = MenstruationData.settings.get(cycleLengthKey);
        menstruationLengthText = (TextView)view.findViewById(R.id.length_of_menstruation);
        menstruationLengthText.setText(Integer.toString(menstruationLength));
        cycleLengthText = (TextView)view.findViewById(R.id.length_of_cycles);
        cycleLengthText.setText(Integer.toString(cycleLength));
        menstruationMinusButton = (Button)view.findViewById(R.id.length_of_menstruation_minus);
        menstruationMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any decrease moves away from the upper bound, so plus is enabled again before
                // the new value is checked.
                menstruationPlusButton.setEnabled(true);
                menstruationLength--;
                // At the lower bound the value is clamped and saved, so the stored setting
                // is the limit itself; the minus button is then disabled until
                // plus is pressed.
                if (menstruationLength <= minMenstruationLength) {
                    menstruationLength = minMenstruationLength;
                    MenstruationData.saveSetting(menstruationLengthKey, menstruationLength);
                    menstruationMinusButton.setEnabled(false);
                    Toast.makeText(getContext(), R.string.alert_number_min_limit, Toast.LENGTH_SHORT).show();
                }
                else {
                    MenstruationData.saveSetting(menstruationLengthKey, menstruationLength);
                }
                menstruationLengthText.setText(Integer.toString(menstruationLength));
            }
        });
        menstruationPlusButton = (Button)view.findViewById(R.id.length_of_menstruation_plus);
        menstruationPlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any increase moves away from the lower bound, so minus is enabled again first.
                menstruationMinusButton.setEnabled(true);
                menstruationLength++;
                // menstruationLength is capped at fertileStartDay and the value is saved when
                // the cap is reached, the same as at the lower bound.
                if (menstruationLength >= fertileStartDay) {
                    menstruationLength = fertileStartDay;
                    MenstruationData.saveSetting(menstruationLengthKey, menstruationLength);
                    menstruationPlusButton.setEnabled(false);
                    Toast.makeText(getContext(), R.string.alert_number_max_limit, Toast.LENGTH_SHORT).show();
                }
                else {
                    MenstruationData.saveSetting(menstruationLengthKey, menstruationLength);
                }
                menstruationLengthText.setText(Integer.toString(menstruationLength));
            }
        });
        cycleMinusButton = (Button)view.findViewById(R.id.length_of_cycles_minus);
        cycleMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-enables plus for the same reason as the menstruation minus button; from here
                // the pattern mirrors the menstruation buttons with the cycle bounds.
                cyclePlusButton.setEnabled(true);
                cycleLength--;
                // The lower limit for cycle length is shortestCycleLength; reaching it clamps the value,
                // saves it and disables minus.
                if (cycleLength <= shortestCycleLength) {
                    cycleLength = shortestCycleLength;
                    MenstruationData.saveSetting(cycleLengthKey, cycleLength);
                    cycleMinusButton.setEnabled(false);
                    Toast.makeText(getContext(), R.string.alert_number_min_limit, Toast.LENGTH_SHORT).show();
                }
                else {
                    MenstruationData.saveSetting(cycleLengthKey, cycleLength);
                }
                cycleLengthText.setText(Integer.toString(cycleLength));
            }
        });
        cyclePlusButton = (Button)view.findViewById(R.id.length_of_cycles_plus);
        cyclePlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-enables minus; a value clamped at longestCycleLength is saved as that limit,
                // just like the other three handlers.
                cycleMinusButton.setEnabled(true);
                cycleLength++;
                // The upper limit for cycle length is longestCycleLength; reaching it clamps the value,
                // saves it and disables plus.
                if (cycleLength >= longestCycleLength) {
                    cycleLength = longestCycleLength;
                    MenstruationData.saveSetting(cycleLengthKey, cycleLength);
                    cyclePlusButton.setEnabled(false);
                    Toast.makeText(getContext(), R.string.alert_number_max_limit, Toast.LENGTH_SHORT).show();
                }
                else {
                    MenstruationData.saveSetting(cycleLengthKey, cycleLength);
                }
                cycleLengthText.setText(Integer.toString(cycleLength));
            }
        });
        Button buttonFunctions = (Button)view.findViewById(R.id.button_settings_functions);
        buttonFunctions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each settings button makes the same DialogHelper call, with its own title string
                // and the number that picks which dialog is shown.
                DialogHelper.showSettingsDialog(getContext(), getContext().getString(R.string.function), 2);
            }
        });

        Button buttonNotification = (Button)view.findViewById(R.id.button_settings_notification);
        buttonNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showSettingsDialog(getContext(), getContext().getString(R.string.notification), 3);
            }
        });
        //Suggestion Button
        Button buttonSuggestion = (Button)view.findViewById(R.id.button_settings_feedback);
        buttonSuggestion.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogHelper.showSettingsDialog(getContext(), getContext().getString(R.string.feedback), 5);
            }
        });
        //Evaluate Button
        Button buttonEvaluate = (Button)view.findViewById(R.id.button_settings_evaluate);
        buttonEvaluate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The rating dialog gets 0 as its second argument, with no title passed from here.
                DialogHelper.showRateDialog(getContext(), 0);
            }
        });
        //Apps Button
        Button buttonApps = (Button)view.findViewById(R.id.button_settings_apps);
        buttonApps.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The market: URI opens the developer page in an installed store app. If no
                // activity can handle it, ActivityNotFoundException is caught and the same page is
                // opened over https in a browser instead.
                Uri uri = Uri.parse("market://dev?id="+developerId);
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                // NO_HISTORY keeps the store out of this app's back stack once the user leaves it,
                // and MULTIPLE_TASK with NEW_DOCUMENT opens it as a separate task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                try {
                    getActivity().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    getActivity().startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/developer?id="+developerId)));
                }
                // The visit is reported to each analytics object that is not null. A re-created
                // fragment that got its tracker in onResume but has no Firebase instance logs only
                // the tracker event.
                if (tracker != null ) {
                    tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                            .setCategory("application")
                            .setAction("settings")
                            .setLabel("visit_our_other_applications")
                            .build());
                }
                if (firebaseAnalytics != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("settings", "visit_our_other_applications");
                    firebaseAnalytics.logEvent("application", bundle);
                }
            }
        });
        final Switch buttonPin = (Switch)view.findViewById(R.id.button_settings_pin);
        // The stored flag counts as enabled only when it equals the string "true". The state is
        // set before the listener is attached, so showing it saves nothing.
        if (MenstruationData.stringSettings.get(enableKey).equals("true")) {
            buttonPin.setChecked(true);
        } else {
            buttonPin.setChecked(false);
        }
        buttonPin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // CompoundButton does not call its listener again for a setChecked made inside
                    // that listener, so this reset leaves the switch off without running the off
                    // branch. The switch then stays off until the PIN flow has been completed
                    // elsewhere.
                    buttonPin.setChecked(false);
                    Intent intent = new Intent(getContext(), SetPinActivity.class);
                    intent.putExtra("step", 1);
                    startActivity(intent);
                } else {
                    buttonPin.setChecked(false);
                    // Turning the switch off stores the disabled flag and clears the PIN value,
                    // its repeat and both answer settings in one pass.
                    MenstruationData.saveSetting(enableKey, falseString);
                    MenstruationData.saveSetting(valueKey, nullString);
                    MenstruationData.saveSetting(valueRepeatKey, nullString);
                    MenstruationData.saveSetting(answerKey, null);
                    MenstruationData.saveSetting(numberAnswerKey, null);
                }
            }
        });

        TextView version = (TextView)view.findViewById(R.id.version_code);
        version.setText(getContext().getString(R.string.version) + " " + "1.4");
        return view;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // A host that does not implement OnSettingsFragmentListener makes attach fail at once with
        // a RuntimeException.
        if (activity instanceof OnSettingsFragmentListener) {
            listener = (OnSettingsFragmentListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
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
    public void onResume(){
        super.onResume();
        // A fragment that the system re-creates skips newInstance, so the tracker is then taken
        // from the application.
        if (tracker == null) {
            tracker = ((AnalyticsApplication) getActivity().getApplication()).getTracker();
        }
        // A screen view is sent on each resume, so returning from SetPinActivity or a dialog's
        // activity counts as another view.
        tracker.setScreenName("SettingsFragment");
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
    }

    public interface OnSettingsFragmentListener {}
}
