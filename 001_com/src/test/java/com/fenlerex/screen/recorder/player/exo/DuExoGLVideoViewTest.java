package com.fenlerex.screen.recorder.player.exo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The editor's video view: listeners set once hear every player it makes, through reload too. */
@RunWith(RobolectricTestRunner.class)
public class DuExoGLVideoViewTest {

    @Test
    public void aClipPlaysToItsEndAndReloadPreparesItAgain() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        DuExoGLVideoView view = new DuExoGLVideoView(RuntimeEnvironment.getApplication(), null);
        List<String> told = new ArrayList<>();
        view.setOnPreparedListener(mp -> told.add("prepared " + mp.getDuration()));
        view.setOnCompletionListener(mp -> told.add("ended"));
        assertFalse(view.isInPlaybackState());

        view.setVideoPath("/sdcard/clip.mp4");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.isInPlaybackState());
        view.startAtPosition(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertFalse(view.isPlaying());

        view.reload();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, view.getCurrentPosition());
        assertEquals(List.of("prepared 2000", "ended", "prepared 2000"), told);
        view.release();
    }
}
