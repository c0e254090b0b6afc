/*
 * Serializable style-01 scene-notification payload with two extra fields: the isAppCreateFiles
 * flag and a size.
 */
package com.pelvorix.android.pop.app.log;

import com.pelvorix.android.pop.app.scene.show.notification.style.SceneNotificationStyle01;

import java.io.Serializable;

public class InfoLoggerLandingPageSceneNotification extends SceneNotificationStyle01.InfoShowSceneNotificationStyle01 implements Serializable {
    public boolean isAppCreateFiles;
    public long size;
}
