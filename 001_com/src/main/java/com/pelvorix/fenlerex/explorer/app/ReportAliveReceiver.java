/*
 * Keeps a periodic alive report going. scheduleAlive sets a wakeup alarm twelve hours ahead that
 * broadcasts "alarm_receiver" to this receiver. onReceive reports alive and then calls
 * scheduleAlive again.
 */
package com.pelvorix.fenlerex.explorer.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.pelvorix.fenlerex.statistics.StatisticsManager;

public class ReportAliveReceiver extends BroadcastReceiver {

    /**
     * 1000 * 3600 * 12 = 43,200,000 ms, i.e. 12 hours.
     */
    private static final long REPORT_INTERVAL = 1000 * 3600 * 12;

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if ("alarm_receiver".equals(action)) {
            StatisticsManager.getInstance().reportAlive();

            scheduleAlive(context);
        }
    }

    public static void scheduleAlive(Context context) {
        Intent scheduleIntent = new Intent(context, ReportAliveReceiver.class);
        scheduleIntent.setAction("alarm_receiver");

        // FLAG_NO_CREATE returns an existing matching PendingIntent or null and never creates one.
        PendingIntent intent = PendingIntent.getBroadcast(context, 0,
                scheduleIntent, PendingIntent.FLAG_NO_CREATE);
        if (intent != null) {
            // alarm is already running
            return;
        }

        intent = PendingIntent.getBroadcast(context, 0,
                scheduleIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        // On KITKAT and later, plain set may be delivered inexactly, so setExact is used there. A
        // SecurityException from either call is swallowed, and then no alarm is set.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP
                        , System.currentTimeMillis() + REPORT_INTERVAL, intent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP
                        , System.currentTimeMillis() + REPORT_INTERVAL, intent);
            }
        } catch (SecurityException ignored) {
        }
    }

}
