/*
 * Serializable notification data for style 01 that adds a cut-down percent, cut-down size and
 * available size to the style's base show-scene notification info.
 */
package com.pelvorix.fenlerex.explorer.app.analysis;

import com.pelvorix.fenlerex.explorer.app.scene.show.notification.style.SceneNotificationStyle01;

import java.io.Serializable;

public class InfoAnalysisNotification extends SceneNotificationStyle01.InfoShowSceneNotificationStyle01
        implements Serializable {
    public int cutDownPercent;
    public long cutDownSize;
    public long availableSize;
}
