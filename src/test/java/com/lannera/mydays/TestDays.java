package com.lannera.mydays;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.function.IntConsumer;

/**
 * Days relative to today, at noon as the app stores them, and their yyyyMMdd keys.
 */
final class TestDays {

    private TestDays() {
    }

    /**
     * Noon keeps the date right when a caller steps whole days in millis across a summer-time
     * change, since being an hour off still lands on the same day.
     */
    static Calendar day(int offset) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DATE, offset);
        return c;
    }

    static int key(Date date) {
        // Gives the local date as one int, year first, so that keys sort in day order.
        return Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(date));
    }

    static int key(Calendar c) {
        return key(c.getTime());
    }

    /**
     * Runs the check in a zone that is in summer time today, given a day count, 30 or more, back to
     * a day of its winter time: noon to noon over those days is an hour short of whole days.
     */
    static void overSpringForward(IntConsumer check) {
        TimeZone zone = TimeZone.getDefault();
        try {
            for (String id : new String[]{"Europe/Berlin", "Australia/Sydney"}) {
                TimeZone.setDefault(TimeZone.getTimeZone(id));
                int days = 0;
                // This stops at the first earlier day that is outside summer time.
                while (TimeZone.getDefault().inDaylightTime(day(-days).getTime())) {
                    days++;
                }
                if (days > 0) {
                    check.accept(Math.max(days, 30));
                    return;
                }
            }
            throw new AssertionError("neither zone is in summer time today");
        } finally {
            // Restores the zone on every exit, including a failed check, because other tests read
            // the default.
            TimeZone.setDefault(zone);
        }
    }

    /** Marks the day as a period day, as a tap in the calendar does. */
    static void markDay(Calendar c) {
        MenstruationData.updateMarkedDay(key(c), c.getTimeInMillis());
    }
}
