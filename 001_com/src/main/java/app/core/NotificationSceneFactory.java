/*
 * Scene-info handler for show type 2 that wraps a notification scene in a GuideNotification. A
 * null context or null scene yields null instead.
 */
package app.core;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;

public class NotificationSceneFactory implements SceneInfoHandler {
    @Override
    public boolean supports(int infoShowType) {
        return infoShowType == 2;
    }

    @Override
    public SceneInfoHolder createInfo(Context context, InfoShowSceneNotification infoShowSceneNotification) {
        if (context == null || infoShowSceneNotification == null) {
            return null;
        }
        return new GuideNotification(context, infoShowSceneNotification);
    }
}
