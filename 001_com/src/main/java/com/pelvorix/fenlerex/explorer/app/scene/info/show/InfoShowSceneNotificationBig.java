package com.pelvorix.fenlerex.explorer.app.scene.info.show;

/**
 * Adds image URLs on top of the notification fields; nothing in it parses them.
 */
public class InfoShowSceneNotificationBig extends InfoShowSceneNotification {

    public String bgImg; // 背景图片 url
    public String bigImg; // 当中特大图 url
}
