/*
 * First-run screen where the user sets the menstruation length and the cycle length with plus and
 * minus buttons, starting from the app defaults. Each press writes the new value straight to
 * MenstruationData through saveSetting, re-enables the opposite button, and at a limit clamps the
 * value, disables the pressed button and shows a toast. The save button then calls
 * MenstruationData.applyFirstRun and opens MainActivity. onResume reports a screen view to the
 * tracker that BaseActivity.onCreate set up.
 */
package com.lannera.mydays;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;

public class FirstRunActivity extends BaseActivity {

    /**
     * Static, so the values outlive this instance; onCreate resets both to the defaults each time
     * it runs.
     */
    protected static int menstruationLength;
    protected static int cycleLength;

    TextView menstruationText;
    TextView cyclesText;
    Button saveButton;
    Button menstruationMinusButton;
    Button menstruationPlusButton;
    Button cyclesMinusButton;
    Button cyclesPlusButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_first_run);

        saveButton = (Button) findViewById(R.id.save_button);

        // Only the shown text starts at the defaults here; values reach MenstruationData only when
        // a plus or minus button is pressed.
        menstruationLength = AppConstants.defaultMenstruationLength;
        cycleLength = AppConstants.defaultCycleLength;

        menstruationText = ((TextView) findViewById(R.id.length_of_menstruation));
        menstruationText.setText(Integer.toString(menstruationLength));

        cyclesText = ((TextView) findViewById(R.id.length_of_cycles));
        cyclesText.setText(Integer.toString(cycleLength));


        menstruationMinusButton = (Button) findViewById(R.id.length_of_menstruation_minus);
        menstruationMinusButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Moving down always leaves room to move up again, so the plus button is turned
                // back on first.
                menstruationPlusButton.setEnabled(true);

                menstruationLength = menstruationLength - 1;
                // A value at the limit is clamped, stored, and its button turns off.
                if (menstruationLength <= AppConstants.minMenstruationLength) {
                    menstruationLength = AppConstants.minMenstruationLength;
                    MenstruationData.saveSetting(AppConstants.menstruationLengthKey, menstruationLength);
                    menstruationMinusButton.setEnabled(false);
                    Toast.makeText(FirstRunActivity.this, R.string.alert_number_min_limit, Toast.LENGTH_SHORT).show();

                } else {
                    MenstruationData.saveSetting(AppConstants.menstruationLengthKey, menstruationLength);
                }

                menstruationText.setText(Integer.toString(menstruationLength));
            }
        });

        menstruationPlusButton = (Button) findViewById(R.id.length_of_menstruation_plus);
        menstruationPlusButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                menstruationMinusButton.setEnabled(true);

                menstruationLength = menstruationLength + 1;
                // The upper bound for the menstruation length is fertileStartDay; reaching it
                // clamps the value, saves it and disables plus.
                if (menstruationLength >= AppConstants.fertileStartDay) {
                    menstruationLength = AppConstants.fertileStartDay;
                    MenstruationData.saveSetting(AppConstants.menstruationLengthKey, menstruationLength);
                    menstruationPlusButton.setEnabled(false);
                    Toast.makeText(FirstRunActivity.this, R.string.alert_number_max_limit, Toast.LENGTH_SHORT).show();
                } else {
                    MenstruationData.saveSetting(AppConstants.menstruationLengthKey, menstruationLength);
                }

                menstruationText.setText(Integer.toString(menstruationLength));
            }
        });

        cyclesMinusButton = (Button) findViewById(R.id.length_of_cycles_minus);
        cyclesMinusButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Moving down always leaves room to move up again, so the plus button is turned
                // back on first.
                cyclesPlusButton.setEnabled(true);

                cycleLength = cycleLength - 1;
                // The lower bound for the cycle length is shortestCycleLength.
                if (cycleLength <= AppConstants.shortestCycleLength) {
                    cycleLength = AppConstants.shortestCycleLength;
                    MenstruationData.saveSetting(AppConstants.cycleLengthKey, cycleLength);
                    cyclesMinusButton.setEnabled(false);
                    Toast.makeText(FirstRunActivity.this, R.string.alert_number_min_limit, Toast.LENGTH_SHORT).show();
                } else {
                    MenstruationData.saveSetting(AppConstants.cycleLengthKey, cycleLength);
                }

                cyclesText.setText(Integer.toString(cycleLength));
            }
        });

        cyclesPlusButton = (Button) findViewById(R.id.length_of_cycles_plus);
        cyclesPlusButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Moving up always leaves room to move down again, so the minus button is turned
                // back on first.
                cyclesMinusButton.setEnabled(true);

                // For example, if longestCycleLength is 45 and the value is 44, one press gives
                // 45, which is saved, disables plus and shows the max-limit toast.
                cycleLength = cycleLength + 1;
                // The upper bound for the cycle length is longestCycleLength.
                if (cycleLength >= AppConstants.longestCycleLength) {
                    cycleLength = AppConstants.longestCycleLength;
                    MenstruationData.saveSetting(AppConstants.cycleLengthKey, cycleLength);
                    cyclesPlusButton.setEnabled(false);
                    Toast.makeText(FirstRunActivity.this, R.string.alert_number_max_limit, Toast.LENGTH_SHORT).show();
                } else {
                    MenstruationData.saveSetting(AppConstants.cycleLengthKey, cycleLength);
                }

                cyclesText.setText(Integer.toString(cycleLength));
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The lengths chosen on this screen were saved at each press; this call applies
                // them before MainActivity opens.
                MenstruationData.applyFirstRun();

                Intent i = new Intent(FirstRunActivity.this, MainActivity.class);
                startActivity(i);

            }
        });

    }

    @Override
    public void onResume() {
        //------ analytics
        tracker.setScreenName("FirstRunActivity");
        // Send a screen view.
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        // The screen name stays set on the tracker, so later hits carry it until another screen
        // sets its own.
        super.onResume();

    }
}
