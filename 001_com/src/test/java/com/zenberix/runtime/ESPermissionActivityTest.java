package com.zenberix.runtime;

import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.button;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.pm.PackageManager;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The storage-permission steps the launcher rests on: granted, refused on the rationale, refused by the system. */
@RunWith(RobolectricTestRunner.class)
public class ESPermissionActivityTest {

    /** Records the steps it is told of; the full-screen rationale comes first, as in the launcher. */
    public static class Recorder extends ESPermissionActivity {
        final List<String> steps = new ArrayList<>();

        @Override
        public boolean useFullScreenRationale() {
            return true;
        }

        @Override
        protected void onPermissionsGranted() {
            steps.add("granted");
        }

        @Override
        protected void onPermissionsDenied() {
            steps.add("denied");
        }

        @Override
        protected boolean handleRationaleReject(boolean userReject) {
            steps.add("reject:" + userReject);
            return false;
        }
    }

    @Test
    public void aHeldPermissionIsReportedAtOnce() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.getStoragePermissions());
        assertEquals(List.of("granted"), Robolectric.buildActivity(Recorder.class).setup().get().steps);
    }

    @Test
    public void refusalsOnTheRationaleAndInTheSystemDialogEndDenied() {
        Recorder first = Robolectric.buildActivity(Recorder.class).setup().get();
        button(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(List.of("reject:true", "denied"), first.steps);

        Recorder second = Robolectric.buildActivity(Recorder.class).setup().get();
        button(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(second).getLastRequestedPermission();
        int[] refused = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        second.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
        assertEquals(List.of("reject:false", "denied"), second.steps);
    }

    @Test
    public void aRationaleOpenWhenTheActivityIsRecreatedComesBackOnce() {
        Robolectric.buildActivity(Recorder.class).setup().recreate();
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(android.app.Dialog::isShowing).count());
    }
}
