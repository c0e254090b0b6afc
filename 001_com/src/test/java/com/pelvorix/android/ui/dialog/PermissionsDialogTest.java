package com.pelvorix.android.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.fenlerex.permmgrservice.service.ESPermMgrService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.pelvorix.android.pop.app.ESRingtoneChooserActivityTest;

/** An app's permissions, listed by the external permission service (its stand-in in stubs/). */
@RunWith(RobolectricTestRunner.class)
public class PermissionsDialogTest {

    private static boolean ticked(ListView list) {
        View row = list.getAdapter().getView(0, null, list);
        return ((CheckBox) row.findViewById(R.id.common_dialog_item_checkbox)).isChecked();
    }

    @Test
    public void listsTheAppsPermissionsAndTogglesOneOnTap() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.maps";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.requestedPermissions = new String[]{"android.permission.ACCESS_FINE_LOCATION"};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        ComponentName component = new ComponentName(RuntimeEnvironment.getApplication(), ESPermMgrService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("ESPermMgrService").setComponent(component), component,
                Robolectric.buildService(ESPermMgrService.class).create().get().onBind(null));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        new PermissionsDialog(activity, "com.example.maps", true, true).show();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AppDialog
                && ESRingtoneChooserActivityTest.listView(ShadowDialog.getLatestDialog().getWindow().getDecorView()).getCount() == 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Manage permissions", ((AppDialog) dialog).getTitle().toString());
        ListView list = ESRingtoneChooserActivityTest.listView(dialog.getWindow().getDecorView());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("android.permission.ACCESS_FINE_LOCATION",
                ((TextView) row.findViewById(R.id.common_dialog_item_text)).getText().toString());
        assertTrue(ticked(list));

        // a tap asks the service to revoke it; the reloaded list shows the new state
        list.performItemClick(row, 0, 0);
        waitFor(() -> ((JSONObject) list.getAdapter().getItem(0)).getInt("disable") == 1);
        assertFalse(ticked(list));
    }
}
