package com.pelvorix.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.pop.view.FileExplorerActivityTest;
import com.pelvorix.fs.FileSystemManagerTest;

import java.io.File;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** app:// lists the installed apps; the category drop-down switches the page to the APK files. */
@RunWith(RobolectricTestRunner.class)
public class AppCategoryViewTest {

    @Test
    public void theCategoryDropDownSwitchesFromAppsToApkFiles() throws Exception {
        File apk = new File(Environment.getExternalStorageDirectory(), "Download/notes.apk");
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        FileSystemManagerTest.Media.files = new String[]{apk.getPath()};
        Robolectric.setupContentProvider(FileSystemManagerTest.Media.class, MediaStore.AUTHORITY);
        PackageInfo app = new PackageInfo();
        app.packageName = "org.example.notes";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        app.applicationInfo.sourceDir = apk.getPath();
        app.applicationInfo.nonLocalizedLabel = "Notes";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);

        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        explorer.openPath("app://");
        assertTrue(FileExplorerActivityTest.shownNames(explorer).contains("Notes"));
        // a tapped app shows its package's details, not a view of a file of no type
        FileExplorerActivityTest.tap(explorer, "Notes");
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.apk_info_source_package_value) != null);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        View header = explorer.getCurrentFileGrid().getHeaderView();
        TextView label = header.findViewById(R.id.label);
        assertEquals("Apps", label.getText().toString());

        header.findViewById(R.id.label_group).performClick();
        ListView rows = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.path_list);
        rows.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("apk://", explorer.getCurrentFileGrid().getCurrentPath());
        assertEquals(List.of("notes.apk"), FileExplorerActivityTest.shownNames(explorer));
        assertEquals("APK files", label.getText().toString());
        assertEquals(View.GONE, header.findViewById(R.id.analysis_layout).getVisibility());
    }

    @Test
    public void aCategoryKeepsTheViewModeChosenThereAndTheAppRootIsAlwaysAList() {
        AppSettings.getInstance().setViewMode("apk://", 0);
        AppSettings.getInstance().setViewMode("app://", 0);
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        explorer.openPath("app://");
        assertEquals(7, explorer.getCurrentFileGrid().getViewMode());
        explorer.getCurrentFileGrid().browseTo("apk://");
        assertEquals(0, explorer.getCurrentFileGrid().getViewMode());
        explorer.getCurrentFileGrid().browseTo("app://user");
        assertEquals(7, explorer.getCurrentFileGrid().getViewMode());
    }
}
