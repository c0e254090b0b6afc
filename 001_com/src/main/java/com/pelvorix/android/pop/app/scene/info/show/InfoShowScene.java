/*
 * Serializable data holder for a scene to be shown. parseJson fills title, msg, btn and icon from
 * a JSON object, reading each key only when it is present, and copy overwrites a subset of fields
 * from another instance.
 */
package com.pelvorix.android.pop.app.scene.info.show;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 仅做数据协议解析.
 */
public class InfoShowScene implements Serializable {


    public int sceneType;
    public int sceneActionType;
    public String title, msg, icon, btn, style, feature;
    public int iconId;

    private static final String KEY_STYLE = "style";
    private static final String KEY_SCENES_MSG = "msg";
    private static final String KEY_SCENES_TITLE = "title";
    private static final String KEY_SCENES_ICON = "icon";
    private static final String KEY_SCENES_BTN = "btn";

    public void copy(InfoShowScene scene) {
        // A null source leaves this object unchanged.
        if (scene == null) {
            return;
        }
        sceneType = scene.sceneType;
        sceneActionType = scene.sceneActionType;
        style = scene.style;
        btn = scene.btn;
        msg = scene.msg;
        title = scene.title;
        icon = scene.icon;
    }


    /**
     * A null root throws here. Absent keys keep their current values, so parsing into a filled
     * object overwrites only the keys that appear.
     */
    public void parseJson(JSONObject root) throws Exception {
        if (root.has(KEY_SCENES_TITLE)) {
            this.title = root.getString(KEY_SCENES_TITLE);
        }

        if (root.has(KEY_SCENES_MSG)) {
            this.msg = root.getString(KEY_SCENES_MSG);
        }

        if (root.has(KEY_SCENES_BTN)) {
            this.btn = root.getString(KEY_SCENES_BTN);
        }

        if (root.has(KEY_SCENES_ICON)) {
            this.icon = root.getString(KEY_SCENES_ICON);
        }
    }


}
