package com.pelvorix.android.pop.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** A video opened from the explorer plays full screen, with its folder's videos, the speed menu, lock and zoom. */
@RunWith(RobolectricTestRunner.class)
public class PopVideoPlayerTest {

    private static PopVideoPlayer open(String name) throws Exception {
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        File folder = new File(Environment.getExternalStorageDirectory(), "Movies");
        explorer.openFile(name, new File(folder, name).getPath());
        Intent start = shadowOf(explorer).getNextStartedActivity();
        assertEquals(PopVideoPlayer.class.getName(),
                explorer.getPackageManager().resolveActivity(start, 0).activityInfo.name);
        PopVideoPlayer player = Robolectric.buildActivity(PopVideoPlayer.class, start).setup().get();
        ShadowLooper.idleMainLooper();
        return player;
    }

    private static File makeFolder() throws IOException {
        File folder = new File(Environment.getExternalStorageDirectory(), "Movies");
        folder.mkdirs();
        for (String name : new String[]{"a.mp4", "b.mkv", "notes.txt"}) {
            Files.write(new File(folder, name).toPath(), new byte[16]);
        }
        return folder;
    }

    @Test
    public void playsTheFolderInTurnWithSpeedLockAndZoom() throws Exception {
        makeFolder();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(65000, 0));
        PopVideoPlayer player = open("a.mp4");
        // the video editor's tip shows over the first video and holds it; Back takes it away
        assertFalse(player.videoView.isPlaying());
        player.onBackPressed();
        assertFalse(player.isFinishing());
        assertTrue(player.videoView.isPlaying());
        assertEquals("a.mp4", ((TextView) player.findViewById(R.id.title)).getText().toString());
        assertEquals(65000, player.videoView.getDuration());

        // next goes to the folder's other video and then stops being offered
        assertTrue(player.findViewById(R.id.next).isEnabled());
        player.findViewById(R.id.next).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("b.mkv", ((TextView) player.findViewById(R.id.title)).getText().toString());
        assertFalse(player.findViewById(R.id.next).isEnabled());
        assertTrue(player.videoView.isPlaying());

        // the play button pauses
        player.findViewById(R.id.launcher_media_01).performClick();
        assertFalse(player.videoView.isPlaying());
        player.findViewById(R.id.launcher_media_01).performClick();

        // speed menu: 1.5X plays faster
        player.findViewById(R.id.bottomspeed).performClick();
        ShadowLooper.idleMainLooper();
        TextView speed5 = findInWindows(player, R.id.menu_item_speed5);
        assertEquals("1.5X", speed5.getText().toString());
        speed5.performClick();
        assertEquals(1.5f, player.videoView.getSpeed(), 0f);
        assertEquals("1.5X", ((TextView) player.findViewById(R.id.bottomspeed)).getText().toString());

        // sliding up brightens the screen
        long t = SystemClock.uptimeMillis();
        int h = player.controller.getHeight();
        player.controller.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, h * 0.7f, 0));
        player.controller.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, h * 0.4f, 0));
        assertEquals(0.8f, player.getWindow().getAttributes().screenBrightness, 0.01f);
        player.controller.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, h * 0.4f, 0));

        // a pinch fills the screen; locked, the orientation stays and pinches do nothing
        pinch(player, 100, 300);
        assertTrue(fills(player));
        player.findViewById(R.id.lockMediaPlay).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, player.getRequestedOrientation());
        pinch(player, 300, 100);
        assertTrue(fills(player));
        player.findViewById(R.id.lockMediaPlay).performClick();
        pinch(player, 300, 100);
        assertFalse(fills(player));

        // a seek asked for while a.mp4 is still opening does not carry over to b.mkv
        player.findViewById(R.id.previous).performClick();
        player.videoView.seekTo(30000);
        player.findViewById(R.id.next).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(player.videoView.getCurrentPosition() < 30000);

        // previous from the first video of the list leaves the player
        player.findViewById(R.id.previous).performClick();
        player.findViewById(R.id.previous).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void aFileThePlayerCannotReadIsReportedAndClosesThePlayer() throws Exception {
        File folder = makeFolder();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(65000, 0));
        ShadowMediaPlayer.addException(DataSource.toDataSource(new File(folder, "a.mp4").getPath()), new IOException("not a video"));
        PopVideoPlayer player = open("a.mp4");
        assertFalse(player.videoView.isPlaying());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(player.getString(R.string.view_externally), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(player.isFinishing());
    }

    /** Two fingers moving apart (from, to: their distance) over the player. */
    private static void pinch(PopVideoPlayer player, float from, float to) {
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        for (float d : new float[]{from, to}) {
            MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            coords[0].x = 200;
            coords[0].y = 400;
            coords[1].x = 200;
            coords[1].y = 400 + d;
            int action = d == from ? MotionEvent.ACTION_POINTER_DOWN + 0x100 : MotionEvent.ACTION_MOVE;
            player.controller.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    /** The view of the id in the windows the player added (its popups). */
    private static TextView findInWindows(PopVideoPlayer player, int id) {
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(player.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (root.findViewById(id) != null) {
                return root.findViewById(id);
            }
        }
        throw new AssertionError("no popup holds the view");
    }

    /** Whether the video fills the view (a pinch's zoom), as the view keeps it for its measure. */
    private static boolean fills(PopVideoPlayer player) throws Exception {
        java.lang.reflect.Field fill = com.pelvorix.android.ui.view.VideoPlayerControl.class.getDeclaredField("fillView");
        fill.setAccessible(true);
        return fill.getBoolean(player.videoView);
    }
}
