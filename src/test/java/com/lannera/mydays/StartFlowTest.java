/*
 * Robolectric tests of where StartActivity sends the user, and of the first-run screen. A fresh
 * start opens FirstRunActivity; once it is saved, start goes to MainActivity; once a PIN is stored
 * and enabled, start opens nothing and shows the keypad itself. The second test drives the
 * first-run plus and minus buttons to every bound and checks that the saved lengths survive a
 * reload from storage. The reset here does not call applyFirstRun, and the first start reaches the
 * first-run screen.
 */
package com.lannera.mydays;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    @Before
    public void reset() {
        MenstruationData.initialize();
        MenstruationData.loadData(RuntimeEnvironment.getApplication());
        BaseActivity.lastResumeTime = 0;
    }

    /**
     * Returns null instead of failing when nothing was started, so a test can assert that the
     * activity stayed put.
     */
    private static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static void tap(Activity activity, int id, int times) {
        for (int i = 0; i < times; i++) {
            activity.findViewById(id).performClick();
        }
    }

    @Test
    public void startOpensFirstRunThenMainThenLockScreen() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(FirstRunActivity.class.getName(), next(start));

        FirstRunActivity firstRun = Robolectric.buildActivity(FirstRunActivity.class).setup().get();
        firstRun.findViewById(R.id.save_button).performClick();
        assertEquals(MainActivity.class.getName(), next(firstRun));

        start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), next(start));

        // Stores the PIN the way the PIN screens do: "1234" with the token appended, hashed, plus
        // the enable flag "true".
        String token = MenstruationData.stringSettings.get(AppConstants.tokenKey);
        MenstruationData.saveSetting(AppConstants.valueKey, MenstruationData.hash("1234" + token));
        MenstruationData.saveSetting(AppConstants.enableKey, "true");
        start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // With the lock on, start opens nothing and shows the keypad with four dots; the
        // forgot-password button stays hidden until a wrong PIN.
        assertNull(next(start));
        assertEquals(View.VISIBLE, start.findViewById(R.id.keyboardview).getVisibility());
        assertEquals(4, ((LinearLayout) start.findViewById(R.id.pinButtons)).getChildCount());
        assertEquals(View.GONE, start.findViewById(R.id.forgot_password).getVisibility());
    }

    @Test
    public void firstRunPlusMinusStayWithinBoundsAndSaveKeepsLengths() {
        FirstRunActivity activity = Robolectric.buildActivity(FirstRunActivity.class).setup().get();
        // From the defaults, period length 7 needs 5 taps up to 12 and 11 back down to 1; cycle
        // length 28 needs 10 taps down to 18 and 42 up to 60.
        tapToBound(activity, R.id.length_of_menstruation_plus, 5, R.id.length_of_menstruation, AppConstants.menstruationLengthKey, 12, R.string.alert_number_max_limit);
        tapToBound(activity, R.id.length_of_menstruation_minus, 11, R.id.length_of_menstruation, AppConstants.menstruationLengthKey, 1, R.string.alert_number_min_limit);
        tapToBound(activity, R.id.length_of_cycles_minus, 10, R.id.length_of_cycles, AppConstants.cycleLengthKey, 18, R.string.alert_number_min_limit);
        tapToBound(activity, R.id.length_of_cycles_plus, 42, R.id.length_of_cycles, AppConstants.cycleLengthKey, 60, R.string.alert_number_max_limit);
        // Four toasts in all: one at each bound, none along the way.
        assertEquals(4, ShadowToast.shownToastCount());

        activity.findViewById(R.id.save_button).performClick();
        assertEquals(MainActivity.class.getName(), next(activity));
        // Reloads from storage so the check proves the lengths were persisted, not only held in
        // memory; dbVersion is 1 after the save.
        MenstruationData.initialize();
        MenstruationData.loadData(RuntimeEnvironment.getApplication());
        assertEquals(1, MenstruationData.dbVersion);
        assertEquals(1, (int) MenstruationData.settings.get(AppConstants.menstruationLengthKey));
        assertEquals(60, (int) MenstruationData.settings.get(AppConstants.cycleLengthKey));
    }

    /** Taps a button up to a bound: no toast before it; at it the bound is shown and kept, a toast, the button off. */
    private static void tapToBound(Activity activity, int button, int times, int text, String key, int bound, int toast) {
        int toasts = ShadowToast.shownToastCount();
        tap(activity, button, times - 1);
        assertEquals(toasts, ShadowToast.shownToastCount());
        tap(activity, button, 1);
        assertEquals(String.valueOf(bound), ((TextView) activity.findViewById(text)).getText().toString());
        assertEquals(bound, (int) MenstruationData.settings.get(key));
        assertFalse(activity.findViewById(button).isEnabled());
        assertEquals(activity.getString(toast), ShadowToast.getTextOfLatestToast());
    }
}
