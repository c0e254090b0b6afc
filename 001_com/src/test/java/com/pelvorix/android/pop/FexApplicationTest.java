package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.FileObserver;

import androidx.preference.PreferenceManager;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.pelvorix.android.pop.app.ReportAliveReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import app.core.ScanResultStore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Once the user agrees to the privacy terms the Application starts the statistics:
 * the daily report, the alive alarm 12 hours on, the keep-alive worker and the scene triggers.
 */
@RunWith(RobolectricTestRunner.class)
public class FexApplicationTest {

    @Test
    public void agreeingStartsTheStatistics() throws Exception {
        FexApplication app = FexApplication.getInstance();
        // the start made the channels that the task and cast notifications post on
        android.app.NotificationManager notifications = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(notifications.getNotificationChannel("general_remind") != null && notifications.getNotificationChannel("other_remind") != null);
        long before = System.currentTimeMillis();
        app.onPrivacyAccepted();

        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getLong("last_daily_report_time", 0) >= before);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alive = shadowOf(alarms).getNextScheduledAlarm();
        long twelveHours = 12 * 60 * 60 * 1000L;
        assertTrue(alive.getTriggerAtMs() >= before + twelveHours && alive.getTriggerAtMs() <= System.currentTimeMillis() + twelveHours);

        // when it goes off, the statistics are flushed and the next alarm is set 12 hours on
        new ReportAliveReceiver().onReceive(app, new Intent(app, ReportAliveReceiver.class).setAction("alarm_receiver"));
        ShadowAlarmManager.ScheduledAlarm next = shadowOf(alarms).getNextScheduledAlarm();
        assertTrue(next != alive && next.getTriggerAtMs() >= alive.getTriggerAtMs());

        List<WorkInfo> worker = WorkManager.getInstance(app).getWorkInfosForUniqueWork("KAWorker").get();
        assertEquals(1, worker.size());
        // periodic: enqueued, or already running, and never finished
        assertFalse(worker.get(0).getState().isFinished());

        // and the scenes' triggers: a new file reaches the new-file scene, which refreshes its check time
        File photo = new File(app.getCacheDir(), "DCIM/Camera/p1.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[300]);
        }
        ScanResultStore.getInstance().onFileEvent(1, FileObserver.CREATE, photo.getPath(), 0);
        ScanResultStore.getInstance().flush();
        assertTrue(FeatureSettings.getInstance().getLastCheckTime() >= before);
    }
}
