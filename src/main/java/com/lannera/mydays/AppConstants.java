/*
 * Holds the app's shared constants: the keys under which settings and day data are stored, default
 * and limit values for menstruation and cycle lengths, the fertile-day bounds used to label cycle
 * days, and a few timing values in milliseconds. Every field is public, static and not final, so
 * any class can read or reassign it, and the change is seen app-wide.
 */
package com.lannera.mydays;

public class AppConstants {

    // Package
    public static String packageName = "com.lannera.mydays";

    // Developer id
    public static Long developerId = 7671613990323624306L;

    // Developer URL
    public static String developerUrl = "https://play.google.com/store/apps/developer?id=ExampleDeveloper";

    // Keys
    public static String timeLaunchKey = "timeLaunch";
    /**
     * Set to 1 when the rating button in the rate dialog is pressed; the next two keys are reset
     * to 0 and set to the current time each time that dialog is shown.
     */
    public static String isRatedAppKey = "isRatedApp";
    public static String showRateDialogKey = "showRateDialog";
    public static String lastShowRateDialogKey = "lastShowRateDialog";

    public static String lastShowInterstitialKey = "lastShowInterstitial";



    public static String menstruationLengthKey = "menstruationLength";
    public static String cycleLengthKey = "cycleLength";

    public static String functionsFertileDaysKey = "functionsFertileDays";
    public static String functionsIntimacyKey = "functionsIntimacy";
    public static String functionsDayOfCycleKey = "functionsDayOfCycle";

    public static String notificationMenstruationKey = "notificationMenstruation";
    public static String notificationDelayMenstruationKey = "notificationDelayMenstruation";
    public static String notificationFertileDaysKey = "notificationFertileDays";
    public static String notificationOvulationKey = "notificationOvulation";

    /**
     * The PIN screens store the hash of the PIN joined with the value under tokenKey under
     * valueKey, and the repeated PIN's hash under valueRepeatKey.
     */
    public static String tokenKey = "token";
    public static String enableKey = "enable";
    public static String valueKey = "value";
    public static String valueRepeatKey = "valueRepeat";
    public static String numberAnswerKey = "numberAnswer";
    public static String answerKey = "answer";
    public static String firstRunKey = "firstRun";
    public static String notesKey = "notes";
    public static String menstruationDaysKey = "menstruationDays";
    public static String intimityKey = "intimity";

    // Last times
    public static Long lastRun = 0L;
    /**
     * In milliseconds: 1800000 / 60000 (the minuteMillis value) gives 30 minutes.
     */
    public static int interstitialInterval = 1800000;
    public static Long lastSave = 0L;
    public static Long lastCheck = 0L;
    public static Long lastUpdate = 0L;
    public static Long lastSync = 0L;
    public static Long minuteMillis = 60000L;

    // Period
    public static int defaultMenstruationLength = 7;
    public static int minMenstruationLength = 1;
    public static int fertileStartDay = 12;
    public static int defaultCycleLength = 28;
    public static int shortestCycleLength = 18;
    public static int longestCycleLength = 60;
    public static int minCycleLength = 1;
    public static int minPeriodDays = 1;

    // Util values
    public static int noneValue = 0;
    public static int oneValue = 1;
    public static int defaultEnabled = 1;
    public static int zeroFlag = 0;
    public static int zeroCount = 0;
    public static String falseString = "false";
    /**
     * Saving this null under valueKey clears the stored PIN hash after a failed confirmation.
     */
    public static String nullString = null;

    // Pregnance values
    public static int fertileDayMin = 12;
    /**
     * Cycle days 12 to 17 inclusive count as fertile; day 15 also lies in that range, so callers
     * test ovulationDay first.
     */
    public static int fertileDayMax = 17;
    public static int ovulationDay = 15;
    /**
     * Computed once at class load: 12 - 4 = 8 and 17 + 4 = 21. Later changes to fertileDayMin or
     * fertileDayMax do not update them.
     */
    public static int fertileWindowStart = AppConstants.fertileDayMin - 4;
    public static int fertileWindowEnd = AppConstants.fertileDayMax + 4;

    // Reminder settings
    public static int reminderHour = 9;
    public static int reminderDaysAhead = 7;

    // Zero value
    public static int zeroOffset = 0;

}
