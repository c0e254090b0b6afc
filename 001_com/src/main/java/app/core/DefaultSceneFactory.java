/*
 * Handles scene types 52 and 53 by wrapping the context and notification scene in a
 * LogNotificationScene; createInfo returns null when either argument is null.
 */
package app.core;

import android.content.Context;

import com.pelvorix.android.pop.app.log.LogNotificationScene;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;

public class DefaultSceneFactory implements SceneInfoHandler {

    @Override
    public boolean supports(int sceneType) {
        return sceneType == 52 || sceneType == 53;
    }

    @Override
    public SceneInfoHolder createInfo(Context context, InfoShowSceneNotification scene) {
        if (context == null || scene == null) {
            return null;
        }

        return new LogNotificationScene(context, scene);
    }
}
