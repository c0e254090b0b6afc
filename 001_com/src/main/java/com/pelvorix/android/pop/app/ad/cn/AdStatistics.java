/*
 * Sends one raw statistics event per ad action, as a JSON object with the type tag, action,
 * channel tag, error code and message.
 */
package com.pelvorix.android.pop.app.ad.cn;

import com.pelvorix.android.pop.view.ViewUtils;
import com.pelvorix.android.statistics.StatisticsManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AdStatistics {

    public static void reportAction(String action, AdType adType, AdChannel channel) {
        // Plain actions carry err -1 and an empty msg.
        reportAdEvent(action, adType, channel, -1, "");
    }

    public static void reportAdEvent(String action, AdType adType, AdChannel channel, int err, String msg) {
        if (channel == AdChannel.TYPE_NONE) { // 没有配置广告时，不上报
            return;
        }
        JSONObject jsonObject = new JSONObject();

        try {
            // A null channel is written as none, unlike TYPE_NONE, which is not reported at all.
            String channelTag = (channel == null) ? "none" : channel.getTag();
            jsonObject.put("type", adType.getTag());
            jsonObject.put("action", action);
            jsonObject.put("adchannel", channelTag);
            jsonObject.put("err", err);
            jsonObject.put("msg", msg);
        } catch (JSONException e) {
        }
        String EVENT_NAME = "ad_gak";
        // The event is ad_gak, or ad_gak_gg when IS_OVERSEA.
        if (ViewUtils.IS_OVERSEA) {
            EVENT_NAME += "_gg";
        }
        StatisticsManager.getInstance().logRawEvent(EVENT_NAME, jsonObject);
    }
}
