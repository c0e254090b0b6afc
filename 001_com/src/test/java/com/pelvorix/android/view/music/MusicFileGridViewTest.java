package com.pelvorix.android.view.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.AudioPlayerService;
import com.pelvorix.android.pop.app.PopAudioPlayer;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.pop.view.FileExplorerActivityTest;
import com.pelvorix.fs.FileSystemManagerTest;

import java.io.File;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** music:// lists the songs; a tapped song plays, and the page's player bar shows it, pauses it and goes to the next. */
@RunWith(RobolectricTestRunner.class)
public class MusicFileGridViewTest {

    @Test
    public void aTappedSongPlaysInThePlayerBar() throws Exception {
        File song = new File(Environment.getExternalStorageDirectory(), "Music/song.mp3");
        song.getParentFile().mkdirs();
        song.createNewFile();
        File tune = new File(song.getParentFile(), "tune.mp3");
        tune.createNewFile();
        FileSystemManagerTest.Media.files = new String[]{song.getPath(), tune.getPath()};
        Robolectric.setupContentProvider(FileSystemManagerTest.Media.class, MediaStore.AUTHORITY);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        Application app = RuntimeEnvironment.getApplication();
        AudioPlayerService service = Robolectric.setupService(AudioPlayerService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioPlayerService.class), service.onBind(null));

        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        explorer.openPath("music://");
        assertEquals(List.of("song.mp3", "tune.mp3"), FileExplorerActivityTest.shownNames(explorer));
        shadowOf(app).clearStartedServices();
        FileExplorerActivityTest.tap(explorer, "song.mp3");
        // Android hands the tapped song to the app's own player, which has the service play it.
        Intent view = shadowOf(explorer).getNextStartedActivity();
        assertEquals(PopAudioPlayer.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        PopAudioPlayer player = Robolectric.buildActivity(PopAudioPlayer.class, view).create().get();
        service.onStartCommand(shadowOf(player).getNextStartedService(), 0, 1);

        View bar = explorer.findViewById(R.id.view_music_player);
        Button play = bar.findViewById(R.id.music_play);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("song.mp3", ((TextView) bar.findViewById(R.id.music_name)).getText().toString());
        assertTrue(service.isPlaying());
        assertEquals("Pause", play.getText().toString());

        play.performClick();
        assertFalse(service.isPlaying());
        assertEquals("Play", play.getText().toString());

        // the page's songs are the play list: next plays the other one
        bar.findViewById(R.id.music_next).performClick();
        assertTrue(service.isPlaying());
        assertEquals(tune.getPath(), service.getCurrentItem().path);
    }
}
