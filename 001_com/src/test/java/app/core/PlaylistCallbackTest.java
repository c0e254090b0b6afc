package app.core;

import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor;
import static com.pelvorix.android.pop.view.FileExplorerActivityTest.shownNames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.AudioPlayerProxyActivity;
import com.pelvorix.android.pop.app.AudioPlayerService;
import com.pelvorix.android.pop.app.PopAudioPlayer;
import com.pelvorix.android.pop.app.openscreenad.NewSplashActivity;
import com.zenberix.runtime.PermissionUtils;
import com.pelvorix.android.pop.view.FileExplorerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** "play" on selected folders plays their music as one list, with the audio focus and the media keys. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistCallbackTest {
    private static final int PLAY = 10;
    private Application app;
    private FileExplorerActivity explorer;
    private ActivityController<FileExplorerActivity> explorerScreen;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PermissionUtils.getStoragePermissions());
        File root = new File(Environment.getExternalStorageDirectory(), "Songs");
        new File(root, "more").mkdirs();
        new File(Environment.getExternalStorageDirectory(), "Docs").mkdirs();
        for (String name : new String[]{"Songs/b.mp3", "Songs/more/c.mp3", "Songs/a.mp3", "Songs/notes.txt", "Docs/notes.txt"}) {
            new File(Environment.getExternalStorageDirectory(), name).createNewFile();
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        explorerScreen = Robolectric.buildActivity(FileExplorerActivity.class, new Intent(app, FileExplorerActivity.class)
                .putExtra("path", Environment.getExternalStorageDirectory().getPath())).setup();
        explorer = explorerScreen.get();
    }

    private void play(String folder) throws Exception {
        waitFor(() -> shownNames(explorer).contains(folder));
        explorer.getCurrentFileGrid().getRecyclerView().getChildAt(shownNames(explorer).indexOf(folder)).performLongClick();
        shadowOf(explorer).clickMenuItem(PLAY);
    }

    @Test
    public void aFolderPlaysAsOneListWithTheFocusAndTheMediaKeys() throws Exception {
        play("Songs");
        waitFor(() -> shadowOf(explorer).peekNextStartedActivity() != null);
        Intent start = shadowOf(explorer).getNextStartedActivity();
        assertEquals(PopAudioPlayer.class.getName(), start.getComponent().getClassName());
        AudioPlayerService service = Robolectric.setupService(AudioPlayerService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioPlayerService.class), service.onBind(null));
        ActivityController<PopAudioPlayer> screen = Robolectric.buildActivity(PopAudioPlayer.class, start).setup();
        PopAudioPlayer player = screen.get();
        service.onStartCommand(shadowOf(player).getNextStartedService(), 0, 1);

        // the music of the folder and its sub-folder, by name
        assertEquals(3, service.getPlaylistSize());
        assertTrue(service.getCurrentItem().path.endsWith("Songs/a.mp3"));
        assertTrue(service.isPlaying());

        // another app's sound pauses it until that app is done
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE))
                .getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(service.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(service.isPlaying());

        // the headset's next key
        assertTrue(AudioPlayerService.MediaButtonReceiver.isRegistered());
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT)));
        ShadowLooper.idleMainLooper();
        assertTrue(service.getCurrentItem().path.endsWith("Songs/b.mp3"));

        // the player screen (AudioPlayerPanel) shows the song and drives it: pause, previous, seek, the playlist, the play mode
        TextView title = player.findViewById(R.id.audio_player_title);
        assertEquals("b.mp3", title.getText().toString());
        button(player, "Pause").performClick();
        assertFalse(service.isPlaying());
        assertEquals(View.GONE, button(player, "Pause").getVisibility());
        button(player, "Previous").performClick();
        assertEquals("a.mp3", title.getText().toString());
        assertTrue(service.isPlaying());
        SeekBar seek = player.findViewById(R.id.audio_player_seek);
        assertEquals(180000, seek.getMax());
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 60000, true);
        ShadowLooper.idleMainLooper();
        assertEquals(60000, service.getPosition());
        assertEquals("01:00 / 03:00", ((TextView) player.findViewById(R.id.audio_player_time)).getText().toString());
        button(player, "Playlist").performClick();
        ListView list = player.findViewById(R.id.audio_player_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(null, 2, 0);
        assertEquals("c.mp3", title.getText().toString());
        button(player, "In order").performClick();
        assertEquals(PlayListController.PLAY_MODE_REPEAT_ALL, service.getPlayMode());
        assertEquals(View.VISIBLE, button(player, "Repeat all").getVisibility());

        // the app left while the folder plays: the playing notification; back in the app, it goes
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        screen.pause().stop();
        explorerScreen.pause().stop();
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        explorerScreen.start();
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    private static Button button(PopAudioPlayer player, String text) {
        ViewGroup bar = player.findViewById(R.id.audio_player_menu);
        for (int i = 0; i < bar.getChildCount(); i++) {
            Button button = (Button) bar.getChildAt(i);
            if (text.equals(button.getText().toString())) {
                return button;
            }
        }
        throw new AssertionError("no " + text + " button");
    }

    @Test
    public void aFolderWithoutMusicSaysSo() throws Exception {
        play("Docs");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.not_playlist_item), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(explorer).getNextStartedActivity());
    }

    @Test
    public void anotherAppsSongGoesToThePlayerOnceThePrivacyTermsAreAgreed() throws Exception {
        File song = new File(Environment.getExternalStorageDirectory(), "Songs/a.mp3");
        explorer.openFile("a.mp3", song.getPath());
        Intent view = shadowOf(explorer).getNextStartedActivity();
        assertEquals(AudioPlayerProxyActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);

        AudioPlayerProxyActivity proxy = Robolectric.buildActivity(AudioPlayerProxyActivity.class, view).create().get();
        assertEquals(NewSplashActivity.class.getName(), shadowOf(proxy).getNextStartedActivity().getComponent().getClassName());

        AppSettings.getInstance().setPrivacyAgreed();
        proxy = Robolectric.buildActivity(AudioPlayerProxyActivity.class, view).create().get();
        Intent forwarded = shadowOf(proxy).getNextStartedActivity();
        assertEquals(PopAudioPlayer.class.getName(), forwarded.getComponent().getClassName());
        assertEquals(song.getPath(), forwarded.getData().getPath());
        assertTrue(proxy.isFinishing());
    }
}
