package app.core;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenlerex.screen.recorder.utils.TimeFormatUtil;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.MediaPlayerController;
import com.pelvorix.android.pop.app.PopAudioPlayer;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.view.music.MusicController;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Drives the audio player screen: its menu (previous, play, pause, next, play mode, playlist) works
 * the player that PopAudioPlayer binds, and the screen's views (title, artist, seek bar with the
 * time, the playlist) show what it plays, each second while it plays.
 */
public class PlayerController implements MusicController.PlaybackListener {

    public static final String MENU_PREVIOUS = "previous";
    public static final String MENU_NEXT = "next";
    public static final String MENU_PLAY_MODE = "play_mode";
    public static final String MENU_PLAYLIST = "playlist";

    private static final int[] PLAY_MODES = {R.string.music_mode_order, R.string.music_mode_repeat_all,
            R.string.music_mode_repeat_one, R.string.music_mode_shuffle};

    private final PopAudioPlayer player;
    private final Map<String, ExplorerMenuItem> menuItems = new LinkedHashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::update;
    private TextView title;
    private TextView artist;
    private TextView time;
    private SeekBar seekBar;
    private ListView playlist;

    public PlayerController(PopAudioPlayer player) {
        this.player = player;
    }

    /** Follows what the bound player does. */
    public void initialize() {
        player.getMusicController().setPlaybackListener(this);
    }

    /** Makes the menu items. */
    public void prepare() {
        MusicController music = player.getMusicController();
        addItem(MENU_PREVIOUS, R.string.music_prev, R.drawable.ic_control_previous, music::playPrevious);
        addItem(BasePlayerPanel.MENU_PLAY, R.string.music_play, R.drawable.ic_control_play, music::togglePlayPause);
        addItem(BasePlayerPanel.MENU_PAUSE, R.string.music_pause, R.drawable.ic_control_pause, music::togglePlayPause);
        addItem(MENU_NEXT, R.string.music_next, R.drawable.ic_control_next, music::playNext);
        addItem(MENU_PLAY_MODE, PLAY_MODES[0], 0,
                () -> player.setPlayMode((getPlayMode() + 1) % PLAY_MODES.length));
        addItem(MENU_PLAYLIST, R.string.music_playlist, 0, () -> {
            if (playlist != null) {
                playlist.setVisibility(playlist.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
    }

    private void addItem(String key, int title, int icon, Runnable action) {
        ExplorerMenuItem item = new ExplorerMenuItem(0, player.getString(title)).setIconRes(icon);
        item.setClickListener(menuItem -> {
            action.run();
            update();
            return true;
        });
        menuItems.put(key, item);
    }

    public Map<String, ExplorerMenuItem> getMenuItems() {
        return menuItems;
    }

    /** The player's status (PlayListController.STATUS_*); stopped until it is bound. */
    public int getState() {
        MediaPlayerController p = player.getPlayer();
        return p == null ? PlayListController.STATUS_STOPPED : p.getStatus();
    }

    private int getPlayMode() {
        MediaPlayerController p = player.getPlayer();
        return p == null ? PlayListController.PLAY_MODE_ORDER : p.getPlayMode();
    }

    public void setPlayMode(int mode) {
        MediaPlayerController p = player.getPlayer();
        if (p != null) {
            p.setPlayMode(mode);
        }
    }

    private void bindViews() {
        title = player.findViewById(R.id.audio_player_title);
        artist = player.findViewById(R.id.audio_player_artist);
        time = player.findViewById(R.id.audio_player_time);
        seekBar = player.findViewById(R.id.audio_player_seek);
        playlist = player.findViewById(R.id.audio_player_list);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                MediaPlayerController p = player.getPlayer();
                if (fromUser && p != null) {
                    p.seek(progress);
                    time.setText(TimeFormatUtil.formatDuration(progress) + " / " + TimeFormatUtil.formatDuration(bar.getMax()));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        playlist.setOnItemClickListener((parent, view, position, id) -> {
            MediaPlayerController p = player.getPlayer();
            if (p != null) {
                p.playTrackAt(position);
                update();
            }
        });
    }

    /** Shows the current entry, its position and the playlist, and refreshes the menu. */
    private void update() {
        handler.removeCallbacks(tick);
        if (player.isDestroyed()) {
            return;
        }
        if (title == null) {
            bindViews();
        }
        MediaPlayerController p = player.getPlayer();
        PlayItem item = p == null ? null : p.getCurrentItem();
        title.setText(item == null ? "" : item.title != null ? item.title : PathUtils2.getFileName(item.path));
        artist.setText(item == null || item.artist == null ? "" : item.artist);
        long duration = p == null ? -1 : p.getDuration();
        long position = p == null ? 0 : p.getPosition();
        seekBar.setMax((int) Math.max(duration, 0));
        seekBar.setProgress((int) position);
        time.setText(TimeFormatUtil.formatDuration(position) + " / " + TimeFormatUtil.formatDuration(Math.max(duration, 0)));
        List<String> names = new ArrayList<>();
        PlayListController list = p == null ? null : p.getPlaylistController();
        for (int i = 0; list != null && i < list.getPlaylistSize(); i++) {
            names.add(PathUtils2.getFileName(list.getItem(i).path));
        }
        if (playlist.getAdapter() == null || playlist.getAdapter().getCount() != names.size()) {
            playlist.setAdapter(new ArrayAdapter<>(player, android.R.layout.simple_list_item_single_choice, names));
            playlist.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }
        if (p != null && p.getCurrentIndex() >= 0) {
            playlist.setItemChecked(p.getCurrentIndex(), true);
        }
        menuItems.get(MENU_PLAY_MODE).setTitleText(player.getString(PLAY_MODES[getPlayMode()]));
        player.refreshView();
        if (p != null && p.isPlaying()) {
            handler.postDelayed(tick, 1000);
        }
    }

    // ----------------- MusicController.PlaybackListener: each refreshes the screen ----------------

    @Override
    public void onSettingsChanged(int currentSettings) {
        update();
    }

    @Override
    public void onCompleted(int state) {
        update();
    }

    @Override
    public void onPrepared(int state) {
        update();
    }

    @Override
    public void onBuffering(int state) {
        update();
    }

    @Override
    public void onStarted(int state) {
        update();
    }

    @Override
    public void onPaused(int state) {
        update();
    }

    @Override
    public void onStopped(int state) {
        update();
    }

    @Override
    public void onItemSelected(int pos, boolean playImmediately) {
        update();
    }

    @Override
    public void onReleased() {
        update();
    }
}
