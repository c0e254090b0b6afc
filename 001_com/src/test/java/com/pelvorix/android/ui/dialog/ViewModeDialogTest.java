package com.pelvorix.android.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.zenberix.runtime.PermissionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The explorer menu's view item switches the pictures page from grid to list and keeps it. */
@RunWith(RobolectricTestRunner.class)
public class ViewModeDialogTest {

    @Test
    public void choosingListSwitchesThePageAndSavesTheMode() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.getStoragePermissions());
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        explorer.openPath("pic://");
        assertEquals(0, explorer.getCurrentPage().getViewMode());

        shadowOf(explorer).clickMenuItem(3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GridViewModeDialog);
        // the row shows the two choices and no empty cell
        assertEquals(null, dialog.findViewById(R.id.id_7f090d37).findViewById(R.id.id_7f0909e4).findViewById(R.id.id_7f0904f6));
        dialog.findViewById(R.id.id_7f090d37).findViewById(R.id.id_7f0909e4).findViewById(R.id.sp1).performClick();

        assertEquals(7, explorer.getCurrentPage().getViewMode());
        assertEquals(7, AppSettings.getInstance().getViewMode("pic://"));
        assertFalse(dialog.isShowing());
        // a page opened again at that path comes back as a list
        explorer.openWindow("pic://");
        assertEquals(7, explorer.getCurrentPage().getViewMode());
    }
}
