/*
 * Handles each alarm broadcast. If MenstruationData is not yet initialized in this process, it is
 * initialized, loaded through the given context and refreshed; it is then saved and MyService is
 * started.
 */
package com.lannera.mydays;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!MenstruationData.initialized) {
            MenstruationData.initialize();
            MenstruationData.loadData(context);
            MenstruationData.refresh();
        }


        MenstruationData.save();
        Intent schedule_intent = new Intent(context, MyService.class);
        context.startService(schedule_intent);
    }
}
