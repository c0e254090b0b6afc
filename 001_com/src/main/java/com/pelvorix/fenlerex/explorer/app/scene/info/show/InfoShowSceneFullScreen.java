/*
 * Full-screen form of a scene that adds fullScreenStyle and leaves JSON parsing entirely to the
 * base class.
 */
package com.pelvorix.fenlerex.explorer.app.scene.info.show;

import java.io.Serializable;

import org.json.JSONObject;

public class InfoShowSceneFullScreen  extends InfoShowScene implements Serializable {

    public int fullScreenStyle;

    @Override
    public void parseJson(JSONObject cfgJson) throws Exception {
        super.parseJson(cfgJson);
    }
}
