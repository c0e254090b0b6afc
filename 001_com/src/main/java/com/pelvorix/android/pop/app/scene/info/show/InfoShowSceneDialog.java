/*
 * Dialog variant of the scene data that adds an integer dialogStyle and parses JSON unchanged from
 * the base class.
 */
package com.pelvorix.android.pop.app.scene.info.show;

import java.io.Serializable;

import org.json.JSONObject;

public class InfoShowSceneDialog extends InfoShowScene implements Serializable {


    public int dialogStyle;


    @Override
    public void parseJson(JSONObject root) throws Exception {
        super.parseJson(root);

    }

}
