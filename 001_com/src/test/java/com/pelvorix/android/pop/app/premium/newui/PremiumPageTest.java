package com.pelvorix.android.pop.app.premium.newui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.gson.Gson;
import com.pelvorix.android.pop.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import app.core.PremiumManager;
import app.core.ProductInfo;

/** The premium page lists the store's products; paying stays unpaid, a premium user has nothing to buy. */
@RunWith(RobolectricTestRunner.class)
public class PremiumPageTest {

    @After
    public void unpaid() {
        PremiumManager.getInstance().setPremium(false);
        PremiumManager.getInstance().setProducts(new java.util.ArrayList<>());
    }

    @Test
    public void productsShowAsCardsAndPayingStaysUnpaid() {
        Gson gson = new Gson();
        PremiumManager.getInstance().setProducts(Arrays.asList(
                gson.fromJson("{id:'premium_month',displayDuration:'1 month',totalPrice:1999,tags:['Hot']}", ProductInfo.class),
                gson.fromJson("{id:'premium_year',displayDuration:'1 year',totalPrice:999,isDollar:true,selected:true,tags:[]}", ProductInfo.class)));
        PremiumPage page = Robolectric.buildActivity(PremiumPage.class).setup().get();

        PremiumSkusView skus = page.findViewById(R.id.premium_skus);
        assertEquals(2, skus.getChildCount());
        assertEquals("19", ((TextView) skus.getChildAt(0).findViewById(R.id.tv_amount)).getText().toString());
        assertEquals("￥", ((TextView) skus.getChildAt(0).findViewById(R.id.tv_currency)).getText().toString());
        assertEquals("9.99", ((TextView) skus.getChildAt(1).findViewById(R.id.tv_amount)).getText().toString());
        assertTrue(skus.getChildAt(1).isSelected());
        skus.getChildAt(0).performClick();
        assertEquals("premium_month", skus.getSelectedSku().id);

        page.findViewById(R.id.premium_pay).performClick();
        assertEquals(page.getString(R.string.premium_purchase_unavailable), ShadowToast.getTextOfLatestToast());
        assertFalse(PremiumManager.getInstance().isPremium());
        assertFalse(page.isFinishing());
    }

    @Test
    public void premiumUserHasNothingToBuy() {
        PremiumManager.getInstance().setPremium(true);
        assertTrue(Robolectric.buildActivity(PremiumPage.class).setup().get().isFinishing());
    }
}
