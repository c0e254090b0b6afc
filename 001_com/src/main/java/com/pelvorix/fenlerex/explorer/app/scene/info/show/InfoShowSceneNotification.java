/*
 * Notification form of a scene, adding a style number and a head-up flag, with JSON parsing
 * inherited unchanged.
 */
package com.pelvorix.fenlerex.explorer.app.scene.info.show;

import org.json.JSONObject;

public class InfoShowSceneNotification extends InfoShowScene {

    public int notificationStyle;
    public boolean isHeadUp;

    @Override
    public void parseJson(JSONObject cfgJson) throws Exception {
        super.parseJson(cfgJson);
    }
}
