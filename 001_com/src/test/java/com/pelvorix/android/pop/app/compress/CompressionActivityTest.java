package com.pelvorix.android.pop.app.compress;

import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.pelvorix.android.pop.view.FileExplorerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** Another app sends a zip; the explorer is started on it, anything else is refused. */
@RunWith(RobolectricTestRunner.class)
public class CompressionActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Intent forward(File file) throws Exception {
        return forward(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));
    }

    private Intent forward(Intent view) throws Exception {
        ActivityController<CompressionActivity> controller = Robolectric.buildActivity(CompressionActivity.class, view).setup();
        // the intent is handled on a worker thread, which ends by finishing the activity
        waitFor(() -> controller.get().isFinishing());
        assertTrue(controller.get().isFinishing());
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    @Test
    public void aZipOpensTheExplorerAndOtherFilesAreRefused() throws Exception {
        File zip = folder.newFile("photos.zip");
        Intent explorer = forward(zip);
        assertEquals(FileExplorerActivity.class.getName(), explorer.getComponent().getClassName());
        assertEquals(zip.getAbsolutePath(), explorer.getStringExtra("archive_file_name"));

        assertEquals(null, forward(folder.newFile("notes.txt")));

        // one that another app hands over as content: copied under a name that ends in .zip
        shadowOf(android.webkit.MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("zip", "application/zip");
        File sent = new File(android.os.Environment.getExternalStorageDirectory(), "sent.zip");
        java.nio.file.Files.copy(zip.toPath(), sent.toPath());
        explorer = forward(new Intent(Intent.ACTION_VIEW).setDataAndType(
                com.pelvorix.android.pop.app.FileContentProvider.getUriForFile(sent), "application/zip"));
        assertTrue(explorer.getStringExtra("archive_file_name").endsWith(".zip"));

        // sent as application/x-zip-compressed (as some apps name a zip): its entries are listed
        File full = new File(android.os.Environment.getExternalStorageDirectory(), "full.zip");
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(full))) {
            out.putNextEntry(new java.util.zip.ZipEntry("inside.txt"));
            out.write("in".getBytes(java.nio.charset.StandardCharsets.UTF_8));
            out.closeEntry();
        }
        explorer = forward(new Intent(Intent.ACTION_VIEW).setDataAndType(
                com.pelvorix.android.pop.app.FileContentProvider.getUriForFile(full), "application/x-zip-compressed"));
        assertEquals(FileExplorerActivity.class.getName(), explorer.getComponent().getClassName());
        FileExplorerActivity page = Robolectric.buildActivity(FileExplorerActivity.class, explorer).setup().get();
        assertEquals(java.util.List.of("inside.txt"), com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.names(page, java.util.List.of("inside.txt")));
    }
}
