package com.pelvorix.android.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** B12: the toolbar layout dialog saves two rows on OK and tells the listener only when the choice changed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelvorix.android.pop.FexApplication.class)
public class ToolbarLayoutDialogTest {

    @Test
    public void twoRowsAreSavedOnConfirm() {
        Activity activity = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        int[] confirmed = new int[1];
        ToolbarLayoutDialog.showDialog(activity, () -> confirmed[0]++, "menu");
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.two).performClick();
        assertTrue(dialog.findViewById(R.id.two).isSelected());
        dialog.findViewById(R.id.confirm).performClick();
        assertTrue(AppSettings.getInstance().isToolbarTwoRows());
        assertEquals(1, confirmed[0]);

        ToolbarLayoutDialog.showDialog(activity, () -> confirmed[0]++, "menu");
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertEquals(1, confirmed[0]);
    }
}
