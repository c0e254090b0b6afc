package com.pelvorix.android.pop.app.compress;

import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.button;
import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.pop.view.FileOperationsMenuTest;
import com.pelvorix.android.ui.dialog.AppDialog;
import com.pelvorix.android.ui.dialog.PasswordDialog;
import com.pelvorix.io.archive.aeszip.AesZipCompressor;
import com.zenberix.runtime.PermissionUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import app.core.Archive;
import app.core.ChoiceDialog;
import app.core.ProgressMonitor;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import com.pelvorix.android.pop.app.ESRingtoneChooserActivityTest;

/** "extract to" writes the archive's entries; overwrite, password and charset choices. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveExtractDialogTest {
    private File root;
    private File docs;
    private FileExplorerActivity activity;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.getStoragePermissions());
        root = new File(Environment.getExternalStorageDirectory(), "Work");
        docs = new File(root, "docs");
        docs.mkdirs();
        Files.write(new File(docs, "a.txt").toPath(), "alpha".getBytes(StandardCharsets.UTF_8));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileExplorerActivity.class)
                .putExtra("path", root.getAbsolutePath());
        activity = Robolectric.buildActivity(FileExplorerActivity.class, intent).setup().get();
    }

    /** "Extract to" the folder named after the archive. */
    private CompressDialog extractTo(File archive) {
        CompressDialog dialog = new CompressDialog(activity, false, archive.getPath(), null, null, null);
        dialog.setExtractOnly(true);
        dialog.showDialog();
        return dialog;
    }

    private static void ok() {
        button(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Both entries exist, so the answer is given for all of them, in whichever order they come. */
    private void answerForAll(int button) {
        AppDialog conflict = (AppDialog) ShadowDialog.getLatestDialog();
        FileOperationsMenuTest.findBox(conflict.getWindow().getDecorView(), activity.getString(R.string.choice_apply_to_all)).setChecked(true);
        button(conflict, button).performClick();
    }

    private static String read(File f) throws Exception {
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : null;
    }

    @Test
    public void entriesAreWrittenAndAnExistingFileIsReplacedOnlyWhenTheUserSaysSo() throws Exception {
        Files.write(new File(docs, "pic.jpg").toPath(), new byte[]{1, 2, 3});
        File zip = new File(root, "pack.zip");
        new Archive(zip.getPath(), new ProgressMonitor(null), -1).addFiles(Collections.singletonList(docs.getPath()));
        File out = new File(root, "pack/docs/a.txt");
        extractTo(zip);
        // a folder of one's own, left empty, is refused and the dialog stays for another
        AppDialog where = (AppDialog) ShadowDialog.getLatestDialog();
        where.findViewById(R.id.radioButtonSpecifyDirectory).performClick();
        ((EditText) where.findViewById(R.id.editTextPathName)).setText("");
        ok();
        assertEquals(activity.getString(R.string.dest_dir_message), ShadowToast.getTextOfLatestToast());
        assertTrue(where.isShowing());
        where.findViewById(R.id.radioButtonArchiveDirectory).performClick();
        ok();
        waitFor(() -> "alpha".equals(read(out)) && !ShadowMediaScannerConnection.getSavedPaths().isEmpty());
        assertEquals("alpha", read(out));
        // the picture, not the text, goes to the media store
        assertEquals(Set.of(new File(root, "pack/docs/pic.jpg").getPath()), ShadowMediaScannerConnection.getSavedPaths());

        Files.write(out.toPath(), "mine".getBytes(StandardCharsets.UTF_8));
        extractTo(zip);
        ok();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ChoiceDialog);
        answerForAll(DialogInterface.BUTTON_NEGATIVE);
        // the extract's own dialogs close (the launch's rating prompt stays)
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof AppDialog && d.isShowing()));
        assertEquals("mine", read(out));

        extractTo(zip);
        ok();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ChoiceDialog && ShadowDialog.getLatestDialog().isShowing());
        answerForAll(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "alpha".equals(read(out)));
        assertEquals("alpha", read(out));
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheRightOneExtracts() throws Exception {
        File zip = new File(root, "secret.zip");
        new AesZipCompressor(zip.getPath(), new ProgressMonitor(null), 5, "s3cret").addFiles(Collections.singletonList(docs.getPath()));
        extractTo(zip);
        ok();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PasswordDialog);
        PasswordDialog prompt = (PasswordDialog) ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.etPassword)).setText("wrong");
        button(prompt, DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.extract_wrong_password), ShadowToast.getTextOfLatestToast());
        assertTrue(prompt.isShowing());

        ((EditText) prompt.findViewById(R.id.etPassword)).setText("s3cret");
        button(prompt, DialogInterface.BUTTON_POSITIVE).performClick();
        File out = new File(root, "secret/docs/a.txt");
        waitFor(() -> "alpha".equals(read(out)));
        assertEquals("alpha", read(out));
    }

    @Test
    public void namesAreWrittenInTheCharsetChosen() throws Exception {
        File zip = new File(root, "gbk.zip");
        try (ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(zip), Charset.forName("GBK"))) {
            zout.putNextEntry(new ZipEntry("\u6587\u4ef6.txt"));
            zout.write("x".getBytes(StandardCharsets.UTF_8));
            zout.closeEntry();
        }
        extractTo(zip);
        AppDialog dialog = (AppDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.encoding_button).performClick();
        shadowOf(ESRingtoneChooserActivityTest.listView(ShadowDialog.getLatestDialog().getWindow().getDecorView())).performItemClick(2);
        assertEquals("GBK", ((android.widget.Button) dialog.findViewById(R.id.encoding_button)).getText().toString());
        button(dialog, DialogInterface.BUTTON_POSITIVE).performClick();
        File out = new File(root, "gbk/\u6587\u4ef6.txt");
        waitFor(() -> out.length() == 1);
        assertEquals("x", read(out));
    }
}
