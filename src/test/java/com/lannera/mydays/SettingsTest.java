/*
 * Robolectric tests for the settings page, which MainActivity opens when started with fragment 3.
 * The first test walks the plus and minus buttons for period and cycle length to both bounds, then
 * toggles function and notification switches and checks the daily alarm. It then opens the rate,
 * more-apps and feedback actions, with feedback tried both online and offline. The second test
 * saves instance state, clears the fragments' static fields as a new process would, and checks
 * that the page comes back with its value and a working button. Each button and switch writes to
 * MenstruationData at once, so the tests read settings back from there.
 */
package com.lannera.mydays;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        MenstruationData.initialize();
        MenstruationData.loadData(RuntimeEnvironment.getApplication());
        // lastEmail is static in DialogHelper, so it is cleared for each test.
        DialogHelper.lastEmail = null;
        controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("fragment", 3)).setup();
        main = controller.get();
        // Runs tasks posted to the main looper so the fragment's views exist before the tests look
        // them up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the button n times; returns the length shown. */
    private String tap(int button, int times, int shown) {
        for (int i = 0; i < times; i++) {
            main.findViewById(button).performClick();
        }
        return ((TextView) main.findViewById(shown)).getText().toString();
    }

    /**
     * Clicks the button, lets the main looper run the posted work, then returns the newest dialog
     * Robolectric has recorded.
     */
    private Dialog dialogOf(int button) {
        main.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Literal texts of the toasts shown at the lower and upper bound.
     */
    private static final String MIN = "This is the smallest value allowed";
    private static final String MAX = "This is the largest value allowed";

    @Test
    public void settingsSaveLengthsAndSwitchesAndOpenFeedbackAndStore() {
        // Period length starts at 7, so one tap shows 8 and saves it at once.
        assertEquals("8", tap(R.id.length_of_menstruation_plus, 1, R.id.length_of_menstruation));
        assertEquals(8, (int) MenstruationData.settings.get(AppConstants.menstruationLengthKey));
        // From 8, four taps reach the upper bound 12, where the max toast shows and plus is
        // disabled; the fifth tap leaves it at 12.
        assertEquals("12", tap(R.id.length_of_menstruation_plus, 5, R.id.length_of_menstruation));
        assertEquals(MAX, ShadowToast.getTextOfLatestToast());
        assertFalse(main.findViewById(R.id.length_of_menstruation_plus).isEnabled());
        // Twelve minus taps stop at the lower bound 1 and disable minus, while plus is enabled
        // again once the value is off the top.
        assertEquals("1", tap(R.id.length_of_menstruation_minus, 12, R.id.length_of_menstruation));
        assertEquals(MIN, ShadowToast.getTextOfLatestToast());
        assertFalse(main.findViewById(R.id.length_of_menstruation_minus).isEnabled());
        assertEquals(1, (int) MenstruationData.settings.get(AppConstants.menstruationLengthKey));
        assertTrue(main.findViewById(R.id.length_of_menstruation_plus).isEnabled());
        assertEquals("2", tap(R.id.length_of_menstruation_plus, 1, R.id.length_of_menstruation));
        assertEquals(2, (int) MenstruationData.settings.get(AppConstants.menstruationLengthKey));

        // Cycle length starts at 28 and reaches 60 after 32 taps; the other 8 leave it there.
        // Minus likewise stops at 18.
        assertEquals("60", tap(R.id.length_of_cycles_plus, 40, R.id.length_of_cycles));
        assertEquals(MAX, ShadowToast.getTextOfLatestToast());
        assertFalse(main.findViewById(R.id.length_of_cycles_plus).isEnabled());
        assertEquals("18", tap(R.id.length_of_cycles_minus, 50, R.id.length_of_cycles));
        assertEquals(MIN, ShadowToast.getTextOfLatestToast());
        assertFalse(main.findViewById(R.id.length_of_cycles_minus).isEnabled());
        assertEquals(18, (int) MenstruationData.settings.get(AppConstants.cycleLengthKey));
        assertEquals("19", tap(R.id.length_of_cycles_plus, 1, R.id.length_of_cycles));
        assertEquals(19, (int) MenstruationData.settings.get(AppConstants.cycleLengthKey));

        Dialog functions = dialogOf(R.id.button_settings_functions);
        Switch intimacy = (Switch) functions.findViewById(R.id.settingsFunctionSwitchIntimacy);
        // Intimacy is on by default; unchecking saves 0 at once, with no confirm button, and
        // reopening the dialog shows the saved state.
        assertTrue(intimacy.isChecked());
        intimacy.setChecked(false);
        assertEquals(0, (int) MenstruationData.settings.get(AppConstants.functionsIntimacyKey));
        functions.dismiss();
        assertFalse(((Switch) dialogOf(R.id.button_settings_functions).findViewById(R.id.settingsFunctionSwitchIntimacy)).isChecked());

        Dialog notifications = dialogOf(R.id.button_settings_notification);
        int[] ids = {R.id.settingsNotificationMenstruation, R.id.settingsNotificationDelayMenstruation,
                R.id.settingsNotificationFertileDays, R.id.settingsNotificationOvulation};
        // Turning all four reminder switches off clears notificationsEnabled and leaves no alarm
        // scheduled.
        for (int id : ids) {
            ((Switch) notifications.findViewById(id)).setChecked(false);
        }
        assertEquals(0, (int) MenstruationData.settings.get(AppConstants.notificationFertileDaysKey));
        assertFalse(MenstruationData.notificationsEnabled);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        assertNull(alarms.getNextScheduledAlarm());

        ((Switch) notifications.findViewById(R.id.settingsNotificationOvulation)).setChecked(true);
        // One switch back on enables reminders again and schedules a repeating alarm every
        // 86400000 ms, one day, at 9 o'clock local time, aimed at AlarmReceiver.
        assertEquals(1, (int) MenstruationData.settings.get(AppConstants.notificationOvulationKey));
        assertTrue(MenstruationData.notificationsEnabled);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(86400000L, alarm.interval);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // The rate button opens the store page for this package and marks the app rated, the flag
        // that stops the usage count behind the rate prompt.
        dialogOf(R.id.button_settings_evaluate).findViewById(R.id.buttonRate).performClick();
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.lannera.mydays", rate.getDataString());
        assertEquals(1L, (long) MenstruationData.timeValues.get(AppConstants.isRatedAppKey));

        main.findViewById(R.id.button_settings_apps).performClick();
        Intent apps = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, apps.getAction());
        assertEquals("market://dev?id=" + AppConstants.developerId, apps.getDataString());

        AlertDialog feedback = (AlertDialog) dialogOf(R.id.button_settings_feedback);
        // With a network, the error line is hidden and the text field is shown.
        assertEquals(View.GONE, feedback.findViewById(R.id.connection_error).getVisibility());
        ((EditText) feedback.findViewById(R.id.feedback_text)).setText("Please add a widget");
        feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's posted work run before reading the started intent: a chooser wrapping a
        // send intent with the typed text.
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Please add a widget", mail.getStringExtra(Intent.EXTRA_TEXT));

        // A null active network counts as offline: the dialog then shows the error and hides the
        // text field and the send button.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        feedback = (AlertDialog) dialogOf(R.id.button_settings_feedback);
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.connection_error).getVisibility());
        assertEquals(View.GONE, feedback.findViewById(R.id.feedback_text).getVisibility());
        assertNotEquals(View.VISIBLE, feedback.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
    }

    @Test
    public void settingsComeBackWhenTheSystemRecreatesTheScreenInANewProcess() {
        // 28 plus two taps gives 30, the value expected after recreation.
        tap(R.id.length_of_cycles_plus, 2, R.id.length_of_cycles);
        Bundle state = new Bundle();
        // Saves state first, then tears the activity down in lifecycle order, as the system does
        // before the process goes away.
        controller.saveInstanceState(state).pause().stop().destroy();
        // A new process holds the saved data again, but no fragment's static fields.
        SettingsFragment.tracker = null;
        SettingsFragment.activity = null;
        SettingsFragment.cycleLength = 0;
        TimelineFragment.tracker = null;
        // setup(state) recreates from the saved Bundle, so the restored page must show 30 and its
        // buttons must work even though the static fields were cleared.
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("fragment", 3)).setup(state).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("30", ((TextView) main.findViewById(R.id.length_of_cycles)).getText().toString());
        main.findViewById(R.id.button_settings_apps).performClick();
        assertEquals("market://dev?id=" + AppConstants.developerId, shadowOf(main).getNextStartedActivity().getDataString());
    }
}
