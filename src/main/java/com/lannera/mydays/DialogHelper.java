/*
 * Builds and shows the app's dialogs from static methods, each inflating its own layout into an
 * AlertDialog with the shared dialog style. Switch and button handlers write their changes
 * straight into the MenstruationData maps, and the calendar-day handlers then reload
 * MyCalendarView so the calendar shows the new state. The two static analytics trackers are
 * optional: every use checks each one for null, so events are sent only to those already set. Both
 * the feedback dialog's stored e-mail address and the day-key date format are static and shared
 * across calls.
 */
package com.lannera.mydays;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * Static helpers that build and show the app's dialogs. Every method inflates its own layout, and
 * most read or write the shared settings in MenstruationData.
 */
public class DialogHelper {
    /**
     * Date format used for day keys
     */
    protected static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    /**
     * Last e-mail address
     */
    protected static String lastEmail = null;

    /**
     * Analytics tracker
     */
    public static Tracker analyticsTracker = null;

    /**
     * Firebase Analytics
     */
    public static FirebaseAnalytics firebaseAnalytics = null;

    /**
     * Show rate dialog
     * 显示评分对话框
     * @param context
     */
    public static void showRateDialog(final Context context, final int type) {
        // Every method here needs a Context that can show a dialog, since the builder and the
        // inflater both come from it.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.dialogStyle);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.dialog_rate_app, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        // Type 1 turns off both the back key and outside touches, so only the two buttons close
        // the dialog. Any other type keeps the default closing behaviour and is reported to
        // analytics with the settings label.
        if(type == 1){
            dialog.setCancelable(false); //返回键无法关闭Dialog
            dialog.setCanceledOnTouchOutside(false); //用户点击空白区域不能关闭对话框
        }
        dialog.show();
        TextView buttonRate = (TextView) view.findViewById(R.id.buttonRate);
        TextView buttonCancel = (TextView) view.findViewById(R.id.buttonCancel);
        buttonRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored before the store is opened, so the flag is set even if neither intent
                // below can be started.
                MenstruationData.setValue(AppConstants.isRatedAppKey, 1L);
                Uri uri = Uri.parse("market://details?id=" + AppConstants.packageName);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store screen out of the back stack, and NEW_DOCUMENT with
                // MULTIPLE_TASK opens it as a separate task.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    context.startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    // Reached when no installed app handles the market scheme; the same app page
                    // is then opened in a browser.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                            "http://play.google.com/store/apps/details?id="
                                    + AppConstants.packageName)));
                }
                if (analyticsTracker != null) {
                    analyticsTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("application")
                            .setAction("rating")
                            .setLabel(type == 1 ? "dialog_google_play" : "settings_google_play")
                            .build());
                }
                if (DialogHelper.firebaseAnalytics != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("rating", type == 1 ? "dialog_google_play" : "settings_google_play");
                    DialogHelper.firebaseAnalytics.logEvent("application", bundle);
                }
                dialog.dismiss();
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (analyticsTracker != null) {
                    analyticsTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("application")
                            .setAction("rating")
                            .setLabel("dialog_remind_later")
                            .build());
                }
                if (DialogHelper.firebaseAnalytics != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("rating", "dialog_remind_later");
                    DialogHelper.firebaseAnalytics.logEvent("application", bundle);
                }

                dialog.cancel();
            }
        });
        // These writes run as soon as the dialog is shown, before and regardless of which button
        // is pressed, so a dismissed dialog also counts as shown.
        MenstruationData.setValue(AppConstants.showRateDialogKey, 0L);
        MenstruationData.setValue(AppConstants.lastShowRateDialogKey, System.currentTimeMillis());
        MenstruationData.setValue(AppConstants.timeLaunchKey, 0L);
    }

    /**
     * Show settings dialog
     * @param context
     * @param title
     * @param type
     * 显示设置对话框
     */
    public static void showSettingsDialog(final Context context, String title, int type) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.dialogStyle);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Create view
        View view;
        // Types 3, 2 and 5 pick their own layouts, and any other value gets the default one. Every
        // one of these layouts must contain dialog_title, because the title is set without a null
        // check.
        switch (type) {
            case 3: // Notifications
                view = inflater.inflate(R.layout.dialog_settings_notification, null);
                break;
            case 2: // Functions
                view = inflater.inflate(R.layout.dialog_settings_function, null);
                break;
            case 5: // Feedback
                view = inflater.inflate(R.layout.dialog_settings_feedback, null);
                break;
            default:
                view = inflater.inflate(R.layout.dialog_default, null);
        }
        builder.setView(view);

        // Set title
        TextView titleView = (TextView) view.findViewById(R.id.dialog_title);
        titleView.setText(title);

        // Eventually add events
        switch (type) {
            case 3: // Notifications
                // The settings map returns boxed values that are unboxed here. Each key must
                // already be in settings, or unboxing a null throws.
                int menstruationChecked = MenstruationData.settings.get(AppConstants.notificationMenstruationKey);
                int delayMenstruationChecked = MenstruationData.settings.get(AppConstants.notificationDelayMenstruationKey);
                int fertileDaysChecked = MenstruationData.settings.get(AppConstants.notificationFertileDaysKey);
                int ovulationChecked = MenstruationData.settings.get(AppConstants.notificationOvulationKey);

                Switch menstruation = (Switch) view.findViewById(R.id.settingsNotificationMenstruation);
                // A stored 1 shows the switch as on; any other value, including 0, shows it as
                // off.
                menstruation.setChecked(menstruationChecked == 1);

                Switch delayMenstruation = (Switch) view.findViewById(R.id.settingsNotificationDelayMenstruation);
                delayMenstruation.setChecked(delayMenstruationChecked == 1);

                Switch fertileDays = (Switch) view.findViewById(R.id.settingsNotificationFertileDays);
                fertileDays.setChecked(fertileDaysChecked == 1);


                Switch ovulation = (Switch) view.findViewById(R.id.settingsNotificationOvulation);
                ovulation.setChecked(ovulationChecked == 1);

                // Change listener
                menstruation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The listeners are attached only after the setChecked calls above, so
                        // filling in the initial states neither writes settings back nor schedules
                        // alarms. Each change stores 1 or 0 at once, with no OK needed.
                        MenstruationData.saveSetting(AppConstants.notificationMenstruationKey,
                                isChecked ? 1 : 0);
                        // Only turning a notification on calls scheduleDailyAlarm, using the
                        // activity held in BaseActivity rather than the dialog's context. Turning
                        // it off only stores 0.
                        if (isChecked) {
                            BaseActivity.scheduleDailyAlarm(BaseActivity.currentActivity);
                        }
                    }
                });
                delayMenstruation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        MenstruationData.saveSetting(AppConstants.notificationDelayMenstruationKey,
                                isChecked ? 1 : 0);
                        if (isChecked) {
                            BaseActivity.scheduleDailyAlarm(BaseActivity.currentActivity);
                        }
                    }
                });
                fertileDays.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        MenstruationData.saveSetting(AppConstants.notificationFertileDaysKey,
                                isChecked ? 1 : 0);
                        if (isChecked) {
                            BaseActivity.scheduleDailyAlarm(BaseActivity.currentActivity);
                        }
                    }
                });
                ovulation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        MenstruationData.saveSetting(AppConstants.notificationOvulationKey,
                                isChecked ? 1 : 0);
                        if (isChecked) {
                            BaseActivity.scheduleDailyAlarm(BaseActivity.currentActivity);
                        }
                    }
                });

                // Add OK button
                builder.setPositiveButton(android.R.string.ok, null);
                // The OK button has no listener; it just closes the dialog, since the switches
                // have already saved.
                break;
            case 2: // Functions
                // The same unboxing rule applies here: all three function keys must already have
                // values in settings.
                int fertileDaysFChecked = MenstruationData.settings.get(AppConstants.functionsFertileDaysKey);
                int intimacyFChecked = MenstruationData.settings.get(AppConstants.functionsIntimacyKey);
                int dayOfCycleChecked = MenstruationData.settings.get(AppConstants.functionsDayOfCycleKey);

                Switch functionFertileDays = (Switch) view.findViewById(R.id.settingsFunctionSwitchFertile);
                functionFertileDays.setChecked(fertileDaysFChecked == 1);

                Switch functionIntimacy = (Switch) view.findViewById(R.id.settingsFunctionSwitchIntimacy);
                functionIntimacy.setChecked(intimacyFChecked == 1);

                Switch functionDayOfCycle = (Switch) view.findViewById(R.id.settingsFunctionSwitchDayOfCycle);
                functionDayOfCycle.setChecked(dayOfCycleChecked == 1);

                // Change listener
                functionFertileDays.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Function switches only store the new value; they neither reload the
                        // calendar nor schedule alarms.
                        MenstruationData.saveSetting(AppConstants.functionsFertileDaysKey,
                                isChecked ? 1 : 0);
                    }
                });

                // Change listener
                functionIntimacy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        MenstruationData.saveSetting(AppConstants.functionsIntimacyKey,
                                isChecked ? 1 : 0);
                    }
                });

                functionDayOfCycle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        MenstruationData.saveSetting(AppConstants.functionsDayOfCycleKey,
                                isChecked ? 1 : 0);
                    }
                });

                // Add OK button
                builder.setPositiveButton(android.R.string.ok, null);
                break;
            case 5: // Feedback
                final EditText emailInput = (EditText) view.findViewById(R.id.feedback_email);
                final EditText feedbackText = (EditText) view.findViewById(R.id.feedback_text);
                final TextView connectionError = (TextView) view.findViewById(R.id.connection_error);

                // Each account name is checked against the e-mail pattern, and each match
                // overwrites lastEmail, so the last matching account wins. A SecurityException
                // from reading accounts is ignored and leaves lastEmail as it was, and since the
                // field is static, an address found earlier is kept.
                try {
                    Pattern emailPattern = Patterns.EMAIL_ADDRESS;
                    Account[] accounts = AccountManager.get(context).getAccounts();
                    for (Account account : accounts) {
                        if (emailPattern.matcher(account.name).matches()) {
                            DialogHelper.lastEmail = account.name;
                        }
                    }
                } catch (SecurityException e) {
                }

                // Add close button
                builder.setNegativeButton(R.string.close, null);

                // Test connection
                ConnectivityManager connMgr = (ConnectivityManager)
                        context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // A null active network counts as offline. The form is then hidden, the error text
                // is shown, and no send button is added, leaving only Close.
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                if (networkInfo == null) {
                    emailInput.setVisibility(View.GONE);
                    feedbackText.setVisibility(View.GONE);
                    connectionError.setVisibility(View.VISIBLE);
                } else {
                    feedbackText.setVisibility(View.VISIBLE);
                    connectionError.setVisibility(View.GONE);

                    // With a known address the e-mail field is filled in and hidden; without one
                    // it keeps the visibility set in the layout.
                    if (DialogHelper.lastEmail != null) {
                        emailInput.setText(DialogHelper.lastEmail);
                        emailInput.setVisibility(View.GONE);
                    }

                    // The send handler puts the typed text into a mail intent with a fixed
                    // recipient and subject, and shows a chooser so the user picks the mail app
                    // each time.
                    builder.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String text = feedbackText.getText().toString();
                            String[] recipients = new String[]{"feedback@support.example"};
                            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setData(Uri.parse("mailto:"));
                            intent.setType("message/rfc822");
                            intent.putExtra(Intent.EXTRA_EMAIL, recipients);
                            intent.putExtra(Intent.EXTRA_SUBJECT, "feedback app");
                            intent.putExtra(Intent.EXTRA_TEXT, text);
                            context.startActivity(Intent.createChooser(intent, context.getString(R.string.send_email) + " ..."));
                        }
                    });
                }

        }

        final AlertDialog dialog = builder.create();
        dialog.show();
        // A positive button exists only for types 2 and 3, and for type 5 when a network was
        // found; in every other case getButton returns null, hence the check. The cast assumes the
        // button sits in a LinearLayout, and the 15 is in raw pixels.
        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (button != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button.getLayoutParams();
            params.setMargins(0, 0, 15, 0);
            button.setLayoutParams(params);
        }

    }

    /**
     * Show calendar day dialog
     * @param context
     * @param title
     * @param date
     * 要显示日历对话框
     */
    public static void showCalendarDay(final Context context, String title, final Date date) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.dialogStyle);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.dialog_calendar_day, null);
        builder.setView(view);

        // The key is the date as a yyyyMMdd integer, so the seventh day of the third month of year
        // Y gives Y*10000 + 307. Every MenstruationData day map is looked up with this key.
        final int dayKey = Integer.parseInt(dateFormat.format(date));

        final Button addMenstruation = (Button) view.findViewById(R.id.button_calendar_day_add_menstruation);
        final Button addIntimacy = (Button) view.findViewById(R.id.button_calendar_day_add_intimacy);
        final Button addNote = (Button) view.findViewById(R.id.button_calendar_day_add_note);
        // 0 means the day has no entry in cycleDayNumbers; it selects the plain title below.
        int cycleDay = 0;
        if (MenstruationData.cycleDayNumbers.containsKey(dayKey)) {
            cycleDay = MenstruationData.cycleDayNumbers.get(dayKey);
        }
        // Each button label switches to its remove or edit form when the day already has an entry
        // in the matching map.
        if (MenstruationData.markedDays.containsKey(dayKey)) {
            addMenstruation.setText(R.string.remove_menstruation);
        }
        if (MenstruationData.intimacyDays.containsKey(dayKey)) {
            addIntimacy.setText(R.string.remove_intimacy);
        }
        if (MenstruationData.notes.containsKey(dayKey)) {
            addNote.setText(R.string.edit_note);
        }

        // The intimacy button is hidden when that function is off; as above, the key must exist in
        // settings, or unboxing fails.
        if (MenstruationData.settings.get(AppConstants.functionsIntimacyKey) == 0) {
            addIntimacy.setVisibility(View.GONE);
        }

        TextView titleView = (TextView) view.findViewById(R.id.dialog_title);
        TextView titleViewSecondary = (TextView) view.findViewById(R.id.dialog_title_secondary);
        // A numbered day moves the date to the secondary title, and the main title shows an
        // optional menstruation prefix, the cycle day and one of three fertility lines. For
        // example, day 15 equals ovulationDay and gets the third line, day 13 lies in 12 to 17 and
        // gets the second, and day 3 gets the first.
        if (cycleDay == 0) {
            titleView.setText(title);
        } else {
            titleViewSecondary.setText(title);
            titleViewSecondary.setVisibility(View.VISIBLE);
            String titleIndex = (MenstruationData.markedDays.containsKey(dayKey) ? context.getString(R.string.menstruation) + ". " : "")
                    + context.getString(R.string.dialog_title_cycle, cycleDay);
            if (AppConstants.ovulationDay == cycleDay) {
                titleIndex += "\n" + context.getString(R.string.dialog_title_cycle_pregnance3);
            } else if (AppConstants.fertileDayMin <= cycleDay && cycleDay <= AppConstants.fertileDayMax) {
                titleIndex += "\n" + context.getString(R.string.dialog_title_cycle_pregnance2);
            } else {
                titleIndex += "\n" + context.getString(R.string.dialog_title_cycle_pregnance1);
            }
            titleView.setText(titleIndex);
        }

        builder.setNegativeButton(android.R.string.cancel, null);
        // The dialog is created before the button listeners are attached so that they can dismiss
        // it; it is shown only at the end.
        final AlertDialog dialog = builder.create();

        // Events
        addMenstruation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The limit is today at 12:00 local time. A date at 00:00 today passes, while one
                // at 00:00 tomorrow is later than the limit and gets the future-day message.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, 12);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                if (date.getTime() > calendar.getTimeInMillis()) {
                    Toast.makeText(context, R.string.alert_choose_future_day, Toast.LENGTH_LONG).show();
                } else {
                    // Toggles the mark: null removes the day, and the date's milliseconds add it.
                    if (MenstruationData.markedDays.containsKey(dayKey)) {
                        MenstruationData.updateMarkedDay(dayKey, null);
                    } else {
                        MenstruationData.updateMarkedDay(dayKey, date.getTime());
                    }
                    // The days are reloaded first so that the toolbar title is computed from the
                    // updated marks; the intimacy handler below reloads only the days.
                    MyCalendarView.loadDays();
                    MyCalendarView.updateToolbarTitle();
                }
                // The dialog closes in both branches, including after the future-day message.
                dialog.dismiss();
            }
        });

        addNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Notes are edited in a separate activity, which gets the day as milliseconds in
                // the "day" extra.
                Intent intent = new Intent(context, UpdateNoteActivity.class);
                intent.putExtra("day", date.getTime());
                context.startActivity(intent);
                dialog.dismiss();
            }
        });

        addIntimacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, 12);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                if (date.getTime() > calendar.getTimeInMillis()) {
                    Toast.makeText(context, R.string.alert_choose_future_day, Toast.LENGTH_LONG).show();
                } else {
                    if (MenstruationData.intimacyDays.containsKey(dayKey)) {
                        MenstruationData.setIntimacy(dayKey, false);
                    } else {
                        MenstruationData.setIntimacy(dayKey, true);
                    }
                    MyCalendarView.loadDays();
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Show calendar icons or help dialog
     * @param context
     * @param title
     * @param type
     * 要显示日历帮助对话框
     */
    public static void showCalendarHelp(final Context context, String title, int type) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.dialogStyle);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Get view
        View view;
        // Type 1 shows the icon legend, type 2 shows help with rows hidden for functions that are
        // off, and any other value shows the default layout.
        switch (type) {
            case 1: // Calendar icons
                view = inflater.inflate(R.layout.dialog_calendar_icons, null);
                break;
            case 2: // Calendar help
                view = inflater.inflate(R.layout.dialog_calendar_help, null);
                // Both checks unbox settings values, so both function keys must already be stored.
                if (MenstruationData.settings.get(AppConstants.functionsFertileDaysKey) == 0) {
                    view.findViewById(R.id.row_ovulation).setVisibility(View.GONE);
                    view.findViewById(R.id.row_fertile_day).setVisibility(View.GONE);
                }
                if (MenstruationData.settings.get(AppConstants.functionsIntimacyKey) == 0) {
                    view.findViewById(R.id.row_intimacy).setVisibility(View.GONE);
                    view.findViewById(R.id.row_safety_days).setVisibility(View.GONE);
                }
                break;
            default:
                view = inflater.inflate(R.layout.dialog_default, null);
        }
        builder.setView(view);

        // Set title
        TextView titleView = (TextView) view.findViewById(R.id.dialog_title);
        titleView.setText(title);

        // Close
        builder.setPositiveButton(R.string.close, null);
        // show() creates and shows the dialog in one step; no reference is kept because the Close
        // button needs no handler.
        builder.show();
    }

}
