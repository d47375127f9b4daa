/*
 * Robolectric tests that walk the PIN lock through its screens: choosing and confirming a PIN with
 * a security answer, unlocking by PIN or by that answer, and editing digits on the keypad. A
 * further test covers the rate prompt that MainActivity raises from counted usage time. Activities
 * here never launch one another, so each test reads the intent an activity started and builds the
 * next activity from it by hand. The reset before each test clears static fields in
 * MenstruationData, BaseActivity, PinKeyboard and DialogHelper, which would otherwise carry one
 * test's values into the next within the same JVM.
 */
package com.lannera.mydays;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PinTest {

    @Before
    public void reset() {
        // Order matters: in-memory data is initialized first, then refilled from the test
        // application's storage, and only then is applyFirstRun applied on top of it.
        MenstruationData.initialize();
        MenstruationData.loadData(RuntimeEnvironment.getApplication());
        MenstruationData.applyFirstRun();
        // Zero, so no resume time left by an earlier test feeds the usage count checked in the
        // rate-prompt test.
        BaseActivity.lastResumeTime = 0;
        PinKeyboard.progressBar = null;
        PinKeyboard.setMode(1);
        DialogHelper.analyticsTracker = null;
        DialogHelper.firebaseAnalytics = null;
    }

    /**
     * Sends each code straight to the keyboard's listener with a null key-code array, skipping the
     * keyboard view; the tests use digits 0 to 9, -1 to delete the last digit and 28 to clear all
     * digits.
     */
    private static void keys(PinKeyboard keyboard, int... codes) {
        for (int code : codes) {
            keyboard.keyListener.onKey(code, null);
        }
    }

    /**
     * setup runs the activity through create, start and resume and makes it visible; a null intent
     * leaves Robolectric's default launch intent.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Pops the next intent the activity started and checks its target class; if nothing was
     * started, getComponent is called on null and the test fails with a NullPointerException.
     */
    private static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Mirrors how a PIN is stored under valueKey: the PIN with the stored token appended, then
     * hashed, so "5689" is compared as the hash of "5689" plus the token.
     */
    private static String hash(String text) {
        return MenstruationData.hash(text + MenstruationData.stringSettings.get(AppConstants.tokenKey));
    }

    @Test
    public void setPinLocksStartAndUnlocksByPinOrSecurityAnswer() {
        SetPinActivity setPin = open(SetPinActivity.class, null);
        keys(setPin.keyboard, 1, 2, 3, 4);
        // Step 1 with four digits restarts SetPinActivity with step 2, where the PIN must be
        // entered again.
        setPin = open(SetPinActivity.class, next(setPin, SetPinActivity.class));
        assertEquals(2, setPin.getIntent().getIntExtra("step", 0));
        keys(setPin.keyboard, 4, 3, 2, 1);
        // A different confirmation shows a toast, goes back to step 1 and stores nothing under
        // valueKey.
        assertEquals(setPin.getString(R.string.different_password), ShadowToast.getTextOfLatestToast());
        setPin = open(SetPinActivity.class, next(setPin, SetPinActivity.class));
        assertEquals(1, setPin.getIntent().getIntExtra("step", 0));
        assertNull(MenstruationData.stringSettings.get(AppConstants.valueKey));

        keys(setPin.keyboard, 1, 2, 3, 4);
        setPin = open(SetPinActivity.class, next(setPin, SetPinActivity.class));
        keys(setPin.keyboard, 1, 2, 3, 4);
        setPin = open(SetPinActivity.class, next(setPin, SetPinActivity.class));
        // A matching confirmation moves on to step 3, the security question.
        assertEquals(3, setPin.getIntent().getIntExtra("step", 0));
        // Kept beyond this activity: its label is compared later with the question shown on the
        // recovery screen.
        RadioButton question = (RadioButton) setPin.findViewById(R.id.security_question_2);
        question.setChecked(true);
        ((EditText) setPin.findViewById(R.id.editTextAnswer)).setText("Rex");
        setPin.findViewById(R.id.saveAnswer).performClick();
        next(setPin, MainActivity.class);
        // Saving the answer ends setup in MainActivity with the lock switched on.
        assertEquals("true", MenstruationData.stringSettings.get(AppConstants.enableKey));

        StartActivity lock = open(StartActivity.class, null);
        keys(lock.keyboard, 1, 1, 1, 1);
        assertEquals(lock.getString(R.string.wrong_pin), ShadowToast.getTextOfLatestToast());
        Intent again = next(lock, StartActivity.class);
        // A wrong PIN restarts the lock screen with wrongPass set, and that restart shows the
        // forgot-password button, which the first launch hides.
        assertTrue(again.getBooleanExtra("wrongPass", false));
        lock = open(StartActivity.class, again);
        assertEquals(View.VISIBLE, lock.forgotPasswordButton.getVisibility());
        lock.forgotPasswordButton.performClick();
        SecurityQuestionActivity answer = open(SecurityQuestionActivity.class, next(lock, SecurityQuestionActivity.class));
        assertEquals(question.getText().toString(), ((TextView) answer.findViewById(R.id.show_security_question)).getText().toString());
        answer.answerInput.setText("Max");
        answer.saveButton.performClick();
        assertEquals(answer.getString(R.string.wrong_answer), ShadowToast.getTextOfLatestToast());
        // A wrong answer clears the input, shows a toast and opens nothing, so the user can try
        // again.
        assertEquals("", answer.answerInput.getText().toString());
        assertNull(shadowOf(answer).getNextStartedActivity());
        answer.answerInput.setText("Rex");
        answer.saveButton.performClick();
        next(answer, MainActivity.class);

        // lock still refers to the wrongPass instance; the right PIN there opens MainActivity and
        // hides the keypad.
        keys(lock.keyboard, 1, 2, 3, 4);
        next(lock, MainActivity.class);
        assertEquals(View.GONE, lock.findViewById(R.id.keyboardview).getVisibility());
    }

    @Test
    public void pinKeyboardDeleteAndClearEditTheEnteredPin() {
        SetPinActivity setPin = open(SetPinActivity.class, null);
        PinKeyboard keyboard = setPin.keyboard;
        LinearLayout dots = (LinearLayout) setPin.findViewById(R.id.pinButtons);
        // On untouched input both delete and clear leave pinInput null rather than empty.
        keys(keyboard, -1, 28);
        assertNull(keyboard.pinInput);

        // Delete drops only the last digit, and the dot row mirrors the count: one dot checked,
        // the rest not.
        keys(keyboard, 1, 9, -1);
        assertEquals("1", keyboard.pinInput);
        assertTrue(((RadioButton) dots.getChildAt(0)).isChecked());
        assertFalse(((RadioButton) dots.getChildAt(1)).isChecked());

        keys(keyboard, 2, 3, 28);
        assertEquals("", keyboard.pinInput);
        for (int i = 0; i < 4; i++) {
            assertFalse(((RadioButton) dots.getChildAt(i)).isChecked());
        }
        // Delete on an empty PIN keeps it empty.
        keys(keyboard, -1);
        assertEquals("", keyboard.pinInput);

        // 5, 6, 7, delete, 8 leaves "568", three digits, so nothing starts yet; the fourth digit,
        // 9, completes "5689" and moves to the next step.
        keys(keyboard, 5, 6, 7, -1, 8);
        assertNull(shadowOf(setPin).getNextStartedActivity());
        keys(keyboard, 9);
        next(setPin, SetPinActivity.class);
        assertEquals(hash("5689"), MenstruationData.stringSettings.get(AppConstants.valueKey));
    }

    @Test
    public void usageTimeRaisesRatePromptOnMainScreen() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // interval is the usage time the prompt waits for; the checks below stay relative to it
        // instead of a fixed number.
        long interval = AppConstants.interstitialInterval;
        long now = System.currentTimeMillis();
        // Set after setup so the pause below counts from one minute ago: at least 60000 ms, which
        // must stay below interval for the later steps to hold.
        BaseActivity.lastResumeTime = now - 60000;
        main.pause();
        long used = MenstruationData.timeValues.get(AppConstants.timeLaunchKey);
        assertTrue(used >= 60000 && used < interval);

        // Rated: resuming stops the count.
        MenstruationData.setValue(AppConstants.isRatedAppKey, 1L);
        // With the app marked rated, a minute of use between resume and pause adds nothing to the
        // count.
        main.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        main.pause();
        assertEquals(used, (long) MenstruationData.timeValues.get(AppConstants.timeLaunchKey));
        MenstruationData.setValue(AppConstants.isRatedAppKey, 0L);

        // Enough use, but the last prompt was less than a day ago, or one is pending.
        main.resume();
        // 86400000 ms is one day, so the last prompt here was one minute short of a day ago, and a
        // full interval of use still leaves showRateDialogKey at 0.
        MenstruationData.setValue(AppConstants.lastShowRateDialogKey, now - 86400000L + 60000);
        // Set after resume so the next pause counts a full interval from this value.
        BaseActivity.lastResumeTime = now - interval;
        main.pause();
        assertEquals(0L, (long) MenstruationData.timeValues.get(AppConstants.showRateDialogKey));
        used = MenstruationData.timeValues.get(AppConstants.timeLaunchKey);
        assertTrue(used >= interval);
        main.resume();
        MenstruationData.setValue(AppConstants.lastShowRateDialogKey, now - 86400000L);
        MenstruationData.setValue(AppConstants.showRateDialogKey, 1L);
        main.pause();
        // A prompt already pending keeps the count from being reset even though a day has passed.
        assertTrue(MenstruationData.timeValues.get(AppConstants.timeLaunchKey) >= used);

        // A day after the last prompt, no prompt pending: reset and raise it.
        MenstruationData.setValue(AppConstants.showRateDialogKey, 0L);
        main.resume();
        main.pause();
        // With a day gone and no prompt pending, the count goes back to 0 and the prompt is marked
        // pending.
        assertEquals(0L, (long) MenstruationData.timeValues.get(AppConstants.timeLaunchKey));
        assertEquals(1L, (long) MenstruationData.timeValues.get(AppConstants.showRateDialogKey));

        main.resume();
        // The prompt appears one second after resume: not at 999 ms but at 1000 ms, and showing it
        // clears the pending flag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.buttonRate));
        assertEquals(0L, (long) MenstruationData.timeValues.get(AppConstants.showRateDialogKey));
    }
}
