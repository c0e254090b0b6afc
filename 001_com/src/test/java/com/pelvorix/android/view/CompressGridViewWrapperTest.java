package com.pelvorix.android.view;

import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.button;
import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.names;
import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.RadioButton;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.pop.view.FileExplorerActivityTest;
import com.pelvorix.android.ui.dialog.AppDialog;
import com.zenberix.runtime.PermissionUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.ArchiveExtractor;
import app.core.ArchiveFactory;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** Files selected in the explorer are compressed from the menu into a new archive. */
@RunWith(RobolectricTestRunner.class)
public class CompressGridViewWrapperTest {
    private static final int COMPRESS = 7;
    private File root;
    private FileExplorerActivity activity;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.getStoragePermissions());
        root = new File(Environment.getExternalStorageDirectory(), "Work");
        new File(root, "docs").mkdirs();
        Files.write(new File(root, "docs/a.txt").toPath(), "alpha".getBytes(StandardCharsets.UTF_8));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileExplorerActivity.class)
                .putExtra("path", root.getAbsolutePath());
        activity = Robolectric.buildActivity(FileExplorerActivity.class, intent).setup().get();
    }

    /** Selects the folder, taps Compress and fills in the dialog. */
    private void compress(String name, int type, String password) throws Exception {
        int index = FileExplorerActivityTest.shownNames(activity).indexOf("docs");
        activity.getCurrentFileGrid().getRecyclerView().getChildAt(index).performLongClick();
        shadowOf(activity).clickMenuItem(COMPRESS);
        AppDialog dialog = (AppDialog) ShadowDialog.getLatestDialog();
        assertEquals("docs", ((EditText) dialog.findViewById(R.id.compress_name)).getText().toString());
        ((EditText) dialog.findViewById(R.id.compress_name)).setText(name);
        ((RadioButton) dialog.findViewById(type)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.compress_password)).setText(password);
        button(dialog, DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aPasswordMakesAnEncryptedZipThatTheArchivesPageShows() throws Exception {
        compress("pack", R.id.compress_type_zip, "pw");
        File zip = new File(root, "pack.zip");
        assertEquals(List.of("pack.zip"), names(activity, List.of("pack.zip")));
        assertTrue(activity.getCurrentFileGrid() instanceof CompressGridViewWrapper);
        waitFor(() -> activity.getString(R.string.compress_done_fmt, zip.getPath()).replace("{0}", zip.getPath())
                .equals(ShadowToast.getTextOfLatestToast()));

        Intent done = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.pelvorix.fenlerex.intent.action.ARCHIVE_DONE".equals(i.getAction())).findFirst().get();
        assertEquals(zip.getPath(), done.getStringExtra("output_path"));

        ArchiveExtractor archive = ArchiveFactory.create(zip.getPath(), null, true);
        assertTrue(archive.isEncrypted());
        assertFalse(archive.checkPassword("nope"));
        assertTrue(archive.checkPassword("pw"));
        assertEquals(5, archive.getEntry("/docs/a.txt").length());

        FileExplorerActivityTest.tap(activity, "pack.zip");
        assertTrue(activity.getCurrentFileGrid() instanceof ArchiveFileGridViewWrapper);
    }

    @Test
    public void aFolderCannotBeGzipped() throws Exception {
        // an empty name is refused and the dialog stays open for another
        compress("", R.id.compress_type_gz, "");
        AppDialog dialog = (AppDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.invalid_path), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.compress_name)).setText("pack");
        button(dialog, DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.compress_failed)));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.compress_failed)));
    }
}
