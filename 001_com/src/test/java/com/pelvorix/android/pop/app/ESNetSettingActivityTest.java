package com.pelvorix.android.pop.app;

import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.button;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import androidx.preference.CheckBoxPreference;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The hotspot settings save a custom name and password; a short password is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelvorix.android.pop.FexApplication.class)
public class ESNetSettingActivityTest {

    @Test
    public void savesTheCustomHotspotNameAndPassword() {
        ESNetSettingActivity activity = Robolectric.buildActivity(ESNetSettingActivity.class).setup().get();
        ESNetSettingActivity.NetSettingFragment settings = (ESNetSettingActivity.NetSettingFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.settings);
        CheckBoxPreference random = settings.findPreference("random_ap");
        CheckBoxPreference custom = settings.findPreference("customized_ap");
        assertTrue(random.isChecked());

        custom.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ap_name_edit)).setText("Trip share");
        ((EditText) dialog.findViewById(R.id.ap_password_edit)).setText("short");
        button(dialog, DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("The password needs at least 8 characters", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        // the dialog stays open to correct the password
        assertTrue(dialog.isShowing());
        assertFalse(AppSettings.getInstance().isCustomApEnabled());

        ((EditText) dialog.findViewById(R.id.ap_password_edit)).setText("secret123");
        button(dialog, DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        AppSettings s = AppSettings.getInstance();
        assertTrue(s.isCustomApEnabled());
        assertEquals("Trip share", s.getCustomApName());
        assertEquals("secret123", s.getCustomApPassword());
        assertTrue(custom.isChecked());
        assertFalse(random.isChecked());

        random.performClick();
        assertFalse(s.isCustomApEnabled());
        assertFalse(custom.isChecked());
    }
}
