package com.pelvorix.android.pop.app.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.impl.local.LocalFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import app.core.RemnantPackageData;

/** Dismissing the leftovers notification drops what was kept for its package; a dismissal without a key keeps everything. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FexApplication.class)
public class AnalysisNotificationDeletedReceiverTest {

    @Test
    public void dismissalDropsThePackagesAssignedFolders() {
        Application app = RuntimeEnvironment.getApplication();
        File saves = new File(PathUtils2.getStoragePaths().get(0), "OldSaves");
        assertTrue(saves.mkdirs());
        RemnantPackageData.getInstance().startRemove(app, new LocalFile(saves), "com.example.old", true, null);
        assertEquals(1, RemnantScanner.getInstance().findRemnantFolders("com.example.old").size());

        app.sendBroadcast(new Intent(app, AnalysisNotificationDeletedReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, RemnantScanner.getInstance().findRemnantFolders("com.example.old").size());

        app.sendBroadcast(new Intent(app, AnalysisNotificationDeletedReceiver.class)
                .putExtra(RemnantScanner.EXTRA_NOTIFICATION_KEY, "com.example.old"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, RemnantScanner.getInstance().findRemnantFolders("com.example.old").size());
    }
}
