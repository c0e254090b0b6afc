/*
 * Posts and refreshes one progress notification through a NotificationCompat.Builder, and keeps a
 * bound task service in the foreground while any foreground instance is still active. Once the
 * service is connected, each foreground instance adds its id to a shared static set when it is
 * built. The first such instance starts the service in the foreground with a separate generic
 * notification. cancel or setOngoing(false) removes the id, and foreground stops when the set
 * empties. Setters change the builder and repost through update() only once visible, and update()
 * is what makes an instance visible.
 */
package com.pelvorix.android.ui.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;

import app.core.NotificationHelper;

import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class ProgressNotification {
    /**
     * Set by serviceConnection when the binder is a TaskBinder and cleared on disconnect; while
     * null, constructors, cancel and setOngoing skip all foreground bookkeeping.
     */
    private static ESTaskService taskService;
    /**
     * Shared by all instances so only the first foreground instance calls startForeground; reset
     * once the last id leaves notificationIds.
     */
    private static boolean foregroundStarted;
    /**
     * Ids of live foreground instances; every access synchronizes on the set itself.
     */
    private static Set<Integer> notificationIds = new HashSet<>();
    private static ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service instanceof ESTaskService.TaskBinder) {
                taskService = ((ESTaskService.TaskBinder) service).getService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            taskService = null;
        }
    };
    /**
     * Added to elapsedRealtime to form both the per-instance ids and the foreground notification
     * id.
     */
    private static AtomicInteger idCounter = new AtomicInteger(0);
    protected int notificationFlags;
    protected NotificationManager notificationManager;
    private Context context;
    private NotificationCompat.Builder builder;
    private int notificationId;
    /**
     * A progressValue of -1 means no progress yet, so setText shows the text without a percentage.
     */
    private long progressValue = -1;
    private long progressMax = -1;
    private PendingIntent contentIntent;
    private PendingIntent deleteIntent;
    private CharSequence text;
    private boolean visible;
    private RemoteViews customView;
    private boolean disableRichLayout;
    private boolean foreground;
    private TextPaint textPaint = new TextPaint();

    /**
     * Once true, update() posts nothing further for this instance.
     */
    private boolean cancelled = false;

    static {
        new LinkedList<Integer>();
    }

    @NonNull
    private Notification createNotification() {
        Notification notification;

        // On API 18 and up, builds a task bar notification with an empty activity intent; older
        // versions get a bare Notification with icon 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Intent intent = new Intent();
            PendingIntent pendingIntent = PendingIntent.getActivity(FexApplication.getContext(), 0, intent, 0);
            NotificationCompat.Builder builder = NotificationHelper.getInstance(FexApplication.getContext()).createBuilder("general_remind");
            builder.setTicker(FexApplication.getContext().getText(R.string.es_taskbar))
                    .setContentText(FexApplication.getContext().getText(R.string.task_notification_msg))
                    .setContentTitle(FexApplication.getContext().getText(R.string.es_taskbar))
                    .setContentIntent(pendingIntent).setSmallIcon(R.drawable.statusbar)
                    .setWhen(System.currentTimeMillis());
            notification = builder.build();
        } else {
            notification = new Notification(0, (CharSequence) null, System.currentTimeMillis());
        }
        // FLAG_NO_CLEAR stops the user from swiping the foreground notification away.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        return notification;
    }

    private boolean isRichLayoutEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && !disableRichLayout;
    }

    public long lastProgressUpdate = 0;
    public long lastTextUpdate = 0;

    /**
     * The mask is only stored here; update() ORs it into each built notification, so a change
     * shows on the next repost. For example, setAutoCancel(false) clears just the FLAG_AUTO_CANCEL
     * bit.
     */
    private void setFlag(int mask, boolean value) {
        if (value) {
            notificationFlags |= mask;
        } else {
            notificationFlags &= (~mask);
        }
    }

    public static void bindTaskService() {
        try {
            Intent i = new Intent();
            i.setClass(FexApplication.getContext(), ESTaskService.class);
            // Binding is asynchronous, so taskService is only set later in onServiceConnected;
            // instances created before that never register for foreground. Failures are printed
            // and ignored.
            FexApplication.getContext().bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancel() {
        // Set before cancelling so that an update() racing with this call cancels its own post.
        cancelled = true;
        notificationManager.cancel(notificationId);

        if (taskService != null) {
            synchronized (notificationIds) {
                // remove() returns false if the id was already removed, so a repeated cancel, or a
                // cancel after setOngoing(false), cannot stop foreground twice.
                if (foreground && notificationIds.remove(notificationId)) {
                    if (notificationIds.isEmpty()) {
                        taskService.stopForeground(true);
                        foregroundStarted = false;
                    }
                }
            }
        }

        visible = false;
    }

    public int getId() {
        return notificationId;
    }

    public Notification build() {
        return builder.build();
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setAutoCancel(boolean autoCancel) {
        setFlag(Notification.FLAG_AUTO_CANCEL, autoCancel);
    }

    public void setCustomContentView(RemoteViews views) {
        customView = views;
        builder.setCustomContentView(customView);
    }

    public void setDeleteIntent(Intent intent, boolean onActivity) {
        if (onActivity) {
            // Request code 0 with FLAG_UPDATE_CURRENT means an equal intent reuses the existing
            // PendingIntent and its extras are replaced.
            deleteIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            deleteIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        builder.setDeleteIntent(deleteIntent);
        if (visible) {
            update();
        }
    }

    public void setSmallIcon(int icon) {
        builder.setSmallIcon(icon);
        if (visible) {
            update();
        }
    }

    public void setContentTitle(CharSequence title) {
        builder.setContentTitle(title);
        if (visible) {
            update();
        }
    }

    public void setProgress(int value) {
        progressValue = value;

        Long curTime = new Date().getTime();
        // The value is stored even when throttled. With max 100, calls at 1000 ms and 1200 ms with
        // value 50 repost only the first. Reaching max always passes, so the final percentage is
        // shown.
        if (curTime - lastProgressUpdate < 300 && progressValue != progressMax) {
            return;
        }
        lastProgressUpdate = curTime;

        if (visible) {
            // Integer percentage, e.g. value 25 with max 200 gives 12. Nothing is shown until the
            // notification is visible.
            long progress = progressValue * 100 / progressMax;
            builder.setContentText(text + "  " + progress + "%");
            update();
        }
    }

    public void setMaxProgress(int value) {
        progressMax = value;
    }

    public void setTicker(CharSequence ticker) {
        builder.setTicker(ticker);
        if (visible) {
            update();
        }
    }

    public void setText(CharSequence value) {
        // Rich layouts keep the text as given; otherwise it is ellipsized in the middle to 200 px
        // at text size 16, and null becomes an empty string.
        if (isRichLayoutEnabled()) {
            text = value;
        } else {
            if (value != null) {
                text = TextUtils.ellipsize(value, textPaint, 200,
                        TextUtils.TruncateAt.MIDDLE);
            } else {
                text = "";
            }
        }

        Long curTime = new Date().getTime();
        // When throttled, the new text is kept in the field but not pushed to the builder;
        // refreshText or a later call can push it.
        if (curTime - lastTextUpdate < 300 && progressValue != progressMax) {
            return;
        }
        lastTextUpdate = curTime;

        if (progressValue != -1) {
            long progress = progressValue * 100 / progressMax;
            builder.setContentText(text + "  " + progress + "%");
        } else {
            builder.setContentText(text);
        }
        if (visible) {
            update();
        }
    }

    /**
     * Shows the stored text without any percentage, and only if already visible.
     */
    public void refreshText() {
        if (visible) {
            builder.setContentText(text);
            update();
        }
    }

    public void setOngoing(boolean value) {
        builder.setOngoing(value);

        // Gives up this instance's foreground slot the same way cancel does, but the notification
        // stays posted.
        if (!value && taskService != null) {
            synchronized (notificationIds) {
                if (foreground && notificationIds.remove(notificationId)) {
                    if (notificationIds.isEmpty()) {
                        taskService.stopForeground(true);
                        foregroundStarted = false;
                    }
                }
            }
        }

        if (visible) {
            update();
        }
    }

    public ProgressNotification(Context c) {
        this(c, true);
    }

    public ProgressNotification(Context c, boolean foreground) {
        this(c, foreground, false);
    }

    public ProgressNotification(Context c, boolean foreground, boolean disableRich) {
        context = c;
        this.foreground = foreground;
        disableRichLayout = disableRich;

        builder = NotificationHelper.getInstance(FexApplication.getContext()).createBuilder("general_remind");

        visible = false;
        // Id is the incremented counter plus uptime in milliseconds truncated to int.
        notificationId = idCounter.addAndGet(1) + (int) SystemClock.elapsedRealtime();

        textPaint.setTextSize(16);
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Foreground registration happens only here, so the service must already be bound when the
        // instance is built.
        if (taskService != null) {
            synchronized (notificationIds) {
                if (this.foreground) {
                    notificationIds.add(notificationId);
                    if (!foregroundStarted) {
                        final Notification notification = createNotification();
                        try {
                            // Uses a fresh id, distinct from this instance's own notification.
                            // foregroundStarted becomes true even if startForeground throws.
                            taskService.startForeground(idCounter.addAndGet(1) + (int) SystemClock.elapsedRealtime(), notification);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        foregroundStarted = true;
                    }
                }
            }
        }
    }

    public void setContentIntent(Intent intent, boolean onActivity) {
        // For other components, a timestamp action makes the intent differ from earlier ones, so
        // FLAG_UPDATE_CURRENT does not overwrite another notification's PendingIntent. For
        // FileExplorerActivity, CLEAR_TOP with SINGLE_TOP reuses a running instance instead.
        if (intent.getComponent() != null) {
            if (!intent.getComponent().getClassName()
                    .equals(FileExplorerActivity.class.getName())) {
                intent.setAction(Long.toString(System.currentTimeMillis()));
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
        }

        if (onActivity) {
            contentIntent = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            contentIntent = PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        builder.setContentIntent(contentIntent);
        if (visible) {
            update();
        }
    }

    public void setPriority(int priority) {
        builder.setPriority(priority);
    }

    public void update() {
        try {
            if (cancelled) {
                return;
            }
            Notification n = build();

            if (customView != null) {
                // A custom view replaces whatever content view the builder produced.
                n.contentView = customView;
            }

            n.flags |= notificationFlags;
            notificationManager.notify(notificationId, n);
            // Handles a cancel() that ran between the first check and notify, so the notification
            // does not come back after cancellation.
            if (cancelled) {
                notificationManager.cancel(notificationId);
                return;
            }
            // Visible only after a successful post; if posting throws, visible keeps its earlier
            // value.
            visible = true;
        } catch (Exception e) {
            // failures to post the notification are ignored
        }
    }
}
