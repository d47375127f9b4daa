/*
 * Entry screen that loads stored data, restores the reminder and schedules the daily alarm, and
 * then routes the user. A database version of 0 leads to FirstRunActivity, and an enabled lock
 * shows the PIN keyboard in mode 999. Otherwise MainActivity opens directly. The forgot-PIN button
 * becomes visible only after a failed attempt, marked by the "wrongPass" extra, and only while an
 * answer hash is saved; clicking it opens SecurityQuestionActivity.
 */
package com.lannera.mydays;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class StartActivity extends android.support.v7.app.AppCompatActivity {
    PinKeyboard keyboard;
    Button forgotPasswordButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_start);

        // признак того, это повторный запуск?
        boolean isRepeatStart = getIntent().getBooleanExtra("wrongPass", false);

        // чтение настроек
        MenstruationData.initialize();
        // Data has to be loaded before the routing below reads dbVersion and stringSettings.
        MenstruationData.loadData(this);

        // восстанавливаем напоминание
        MenstruationData.restoreReminder();

        // The alarm is scheduled on every launch, before routing, so it is set whichever screen
        // follows.
        BaseActivity.scheduleDailyAlarm(this);

        // структура БД
        if (MenstruationData.dbVersion == 0) {
            // приветствие
            Intent i = new Intent(this, FirstRunActivity.class);
            startActivity(i);
            finish();
        } else if (MenstruationData.stringSettings.get(AppConstants.enableKey).equals("true")) {
            // The lock layout replaces the start layout, and the button and keyboard below are
            // looked up in it.
            setContentView(R.layout.activity_lock);

            forgotPasswordButton = (Button) findViewById(R.id.forgot_password);

            // создаем нашу виртуальную клавиатуру для экрана блокировки
            keyboard = new PinKeyboard(StartActivity.this, R.id.keyboardview, R.xml.keyboard, R.id.pinButtons);
            keyboard.setPinLength(4);
            keyboard.setDotStyle(R.style.radioButtonStyle);
            keyboard.setProgressBar(R.id.progressBar);
            keyboard.createDots();
            // Mode 999 is used here, unlike the step numbers SetPinActivity passes during setup.
            keyboard.setMode(999);

            // если был неудачный ввод
            if (isRepeatStart) {
                // открыть кнопку
                if (forgotPasswordButton != null) {
                    // An answer counts as saved only if it is non-null, non-empty and not the
                    // literal text "null", which is the same test SecurityQuestionActivity
                    // applies.
                    if (!(MenstruationData.stringSettings.get(AppConstants.answerKey) == null ||
                            MenstruationData.stringSettings.get(AppConstants.answerKey).isEmpty()
                            || MenstruationData.stringSettings.get(AppConstants.answerKey).equals("null"))) {
                        forgotPasswordButton.setVisibility(View.VISIBLE);
                    }
                }
            }


        } else {
            Intent intent = new Intent(StartActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }

        // нажали на кнопку восстановить ПИНкод
        if (forgotPasswordButton != null) {
            // forgotPasswordButton is assigned only on the lock branch, so the listener is
            // attached only there, and only when an answer is saved, even if the button is still
            // hidden.
            if (!(MenstruationData.stringSettings.get(AppConstants.answerKey) == null
                    || MenstruationData.stringSettings.get(AppConstants.answerKey).isEmpty()
                    || MenstruationData.stringSettings.get(AppConstants.answerKey).equals("null"))) {
                forgotPasswordButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(StartActivity.this, SecurityQuestionActivity.class);
                        StartActivity.this.startActivity(intent);
                    }
                });
            }
        }


    }
}
