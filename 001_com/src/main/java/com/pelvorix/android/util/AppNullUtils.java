/*
 * Detects when the application singleton is unset and logs an "appnull" statistics event with the
 * caller's tag, the context's class and its class loader's class; any failure while reporting is
 * only printed.
 */
package com.pelvorix.android.util;

import android.content.Context;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.statistics.StatisticsManager;

import org.json.JSONObject;

public class AppNullUtils {
    public static boolean isAppNull(){
        return FexApplication.getInstance() == null;
    }

    public static void reportAppNull(Context context, String where) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("from", where);
            jsonObject.put("curcxt", context.getClass().getName());
            jsonObject.put("loader", context.getClassLoader().getClass().getName());
            StatisticsManager.getInstance().logRawEvent("appnull", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
