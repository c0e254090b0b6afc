/*
 * Gives every ad type an empty channel list, which requestAd reports as no priority.
 */
package com.pelvorix.android.pop.app.ad.cn;

import java.util.Collections;
import java.util.List;

public class AdPriorityProvider {

    public static List<AdChannel> getChannelPriority(AdType type) {
        return Collections.emptyList();
    }
}
