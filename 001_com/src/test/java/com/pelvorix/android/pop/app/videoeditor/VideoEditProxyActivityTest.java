package com.pelvorix.android.pop.app.videoeditor;

import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.fenlerex.screen.recorder.videos.edit.activities.VideoEditActivity;
import com.fenlerex.screen.recorder.videos.edit.activities.crop.CropVideoActivity;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.app.openscreenad.NewSplashActivity;
import com.zenberix.runtime.PermissionUtils;

import app.core.ProjectHolder;
import app.core.ViewIds;
import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A video handed in by another app (VIEW on the proxy) opens the editor, set up by the
 * application's start; there an unpaid user's crop save is held.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoEditProxyActivityTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /** The next screen started, waiting for the permission check that runs in the background. */
    static Intent nextStarted(Application app) throws Exception {
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aViewedVideoOpensTheEditorWhereAnUnpaidCropSaveIsHeld() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PermissionUtils.getStoragePermissions());
        AppSettings.getInstance().setPrivacyAgreed();
        ProjectHolder.reset();
        File video = folder.newFile("clip.mp4");

        VideoEditProxyActivity proxy = Robolectric.buildActivity(VideoEditProxyActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(video))).create().get();
        assertTrue(proxy.isFinishing());
        Intent editor = nextStarted(app);
        assertEquals(VideoEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(video.getPath(), editor.getStringExtra("extra_video_path"));

        VideoEditActivity hub = Robolectric.buildActivity(VideoEditActivity.class, editor).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        hub.onItemClick(1005, 0, null);
        CropVideoActivity crop = Robolectric.buildActivity(CropVideoActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        crop.findViewById(ViewIds.durec_crop_ratio_1_1_btn).performClick();
        crop.findViewById(ViewIds.durec_save).performClick();

        assertNull(ProjectHolder.get().cropInfo);
        assertFalse(crop.isFinishing());
    }

    @Test
    public void withoutTheStoragePermissionTheSplashAsksAndComesBack() {
        Uri video = Uri.fromFile(new File("/sdcard/clip.mp4"));

        VideoEditProxyActivity proxy = Robolectric.buildActivity(VideoEditProxyActivity.class,
                new Intent(Intent.ACTION_VIEW, video)).create().get();

        Intent splash = shadowOf(proxy).getNextStartedActivityForResult().intent;
        assertEquals(NewSplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals("key_permission", splash.getStringExtra("key_from"));
        Intent next = splash.getParcelableExtra("key_next_intent");
        assertEquals(VideoEditProxyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(video, next.getData());
        assertTrue(proxy.isFinishing());
    }
}
