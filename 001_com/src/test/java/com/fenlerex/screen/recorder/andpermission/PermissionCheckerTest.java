package com.fenlerex.screen.recorder.andpermission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionCheckerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aRequestAsksOnThePermissionScreenAndReportsThePermissionsStillMissing() {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        PermissionChecker.with(app).request().permission(asked)
                .onGranted(granted::addAll).onDenied(denied::addAll).start();

        Intent started = shadowOf(app).getNextStartedActivity();
        PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class, started).create().get();
        assertEquals(Arrays.asList(asked), Arrays.asList(shadowOf(screen).getLastRequestedPermission().requestedPermissions));

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        screen.onRequestPermissionsResult(1, asked, new int[]{0, -1});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertTrue(screen.isFinishing());
        assertTrue(granted.isEmpty());
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO), denied);
    }

    @Test
    public void theSettingsPageCallsBackWhenTheUserReturns() {
        boolean[] back = {false};
        PermissionChecker.with(app).request().setting().permission(Manifest.permission.CAMERA)
                .onComeback(() -> back[0] = true).start();

        PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class,
                shadowOf(app).getNextStartedActivity()).create().get();
        Intent settings = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        shadowOf(screen).receiveResult(settings, 0, null);
        assertTrue(back[0]);
        assertTrue(screen.isFinishing());
    }
}
