/*
 * Supplies the video editor with premium status and an event hook. reportEvent maps an action name
 * to a label: crop and speed share videoedit, stitch gives video_stitch, and toGif gives
 * video_gif, while anything else leaves the label empty. isPremium reads straight from
 * PremiumManager.
 */
package com.pelvorix.android.pop.app.videoeditor;

import android.text.TextUtils;

import com.pelvorix.android.pop.FexApplication;

import app.core.AppContextHolder;
import app.core.PremiumManager;

public class VideoEditorActionHandler implements AppContextHolder.PaymentProvider {

    @Override
    public void reportEvent(String action) {
        String event_label = "";
        if ("crop".equals(action) || "speed".equals(action))
            event_label = "videoedit";
        else if ("stitch".equals(action))
            event_label = "video_stitch";
        else if("toGif".equals(action))
            event_label = "video_gif";

        // 未识别的动作（空标签）直接返回
        if (TextUtils.isDigitsOnly(event_label)) {
            return;
        }
        FexApplication.getInstance().getApplicationContext();
    }

    @Override
    public boolean isPremium() {
        return PremiumManager.getInstance().isPremium();
    }

}
