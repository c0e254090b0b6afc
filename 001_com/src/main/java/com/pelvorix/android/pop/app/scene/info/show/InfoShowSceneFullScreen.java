/*
 * Full-screen scene data that adds an integer fullScreenStyle and parses JSON exactly as the base
 * class does.
 */
package com.pelvorix.android.pop.app.scene.info.show;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 仅做数据协议解析.
 */
public class InfoShowSceneFullScreen extends InfoShowScene implements Serializable {

    public int fullScreenStyle;


    @Override
    public void parseJson(JSONObject root) throws Exception {
        super.parseJson(root);
    }


}
