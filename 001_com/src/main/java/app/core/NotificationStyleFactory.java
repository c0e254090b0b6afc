package app.core;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;
import com.pelvorix.android.pop.app.scene.show.notification.style.NotificationStyle;

/**
 * Makes the notification style for the notificationStyle numbers it supports.
 */
public interface NotificationStyleFactory {
    boolean supportsType(int type);

    NotificationStyle createStyle(Context context, InfoShowSceneNotification notification);
}
