package com.pelvorix.android.pop.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.core.PlayListController;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The queue behind the player bar's next button: play modes, queueing, and the end of the list. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerServiceTest {

    @Test
    public void nextFollowsThePlayModeAndTheListEndsAfterItsLastEntry() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        AudioPlayerService service = Robolectric.setupService(AudioPlayerService.class);
        List<Integer> told = new ArrayList<>();
        service.setListener(told::add);
        PopAudioPlayer.setPlaylist(new String[]{"/sdcard/a.mp3", "/sdcard/b.mp3"});
        service.onStartCommand(new Intent().putExtra("hasplaylist", true), 0, 1);
        assertEquals(0, service.getCurrentIndex());

        // queued files wait behind the one playing
        PopAudioPlayer.setPlaylist(new String[]{"/sdcard/c.mp3"});
        service.onStartCommand(new Intent().putExtra("hasplaylist", true).putExtra("isadd", true), 0, 1);
        assertEquals(0, service.getCurrentIndex());
        assertEquals(3, service.getPlaylistSize());

        assertTrue(service.skipTrack(1));
        assertTrue(service.skipTrack(1));
        assertEquals("/sdcard/c.mp3", service.getCurrentItem().path);
        assertFalse(service.skipTrack(1));
        service.setPlayMode(PlayListController.PLAY_MODE_REPEAT_ALL);
        assertTrue(service.skipTrack(1));
        assertEquals(0, service.getCurrentIndex());
        assertTrue(service.isPlaying());

        service.setPlayMode(PlayListController.PLAY_MODE_ORDER);
        service.playTrackAt(2);
        service.onCompletion(null);
        assertFalse(service.isPlaying());
        assertEquals(List.of(0, 1, 2, 0, 2, -1), told);
    }
}
