package com.fenlerex.screen.recorder.videos.edit.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.core.BgmPlayer;
import app.core.VideoEditPlayerInfo;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Background music follows the edit's timeline: the track under the playhead plays, gaps are silent. */
@RunWith(RobolectricTestRunner.class)
public class VideoEditBGMPlayerTest {

    private static VideoEditPlayerInfo.MusicItem music(String path, long left, long right) {
        VideoEditPlayerInfo.MusicItem item = new VideoEditPlayerInfo.MusicItem();
        item.musicPath = path;
        item.positionLeft = left;
        item.positionRight = right;
        item.musicStartTime = 1000;
        item.musicEndTime = 20000;
        item.musicVolume = 1f;
        return item;
    }

    @Test
    public void theTrackUnderThePlayheadPlaysAndGapsAreSilent() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/a.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<VideoEditPlayerInfo.MusicItem> tracks = new ArrayList<>();
        tracks.add(music("/music/a.mp3", 2000, 8000));
        tracks.add(music("/music/missing.mp3", 9000, 12000));
        final List<Exception> errors = new ArrayList<>();

        VideoEditBGMPlayer player = new VideoEditBGMPlayer();
        player.setTimeline(new VideoEditPlayerInfo());
        player.setTracks(tracks);
        player.setPlayerListener(new BgmPlayer.Listener() {
            @Override public void onError(BgmPlayer p, Exception error) { errors.add(error); }
        });

        player.startAt(5000);
        assertTrue(player.isPlaying());
        player.pausePlayback();
        assertFalse(player.isPlaying());

        player.startAt(8500); // between the two tracks
        assertFalse(player.isPlaying());

        player.startAt(10000); // a file that can't be opened
        assertFalse(player.isPlaying());
        assertEquals(1, errors.size());
    }
}
