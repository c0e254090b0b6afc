package com.pelvorix.fs.impl.local;

import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.button;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;

import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.dialog.AppDialog;

import app.core.SdNotificationManagerTest;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.FileSystemManagerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A folder the app can't write (an SD card) is asked for: the prompt, the system's folder
 * picker, then the grant is kept and the work runs.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageAccessTest {

    @Test
    public void theGrantIsAskedForKeptAndTheWorkRuns() throws Exception {
        FileExplorerActivity activity = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        AtomicBoolean ran = new AtomicBoolean();
        DocumentTreeHelper.runWithPermission("s1", activity, "/storage/1234-5678/Music", () -> ran.set(true));

        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AppDialog && ShadowDialog.getLatestDialog().isShowing());
        android.view.View prompt = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        button(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());

        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/1234-5678%3A");
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(tree));
        waitFor(ran::get);
        assertTrue(ran.get());
        assertEquals(tree, activity.getContentResolver().getPersistedUriPermissions().get(0).getUri());

        // the prompt named the card, and a folder made on it goes through the grant
        StringBuilder text = new StringBuilder();
        SdNotificationManagerTest.collect(prompt, text);
        assertTrue(text.toString(), text.toString().contains("1234-5678"));
        Robolectric.setupContentProvider(Documents.class, "com.android.externalstorage.documents");
        assertTrue(FileSystemManager.getInstance().create("/storage/1234-5678/Music/New", true));
        assertEquals("1234-5678:Music New", Documents.created);

        // a file pasted onto the card is written through the grant too
        FileSystemManager fs = FileSystemManager.getInstance();
        java.io.File song = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "song.mp3");
        java.nio.file.Files.write(song.toPath(), "la la".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        app.core.ArchiveTask paste = new app.core.ArchiveTask(fs, java.util.List.of(fs.getFileObject(song.getPath())),
                new LocalFile(new java.io.File("/storage/1234-5678/Music")));
        paste.start();
        waitFor(() -> paste.getState() >= 4);
        assertEquals("1234-5678:Music song.mp3", Documents.created);
        assertEquals("la la", new String(java.nio.file.Files.readAllBytes(Documents.written.toPath()), java.nio.charset.StandardCharsets.UTF_8));
    }

    /** The card's documents provider: it makes the document asked for and tells its id. */
    public static class Documents extends FileSystemManagerTest.Media {
        static String created;
        static java.io.File written;

        @Override
        public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            try {
                written = java.io.File.createTempFile("card", ".bin");
            } catch (java.io.IOException e) {
                throw new java.io.FileNotFoundException(e.toString());
            }
            written.deleteOnExit();
            return android.os.ParcelFileDescriptor.open(written, android.os.ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Uri parent = extras.getParcelable(DocumentsContract.EXTRA_URI);
            created = DocumentsContract.getDocumentId(parent) + " " + extras.getString(DocumentsContract.Document.COLUMN_DISPLAY_NAME);
            Bundle out = new Bundle();
            out.putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(parent, created.replace(" ", "/")));
            return out;
        }
    }
}
