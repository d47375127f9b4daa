package com.lannera.mydays;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Days relative to today, at noon as the app stores them, and their yyyyMMdd keys.
 */
final class TestDays {

    private TestDays() {
    }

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
        return Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(date));
    }

    static int key(Calendar c) {
        return key(c.getTime());
    }

    /** Marks the day as a period day, as a tap in the calendar does. */
    static void markDay(Calendar c) {
        MenstruationData.updateMarkedDay(key(c), c.getTimeInMillis());
    }
}
