/*
 * Keeps one ongoing notification that names the device being cast to, and routes its clicks to the
 * explorer's DLNA device page. The lazily made singleton gets the notification manager and
 * registers a broadcast receiver. showCastDevice builds the text and posts the notification, and
 * clearNotification cancels it. The stored notificationId ties these together: -1 means nothing is
 * tracked, and the receiver compares incoming ids against it to choose how to open the page.
 */
package app.core;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.RemoteViews;

import com.pelvorix.android.dlna.CastManager;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.ESActivity;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.StatisticsManager;

import java.util.concurrent.atomic.AtomicInteger;

public class DlnaNotifier
{
    private NotificationManager notificationManager;
    private int notificationId = -1;
    private NotificationReceiver receiver;
    private static DlnaNotifier instance = null;
    private static AtomicInteger notificationIdPool = new AtomicInteger(0);

    /**
     * The class lock makes the second null check and the creation one step for threads that race
     * past the first check.
     */
    public static DlnaNotifier getInstance()
    {
        if (instance == null) {
            synchronized (DlnaNotifier.class)
            {
                if (instance == null) {
                    instance = new DlnaNotifier();
                }
            }
        }
        return instance;
    }

    private DlnaNotifier() {

        this.notificationManager = ((NotificationManager)FexApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE));

        registerNotifyReceiver();
    }

    private void cancelNotification(int notificationId) {
        if (this.notificationManager != null) {
            this.notificationManager.cancel(notificationId);

            // Only the tracked id is reset; cancelling any other id leaves the tracked
            // notification marked as shown.
            if (this.notificationId == notificationId) {
                this.notificationId = -1;
            }
        }
    }

    private void openDlnaPage() {
        Intent intent = new Intent(FexApplication.getInstance(), FileExplorerActivity.class);
        // NEW_TASK is required when starting an activity from the application context; CLEAR_TOP
        // removes activities above an existing explorer instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction("com.pelvorix.fenlerex.explorer.action.OPEN_DLNA_DEVICE_PAGE");
        FexApplication.getInstance().startActivity(intent);
    }

    private void registerNotifyReceiver()
    {
        if (this.receiver == null) {
            this.receiver = new NotificationReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.pelvorix.fenlerex.explorer.intent.DLNA_NOTIFY");
            FexApplication.getInstance().registerReceiver(this.receiver, filter);
        }
    }

    private void showNotification(String link)
    {
        Context context = FexApplication.getInstance();
        int notificationResId = R.layout.notification_dlna;

        // The layout id doubles as the notification id
        this.notificationId = notificationResId;

        RemoteViews contentView = new RemoteViews(context.getPackageName(), notificationResId);
        contentView.setTextViewText(R.id.device_name, link);
        contentView.setViewVisibility(R.id.close, View.VISIBLE);
        contentView.setViewVisibility(R.id.progress, View.GONE);
        contentView.setTextViewText(R.id.time_used,
                FexApplication.getInstance().getString(R.string.dlna_cast_method));
        contentView.setTextViewText(R.id.progress,
                FexApplication.getInstance().getString(R.string.dlna_stop_cast_method));
        contentView.setImageViewResource(R.id.notification_icon, R.drawable.dlna_notification_icon);

        PendingIntent pendingIntent = createContentIntent(context, this.notificationId);

        // Ongoing and not auto-cancelled, so the user can't swipe it away and tapping it doesn't
        // remove it; it stays until cancelled through the notification manager.
        Notification notification = NotificationHelper.getInstance(FexApplication.getInstance())
                .createBuilder("other_remind")
                .setContentIntent(pendingIntent)
                .setShowWhen(false)
                .setCustomContentView(contentView)
                .setAutoCancel(false)
                .setOngoing(true)
                .build();

        // Posting again with the same id replaces the earlier notification rather than adding a
        // second one.
        this.notificationManager.notify(this.notificationId, notification);
    }

    public void clearNotification() {
        // Does nothing when no id is tracked, so a second call is harmless.
        if (this.notificationId != -1)
            cancelNotification(this.notificationId);
    }

    public PendingIntent createContentIntent(Context context, int notificationId) {
        Intent notificationIntent = new Intent();

        notificationIntent.putExtra("dlna_notification_id_key", notificationId);
        notificationIntent.setClass(context, FileExplorerActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.setAction("com.pelvorix.fenlerex.explorer.action.OPEN_DLNA_DEVICE_PAGE");
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and overwrites its
        // extras with the newest id.
        return PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void showCastDevice() {
        DlnaDevice currentDevice = CastManager.getInstance().getCurrentDevice();
        if (currentDevice == null) {
            return;
        }

        String notificationText = FexApplication.getInstance().getString(R.string.dlna_cast_device);

        // For example, a device named "TV" gives the cast-device string, a space, then "TV".
        notificationText = new StringBuilder().append(notificationText).append(" ").append(currentDevice.getName()).toString();
        showNotification(notificationText);
    }

    private class NotificationReceiver extends BroadcastReceiver
    {
        private NotificationReceiver()
        {
        }

        public void onReceive(Context context, Intent intent)
        {
            if (intent == null) {
                return;
            }

            // Broadcasts without an id are ignored, since -1 is the "nothing tracked" marker.
            int notificationId = intent.getIntExtra("dlna_notification_id_key", -1);
            if (notificationId == -1) {
                return;
            }

            // This if has no braces and governs the whole if/else chain below, so other actions do
            // nothing.
            if ("com.pelvorix.fenlerex.explorer.intent.DLNA_NOTIFY".equals(intent.getAction()))
                if (notificationId != DlnaNotifier.this.notificationId) {
                    DlnaNotifier.this.cancelNotification(notificationId);

                    DlnaNotifier.this.openDlnaPage();

                    StatisticsManager.getInstance().logCount("cast_noti_click");
                }
                else if (FexApplication.getInstance().isForeground()) {
                    Activity act = ESActivity.getTopActivity();

                    if ((act instanceof FileExplorerActivity))
                        ((FileExplorerActivity)act).openPath("dlna_device://");
                    else
                        DlnaNotifier.this.openDlnaPage();
                }
                else {
                    DlnaNotifier.this.openDlnaPage();
                }
        }
    }
}
