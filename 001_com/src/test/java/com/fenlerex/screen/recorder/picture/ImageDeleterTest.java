package com.fenlerex.screen.recorder.picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.core.MediaIndexer;
import app.core.ViewIds;
import com.fenlerex.screen.recorder.ui.DurecDialog;
import com.pelvorix.android.pop.R;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Deleting screenshots from the gallery (M16): confirm, the files and their records go, the list is told. */
@RunWith(RobolectricTestRunner.class)
public class ImageDeleterTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void confirmedDeleteRemovesFilesRecordsAndTellsTheList() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File shot = folder.newFile("shot.png");
        MediaIndexer.getInstance(activity).begin();
        MediaIndexer.getInstance(activity).copyValue("none", shot.getPath(), "attach_pkgname_");
        MediaIndexer.getInstance(activity).commit();
        final List<String> removed = new ArrayList<>();
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                removed.add(intent.getStringExtra("key_image_path"));
            }
        }, new IntentFilter("com.fenlerex.screen.recorder.action.REMOVE_IMAGE"));
        final int[] succeeded = {0};
        ArrayList<String> paths = new ArrayList<>();
        paths.add(shot.getPath());

        ImageDeleter deleter = new ImageDeleter(activity);
        deleter.configure(paths, new ImageDeleter.DeleteCallback() {
            @Override public void onDeleteSucceeded() { succeeded[0]++; }
            @Override public void onDeleteFailed() { }
        }, R.string.durec_del_fail, R.string.durec_common_delete);
        deleter.showDeleteDialog();
        DurecDialog dialog = (DurecDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(ViewIds.pos_btn).performClick();
        for (int i = 0; i < 400 && succeeded[0] == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertFalse(shot.exists());
        assertEquals(1, succeeded[0]);
        assertEquals(shot.getPath(), removed.get(0));
        assertNull(MediaIndexer.getInstance(activity).getString(shot.getPath(), "attach_pkgname_", null));
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
