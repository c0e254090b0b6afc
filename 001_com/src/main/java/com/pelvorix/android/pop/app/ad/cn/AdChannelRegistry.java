/*
 * Keeps one AdSource per AdChannel in a static map shared by every caller, with NoAdChannel
 * registered as TYPE_NONE when the class loads.
 */
package com.pelvorix.android.pop.app.ad.cn;

import androidx.annotation.NonNull;

import app.core.AdSource;

import java.util.HashMap;
import java.util.Map;

class AdChannelRegistry {

    private static Map<AdChannel, AdSource> channelMap = new HashMap<>(8);

    static {
        //注册无效果的广告位
        registerChannel(AdChannel.TYPE_NONE, new NoAdChannel());
    }

    static AdSource getChannel(AdChannel type) {
        AdSource channel = channelMap.get(type);
        // Unregistered types fall back to the TYPE_NONE entry, so callers receive a source that
        // fails rather than null.
        if (channel == null) {
            //这里如果找不到注册条目返回无广告，防止崩溃
            channel = channelMap.get(AdChannel.TYPE_NONE);
        }
        return channel;
    }

    static void registerChannel(@NonNull AdChannel type, @NonNull AdSource adEntry) {
        channelMap.put(type, adEntry);
    }
}
