/*
 * Keeps all of the app's stored values in static maps and fields, and saves them to one private
 * SharedPreferences file. initialize() resets every map to its defaults. loadData() then lays the
 * saved values over them and keeps the application context. Both end by recomputing the
 * notification flag and the derived period and cycle numbers. Each setter changes its map first
 * and writes only its own key, and only once a context is held, so before loadData() changes live
 * in memory alone. Day maps are stored as JSON objects whose keys are the day ints as text.
 */
package com.lannera.mydays;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The app's data, held in static fields and saved in the app's SharedPreferences at every change.
 * Days are keyed by yyyyMMdd ints, e.g. 20240305.
 */
public class MenstruationData {
    /**
     * Application context kept by loadData(); while it is null, save() and every setter skip the
     * write to preferences.
     */
    protected static Context context;

    /**
     * False while defaults stand in for the saved values; only loadData() sets it to true.
     */
    public static boolean initialized = false;
    /**
     * Stored under firstRunKey; 0 after initialize() until applyFirstRun() sets it to 1.
     */
    public static int dbVersion = 0;
    /**
     * Derived by restoreReminder() from the four notification switches; it is never written to
     * preferences.
     */
    public static boolean notificationsEnabled = false;
    /**
     * Saved time of the first day of the latest period, 0 when none is marked.
     */
    public static long lastMenstruationDate = 0;

    /**
     * Int values: the period and cycle lengths and the switches named by functionKeys();
     * restoreReminder() counts a notification switch as on only at 1.
     */
    public static Map<String, Integer> settings = new HashMap<>();
    public static Map<String, String> stringSettings = new HashMap<>();
    public static Map<String, Long> timeValues = new HashMap<>();
    /**
     * Marked period days mapped to the time saved with each mark; the TreeMap keeps them in date
     * order because yyyyMMdd ints sort like dates.
     */
    public static Map<Integer, Long> markedDays = new TreeMap<>();
    /**
     * Days with intimacy, each stored with the marker value 1; only a key's presence matters.
     */
    public static Map<Integer, Long> intimacyDays = new TreeMap<>();
    /**
     * Newest first, as the notes list shows them.
     */
    public static Map<Integer, String> notes = new TreeMap<>(Collections.<Integer>reverseOrder());
    /**
     * Derived by refresh(): each marked day's place within its run of consecutive days, starting
     * at 1.
     */
    public static Map<Integer, Integer> menstruationDayNumbers = new HashMap<>();
    /**
     * Derived by refresh(): each day's number within its cycle, counting from a period start up to
     * the next start, or up to today for the latest one.
     */
    public static Map<Integer, Integer> cycleDayNumbers = new HashMap<>();
    /**
     * Day key mapped to the time passed to markNotificationShown().
     */
    public static Map<Integer, Long> shownNotifications = new HashMap<>();

    /**
     * Preferences key under which shownNotifications is saved as JSON.
     */
    protected static String shownNotificationsKey = "shownNotifications";

    /**
     * Each key group fixes the map and the preferences type its keys use in initialize(),
     * loadData() and save(); a fresh array is built on every call.
     */
    private static String[] functionKeys() {
        return new String[]{AppConstants.functionsFertileDaysKey, AppConstants.functionsIntimacyKey,
                AppConstants.functionsDayOfCycleKey, AppConstants.notificationMenstruationKey,
                AppConstants.notificationDelayMenstruationKey, AppConstants.notificationFertileDaysKey,
                AppConstants.notificationOvulationKey};
    }

    /**
     * String settings; loadData() copies only those present in preferences.
     */
    private static String[] stringKeys() {
        return new String[]{AppConstants.tokenKey, AppConstants.enableKey, AppConstants.valueKey,
                AppConstants.valueRepeatKey, AppConstants.numberAnswerKey, AppConstants.answerKey};
    }

    /**
     * Long values, all set to 0 by initialize().
     */
    private static String[] timeKeys() {
        return new String[]{AppConstants.timeLaunchKey, AppConstants.isRatedAppKey, AppConstants.showRateDialogKey,
                AppConstants.lastShowRateDialogKey, AppConstants.lastShowInterstitialKey};
    }

    /**
     * Puts every value at its default.
     */
    public static void initialize() {
        // Defaults stand for the unloaded state, so the flag drops here and only loadData() raises
        // it again.
        initialized = false;
        settings.clear();
        stringSettings.clear();
        timeValues.clear();
        markedDays.clear();
        intimacyDays.clear();
        notes.clear();
        shownNotifications.clear();
        settings.put(AppConstants.menstruationLengthKey, AppConstants.defaultMenstruationLength);
        settings.put(AppConstants.cycleLengthKey, AppConstants.defaultCycleLength);
        // Every feature and notification switch starts at defaultEnabled.
        for (String key : functionKeys()) {
            settings.put(key, AppConstants.defaultEnabled);
        }
        stringSettings.put(AppConstants.enableKey, AppConstants.falseString);
        for (String key : timeKeys()) {
            timeValues.put(key, 0L);
        }
        dbVersion = 0;
        // Recomputes notificationsEnabled from the default switches just put in place.
        restoreReminder();
        // Clears and rebuilds the derived maps from the now empty markedDays, which leaves
        // lastMenstruationDate at 0.
        refresh();
    }

    /**
     * Reads what was saved over the defaults and keeps the context for later saves.
     */
    public static void loadData(Context ctx) {
        // The static field holds the application context rather than ctx, so it does not keep an
        // activity alive.
        context = ctx.getApplicationContext();
        SharedPreferences preferences = preferences();
        // A saved value wins, and a missing key falls back to the value already in the map.
        // initialize() must have put these keys first, or unboxing the null fallback fails.
        settings.put(AppConstants.menstruationLengthKey, preferences.getInt(AppConstants.menstruationLengthKey, settings.get(AppConstants.menstruationLengthKey)));
        settings.put(AppConstants.cycleLengthKey, preferences.getInt(AppConstants.cycleLengthKey, settings.get(AppConstants.cycleLengthKey)));
        for (String key : functionKeys()) {
            settings.put(key, preferences.getInt(key, settings.get(key)));
        }
        for (String key : stringKeys()) {
            // Absent keys are skipped, so enableKey keeps its default and the other keys stay
            // missing.
            if (preferences.contains(key)) {
                stringSettings.put(key, preferences.getString(key, null));
            }
        }
        for (String key : timeKeys()) {
            timeValues.put(key, preferences.getLong(key, timeValues.get(key)));
        }
        // dbVersion is read from the firstRunKey preference.
        dbVersion = preferences.getInt(AppConstants.firstRunKey, dbVersion);
        // Saved day maps are merged into the current ones; a key never written leaves its map
        // unchanged.
        readDays(preferences.getString(AppConstants.menstruationDaysKey, null), markedDays);
        readDays(preferences.getString(AppConstants.intimityKey, null), intimacyDays);
        readDays(preferences.getString(shownNotificationsKey, null), shownNotifications);
        try {
            // Notes default to an empty object. Their keys are parsed back to day ints, and the
            // reverse-ordered map sorts them newest first.
            JSONObject json = new JSONObject(preferences.getString(AppConstants.notesKey, "{}"));
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                notes.put(Integer.valueOf(key), json.getString(key));
            }
        } catch (JSONException e) {
            // Unreadable stored JSON stops the load here with an unchecked exception.
            throw new IllegalStateException(e);
        }
        // Created once as a random 64-bit value in hex, up to 16 digits, and saved so later loads
        // keep the same token.
        if (stringSettings.get(AppConstants.tokenKey) == null) {
            saveSetting(AppConstants.tokenKey, Long.toHexString(new SecureRandom().nextLong()));
        }
        initialized = true;
        restoreReminder();
        refresh();
    }

    /**
     * Derives the periods from markedDays: a period is a run of consecutive marked days.
     */
    public static void refresh() {
        menstruationDayNumbers.clear();
        cycleDayNumbers.clear();
        lastMenstruationDate = 0;
        List<Integer> starts = new ArrayList<>();
        Integer previous = null;
        int place = 0;
        // Walks the marked days in ascending order. Since keys are yyyyMMdd, number order is date
        // order, e.g. 20240229 comes before 20240301.
        for (Integer day : new TreeMap<>(markedDays).keySet()) {
            // A day continues the run only if it is the calendar day after the previous one, so
            // 20240229 then 20240301 is one run in a leap year. Any gap starts a new run at place
            // 1.
            if (previous != null && day == nextDay(previous)) {
                place++;
            } else {
                place = 1;
                starts.add(day);
            }
            menstruationDayNumbers.put(day, place);
            previous = day;
        }
        // With no marks, both derived maps stay empty and lastMenstruationDate stays 0.
        if (starts.isEmpty()) {
            return;
        }
        // Takes the time saved for the first day of the latest run, not for its last day.
        lastMenstruationDate = markedDays.get(starts.get(starts.size() - 1));
        // An exclusive bound, so the latest cycle is numbered up to and including today.
        int tomorrow = nextDay(toKey(Calendar.getInstance()));
        for (int i = 0; i < starts.size(); i++) {
            // Each cycle runs from its start to the day before the next start. For example, starts
            // 20240301 and 20240329 with today 20240402 give 1..28 for 1 to 28 March and 1..5 for
            // 29 March to 2 April.
            int end = i + 1 < starts.size() ? starts.get(i + 1) : tomorrow;
            Calendar day = toCalendar(starts.get(i));
            // Compares day keys, so the loop steps whole days across month and year ends.
            for (int number = 1; toKey(day) < end; number++) {
                cycleDayNumbers.put(toKey(day), number);
                day.add(Calendar.DATE, 1);
            }
        }
    }

    /**
     * Writes all values.
     */
    public static void save() {
        // Without a context nothing is written and the values stay in memory only.
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = preferences().edit();
        for (Map.Entry<String, Integer> entry : settings.entrySet()) {
            editor.putInt(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, String> entry : stringSettings.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, Long> entry : timeValues.entrySet()) {
            editor.putLong(entry.getKey(), entry.getValue());
        }
        // Day maps are written as JSON text, the same form that readDays() and the notes parser
        // read back.
        editor.putInt(AppConstants.firstRunKey, dbVersion);
        editor.putString(AppConstants.menstruationDaysKey, toJson(markedDays));
        editor.putString(AppConstants.intimityKey, toJson(intimacyDays));
        editor.putString(AppConstants.notesKey, toJson(notes));
        editor.putString(shownNotificationsKey, toJson(shownNotifications));
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();
    }

    /**
     * Notifications are posted while at least one of the four notification switches is on.
     */
    public static void restoreReminder() {
        notificationsEnabled = false;
        for (String key : new String[]{AppConstants.notificationMenstruationKey, AppConstants.notificationDelayMenstruationKey,
                AppConstants.notificationFertileDaysKey, AppConstants.notificationOvulationKey}) {
            // Unboxing compares by value. Any value other than 1 counts as off, and each key must
            // be present, which initialize() ensures.
            if (settings.get(key) == 1) {
                notificationsEnabled = true;
            }
        }
    }

    /**
     * Ends the first run, so the next start goes past FirstRunActivity.
     */
    public static void applyFirstRun() {
        // save() writes every value, not only dbVersion.
        dbVersion = 1;
        save();
    }

    /**
     * One-way hex digest (SHA-256) of the text.
     */
    public static String hash(String text) {
        try {
            // UTF-8 bytes make the digest independent of the platform's default charset.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x on a byte prints its unsigned value with a leading zero. Each byte becomes
                // exactly two lowercase hex digits, so the result has 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 is required on every Java platform, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Updates the map first, then writes only this key; without a context the change stays in
     * memory.
     */
    public static void saveSetting(String key, String value) {
        stringSettings.put(key, value);
        if (context != null) {
            preferences().edit().putString(key, value).apply();
        }
    }

    /**
     * Recomputes notificationsEnabled at once, so turning a notification switch on or off takes
     * effect before any reload.
     */
    public static void saveSetting(String key, int value) {
        settings.put(key, value);
        restoreReminder();
        if (context != null) {
            preferences().edit().putInt(key, value).apply();
        }
    }

    /**
     * Same pattern for the long values in timeValues.
     */
    public static void setValue(String key, long value) {
        timeValues.put(key, value);
        if (context != null) {
            preferences().edit().putLong(key, value).apply();
        }
    }

    /**
     * Marks a period day with its time, or unmarks it when time is null.
     */
    public static void updateMarkedDay(Integer day, Long time) {
        // Marking and unmarking go through one method, and the whole map is rewritten under its
        // key.
        if (time == null) {
            markedDays.remove(day);
        } else {
            markedDays.put(day, time);
        }
        saveDays(AppConstants.menstruationDaysKey, markedDays);
        // refresh() must follow, so that the period numbers, cycle numbers and
        // lastMenstruationDate match the new marks.
        refresh();
    }

    /**
     * Unmarking removes the day rather than storing a false value.
     */
    public static void setIntimacy(int day, boolean intimacy) {
        if (intimacy) {
            intimacyDays.put(day, 1L);
        } else {
            intimacyDays.remove(day);
        }
        saveDays(AppConstants.intimityKey, intimacyDays);
    }

    /**
     * Saving again for the same day replaces its note.
     */
    public static void saveNote(Integer day, String text) {
        notes.put(day, text);
        saveDays(AppConstants.notesKey, notes);
    }

    public static void removeNote(Integer day) {
        notes.remove(day);
        saveDays(AppConstants.notesKey, notes);
    }

    public static void markNotificationShown(Integer day, long time) {
        shownNotifications.put(day, time);
        saveDays(shownNotificationsKey, shownNotifications);
    }

    /**
     * Needs context to be set; callers check it first or, like loadData(), set it just before.
     */
    private static SharedPreferences preferences() {
        return context.getSharedPreferences(AppConstants.packageName, Context.MODE_PRIVATE);
    }

    /**
     * Rewrites the whole map as one JSON string under key.
     */
    private static void saveDays(String key, Map<Integer, ?> days) {
        if (context != null) {
            preferences().edit().putString(key, toJson(days)).apply();
        }
    }

    private static String toJson(Map<Integer, ?> days) {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<Integer, ?> entry : days.entrySet()) {
                // Keys become decimal text, e.g. 20240305 becomes "20240305"; values go in as
                // their Long or String objects.
                json.put(String.valueOf(entry.getKey()), entry.getValue());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    /**
     * Values are read back as longs, matching the Long maps that were saved.
     */
    private static void readDays(String text, Map<Integer, Long> days) {
        if (text == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(text);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                days.put(Integer.valueOf(key), json.getLong(key));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Calendar toCalendar(int day) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the fields that set() leaves alone, such as milliseconds.
        calendar.clear();
        // Splits the key: 20240305 gives year 2024, month index 2 (March, since Calendar months
        // start at 0) and day 5. Noon keeps the time clear of the night hours a daylight-saving
        // shift skips or repeats.
        calendar.set(day / 10000, day / 100 % 100 - 1, day % 100, 12, 0, 0);
        return calendar;
    }

    private static int toKey(Calendar calendar) {
        // Inverse of toCalendar(): 5 March 2024 gives 2024*10000 + 3*100 + 5 = 20240305.
        return calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100
                + calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Lets Calendar roll over month and year ends. 20240229 gives 20240301 and 20231231 gives
     * 20240101, which adding 1 to the int would not.
     */
    private static int nextDay(int day) {
        Calendar calendar = toCalendar(day);
        calendar.add(Calendar.DATE, 1);
        return toKey(calendar);
    }
}
