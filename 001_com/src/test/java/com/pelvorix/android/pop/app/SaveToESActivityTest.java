package com.pelvorix.android.pop.app;

import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.button;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.dialog.OperationDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/** Another app shares files; the user opens a folder and saves them there. */
@RunWith(RobolectricTestRunner.class)
public class SaveToESActivityTest {

    @Test
    public void sharedFilesAreSavedInTheFolderChosen() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        new File(root, "Inbox").mkdirs();
        File a = new File(root, "Camera/a.txt");
        File b = new File(root, "Camera/b.txt");
        a.getParentFile().mkdirs();
        Files.write(a.toPath(), "A".getBytes(StandardCharsets.UTF_8));
        Files.write(b.toPath(), "BB".getBytes(StandardCharsets.UTF_8));
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(FileContentProvider.getUriForFile(a));
        uris.add(Uri.fromFile(b));
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("text/plain")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        Activity activity = Robolectric.buildActivity(SaveToESActivity.class, send).setup().get();

        ESRingtoneChooserActivityTest.tap("Inbox/");
        button(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE).performClick();
        File savedA = new File(root, "Inbox/a.txt");
        File savedB = new File(root, "Inbox/b.txt");
        // the task's end is told in a toast
        for (int i = 0; i < 4000 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("A", new String(Files.readAllBytes(savedA.toPath()), StandardCharsets.UTF_8));
        assertEquals("BB", new String(Files.readAllBytes(savedB.toPath()), StandardCharsets.UTF_8));
        assertTrue(a.exists());
        // a copy this quick ends before its progress dialog would show; the activity ends with it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(activity.getString(R.string.save_to_description, "Inbox") + " " + activity.getString(R.string.op_finished),
                ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void filesInTheAppsOwnFolderAreNotSaved() {
        Activity context = Robolectric.buildActivity(Activity.class).get();
        File secret = new File(context.getApplicationInfo().dataDir, "shared_prefs/x.xml");
        ArrayList<String> paths = new ArrayList<>();
        paths.add(secret.getAbsolutePath());
        paths.add(new File(context.getApplicationInfo().dataDir, "files/../shared_prefs").getAbsolutePath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveToESActivity.class)
                .putStringArrayListExtra("files_selected", paths);
        Activity activity = Robolectric.buildActivity(SaveToESActivity.class, intent).setup().get();

        button(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.save_to_nothing), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog() instanceof OperationDialog);
    }
}
