/*
 * Factory that accepts only notification type 1 and builds a SceneNotificationStyle01 for it from
 * the scene notification data.
 */
package app.core;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;
import com.pelvorix.android.pop.app.scene.show.notification.style.NotificationStyle;
import com.pelvorix.android.pop.app.scene.show.notification.style.SceneNotificationStyle01;

public class NotificationStyleProvider implements NotificationStyleFactory {
    @Override
    public boolean supportsType(int type) {
        return type == 1;
    }

    @Override
    public NotificationStyle createStyle(Context context, InfoShowSceneNotification infoShowSceneNotification) {
        if (context == null || infoShowSceneNotification == null) {
            return null;
        }
        return new SceneNotificationStyle01(context, infoShowSceneNotification);
    }
}
