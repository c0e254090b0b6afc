/*
 * Serializable notification data for the style-01 scene notification, adding the same three fields
 * the dialog carries: available size, cut-down size and cut-down percentage.
 */
package com.pelvorix.android.pop.app.analysis;

import com.pelvorix.android.pop.app.scene.show.notification.style.SceneNotificationStyle01;

import java.io.Serializable;

public class InfoAnalysisNotification extends SceneNotificationStyle01.InfoShowSceneNotificationStyle01 implements Serializable {
    public long availableSize;
    public long cutDownSize;
    public int cutDownPercent;

}
