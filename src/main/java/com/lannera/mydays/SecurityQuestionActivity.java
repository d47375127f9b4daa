/*
 * Lets a user who has forgotten the PIN get into the app by answering the saved security question.
 * onCreate first checks that an answer hash is stored and otherwise returns to StartActivity. If a
 * hash is stored, it shows the saved question text and keeps the save button disabled until the
 * answer field holds non-blank text. On click, the typed answer plus the stored token is hashed
 * and compared with the stored hash. A match opens MainActivity; a mismatch clears the field and
 * shows a toast.
 */
package com.lannera.mydays;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class SecurityQuestionActivity extends BaseActivity {
    Button saveButton;
    EditText answerInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_security_question);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // проверяем на наличие сохраненного контрольного вопроса
        if (MenstruationData.stringSettings.get(AppConstants.answerKey) == null
                || MenstruationData.stringSettings.get(AppConstants.answerKey).isEmpty() || MenstruationData.stringSettings.get(AppConstants.answerKey).equals("null")) {
            // Without a saved answer hash the user is sent back to the lock screen.
            startActivity(new Intent(SecurityQuestionActivity.this, StartActivity.class));
            // The return stops the rest of onCreate from wiring up views on a screen that is
            // already closing.
            finish();
            return;
        }

        // выводим вопрос на экран
        TextView question = (TextView) findViewById(R.id.show_security_question);
        // numberAnswerKey holds the question text that SetPinActivity saved from the checked radio
        // button.
        question.setText(MenstruationData.stringSettings.get(AppConstants.numberAnswerKey));

        // получаем доступ к полям ввода и кнопке
        answerInput = (EditText) findViewById(R.id.editTextAnswer);
        saveButton = (Button) findViewById(R.id.saveAnswer);

        // проверяем на наличие текста
        saveButton.setEnabled(false);

        // вешаем на кнопку сохранение ответа
        saveButton.setOnClickListener(new View.OnClickListener() {

            // The answer gets the same token suffix that SetPinActivity appended before hashing,
            // so identical text gives an identical hash. The text is not trimmed, so case and
            // surrounding spaces must match exactly.
            @Override
            public void onClick(View v) {
                // get answer and generate hash
                String answerHash = MenstruationData.hash(answerInput.getText().toString() + MenstruationData.stringSettings.get(AppConstants.tokenKey));
                // checking is correct answer
                if (answerHash.equals(MenstruationData.stringSettings.get(AppConstants.answerKey))) {
                    // This activity is not finished here, so it stays in the back stack under
                    // MainActivity.
                    Intent intent = new Intent(SecurityQuestionActivity.this, MainActivity.class);
                    SecurityQuestionActivity.this.startActivity(intent);
                } else {
                    // Clearing the field makes the text watcher see an empty string and disable
                    // the save button again.
                    answerInput.setText("");
                    Toast.makeText(SecurityQuestionActivity.this, R.string.wrong_answer, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // отслеживаем ввод символов в поле ввода ответа
        answerInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {

                // Whitespace-only input counts as empty, so the button stays disabled for it.
                if (text.toString().trim().length() == 0) {
                    saveButton.setEnabled(false);
                } else {
                    // активируем кнопку
                    saveButton.setEnabled(true);
                }

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up goes back to the lock screen and still falls through to the superclass handler.
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(this, StartActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Reports a screen view to Google Analytics through the tracker inherited from
        // BaseActivity.
        tracker.setScreenName("SecurityQuestionActivity");
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }

}
