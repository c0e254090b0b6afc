package com.pelvorix.android.pop.app;

import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.utils.FileOperations;
import com.pelvorix.android.ui.view.CreateOAuthNetDiskTest;

import app.core.FinderFilterManagerTest;
import app.core.LoginManager;
import app.core.PcsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** Another app shares files; the user picks Wi-Fi sharing or cloud sharing. */
@RunWith(RobolectricTestRunner.class)
public class FenleRexSharingActivityTest {

    private static File file(String name) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), "Camera/" + name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), name.getBytes());
        return f;
    }

    /** Sends the intent as another app would and taps the item with the given text. */
    private static Activity share(Intent send, int item) {
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(send, 0).stream()
                .anyMatch(r -> FenleRexSharingActivity.class.getName().equals(r.activityInfo.name)));
        Activity activity = Robolectric.buildActivity(FenleRexSharingActivity.class, send).setup().get();
        ListView list = ESRingtoneChooserActivityTest.listView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals(activity.getString(R.string.msg_S_P), list.getAdapter().getItem(0));
        assertEquals(activity.getString(R.string.translation_cloud_sharing), list.getAdapter().getItem(1));
        list.performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void wifiSharingListsTheSharedFiles() throws Exception {
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(FileContentProvider.getUriForFile(file("a.txt")));
        uris.add(Uri.fromFile(file("b.txt")));
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("text/plain")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        Activity activity = share(send, 0);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocalFileSharingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        Activity sharing = Robolectric.buildActivity(LocalFileSharingActivity.class, next).setup().get();
        ListView files = sharing.findViewById(R.id.sharing_files);
        assertEquals(2, files.getAdapter().getCount());
        assertEquals("a.txt", files.getAdapter().getItem(0));
        assertEquals("b.txt", files.getAdapter().getItem(1));
    }

    @Test
    public void cloudSharingRefusesWhatItCannotShare() throws Exception {
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(Uri.fromFile(file("a.txt")));
        uris.add(Uri.fromFile(file("b.txt")));
        Activity activity = share(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("text/plain")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris), 1);
        assertEquals(activity.getString(R.string.cloud_share_multiple_not_supported), ShadowToast.getTextOfLatestToast());

        // another app's content is not shared to the cloud
        activity = share(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.other.app/files/1")), 1);
        assertEquals(activity.getString(R.string.translation_file_cannot_share), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cloudSharingEndsWhenSignInFails() throws Exception {
        Activity activity = share(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file("a.txt"))), 1);
        // no sign-in page is set up for the cloud drive, so signing in fails
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.auth_page_unavailable), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cloudSharingSignsInAndHandsTheLinkOn() throws Exception {
        cloudShare(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file("a.txt"))));
    }

    @Test
    public void theExplorersShareGoesToCloudSharingToo() throws Exception {
        Activity explorer = Robolectric.buildActivity(Activity.class).setup().get();
        FileOperations.shareFile(explorer, file("a.txt").getAbsolutePath());
        cloudShare(shadowOf(explorer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT));
    }

    /**
     * Shares a.txt to the share screen with PcsService on loopback, picks cloud sharing, signs in
     * and checks the file is in the drive's share folder and its link goes to the app picked.
     */
    private static void cloudShare(Intent send) throws Exception {
        File drive = Files.createTempDirectory("pcs").toFile();
        PcsService service = new PcsService(drive);
        service.start();
        try {
            AppSettings.getInstance().putString("service_url_pcs", service.getUrl());
            ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.Share");
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(notes);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .addIntentFilterForActivity(notes, new IntentFilter(Intent.ACTION_SEND, "text/plain"));
            Activity activity = share(send, 1);
            // the sign-in dialog's page, signed in on
            WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.id_7f09071c);
            waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
            CreateOAuthNetDiskTest.follow(web);

            // the file copied to the drive's share folder and linked, the link goes to the app picked
            String ready = activity.getString(R.string.action_share_via);
            waitFor(() -> FinderFilterManagerTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ready) != null);
            ListView targets = ESRingtoneChooserActivityTest.listView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            assertTrue(targets.isEnabled());
            targets.performItemClick(null, 0, 0);
            Intent sent = shadowOf(activity).getNextStartedActivity();
            assertEquals(notes, sent.getComponent());
            String text = sent.getStringExtra(Intent.EXTRA_TEXT);
            assertTrue(text, text.contains(service.getUrl() + "/s/"));
            assertEquals("a.txt", new String(Files.readAllBytes(new File(drive, "files/ES云分享/a.txt").toPath())));
        } finally {
            // the sign-in lasts as long as the app's process, which the next test does not share
            LoginManager.getInstance().setState(0);
            service.stop();
        }
    }

    @Test
    public void cloudSharingOfAMissingFileSaysItCouldNotBeFetched() throws Exception {
        PcsService service = new PcsService(Files.createTempDirectory("pcs").toFile());
        service.start();
        try {
            AppSettings.getInstance().putString("service_url_pcs", service.getUrl());
            File missing = new File(Environment.getExternalStorageDirectory(), "Camera/gone.txt");
            Activity activity = share(new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(missing)), 1);
            WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.id_7f09071c);
            waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
            CreateOAuthNetDiskTest.follow(web);

            // the copy fails as a task, and the share dialog says so
            String failed = activity.getString(R.string.share_fetch_failed);
            waitFor(() -> FinderFilterManagerTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), failed) != null);
            assertEquals(failed, ShadowToast.getTextOfLatestToast());
        } finally {
            LoginManager.getInstance().setState(0);
            service.stop();
        }
    }
}
