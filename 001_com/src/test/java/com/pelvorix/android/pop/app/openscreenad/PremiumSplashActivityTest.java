package com.pelvorix.android.pop.app.openscreenad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.premium.PremiumSplashInfoData;
import com.pelvorix.android.widget.InfinitePagerAdapter;
import com.pelvorix.android.widget.InfiniteViewPager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.core.PremiumManager;

/** The premium splash shows the premium features and its offers; buying stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PremiumSplashActivityTest {

    @Test
    public void showsTheOffersAndBuyingStaysUnpaid() throws Exception {
        PremiumSplashInfoData info = new PremiumSplashInfoData();
        info.primarySku = PremiumSplashInfoData.PremiumSplashSku.parse(
                new JSONObject("{sku_id:'sub_year', period:'y', unit_price:'$19.99'}"));
        info.secondarySku = PremiumSplashInfoData.PremiumSplashSku.parse(
                new JSONObject("{sku_id:'premium_life', unit_price:'$39.99', btn_text:'Buy for life'}"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PremiumSplashActivity.class)
                .putExtra("info", info);
        PremiumSplashActivity splash = Robolectric.buildActivity(PremiumSplashActivity.class, intent).setup().get();

        InfiniteViewPager banners = splash.findViewById(R.id.view_pager_banner);
        assertEquals(3, ((InfinitePagerAdapter) banners.getAdapter()).getRealCount());
        assertEquals("yearly", ((TextView) splash.findViewById(R.id.msg_sku_period)).getText().toString());
        assertEquals("Lifetime", ((TextView) splash.findViewById(R.id.msg_sku_period2)).getText().toString());
        TextView buy = splash.findViewById(R.id.premium_btn);
        assertEquals("Subscribe to premium", buy.getText().toString());

        buy.performClick();
        assertEquals("Purchases are not available on this device", ShadowToast.getTextOfLatestToast());
        assertFalse(PremiumManager.getInstance().isPremium());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void anOfferOfOnlyTheSecondSkuIsShown() throws Exception {
        PremiumSplashInfoData info = new PremiumSplashInfoData();
        info.secondarySku = PremiumSplashInfoData.PremiumSplashSku.parse(
                new JSONObject("{sku_id:'premium_life', unit_price:'$39.99', btn_text:'Buy for life'}"));
        PremiumSplashActivity splash = Robolectric.buildActivity(PremiumSplashActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PremiumSplashActivity.class).putExtra("info", info)).setup().get();
        assertEquals("Buy for life", ((TextView) splash.findViewById(R.id.premium_btn)).getText().toString());
    }

    @Test
    public void withoutOffersItClosesAtOnce() {
        // finishing in onCreate, it goes no further than create, as on a device
        PremiumSplashActivity splash = Robolectric.buildActivity(PremiumSplashActivity.class).create().get();
        assertTrue(splash.isFinishing());
    }
}
