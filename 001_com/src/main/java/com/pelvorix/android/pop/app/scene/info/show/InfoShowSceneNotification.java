/*
 * Notification scene data that adds a notificationStyle number and an isHeadUp flag, and parses
 * JSON unchanged from the base class.
 */
package com.pelvorix.android.pop.app.scene.info.show;

import org.json.JSONObject;

/**
 * 仅做数据协议解析.
 */
public class InfoShowSceneNotification extends InfoShowScene {

    public int notificationStyle;
    public boolean isHeadUp;


    @Override
    public void parseJson(JSONObject root) throws Exception {
        super.parseJson(root);
    }


}
