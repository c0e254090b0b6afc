package com.fenlerex.screen.recorder.videos.edit;

import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.fenlerex.screen.recorder.videos.edit.VideoEditLauncherTest.lastToast;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import app.core.StringIds;
import app.core.ViewIds;
import com.fenlerex.screen.recorder.player.PlayerActivity;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The edit result screen: play opens the player, a chosen app gets the video, and deleting the video in the player closes the screen. */
@RunWith(RobolectricTestRunner.class)
public class DuVideoEditResultActivityTest {
    @Test
    public void playsSharesToTheChosenAppAndClosesWhenDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // FileProvider keeps an authority's roots from its first use, which may be an earlier
        // test's storage: the share's uri is made for this test's
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        File video = new File(android.os.Environment.getExternalStorageDirectory(), "edited.mp4");
        java.nio.file.Files.write(video.toPath(), new byte[1234]);
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "org.example.chat";
        target.activityInfo.name = "org.example.chat.SendActivity";
        target.activityInfo.applicationInfo = app.getApplicationInfo();
        target.nonLocalizedLabel = "Chat";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND)
                .addCategory(Intent.CATEGORY_DEFAULT).setType("video/*"), target);

        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        DuVideoEditResultActivity.launch(editor, video.getPath(), false);
        Activity activity = Robolectric.buildActivity(DuVideoEditResultActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        ViewGroup shareLine = activity.findViewById(ViewIds.share_content_line_1);
        waitFor(() -> shareLine.getChildCount() != 0);

        activity.findViewById(ViewIds.play_btn).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertTrue(play.toString(), play.toUri(0).contains("edited.mp4"));

        shareLine.getChildAt(0).findViewById(ViewIds.durec_share_item_layout).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("org.example.chat.SendActivity", share.getComponent().getClassName());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(video.length(), app.getContentResolver().openFileDescriptor(stream, "r").getStatSize());
        assertTrue(stream.getPath().endsWith("edited.mp4"));

        // sharing closes the screen; opened again, its video is deleted in the player that play opens
        assertTrue(activity.isFinishing());
        DuVideoEditResultActivity.launch(editor, video.getPath(), false);
        Activity again = Robolectric.buildActivity(DuVideoEditResultActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        again.findViewById(ViewIds.play_btn).performClick();
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, shadowOf(again).getNextStartedActivity()).setup().get();
        // the player looks the video up in the background; its delete button works once that is done
        View delete = player.findViewById(ViewIds.media_controller_delete);
        waitFor(delete::hasOnClickListeners);
        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.pos_btn).performClick();
        waitFor(again::isFinishing);
        assertFalse(video.exists());
        assertEquals(app.getString(StringIds.durec_del_success),
                lastToast());
        assertTrue(again.isFinishing());
    }
}
