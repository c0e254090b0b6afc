/*
 * Scene-info handler that claims type 54 only and wraps the notification in a
 * PhotoAppsSceneNotification.
 */
package com.pelvorix.android.pop.app.log;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;

import app.core.SceneInfoHandler;
import app.core.SceneInfoHolder;

public class PhotoAppsNotificationFactory implements SceneInfoHandler {

    @Override
    public SceneInfoHolder createInfo(Context context, InfoShowSceneNotification show) {
        // A null context or notification yields null instead of a holder.
        if (context == null || show == null) {
            return null;
        }
        return new PhotoAppsSceneNotification(context, show);
    }

    @Override
    public boolean supports(int type) {
        return type == 54;
    }
}
