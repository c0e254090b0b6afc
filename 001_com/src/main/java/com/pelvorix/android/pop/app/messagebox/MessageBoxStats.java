/*
 * Sends message-box analytics through StatisticsManager: notification show and click, plus card
 * show and click tagged with a card id. Each method builds a JSONObject with an eventValue field,
 * logs it under a fixed event name and catches any exception, so analytics failures do not reach
 * the caller.
 */
package com.pelvorix.android.pop.app.messagebox;

import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.util.Logger;

import org.json.JSONObject;

public class MessageBoxStats {

    public static void logNotificationShow() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("eventValue", "show");
            StatisticsManager.getInstance().logRawEvent("mbx_noti_show", obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logNotificationClick() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("eventValue", "click");
            StatisticsManager.getInstance().logRawEvent("mbx_noti_click", obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Card events also write the payload to Logger at error level under one tag. A null id leaves
     * the key out, because JSONObject.put with a null value removes the key.
     */
    public static void logCardClick(String id) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("eventValue", "click");
            obj.put("id", id);
            StatisticsManager.getInstance().logRawEvent("mbx_card_click", obj);
            Logger.e("operatecard", "mbx_card_click " + obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logCardShow(String id) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("eventValue", "show");
            obj.put("id", id);
            StatisticsManager.getInstance().logRawEvent("mbx_card_show", obj);
            Logger.e("operatecard", "mbx_card_show " + obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
