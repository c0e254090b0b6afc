package com.pelvorix.android.pop.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.view.ArchiveFileGridViewWrapperTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The store's install-referrer broadcast keeps the decoded referrer, which the daily report logs; the save-data service stops itself. */
@RunWith(RobolectricTestRunner.class)
public class CampaignReceiverTest {

    private static String referrer(Application app) {
        return app.getSharedPreferences("install_referrer", Context.MODE_PRIVATE).getString("referrer", null);
    }

    @Test
    public void referrerBroadcastKeepsTheDecodedReferrerAndDropsABrokenOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "%zz"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(referrer(app));

        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source%3Dshare%26utm_medium%3Dlink"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("utm_source=share&utm_medium=link", referrer(app));

        // The daily report hands the kept referrer to the event log once
        StatisticsManager.scheduleDailyReport();
        ArchiveFileGridViewWrapperTest.waitFor(() -> app.getSharedPreferences("install_referrer", Context.MODE_PRIVATE)
                .getBoolean("reported", false));
        assertTrue(app.getSharedPreferences("install_referrer", Context.MODE_PRIVATE).getBoolean("reported", false));
    }

    @Test
    public void saveDataServiceStopsItselfThreeSecondsAfterAStart() {
        ServiceController<SaveDataService> controller = Robolectric.buildService(SaveDataService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }
}
