/*
 * Holds the content of one scene to display (title, message, button text, icon and style) plus the
 * two numbers that identify its chain and action. Values arrive either from a JSON config through
 * parseJson or from another instance through copy, and subclasses for each display form add their
 * own style fields.
 */
package com.pelvorix.fenlerex.explorer.app.scene.info.show;

import java.io.Serializable;

import org.json.JSONObject;

public class InfoShowScene implements Serializable {

    private static final String KEY_STYLE = "style";
    private static final String KEY_SCENES_BTN = "btn";
    private static final String KEY_SCENES_MSG = "msg";
    private static final String KEY_SCENES_TITLE = "title";
    private static final String KEY_SCENES_ICON = "icon";

    public int sceneType; // 体验链路
    public int sceneActionType; // 各体验链路的具体动作（行为）序号
    public String feature;

    public int iconId; // 本地静态的图标
    public String title;
    public String msg;
    public String btn;
    public String icon; // 远端网上的图标
    public String style;

    /**
     * Copies field by field, and a null source leaves this object unchanged; feature and iconId
     * are not among the copied fields, so they keep whatever this object already held.
     */
    public void copy(InfoShowScene src) {
        if (src == null) {
            return;
        }

        this.sceneType = src.sceneType;
        this.sceneActionType = src.sceneActionType;
        this.style = src.style;
        this.btn = src.btn;
        this.msg = src.msg;
        this.title = src.title;
        this.icon = src.icon;
    }

    /**
     * Expects a non-null object; only keys present in it overwrite a field, so absent keys keep
     * earlier values, and style, feature and the two type numbers are never set here.
     */
    public void parseJson(JSONObject cfgJson) throws Exception {
        if (cfgJson.has(KEY_SCENES_TITLE)) {
            title = cfgJson.getString(KEY_SCENES_TITLE);
        }
        if (cfgJson.has(KEY_SCENES_MSG)) {
            msg  = cfgJson.getString(KEY_SCENES_MSG);
        }
        if (cfgJson.has(KEY_SCENES_BTN)) {
            btn  = cfgJson.getString(KEY_SCENES_BTN);
        }
        if (cfgJson.has(KEY_SCENES_ICON)) {
            icon  = cfgJson.getString(KEY_SCENES_ICON);
        }
    }
}
