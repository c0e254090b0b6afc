package com.pelvorix.android.pop.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.pelvorix.android.pop.R;
import com.pelvorix.chromecast.ChromeCastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The video player's cast button sends the folder's videos to the Chromecast, which keeps state, position and volume. */
@RunWith(RobolectricTestRunner.class)
public class PopChromecastPlayerTest {

    @Test
    public void theCastButtonPlaysTheVideosOnTheReceiver() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Movies");
        folder.mkdirs();
        new File(folder, "a.mp4").createNewFile();
        new File(folder, "b.mp4").createNewFile();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(65000, 0));
        PopVideoPlayer player = Robolectric.buildActivity(PopVideoPlayer.class, new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(new File(folder, "a.mp4")), "video/mp4")).setup().get();
        player.findViewById(R.id.more).performClick();
        Intent toCast = shadowOf(player).getNextStartedActivity();
        PopChromecastPlayer chooser = Robolectric.buildActivity(PopChromecastPlayer.class, toCast).setup().get();
        Intent toPlayer = shadowOf(chooser).getNextStartedActivity();
        assertEquals(PopVideoPlayer.class.getName(), toPlayer.getComponent().getClassName());
        assertTrue(toPlayer.getBooleanExtra("Chromecast", false));
        Robolectric.buildActivity(PopVideoPlayer.class, toPlayer).setup();

        ChromeCastManager cast = ChromeCastManager.getInstance();
        assertTrue(cast.isConnected());
        assertEquals("a.mp4", cast.getCurrentMediaInfo().name);
        assertEquals(Uri.fromFile(new File(folder, "a.mp4")).toString(), cast.getCurrentMediaInfo().url);
        MediaPlayerController remote = new MediaPlayerController.ChromeCastPlayerController();
        assertTrue(remote.isPlaying());

        remote.pause();
        assertEquals(4, cast.getMediaPlayerState());
        remote.seek(30000);
        assertEquals(30000, remote.getPosition());
        double volume = cast.getVolume();
        cast.upVolume();
        assertEquals(volume + 0.05, cast.getVolume(), 1e-9);

        // the folder's other video is next in the cast's play list
        assertEquals(2, remote.getPlaylistSize());
        remote.playTrackAt(1);
        assertEquals("b.mp4", cast.getCurrentMediaInfo().name);
        assertTrue(remote.isPlaying());
        // skipping back plays the one before it on the receiver
        assertTrue(remote.skipTrack(-1));
        assertEquals("a.mp4", cast.getCurrentMediaInfo().name);
        // play-next on the cast loads the entry after the current one
        cast.mediaPlayNext();
        assertEquals("b.mp4", cast.getCurrentMediaInfo().name);
    }

    @Test
    public void aFileThatIsNoMediaIsNotCast() throws Exception {
        File notes = new File(Environment.getExternalStorageDirectory(), "notes.txt");
        notes.createNewFile();
        PopChromecastPlayer chooser = Robolectric.buildActivity(PopChromecastPlayer.class,
                new Intent().setData(Uri.fromFile(notes))).setup().get();
        assertNull(shadowOf(chooser).getNextStartedActivity());
        assertEquals(chooser.getString(R.string.save_to_nothing), ShadowToast.getTextOfLatestToast());
        assertTrue(chooser.isFinishing());
    }
}
