/*
 * Robolectric tests for the daily reminder: the AlarmReceiver broadcast starts MyService, which
 * posts at most one notification whose text depends on where today falls in the cycle. alarm runs
 * the whole path from the broadcast, while start runs the service alone. Both cancel earlier
 * notifications first, so the returned text, or null, belongs to that run only. Periods are marked
 * through the TestDays helpers, by offset in days from today.
 */
package com.lannera.mydays;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.lannera.mydays.TestDays.*;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    private Application app;
    private NotificationManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        MenstruationData.initialize();
        MenstruationData.loadData(app);
    }

    private static void mark(int offset) {
        markDay(day(offset));
    }

    private String alarm() {
        manager.cancelAll();
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MyService.class.getName(), service.getComponent().getClassName());
        return start(service);
    }

    private String start(Intent intent) {
        manager.cancelAll();
        Robolectric.buildService(MyService.class, intent).create().startCommand(0, 1);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // More than one notification from a single run fails the test.
        assertTrue(posted.size() <= 1);
        return posted.isEmpty() ? null : shadowOf(posted.get(0)).getContentText().toString();
    }

    @Test
    public void alarmPostsTodaysReminderOncePerDay() {
        mark(-26);
        mark(-25);
        mark(-24);
        MenstruationData.initialize();
        // A period that began 26 days ago, with the 28-day cycle the cases below show, gives
        // "Period in 2 days"; today is then recorded as shown.
        assertEquals("Period in 2 days", alarm());
        int today = key(day(0));
        assertTrue(MenstruationData.shownNotifications.containsKey(today));

        MenstruationData.initialize();
        // A second alarm on the same day posts nothing, even after initialize, since today is
        // already among the shown notifications.
        assertNull(alarm());
        assertTrue(MenstruationData.shownNotifications.containsKey(today));
    }

    @Test
    public void reminderTextFollowsTodaysPlaceInTheCycle() {
        // Each pair is days since the period began and the expected text: with a 28-day cycle, 25
        // gives 3 days to go and 31 gives 3 days late; fertile days start on day 11 and ovulation
        // is on day 14; days 5 and 20 get no reminder.
        Object[][] cases = {{25, "Period in 3 days"}, {27, "Period in 1 day"}, {28, "Your period should begin today"},
                {31, "Your period is 3 days late"}, {56, "Your period is 28 days late"}, {9, "Fertile days in 2 days"},
                {12, "Fertile day today"}, {14, "Expected ovulation day"}, {5, null}, {20, null}};
        for (Object[] c : cases) {
            MenstruationData.markedDays.clear();
            // Cleared for every case, as a day already in shownNotifications would suppress the
            // notification.
            MenstruationData.shownNotifications.clear();
            mark(-(Integer) c[0]);
            assertEquals("day " + c[0], c[1], start(null));
        }
        overSpringForward(days -> {
            MenstruationData.markedDays.clear();
            MenstruationData.shownNotifications.clear();
            mark(-days);
            // The late count is days minus 28, so 30 days gives "2 days late".
            assertEquals("Your period is " + (days - 28) + " days late", start(null));
        });
        String[] switches = {AppConstants.notificationMenstruationKey, AppConstants.notificationDelayMenstruationKey,
                AppConstants.notificationFertileDaysKey, AppConstants.notificationOvulationKey};
        // Each day would give the reminder of the matching switch: 26 the coming period, 30 the
        // late one, 12 a fertile day and 14 ovulation. Switches turned off stay off for later
        // rounds, and each day's text belongs only to the switch just turned off.
        int[] days = {26, 30, 12, 14};
        for (int i = 0; i < 4; i++) {
            MenstruationData.saveSetting(switches[i], 0);
            MenstruationData.markedDays.clear();
            MenstruationData.shownNotifications.clear();
            mark(-days[i]);
            assertNull(switches[i], start(null));
        }
    }
}
