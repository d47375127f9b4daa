/*
 * Base class for the app's activities. onCreate records the activity as current, fetches the
 * analytics Tracker and the Firebase instance, passes each to DialogHelper if it has none yet, and
 * starts loading an interstitial ad. Usage time builds up across onResume and onPause in the
 * timeLaunchKey value of MenstruationData; when it reaches interstitialInterval, the
 * showRateDialogKey flag is raised, and schedulePrompt later reads that flag to show the rate
 * dialog. showInterstitial shows an ad only after a minimum gap since the last one, logs the
 * outcome to both analytics services and reloads whenever it skips. scheduleDailyAlarm registers
 * the daily broadcast that AlarmReceiver handles.
 */
package com.lannera.mydays;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Calendar;
import java.util.Map;

public class BaseActivity extends AppCompatActivity {
    /**
     * Static and shared by all instances; onCreate overwrites it with the most recently created
     * activity.
     */
    protected static Activity currentActivity;
    /**
     * Wall-clock ms of the latest onResume, or 0 once the app is rated; onPause counts elapsed
     * time only while this is above 0.
     */
    static long lastResumeTime = 0;
    protected static double sessionTime = 0;

    protected Tracker tracker;

    InterstitialAd interstitialAd;

    public static int interstitialState = 0;


    protected FirebaseAnalytics firebaseAnalytics;
    /**
     * One bundle reused for every Firebase interstitial event; its "show" entry is overwritten on
     * each call.
     */
    Bundle analyticsParams = new Bundle();


    /**
     * Posts the rate dialog one second later on a Handler for the calling thread, and only while
     * the flag raised in onPause is 1 and the app is not marked rated; the isFinishing check skips
     * an activity that closed during that second.
     */
    public static void schedulePrompt(final Activity activity) {
        if (MenstruationData.timeValues.get(AppConstants.showRateDialogKey) == 1 && MenstruationData.timeValues.get(AppConstants.isRatedAppKey) == 0){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!activity.isFinishing()) {
                        DialogHelper.showRateDialog(activity, 1);
                    }
                }
            }, 1000);
        }
    }

    /**
     * Repeats every 24 hours (86400000 ms) at the hour given by reminderHour, minute 0,
     * second 1 of today. Request code 0 with no flags means a later call replaces the same alarm
     * rather than adding one.
     */
    public static void scheduleDailyAlarm(final Activity activity) {
        PendingIntent notificationIntent = PendingIntent
                .getBroadcast(activity, 0, new Intent(activity,
                        AlarmReceiver.class), 0);
        AlarmManager alarmManager = (AlarmManager) activity
                .getSystemService(ALARM_SERVICE);
        // If reminderHour has already passed today, the start time lies in the past and
        // AlarmManager fires the first alarm right away.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, AppConstants.reminderHour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 1);

        // -- Sets an alarm - note this alarm will be lost if the phone is turned off and on again.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                86400000L, notificationIntent);
    }

    /**
     * Each call builds a new InterstitialAd and replaces the field, so the earlier ad object is
     * dropped; closing a shown ad starts the next load through reloadInterstitial.
     */
    public void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);

        interstitialAd.setAdUnitId(getString(R.string.banner_interstitial_ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder().build();

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                interstitialState = 2;
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                reloadInterstitial();
            }
        });
        interstitialAd.loadAd(adRequest);
    }

    public boolean canShowInterstitial() {
        // True only once more than minuteMillis has passed since the stored last-show time; for
        // example, a last show at 1,000,000 with minuteMillis 60,000 gives true from 1,060,001 on.
        return System.currentTimeMillis() > MenstruationData.timeValues.get(AppConstants.lastShowInterstitialKey) + AppConstants.minuteMillis;
    }

    public void showInterstitial() {
        Log.i("Interstitial", "mInterstitialAd: " + interstitialAd.isLoaded());
        Log.i("Interstitial", "showInterstitial: " + canShowInterstitial());
        // The log line just above calls interstitialAd.isLoaded() before this null check, so
        // interstitialAd must already be set by onCreate.
        if (canShowInterstitial() && interstitialAd != null && interstitialAd.isLoaded()) {
            Log.i("Interstitial", "displayInterstitial");
            interstitialAd.show();
            // Storing the show time right after show() restarts the gap that canShowInterstitial
            // checks.
            MenstruationData.setValue(AppConstants.lastShowInterstitialKey, System.currentTimeMillis());

            tracker.send(
                    new HitBuilders.EventBuilder()
                            .setCategory("interstitial")
                            .setAction("yes")
                            .setLabel("show interstitial")
                            .build());
            analyticsParams.putString("show", "yes");
            firebaseAnalytics.logEvent("interstitial", analyticsParams);
        } else {
            Map<String, String> params = null;
            // The reasons are checked in order, so a show that is too recent is logged as "time
            // limit" even if the ad also failed to load.
            if (!canShowInterstitial()) {
                params = new HitBuilders.EventBuilder()
                        .setCategory("interstitial")
                        .setAction("no")
                        .setLabel("time limit")
                        .build();
            } else if (!interstitialAd.isLoaded()) {
                params = new HitBuilders.EventBuilder()
                        .setCategory("interstitial")
                        .setAction("no")
                        .setLabel("failed on load")
                        .build();
            } else {
                params = new HitBuilders.EventBuilder()
                        .setCategory("interstitial")
                        .setAction("no")
                        .setLabel("unknown problem with loading")
                        .build();
            }
            if (params != null)
                tracker.send(params);
            analyticsParams.putString("show", "no");
            firebaseAnalytics.logEvent("interstitial", analyticsParams);

            // Every skipped show, whatever the reason, starts a fresh load through
            // loadInterstitial.
            reloadInterstitial();
        }
    }

    public void reloadInterstitial(){
        loadInterstitial();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        tracker = application.getTracker();

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        loadInterstitial();

        // DialogHelper keeps the first tracker and Firebase instance it receives; later activities
        // don't overwrite them.
        if (DialogHelper.analyticsTracker == null) {
            DialogHelper.analyticsTracker = tracker;
        }
        if (DialogHelper.firebaseAnalytics == null) {
            DialogHelper.firebaseAnalytics = firebaseAnalytics;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // lastResumeTime is 0 before the first resume and after onResume sees a rated app, so no
        // usage is counted then.
        if (lastResumeTime > 0) {
            // The session that just ended is added to the stored total; for example, 90,000 ms
            // stored plus a 30,000 ms session gives 120,000.
            Long diff = (System.currentTimeMillis() - lastResumeTime) + MenstruationData.timeValues.get(AppConstants.timeLaunchKey);
            // All three must hold: the total reached interstitialInterval, at least a day has
            // passed since lastShowRateDialogKey, and the flag is still 0; the counter then
            // restarts at 0 and the flag is raised for schedulePrompt.
            if (diff >= AppConstants.interstitialInterval && MenstruationData.timeValues.get(AppConstants.lastShowRateDialogKey) + 86400000L <= System.currentTimeMillis() && MenstruationData.timeValues.get(AppConstants.showRateDialogKey) == 0) {
                diff = 0L;
                MenstruationData.setValue(AppConstants.showRateDialogKey, 1L);
            }
            MenstruationData.setValue(AppConstants.timeLaunchKey, diff);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        lastResumeTime = System.currentTimeMillis();

        // Once the app is rated, clearing the resume time stops onPause from counting any more
        // usage.
        if (MenstruationData.timeValues.get(AppConstants.isRatedAppKey) == 1) {
            lastResumeTime = 0;
        }
    }
}
