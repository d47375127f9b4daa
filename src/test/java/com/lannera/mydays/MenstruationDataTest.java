/*
 * Checks MenstruationData without any screen. It covers how refresh() splits marked days into
 * periods and numbers the cycle days, the SHA-256 helper, and how the setters update
 * notificationsEnabled. It also checks that every kind of value comes back unchanged after
 * initialize() empties memory and loadData() reads the preferences again.
 */
package com.lannera.mydays;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;
import static com.lannera.mydays.TestDays.*;

@RunWith(RobolectricTestRunner.class)
public class MenstruationDataTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        MenstruationData.initialize();
        // Each test starts from the defaults plus whatever the shared preferences already hold.
        MenstruationData.loadData(context);
    }

    @Test
    public void periodsAreRunsOfMarkedDaysAndSurviveReload() {
        // an earlier period across a month end, ending on the 1st of last month, and one from 5 days ago
        Calendar firstOfLastMonth = day(0);
        firstOfLastMonth.set(Calendar.DAY_OF_MONTH, 1);
        firstOfLastMonth.add(Calendar.MONTH, -1);
        Calendar earlier = (Calendar) firstOfLastMonth.clone();
        // Three days from two days before the 1st through the 1st, so the run crosses a month end.
        earlier.add(Calendar.DATE, -2);
        for (int i = 0; i < 3; i++) {
            Calendar c = (Calendar) earlier.clone();
            c.add(Calendar.DATE, i);
            markDay(c);
        }
        markDay(day(-5));
        markDay(day(-4));

        // lastMenstruationDate is the time for day -5, the first day of the latest run, not day
        // -4.
        assertEquals(day(-5).getTimeInMillis(), MenstruationData.lastMenstruationDate);
        assertEquals(3, (int) MenstruationData.menstruationDayNumbers.get(key(firstOfLastMonth)));
        assertEquals(1, (int) MenstruationData.menstruationDayNumbers.get(key(day(-5))));
        assertEquals(2, (int) MenstruationData.menstruationDayNumbers.get(key(day(-4))));
        // Days between the two starts; dividing by a day's milliseconds and rounding absorbs an
        // hour lost or gained to daylight saving.
        int earlierCycle = Math.round((day(-5).getTimeInMillis() - earlier.getTimeInMillis()) / 86400000F);
        assertEquals(1, (int) MenstruationData.cycleDayNumbers.get(key(earlier)));
        // Day -6, the last day before the new start, closes the earlier cycle with its highest
        // number.
        assertEquals(earlierCycle, (int) MenstruationData.cycleDayNumbers.get(key(day(-6))));
        assertEquals(1, (int) MenstruationData.cycleDayNumbers.get(key(day(-5))));
        assertEquals(6, (int) MenstruationData.cycleDayNumbers.get(key(day(0))));
        // The earlier cycle numbers earlierCycle days and the current one six, days -5 through 0,
        // with nothing counted past today.
        assertEquals(earlierCycle + 6, MenstruationData.cycleDayNumbers.size());

        // Checks the hex digest against a fixed expected value.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", MenstruationData.hash("abc"));

        MenstruationData.setIntimacy(key(day(-3)), true);
        MenstruationData.saveNote(key(day(-2)), "older");
        MenstruationData.saveNote(key(day(-1)), "newer");
        MenstruationData.saveSetting(AppConstants.cycleLengthKey, 30);
        MenstruationData.markNotificationShown(key(day(0)), 5L);
        String token = MenstruationData.stringSettings.get(AppConstants.tokenKey);
        assertNotNull(token);
        String[] switches = {AppConstants.notificationMenstruationKey, AppConstants.notificationDelayMenstruationKey,
                AppConstants.notificationFertileDaysKey, AppConstants.notificationOvulationKey};
        // Under the default switches the flag is on.
        assertTrue(MenstruationData.notificationsEnabled);
        for (String key : switches) {
            MenstruationData.saveSetting(key, 0);
        }
        assertFalse(MenstruationData.notificationsEnabled);
        // One switch on is enough to raise the flag again.
        MenstruationData.saveSetting(AppConstants.notificationFertileDaysKey, 1);
        assertTrue(MenstruationData.notificationsEnabled);
        MenstruationData.saveSetting(AppConstants.notificationFertileDaysKey, 0);
        // Leaves only the ovulation switch on, so the flag after the reload must come from saved
        // values.
        MenstruationData.saveSetting(AppConstants.notificationOvulationKey, 1);
        Map<Integer, Long> marked = new HashMap<>(MenstruationData.markedDays);

        // initialize() empties memory but not preferences, so the load below must restore
        // everything written above.
        MenstruationData.initialize();
        assertTrue(MenstruationData.markedDays.isEmpty());
        assertEquals(0, MenstruationData.lastMenstruationDate);
        MenstruationData.loadData(context);
        assertEquals(marked, MenstruationData.markedDays);
        assertEquals(day(-5).getTimeInMillis(), MenstruationData.lastMenstruationDate);
        assertEquals(6, (int) MenstruationData.cycleDayNumbers.get(key(day(0))));
        assertTrue(MenstruationData.intimacyDays.containsKey(key(day(-3))));
        // Notes come back newest first because their map is reverse-ordered.
        assertEquals(Arrays.asList(key(day(-1)), key(day(-2))), Arrays.asList(MenstruationData.notes.keySet().toArray()));
        assertEquals("older", MenstruationData.notes.get(key(day(-2))));
        assertEquals(30, (int) MenstruationData.settings.get(AppConstants.cycleLengthKey));
        assertEquals(Long.valueOf(5L), MenstruationData.shownNotifications.get(key(day(0))));
        // The token generated by the first load is reused, not replaced.
        assertEquals(token, MenstruationData.stringSettings.get(AppConstants.tokenKey));
        assertTrue(MenstruationData.notificationsEnabled);
    }
}
