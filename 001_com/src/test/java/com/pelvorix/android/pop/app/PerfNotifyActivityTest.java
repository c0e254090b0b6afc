package com.pelvorix.android.pop.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.pelvorix.android.pop.AppPaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** After an app is installed: a toast with the storage it went to and the space left there. */
@RunWith(RobolectricTestRunner.class)
public class PerfNotifyActivityTest {

    @Before
    public void installGame() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.game";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.sourceDir = "/data/app/com.example.game/base.apk";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static ActivityController<PerfNotifyActivity> start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PerfNotifyActivity.class)
                .putExtra("packageName", "com.example.game");
        return Robolectric.buildActivity(PerfNotifyActivity.class, intent).setup();
    }

    @Test
    public void toastsTheStorageAndTheSpaceLeftWhenLessThanAThirdIsFree() {
        // 1000 blocks of 4096 bytes, 100 of them free
        ShadowStatFs.registerStats(AppPaths.getAppDir(), 1000, 100, 100);
        assertTrue(start().get().isFinishing());
        assertEquals("The app is installed in the phone's storage. Free space left: 400 KB",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saysNothingWhileAThirdOrMoreIsFree() {
        ShadowStatFs.registerStats(AppPaths.getAppDir(), 1000, 400, 400);
        assertTrue(start().get().isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
