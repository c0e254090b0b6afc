package com.pelvorix.android.pop.app.filetransfer;

import org.json.JSONObject;

import java.util.Map;

/**
 * Frames the transfer protocol's messages: one JSON object a line, {"msg":..., "code":...,
 * "data":{...}}; a request carries code -1.
 */
public class BaseViewWrapper {

    public static String buildMessage(String msg, int code, Map<String, Object> data) {
        JSONObject json = new JSONObject();
        try {
            json.put("msg", msg);
            json.put("code", code);
            if (data != null) {
                json.put("data", new JSONObject(data));
            }
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json.toString();
    }
}
