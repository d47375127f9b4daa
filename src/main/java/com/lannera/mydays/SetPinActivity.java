/*
 * Runs the PIN setup flow in steps read from the "step" extra. Steps 1 and 2 show the PIN
 * keyboard, with step 2 retitled as a confirmation, and any other step shows the security question
 * form. PinKeyboard is set to four digits and gets the step as its mode. Save stores a
 * token-salted hash of the answer and the chosen question text, while skip stores empty values.
 * Both buttons enable the lock only when the stored PIN and its repeat match; otherwise they reset
 * both, and then they open MainActivity with fragment 3. Up always clears the pending PIN, while
 * back clears it only while the lock is still disabled.
 */
package com.lannera.mydays;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class SetPinActivity extends BaseActivity {
    /**
     * Replaced in onCreate by the "step" extra, which also defaults to 1 when missing.
     */
    protected int step = 1;
    EditText answerInput;
    Button saveButton;
    Button skipButton;
    RadioGroup radioGroup;
    PinKeyboard keyboard;

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // While the lock is not enabled, leaving clears the stored PIN value so a later setup does
        // not reuse it; a PIN that is already enabled is left untouched.
        if (MenstruationData.stringSettings.get(AppConstants.enableKey).equals("false")) {
            MenstruationData.saveSetting(AppConstants.valueKey, AppConstants.nullString);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_set_pin);

        Intent intent = getIntent();
        step = intent.getIntExtra("step", 1);

        Toolbar mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mActionBarToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        RelativeLayout pinLayout = (RelativeLayout) findViewById(R.id.include_content_set_pin);
        RelativeLayout answerLayout = (RelativeLayout) findViewById(R.id.include_content_answer_set_pin);

        // 1 and 2 mean entry and confirmation of the PIN; any other value, such as 3, shows the
        // answer form instead.
        if (step == 1 || step == 2) {
            pinLayout.setVisibility(View.VISIBLE);
            answerLayout.setVisibility(View.GONE);
        } else {
            pinLayout.setVisibility(View.GONE);
            answerLayout.setVisibility(View.VISIBLE);
        }

        TextView titleView = (TextView) findViewById(R.id.title_pin);

        if (step == 2) {
            // Если опять, то через заголовок сообщаем об этом
            titleView.setText(R.string.confirm_pin);
        }

        // требуем настроить нашу программную клавиатуру
        keyboard = new PinKeyboard(SetPinActivity.this, R.id.keyboardview, R.xml.keyboard, R.id.pinButtons);
        // The length and dot style are set before createDots, and the mode is set last from the
        // current step.
        keyboard.setPinLength(4);
        keyboard.setDotStyle(R.style.radioButtonStyle);
        keyboard.createDots();
        keyboard.setMode(step);

        skipButton = (Button) findViewById(R.id.skipAnswer);
        saveButton = (Button) findViewById(R.id.saveAnswer);
        // disabled if no text
        saveButton.setEnabled(false);

        // получаем ответ на вопрос
        answerInput = (EditText) findViewById(R.id.editTextAnswer);

        // обрабатываем ввод символов
        answerInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {

            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {

                // Blank or whitespace-only text keeps the save button disabled, so an empty answer
                // cannot be hashed through this button.
                if (text.toString().trim().length() == 0) {
                    saveButton.setEnabled(false);
                } else {
                    saveButton.setEnabled(true);
                }

            }
        });

        // радио кнопка
        radioGroup = (RadioGroup) findViewById(R.id.radio);

        // обработчик на кнопке сохранить
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // getting answer
                String answer = answerInput.getText().toString();

                // checking repeated pin
                if (MenstruationData.stringSettings.get(AppConstants.valueKey).equals(MenstruationData.stringSettings.get(AppConstants.valueRepeatKey))) {
                    // Only the hash of answer plus token is stored, never the answer itself.
                    // SecurityQuestionActivity rebuilds the same hash to check a later answer.
                    MenstruationData.saveSetting(AppConstants.answerKey, MenstruationData.hash(answer + MenstruationData.stringSettings.get(AppConstants.tokenKey)));

                    // find selected radio button
                    int radioButtonID = radioGroup.getCheckedRadioButtonId();
                    RadioButton radioButton = (RadioButton) findViewById(radioButtonID);
                    String selectedRadioText = String.format("%s", radioButton.getText().toString());
                    // The visible text of the checked radio button becomes the question that
                    // SecurityQuestionActivity shows.
                    MenstruationData.saveSetting(AppConstants.numberAnswerKey, selectedRadioText);
                    // StartActivity shows the lock screen only when this setting is the string
                    // "true".
                    MenstruationData.saveSetting(AppConstants.enableKey, "true");

                    // reset repeat pin value
                    MenstruationData.saveSetting(AppConstants.valueRepeatKey, AppConstants.nullString);

                    Toast.makeText(SetPinActivity.this, R.string.pin_enable_text, Toast.LENGTH_SHORT).show();
                } else {
                    // On a mismatch both values are reset, so neither one carries into a new
                    // attempt.
                    Toast.makeText(SetPinActivity.this, R.string.app_fail_text, Toast.LENGTH_SHORT).show();
                    // reset pin
                    MenstruationData.saveSetting(AppConstants.valueKey, AppConstants.nullString);
                    // reset repeat pin value
                    MenstruationData.saveSetting(AppConstants.valueRepeatKey, AppConstants.nullString);
                }

                Intent intent = new Intent(SetPinActivity.this, MainActivity.class);
                // Both outcomes pass the same fragment extra, so MainActivity is opened the same
                // way whether or not the PIN was enabled.
                intent.putExtra("fragment", 3);
                SetPinActivity.this.startActivity(intent);
            }
        });

        // обработчик на кнопке пропустить
        skipButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (MenstruationData.stringSettings.get(AppConstants.valueKey).equals(MenstruationData.stringSettings.get(AppConstants.valueRepeatKey))) {
                    // An empty answer counts as "no answer saved" in StartActivity and
                    // SecurityQuestionActivity, so the forgot-PIN route stays unavailable after
                    // skipping.
                    MenstruationData.saveSetting(AppConstants.answerKey, "");
                    MenstruationData.saveSetting(AppConstants.numberAnswerKey, "");
                    MenstruationData.saveSetting(AppConstants.enableKey, "true");

                    // reset repeat pin value
                    MenstruationData.saveSetting(AppConstants.valueRepeatKey, AppConstants.nullString);

                    Toast.makeText(SetPinActivity.this, R.string.pin_enable_text, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(SetPinActivity.this, R.string.app_fail_text, Toast.LENGTH_SHORT).show();
                    // reset pin
                    MenstruationData.saveSetting(AppConstants.valueKey, AppConstants.nullString);
                    // reset repeat pin value
                    MenstruationData.saveSetting(AppConstants.valueRepeatKey, AppConstants.nullString);
                }

                Intent intent = new Intent(SetPinActivity.this, MainActivity.class);
                intent.putExtra("fragment", 3);
                SetPinActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // флаг, что мы отменили ввод
        if (item.getItemId() == android.R.id.home) {
            // Unlike onBackPressed, Up clears the pending PIN whether or not the lock is enabled.
            MenstruationData.saveSetting(AppConstants.valueKey, AppConstants.nullString); // reset pin
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Reports this screen to Google Analytics through the tracker inherited from BaseActivity.
        tracker.setScreenName("SetPinActivity");
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }

}
