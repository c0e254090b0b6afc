/*
 * Shows a custom notification for a scene. attach binds the context, scene data and style. refresh
 * checks them, lets the style prepare views asynchronously, then posts the notification and
 * registers a receiver for click and delete actions named after the request code. A click starts
 * the scene data and tears everything down, while a delete only tears down. Posting reports true
 * and stops the scene data, and each failed check reports false to SceneManager listeners.
 */
package app.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.scene.show.notification.style.NotificationStyle;
import com.pelvorix.android.util.Logger;

public class NotificationPresenter {
    protected Context context;
    protected SceneInfoHolder data;
    protected NotificationManager notificationManager;
    /**
     * Non-null only while registered with context.
     */
    protected ActionReceiver receiver;
    /**
     * rangeStart holds the scene type and rangeEnd the action type; both go out with every report.
     */
    protected int rangeEnd;
    protected int rangeStart;
    protected NotificationStyle style;

    private class ActionReceiver extends BroadcastReceiver {
        private ActionReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions carry this presenter's request code, so broadcasts meant for other
            // presenters match neither branch.
            if (NotificationPresenter.this.getClickAction().equals(intent.getAction())) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("=========click==");
                stringBuilder.append(NotificationPresenter.this.toString());
                Logger.d(stringBuilder.toString());
                NotificationPresenter.this.onClicked();
            } else if (NotificationPresenter.this.getDeleteAction().equals(intent.getAction())) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("=========delete==");
                stringBuilder.append(NotificationPresenter.this.toString());
                Logger.d(stringBuilder.toString());
                NotificationPresenter.this.release();
            }
        }
    }

    public NotificationPresenter(Context context, SceneInfoHolder sceneInfoHolder, NotificationStyle notificationStyle) {
        attach(context, sceneInfoHolder, notificationStyle);
    }

    public void attach(Context context, SceneInfoHolder sceneInfoHolder, NotificationStyle notificationStyle) {
        // Releasing first cancels the old notification under the old request code and unregisters
        // its receiver before the new data replaces it. On a fresh object it does nothing.
        release();
        this.context = context;
        this.data = sceneInfoHolder;
        this.style = notificationStyle;
        this.rangeStart = this.data.getSceneType();
        this.rangeEnd = this.data.getActionType();
    }

    public void refresh() {
        // Any failed check reports false synchronously, before the style does any work.
        if (this.style == null || this.data == null || this.rangeStart <= 0 || this.rangeEnd <= 0 || !this.data.hasScene() || !this.style.isEnabled()) {
            reportResult(false);
        } else {
            this.style.prepare(new NotificationStyle.StyleListener() {
                @Override
                public void onSuccess(NotificationStyle.StyleResult styleResult) {
                    // A null style result counts as failure.
                    if (styleResult == null) {
                        NotificationPresenter.this.reportResult(false);
                    } else {
                        NotificationPresenter.this.postNotification(styleResult);
                    }
                }

                @Override
                public void onFailure() {
                    NotificationPresenter.this.reportResult(false);
                }
            });
        }
    }

    private void postNotification(NotificationStyle.StyleResult styleResult) {
        // initialize must come first so the manager exists and the receiver is registered before
        // the notification's intents can fire.
        initialize();
        // Cancelling the same id removes any earlier copy before the new one is built.
        this.notificationManager.cancel(this.data.getRequestCode());
        // The request code is the current time cast to int, so each post gets its own
        // PendingIntent.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context).setVisibility(NotificationCompat.VISIBILITY_PUBLIC).setSmallIcon(2131623936).setContent(styleResult.contentViews).setDeleteIntent(PendingIntent.getBroadcast(this.context, (int) System.currentTimeMillis(), createDeleteIntent(), PendingIntent.FLAG_CANCEL_CURRENT));
        if (styleResult.headUp) {
            // Vibration and high priority ask for heads-up display.
            builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }
        builder.setContentIntent(PendingIntent.getBroadcast(this.context, (int) System.currentTimeMillis(), createClickIntent(), PendingIntent.FLAG_CANCEL_CURRENT));
        if (styleResult.bigContentViews != null) {
            // When an expanded view exists, PRIORITY_MAX replaces the heads-up priority.
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
        }
        Notification notification = builder.build();
        // bigContentView is set directly on the built Notification and exists only from API 16.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && styleResult.bigContentViews != null) {
            notification.bigContentView = styleResult.bigContentViews;
        }
        // Using the request code as the id makes a later post replace this one.
        this.notificationManager.notify(this.data.getRequestCode(), notification);
        onShown();
    }

    private void initialize() {
        try {
            if (this.notificationManager == null) {
                // Created lazily once; any Throwable in this block is printed and not rethrown.
                this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
            }
            if (this.receiver == null) {
                this.receiver = new ActionReceiver();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(getClickAction());
                intentFilter.addAction(getDeleteAction());
                this.context.registerReceiver(this.receiver, intentFilter);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    private String getClickAction() {
        // Request code 7 gives "com.pelvorix.android.pop.app.scene.click.intent.7".
        return "com.pelvorix.android.pop.app.scene.click.intent." + this.data.getRequestCode();
    }

    private String getDeleteAction() {
        return "com.pelvorix.android.pop.app.scene.delete.intent." + this.data.getRequestCode();
    }

    protected Intent createClickIntent() {
        Intent intent = new Intent();
        intent.setAction(getClickAction());
        return intent;
    }

    protected Intent createDeleteIntent() {
        Intent intent = new Intent();
        intent.setAction(getDeleteAction());
        return intent;
    }

    public void release() {
        try {
            // unregisterReceiver throws if the receiver is not registered, so the call is guarded
            // and receiver is cleared only on success.
            if (!(this.context == null || this.receiver == null)) {
                this.context.unregisterReceiver(this.receiver);
                this.receiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (this.notificationManager != null) {
            // The manager is created only while posting, after data is set, so data is present
            // whenever this runs.
            this.notificationManager.cancel(this.data.getRequestCode());
            this.notificationManager = null;
        }
        // Only the application instance is kept, so an Activity or Service context is not held
        // after release.
        if (this.context != null && !(this.context instanceof FexApplication)) {
            this.context = null;
        }
    }

    protected void reportResult(boolean shown) {
        SceneManager.getInstance().notifyListeners(this.rangeStart, this.rangeEnd, shown);
    }

    protected void onClicked() {
        // onStart runs before release cancels the notification.
        this.data.onStart();
        release();
    }

    protected void onShown() {
        // Listeners hear of the success before the scene data is stopped.
        reportResult(true);
        this.data.onStop();
    }
}
