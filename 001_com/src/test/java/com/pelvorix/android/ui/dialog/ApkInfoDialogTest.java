package com.pelvorix.android.ui.dialog;

import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.button;
import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.FileContentProvider;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.pop.view.FileExplorerActivityTest;
import com.pelvorix.android.view.ArchiveFileGridViewWrapper;
import com.zenberix.runtime.PermissionUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

/** A tapped APK shows its package details, installs, or opens as an archive. */
@RunWith(RobolectricTestRunner.class)
public class ApkInfoDialogTest {
    private FileExplorerActivity activity;
    private File apk;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.getStoragePermissions());
        File root = new File(Environment.getExternalStorageDirectory(), "Download");
        root.mkdirs();
        apk = new File(root, "dark.apk");
        // the dark skin the build packs into the app's assets is a real APK
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("skin/dark.apk")) {
            Files.copy(in, apk.toPath());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileExplorerActivity.class)
                .putExtra("path", root.getAbsolutePath());
        activity = Robolectric.buildActivity(FileExplorerActivity.class, intent).setup().get();
        FileExplorerActivityTest.tap(activity, "dark.apk");
    }

    @Test
    public void theDetailsAreShownAndInstallHandsTheFileToTheInstaller() {
        AppDialog dialog = (AppDialog) ShadowDialog.getLatestDialog();
        assertEquals("com.pelvorix.android.pop.dark", ((TextView) dialog.findViewById(R.id.apk_info_source_package_value)).getText().toString());
        button(dialog, DialogInterface.BUTTON_POSITIVE).performClick();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk, FileContentProvider.uriToFile(install.getData()));
        // PackageInstallHelper's installer intent: a default-category view in a task of its own
        assertTrue(install.hasCategory(Intent.CATEGORY_DEFAULT));
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void itCanBeBrowsedAsAnArchive() throws Exception {
        ShadowDialog.getLatestDialog().findViewById(R.id.left_button).performClick();
        assertTrue(activity.getCurrentFileGrid() instanceof ArchiveFileGridViewWrapper);
        List<String> names = names(activity, List.of("res", "AndroidManifest.xml", "resources.arsc"));
        assertEquals(List.of("res", "AndroidManifest.xml", "resources.arsc"), names);
    }
}
