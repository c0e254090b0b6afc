package com.pelvorix.android.ui.dialog;

import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.ListView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.ESRingtoneChooserActivityTest;
import com.pelvorix.android.pop.utils.FileOperations;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.autobackup.activity.AutoBackupActivityTest;

import app.core.FinderFilterManagerTest;
import app.core.PcsService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** C11: a cloud drive file's share makes its link and hands it, with the share text, to the app picked. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void theLinkOnceMadeGoesToTheAppPicked() throws Exception {
        File drive = tmp.newFolder("pcs");
        Files.write(new File(drive, "a.txt").toPath(), "alpha".getBytes());
        PcsService service = new PcsService(drive);
        service.start();
        try {
            AutoBackupActivityTest.signInToPcs(service);
            ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.Share");
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(notes);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .addIntentFilterForActivity(notes, new IntentFilter(Intent.ACTION_SEND, "text/plain"));
            FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();

            FileOperations.shareToCloud(explorer, "pcs://local:fake@/a.txt", null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // the link made, the dialog says so over the targets, which are enabled now
            String ready = explorer.getString(R.string.action_share_via);
            waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idle();
                return FinderFilterManagerTest.find(dialog.getWindow().getDecorView(), ready) != null;
            });
            ListView targets = ESRingtoneChooserActivityTest.listView(dialog.getWindow().getDecorView());
            assertEquals(1, targets.getCount());
            assertTrue(targets.isEnabled());
            targets.performItemClick(null, 0, 0);

            Intent sent = shadowOf(explorer).getNextStartedActivity();
            assertEquals(notes, sent.getComponent());
            String text = sent.getStringExtra(Intent.EXTRA_TEXT);
            assertTrue(text, text.startsWith("a.txt, ") && text.contains(service.getUrl() + "/s/"));
        } finally {
            service.stop();
        }
    }
}
