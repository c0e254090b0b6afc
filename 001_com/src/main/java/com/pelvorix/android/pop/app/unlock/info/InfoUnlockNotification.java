/*
 * Adds a lock id and a source to the style-01 scene notification data, while JSON parsing stays
 * entirely with the parent class.
 */
package com.pelvorix.android.pop.app.unlock.info;

import com.pelvorix.android.pop.app.scene.show.notification.style.SceneNotificationStyle01;

import org.json.JSONObject;

public class InfoUnlockNotification extends SceneNotificationStyle01.InfoShowSceneNotificationStyle01 {

    public String lockId;
    public String from;

    @Override
    public void parseJson(JSONObject jsonObject) throws Exception {
        super.parseJson(jsonObject);

    }
}
