package com.lannera.mydays;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.Calendar;

/**
 * Service that computes today's cycle position and posts at most one reminder per calendar day,
 * keyed by a yyyyMMdd notification id.
 */
public class MyService extends Service {
    protected Calendar calendar;
    protected Calendar nowCalendar;
    protected Integer notificationId;
    protected NotificationManager notificationManager;

    /**
     * показываем напоминание о месячных
     */
    private void showCycleNotification() {
        // считаем видимость самых разных уведомлений, проверяем на наличие в настройках
        boolean isMenstruation = (MenstruationData.settings.get(AppConstants.notificationMenstruationKey) == 1);
        boolean isDelayed = (MenstruationData.settings.get(AppConstants.notificationDelayMenstruationKey) == 1);
        boolean isFertile = (MenstruationData.settings.get(AppConstants.notificationFertileDaysKey) == 1);
        boolean isOvulation = (MenstruationData.settings.get(AppConstants.notificationOvulationKey) == 1);

        // проверка на дубль
        if (!MenstruationData.shownNotifications.containsKey(notificationId)
                && (isMenstruation || isFertile || isOvulation || isDelayed)
                && MenstruationData.markedDays.size() > 0) {

            // считаем же дни
            int days = Math.round((calendar.getTimeInMillis() - MenstruationData.lastMenstruationDate) / 86400000F);

            // Whole cycles elapsed since the last period start; with remainder below it tells a
            // delay apart from the exact end of the first cycle.
            int between = days / MenstruationData.settings.get(AppConstants.cycleLengthKey);
            // Example: cycle length 28, days 30 gives between 1 and remainder 2, so the period is
            // two days late (code 3).
            int remainder = days % MenstruationData.settings.get(AppConstants.cycleLengthKey);
            // переменные на которых построится уведомление
            int dayBefore = 0, dayAfter = 0, beforeFertile = 0;

            // код уведомления
            int code = 0;

            /**
             * Типы уведомлений:
             * 1. Есть начнутся в ближайшие 3 дня
             * 2. Надо начаться сегодня
             * 3. Уже просрочено
             * 4. День овуляции
             * 5. Фертильный период
             * 6. Начало фертильного периода
             */

            if (between > 0 && (remainder > 0 || between > 1)) {
                // задержалось!
                dayAfter = days - MenstruationData.settings.get(AppConstants.cycleLengthKey);

                // пора включить код и текст уведомления
                code = 3;
            } else if (days == MenstruationData.settings.get(AppConstants.cycleLengthKey)) {
                // начнется сегодня
                code = 2;
            } else if (days < AppConstants.fertileDayMax) {
                // Day numbers here are 1-based (days + 1), so the day of the last period start
                // counts as day 1 against the fertile and ovulation constants.
                if ((days + 1) < AppConstants.fertileDayMin) {
                    // до фертильного периода
                    beforeFertile = AppConstants.fertileDayMin - (days + 1);

                    // пора включить код и текст уведомления
                    if (beforeFertile <= 3)
                        code = 6;
                } else if ( days + 1 == AppConstants.ovulationDay) {
                    // день овуляции
                    code = 4;
                } else if ((days + 1) < AppConstants.fertileDayMin || (days + 1) > AppConstants.fertileDayMax) {
                } else {
                    // день фертильный
                    code = 5;
                }
            } else if (days >= AppConstants.fertileDayMax) {
                // Only the last days before the expected start count; dayBefore is 1 to 3 when
                // code 1 is set, so the 4-day branch below is never reached.
                if(days < MenstruationData.settings.get(AppConstants.cycleLengthKey)) {
                    // до наступления месячных
                    dayBefore = MenstruationData.settings.get(AppConstants.cycleLengthKey) - days;

                    // пора включить код и текст уведомления
                    if (dayBefore <= 3)
                        code = 1;
                }
            }

            // Content stays null when no code applies or its notification type is switched off in
            // settings, and then nothing is posted or marked shown.
            String content = null;
            if (isMenstruation && (code >= 1 && code <= 3)) {

                if (code == 1) {
                    // до менса дни
                    if (dayBefore == 1)
                        content = getString(R.string.title_next_menstruation1, dayBefore);
                    else if (dayBefore >= 2 && dayBefore <= 4)
                        content = getString(R.string.title_next_menstruation2, dayBefore);
                } else if (code == 2) {
                    content = getString(R.string.menstruation_should_begin_today);
                } else if (code == 3) {
                    // задержка менса
                    if (dayAfter == 1) {
                        content = getString(R.string.title_delayed_menstruation1_notify, dayAfter);
                    } else if (dayAfter >= 2 && dayAfter <= 4) {
                        content = getString(R.string.title_delayed_menstruation2_notify, dayAfter);
                    } else {
                        content = getString(R.string.title_delayed_menstruation3_notify, dayAfter);
                    }
                }
            }

            // Code ranges do not overlap, so at most one of these three blocks assigns content.
            if (isFertile && (code >= 5 && code <= 6)) {

                if (code == 6) {
                    // до фертильных дней
                    if (beforeFertile == 1)
                        content = getString(R.string.title_fertile_day1, beforeFertile);
                    else if (beforeFertile >= 2 && beforeFertile <= 4)
                        content = getString(R.string.title_fertile_day2, beforeFertile);
                } else if (code == 5) {
                    content = getString(R.string.calculated_fertile_days);
                }
            }

            // Ovulation is checked before the fertile range, so the ovulation day yields code 4
            // and never code 5.
            if (isOvulation && (code == 4)) {
                content = getString(R.string.calculated_ovulation);
            }

            if (content != null) {
                Notification.Builder builder = new Notification.Builder(this)
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(content);

                final Intent intent = new Intent(this, MainActivity.class);
                // The id is the yyyyMMdd day key, so the tapped notification tells MainActivity
                // which day it belongs to.
                intent.putExtra("notificationId", notificationId);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Request code 0: every day's notification shares one PendingIntent, and
                // FLAG_UPDATE_CURRENT gives it this day's extras.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                builder.setContentIntent(pendingIntent);
                // Reusing the day key as id replaces any notification already posted for the same
                // day instead of stacking a second one.
                notificationManager.notify(notificationId, builder.build());

                // заносим в список уже показанных
                MenstruationData.markNotificationShown(notificationId, nowCalendar.getTimeInMillis());
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Used only in case of bound services.
        return null;
    }

    @Override
    public void onCreate() {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void onDestroy() {
        // notificationId is null until onStartCommand runs; unboxing it here would throw if the
        // service is destroyed before any start.
        if (notificationManager != null)
            notificationManager.cancel(notificationId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // запуск показа уведомления на сегодня
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The untouched current time is kept for the shown-notification timestamp, while calendar
        // is moved to noon for day arithmetic.
        nowCalendar = (Calendar) calendar.clone();

        // устанавливаем 12 дня. чтоб было правильно (в день)
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        // Noon keeps the day difference stable when the wall clock is shifted by an hour for
        // daylight saving.
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // Example: 5 March 2024 gives 20240305, which fits in an int and doubles as the daily
        // duplicate key.
        notificationId = Integer.parseInt(calendar.get(Calendar.YEAR) + String.format("%02d", calendar.get(Calendar.MONTH) + 1)
                + String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH)));

        // показываем уведомление, если разрешено
        if (MenstruationData.notificationsEnabled)
            showCycleNotification();

        // START_NOT_STICKY - This service will not run if it's killed
        // START_STICKY - This service will run even if it's killed
        return START_NOT_STICKY;
    }
}
