package com.pelvorix.android.pop.app.openscreenad;

import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.button;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.dialog.AppDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The launcher asks for the privacy agreement and the storage permission, then opens the explorer. */
@RunWith(RobolectricTestRunner.class)
public class NewSplashActivityTest {

    /** Agrees, allows and grants as a user would; returns the intent the splash starts. */
    public static Intent startAsAUser() {
        NewSplashActivity splash = Robolectric.buildActivity(NewSplashActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        privacy.findViewById(R.id.confirm).performClick();

        AppDialog rationale = (AppDialog) ShadowDialog.getLatestDialog();
        button(rationale, DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void agreeingAndGrantingOpensTheExplorer() {
        Intent next = startAsAUser();
        assertTrue(AppSettings.getInstance().isPrivacyAgreed());
        assertEquals(FileExplorerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("show_app", next.getStringExtra("splash"));
        assertEquals(PackageManager.PERMISSION_GRANTED,
                RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE));
    }

    @Test
    public void disagreeingClosesTheSplash() {
        NewSplashActivity splash = Robolectric.buildActivity(NewSplashActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertTrue(splash.isFinishing());
        assertFalse(AppSettings.getInstance().isPrivacyAgreed());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
