/*
 * Dialog form of a scene that adds a dialogStyle number and parses JSON exactly as the base class
 * does.
 */
package com.pelvorix.fenlerex.explorer.app.scene.info.show;

import java.io.Serializable;

import org.json.JSONObject;

public class InfoShowSceneDialog extends InfoShowScene implements Serializable {

    public int dialogStyle;

    @Override
    public void parseJson(JSONObject cfgJson) throws Exception {
        super.parseJson(cfgJson);
    }
}
