package com.pelvorix.android.pop.app.openscreenad;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.core.PremiumManager;

/** The splash's ad gate: each start is counted, and no ad is allowed, paid or not. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdControllerTest {

    private final List<Boolean> results = new ArrayList<>();
    private final SplashAdController controller = new SplashAdController() {
        @Override
        public void onAdResult(boolean isCanShow) {
            results.add(isCanShow);
        }
    };

    @After
    public void unpaid() {
        PremiumManager.getInstance().setPremium(false);
    }

    @Test
    public void everyStartIsCountedAndDenied() {
        controller.showSplashAd();
        PremiumManager.getInstance().setPremium(true);
        controller.showSplashAd();

        assertEquals(List.of(false, false), results);
        assertEquals(2, RuntimeEnvironment.getApplication()
                .getSharedPreferences("pref_open_SCREEN", Context.MODE_PRIVATE).getInt("key_splash_show_number", 0));
    }
}
