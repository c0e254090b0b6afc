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

import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.dialog.BaseDialog2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * C12: a folder the app can't write (an SD card) is asked for: the prompt, the system's folder
 * picker, then the grant is kept and the work runs.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageAccessTest {

    @Test
    public void theGrantIsAskedForKeptAndTheWorkRuns() throws Exception {
        FileExplorerActivity activity = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        AtomicBoolean ran = new AtomicBoolean();
        DocumentTreeHelper.runWithPermission("s1", activity, "/storage/1234-5678/Music", () -> ran.set(true));

        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BaseDialog2 && ShadowDialog.getLatestDialog().isShowing());
        button(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());

        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/1234-5678%3A");
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(tree));
        waitFor(ran::get);
        assertTrue(ran.get());
        assertEquals(tree, activity.getContentResolver().getPersistedUriPermissions().get(0).getUri());
    }
}
