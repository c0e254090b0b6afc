package com.pelvorix.android.ui.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The explorer menu's toolbar layout dialog saves two rows on OK. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelvorix.android.pop.FexApplication.class)
public class ToolbarLayoutDialogTest {

    @Test
    public void twoRowsAreSavedOnConfirm() {
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        shadowOf(explorer).clickMenuItem(1002);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.two).performClick();
        assertTrue(dialog.findViewById(R.id.two).isSelected());
        dialog.findViewById(R.id.confirm).performClick();
        assertTrue(AppSettings.getInstance().isToolbarTwoRows());
        assertFalse(dialog.isShowing());
    }
}
