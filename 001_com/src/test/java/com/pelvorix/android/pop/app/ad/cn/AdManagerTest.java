package com.pelvorix.android.pop.app.ad.cn;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;

import com.pelvorix.android.pop.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** No ad channel is ranked for any placement, so each request ends in its failure callback. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    @Test
    public void everyRequestEndsInItsFailureCallback() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The protect period starts when first read; overseas it is zero long, so it has ended a
        // moment later (read in the same millisecond, it would still hold HOME_FEED back).
        AppSettings.getInstance().putLong("protect_start_time", System.currentTimeMillis() - 1000);
        List<String> failures = new ArrayList<>();
        AdFailureCallback callback = (channel, reason, msg) -> failures.add(channel + " " + reason + " " + msg);
        AdManager.requestAd(activity, new FrameLayout(activity), callback, AdType.SPLASH);
        AdManager.requestAd(activity, new FrameLayout(activity), callback, AdType.HOME_FEED);
        assertEquals("[TYPE_NONE -1 no priority, TYPE_NONE -1 no priority]", failures.toString());

        AdManager.requestKsRewardVideo(activity, AdType.SPLASH, new AdRequestListener() {
            @Override
            public void onFailed(AdChannel channel, int reason, String msg) {
                failures.add(msg);
            }
        });
        assertEquals("oversea", failures.get(2));
    }
}
