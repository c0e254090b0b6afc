/*
 * Keeps a statistics flush running about every 12 hours by chaining one-shot alarms. scheduleAlive
 * first probes with FLAG_NO_CREATE and sets an alarm only when no matching PendingIntent exists,
 * so repeated calls neither stack nor postpone it. onReceive flushes, cancels the fired
 * PendingIntent so the probe comes back null, and then schedules the next alarm.
 */
package com.pelvorix.android.pop.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.pelvorix.android.statistics.StatisticsManager;

public class ReportAliveReceiver extends BroadcastReceiver {
    public static void scheduleAlive(Context ctx) {
        Intent intent = new Intent(ctx, ReportAliveReceiver.class);
        intent.setAction("alarm_receiver");
        PendingIntent pi = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_NO_CREATE);
        if (pi == null) {
            pi = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager mgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // 43200000 ms is 12 hours from now. On KitKat and later, setExact is used
                    // because set may be delayed there. A SecurityException from the alarm call is
                    // ignored.
                    mgr.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 43200000L, pi);
                } else {
                    mgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 43200000L, pi);
                }
            } catch (SecurityException e) {
            }
        }
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        // Broadcasts with any other action are ignored.
        if ("alarm_receiver".equals(intent.getAction())) {
            StatisticsManager manager = StatisticsManager.getInstance();
            manager.flush();
            // the fired alarm's PendingIntent is done with: drop it, so that scheduleAlive sets the next
            PendingIntent fired = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_NO_CREATE);
            if (fired != null) {
                fired.cancel();
            }
            scheduleAlive(ctx);
        }
    }
}
