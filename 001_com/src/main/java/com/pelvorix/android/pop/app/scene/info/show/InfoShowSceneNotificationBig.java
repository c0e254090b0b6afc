/*
 * Notification scene data that also carries bigImg and bgImg strings.
 */
package com.pelvorix.android.pop.app.scene.info.show;

/**
 * 仅做数据协议解析.
 */
public class InfoShowSceneNotificationBig extends InfoShowSceneNotification {

    public String bigImg, bgImg;
}
