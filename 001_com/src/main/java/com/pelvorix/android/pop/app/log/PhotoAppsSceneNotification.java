/*
 * Scene holder for the photo-apps notification. Starting it opens the log screen for the
 * photo-apps key and counts a click; stopping it counts a show. Both events are tagged with
 * scene.style.
 */
package com.pelvorix.android.pop.app.log;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;

import app.core.AppSizeLogger;
import app.core.SceneInfoHolder;

public class PhotoAppsSceneNotification extends SceneInfoHolder {

    public PhotoAppsSceneNotification(Context context, InfoShowSceneNotification show) {
        super(context, show);
    }

    @Override
    public void onStart() {
        AppSizeLogger.getInstance().openLogActivity(PhotoAppsNotificationManager.prefKeyLogAppsPs);

        PhotoAppsNotificationManager.getInstance().trackClick(scene.style);
    }

    @Override
    public void onStop() {
        PhotoAppsNotificationManager.getInstance().trackShow(scene.style);
    }
}
