/*
 * Big info-scene notification type that adds one public url field.
 */
package com.pelvorix.android.pop.app.messagebox.info;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotificationBig;

public class InfoMessageBoxNotification extends InfoShowSceneNotificationBig {
    public String url;
}
