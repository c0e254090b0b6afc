package com.pelvorix.android.pop.app;

import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.button;
import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.dialog.AppDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** When an app is uninstalled (not updated), its leftover folders are offered with their sizes and the checked ones deleted, pictures, videos and music kept on request. */
@RunWith(RobolectricTestRunner.class)
public class UninstallMonitorActivityTest {

    private static File write(String path, int size) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    private static Intent removed(String pkg, boolean replacing) {
        return new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg))
                .putExtra(Intent.EXTRA_REPLACING, replacing);
    }

    /** The screen that the removal started. */
    private static UninstallMonitorActivity host;

    /** The app's folders are made, the app is removed, and the dialog that comes up is returned. */
    private static AppDialog uninstall() throws Exception {
        FexApplication app = FexApplication.getInstance();
        app.onPrivacyAccepted();
        write("Android/data/com.gone.app/cache/a.bin", 4096);
        write("Android/media/com.gone.app/b.jpg", 2048);
        new StartServiceReceiver().onReceive(app, removed("com.gone.app", false));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(UninstallMonitorActivity.class.getName(), started.getComponent().getClassName());
        host = Robolectric.buildActivity(UninstallMonitorActivity.class, started).setup().get();
        return (AppDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void offersTheLeftoverFoldersOfARemovedAppAndDeletesThem() throws Exception {
        AppDialog dialog = uninstall();
        assertTrue(dialog.isShowing());
        // its title is the app's name (the number RemnantFoldersDialog reads)
        assertEquals(host.getString(R.string.app_name), dialog.getTitle().toString());
        ExpandableListView folders = dialog.findViewById(R.id.id_7f0906a9);
        assertEquals(2, folders.getExpandableListAdapter().getChildrenCount(0));
        // the group line shows the app with the size of its folders once they are counted
        waitFor(() -> groupTitle(folders).endsWith("(6 KB)"));
        assertEquals("com.gone.app (6 KB)", groupTitle(folders));

        // with both folders unticked, Delete only says so and the dialog stays; ticked again, it deletes them
        tickBoth(folders);
        button(dialog, DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        tickBoth(folders);
        button(dialog, DialogInterface.BUTTON_POSITIVE).performClick();
        File data = new File(Environment.getExternalStorageDirectory(), "Android/data/com.gone.app");
        File media = new File(Environment.getExternalStorageDirectory(), "Android/media/com.gone.app");
        waitFor(() -> !data.exists() && !media.exists());
        assertFalse(data.exists());
        assertFalse(media.exists());
        // the delete done, the screen that held the dialog closes
        waitFor(() -> host.isFinishing());
        assertTrue(host.isFinishing());
    }

    private static void tickBoth(ExpandableListView folders) {
        for (int i = 0; i < 2; i++) {
            folders.getExpandableListAdapter().getChildView(0, i, false, null, folders).findViewById(R.id.checkBox1).performClick();
        }
    }

    @Test
    public void keepingMediaDeletesAllButThePicturesVideosAndMusic() throws Exception {
        AppDialog dialog = uninstall();
        ((CheckBox) dialog.findViewById(R.id.checkBox2)).setChecked(true);
        button(dialog, DialogInterface.BUTTON_POSITIVE).performClick();
        File data = new File(Environment.getExternalStorageDirectory(), "Android/data/com.gone.app");
        waitFor(() -> !data.exists());
        assertFalse(data.exists());
        Thread.sleep(300); // the media folder, whichever came first, is done by now
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Android/media/com.gone.app/b.jpg").exists());
    }

    private static String groupTitle(ExpandableListView folders) {
        View group = folders.getExpandableListAdapter().getGroupView(0, false, null, folders);
        return ((TextView) group.findViewById(R.id.id_7f090b82)).getText().toString();
    }

    @Test
    public void anUpdateIsNoUninstall() {
        FexApplication.getInstance().onPrivacyAccepted();
        new StartServiceReceiver().onReceive(FexApplication.getInstance(), removed("com.gone.app", true));
        assertNull(shadowOf(FexApplication.getInstance()).getNextStartedActivity());
    }

    @Test
    public void anAppThatLeftNothingClosesAtOnce() {
        FexApplication app = FexApplication.getInstance();
        app.onPrivacyAccepted();
        new StartServiceReceiver().onReceive(app, removed("com.tidy.app", false));
        Intent started = shadowOf(app).getNextStartedActivity();
        UninstallMonitorActivity activity = Robolectric.buildActivity(UninstallMonitorActivity.class, started).setup().get();
        assertTrue(activity.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
