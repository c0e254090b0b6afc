package com.fenlerex.screen.recorder.player.exo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The editor's player: a file is prepared, played to its end, and a file that can't be read fails. */
@RunWith(RobolectricTestRunner.class)
public class ExoMediaPlayerTest {

    private ExoMediaPlayer open(String path, final List<String> told) {
        ExoMediaPlayer player = new ExoMediaPlayer(RuntimeEnvironment.getApplication());
        player.setPreparedListener(mp -> told.add("prepared " + mp.getDuration()));
        player.setCompletionListener(mp -> told.add("ended " + mp.getCurrentPosition()));
        player.setErrorListener((mp, e) -> told.add("error"));
        player.setDataSource(path, -1, null);
        // stop() has the media source build the renderers, which prepares the source
        player.stop();
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    @Test
    public void aClipIsPreparedAndPlayedToItsEndAndAnUnreadableOneFails() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/broken.mp4"), new IOException("unreadable"));
        List<String> told = new ArrayList<>();

        ExoMediaPlayer player = open("/sdcard/clip.mp4", told);
        assertEquals(4, player.getPlaybackState());
        player.setPlayWhenReady(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(5, player.getPlaybackState());

        ExoMediaPlayer broken = open("/sdcard/broken.mp4", told);
        assertEquals(1, broken.getPlaybackState());
        assertEquals(List.of("prepared 3000", "ended 3000", "error"), told);
    }
}
