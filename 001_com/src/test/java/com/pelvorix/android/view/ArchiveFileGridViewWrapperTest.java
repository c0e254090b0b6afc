package com.pelvorix.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.FileContentProvider;
import com.pelvorix.android.pop.app.OpenRecommActivity;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.pop.view.FileExplorerActivityTest;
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
import org.robolectric.shadows.ShadowToast;

import app.core.Archive;
import app.core.ProgressMonitor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** An archive opened in the explorer lists its entries; a tapped file is extracted and opened. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveFileGridViewWrapperTest {
    private File docs;

    @Before
    public void makeFiles() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.getStoragePermissions());
        docs = new File(Environment.getExternalStorageDirectory(), "Work/docs");
        new File(docs, "sub").mkdirs();
        Files.write(new File(docs, "a.txt").toPath(), "alpha".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(docs, "sub/b.txt").toPath(), "beta".getBytes(StandardCharsets.UTF_8));
    }

    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 4000 && !done.call(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A dialog's button as the user sees it: AppDialog tags each with its DialogInterface id. */
    public static android.widget.Button button(android.app.Dialog dialog, int which) {
        return dialog.getWindow().getDecorView().findViewWithTag(which);
    }

    /** The names the page shows, once they are the expected ones (or the last seen). */
    public static List<String> names(FileExplorerActivity activity, List<String> expected) throws Exception {
        waitFor(() -> FileExplorerActivityTest.shownNames(activity).equals(expected));
        return FileExplorerActivityTest.shownNames(activity);
    }

    static FileExplorerActivity open(String archive) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileExplorerActivity.class)
                .putExtra("archive_file_name", archive);
        return Robolectric.buildActivity(FileExplorerActivity.class, intent).setup().get();
    }

    @Test
    public void entriesAreListedAndATappedFileIsExtractedAndOpened() throws Exception {
        File zip = new File(docs.getParentFile(), "docs.zip");
        new Archive(zip.getPath(), new ProgressMonitor(null), -1).addFiles(Collections.singletonList(docs.getPath()));
        // the zip tapped in its folder
        FileExplorerActivity activity = Robolectric.buildActivity(FileExplorerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FileExplorerActivity.class).putExtra("path", zip.getParent())).setup().get();
        FileExplorerActivityTest.tap(activity, "docs.zip");
        assertTrue(activity.getCurrentFileGrid() instanceof ArchiveFileGridViewWrapper);
        assertEquals(List.of("docs"), names(activity, List.of("docs")));

        FileExplorerActivityTest.tap(activity, "docs");
        assertEquals(List.of("sub", "a.txt"), names(activity, List.of("sub", "a.txt")));
        assertEquals(zip.getPath() + "*/docs", activity.getCurrentPath());

        FileExplorerActivityTest.tap(activity, "a.txt");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(OpenRecommActivity.class.getName(), chooser.getComponent().getClassName());
        Intent view = chooser.getParcelableExtra("itarget");
        File extracted = FileContentProvider.uriToFile(view.getData());
        assertEquals("a.txt", extracted.getName());
        assertEquals("alpha", new String(Files.readAllBytes(extracted.toPath()), StandardCharsets.UTF_8));

        activity.onBackPressed();
        assertEquals(List.of("docs"), names(activity, List.of("docs")));
    }

    @Test
    public void selectedEntriesAreExtractedFromTheMenu() throws Exception {
        File zip = new File(docs.getParentFile(), "pack.zip");
        new Archive(zip.getPath(), new ProgressMonitor(null), -1).addFiles(Collections.singletonList(docs.getPath()));
        FileExplorerActivity activity = open(zip.getPath());
        names(activity, List.of("docs"));
        FileExplorerActivityTest.tap(activity, "docs");
        names(activity, List.of("sub", "a.txt"));
        // entries are neither made nor deleted in the archive: no New, and no Delete for the selection
        android.view.Menu menu = shadowOf(activity).getOptionsMenu();
        activity.onPrepareOptionsMenu(menu);
        assertEquals(null, menu.findItem(1));
        activity.getCurrentFileGrid().getRecyclerView().getChildAt(0).performLongClick();
        activity.onPrepareOptionsMenu(menu);
        assertEquals(null, menu.findItem(2));
        // nor copied, moved or renamed: no Copy, Cut, Rename or Copy to
        assertEquals(null, menu.findItem(0));
        assertEquals(null, menu.findItem(1));
        assertEquals(null, menu.findItem(3));
        assertEquals(null, menu.findItem(11));
        shadowOf(activity).clickMenuItem(7);
        button(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE).performClick();
        // beside the archive, in a folder named after it, with the entry's path in the archive
        File out = new File(docs.getParentFile(), "pack/docs/sub/b.txt");
        waitFor(() -> out.length() == 4);
        assertEquals("beta", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(docs.getParentFile(), "pack/docs/a.txt").exists());
        // the next extraction asks again where to
        android.app.Dialog first = ShadowDialog.getLatestDialog();
        activity.getCurrentFileGrid().getRecyclerView().getChildAt(1).performLongClick();
        shadowOf(activity).clickMenuItem(7);
        assertTrue(ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void entriesAreExtractedWithTheCharsetChosen() throws Exception {
        File zip = new File(docs.getParentFile(), "gbk.zip");
        try (java.util.zip.ZipOutputStream zout = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(zip), java.nio.charset.Charset.forName("GBK"))) {
            zout.putNextEntry(new java.util.zip.ZipEntry("docs/\u6587\u4ef6.txt"));
            zout.write("x".getBytes(StandardCharsets.UTF_8));
            zout.closeEntry();
        }
        FileExplorerActivity activity = open(zip.getPath());
        waitFor(() -> FileExplorerActivityTest.shownNames(activity).size() == 1);
        FileExplorerActivityTest.tap(activity, "docs");
        waitFor(() -> !FileExplorerActivityTest.shownNames(activity).contains("docs"));
        activity.getCurrentFileGrid().getRecyclerView().getChildAt(0).performLongClick();
        shadowOf(activity).clickMenuItem(7);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.encoding_button).performClick();
        shadowOf(com.pelvorix.android.pop.app.ESRingtoneChooserActivityTest.listView(ShadowDialog.getLatestDialog().getWindow().getDecorView())).performItemClick(2);
        button(dialog, DialogInterface.BUTTON_POSITIVE).performClick();
        File out = new File(docs.getParentFile(), "gbk/docs/\u6587\u4ef6.txt");
        waitFor(() -> out.length() == 1);
        assertTrue(List.of(new File(docs.getParentFile(), "gbk/docs").list()).toString(), out.exists());
        // the page lists the name in the charset chosen too, in the folder it showed
        assertEquals(List.of("\u6587\u4ef6.txt"), names(activity, List.of("\u6587\u4ef6.txt")));
        assertEquals(zip.getPath() + "*/docs", activity.getCurrentPath());
    }

    @Test
    public void anArchiveThatIsGoneSaysSoInsteadOfLoadingOnAndOn() throws Exception {
        File zip = new File(docs.getParentFile(), "gone.zip");
        open(zip.getPath());
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith(zip.getPath()));
    }

    @Test
    public void anEncryptedArchiveAsksForThePasswordUntilItIsRight() throws Exception {
        File zip = new File(docs.getParentFile(), "secret.zip");
        new AesZipCompressor(zip.getPath(), new ProgressMonitor(null), 5, "s3cret").addFiles(Collections.singletonList(docs.getPath()));
        FileExplorerActivity activity = open(zip.getPath());
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PasswordDialog);
        PasswordDialog prompt = (PasswordDialog) ShadowDialog.getLatestDialog();

        ((EditText) prompt.findViewById(R.id.etPassword)).setText("wrong");
        button(prompt, DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.password_incorrect), ShadowToast.getTextOfLatestToast());
        assertTrue(prompt.isShowing());

        ((EditText) prompt.findViewById(R.id.etPassword)).setText("s3cret");
        button(prompt, DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(List.of("docs"), names(activity, List.of("docs")));
        // an entry extracted from the unlocked archive takes its password without asking again
        activity.getCurrentFileGrid().getRecyclerView().getChildAt(0).performLongClick();
        shadowOf(activity).clickMenuItem(7);
        button(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE).performClick();
        File out = new File(docs.getParentFile(), "secret/docs/a.txt");
        waitFor(() -> out.length() == 5);
        assertEquals("alpha", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
        assertTrue(ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof PasswordDialog).count() == 1);
    }
}
