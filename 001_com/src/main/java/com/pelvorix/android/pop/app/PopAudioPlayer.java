package com.pelvorix.android.pop.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.ESActivity;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.view.music.MusicController;
import com.pelvorix.chromecast.CastDeviceInfo;
import com.pelvorix.chromecast.ChromeCastManager;

import app.core.AudioPlayerPanel;
import app.core.PlayListController;

import java.util.Arrays;
import java.util.List;

/**
 * Plays the audio file the intent's data names, or the playlist set by setPlaylist (when the intent
 * says "hasplaylist"): it hands the intent to AudioPlayerService, which plays one entry after the
 * other in the background, and shows the player screen, AudioPlayerPanel, which drives the bound
 * service. With the extra "Chromecast" it plays them on a Chromecast instead.
 */
public class PopAudioPlayer extends ESActivity {

    /** Told when the entry being played changes; -1 when playback ended. */
    public interface PlayerListener {
        void onIndexChanged(int index);
    }

    private static String[] playlist;

    private MusicController musicController;
    private AudioPlayerPanel panel;

    public static void setPlaylist(String[] paths) {
        playlist = paths;
    }

    static List<String> getPlaylist() {
        return playlist == null ? null : Arrays.asList(playlist);
    }

    /**
     * Plays the paths from the index on a Chromecast (the first receiver the scan finds, unless one
     * is connected); false, with a message, when casting can't be had here or no receiver is found.
     */
    public static boolean cast(Context context, List<String> paths, int index) {
        ChromeCastManager cast = ChromeCastManager.getInstance();
        if (!cast.load() || !cast.init()) {
            ToastUtils.show(context, R.string.chromecast_not_available, Toast.LENGTH_LONG);
            return false;
        }
        if (!cast.isConnected()) {
            cast.startScan();
            List<CastDeviceInfo> devices = cast.getDevices();
            if (devices != null && !devices.isEmpty()) {
                cast.selectDevice(devices.get(0));
            }
            cast.stopScan();
        }
        if (!cast.isConnected()) {
            ToastUtils.show(context, R.string.chromecast_error, Toast.LENGTH_LONG);
            return false;
        }
        PlayListController list = new PlayListController();
        list.addPaths(paths);
        MediaPlayerController.ChromeCastPlayerController player = new MediaPlayerController.ChromeCastPlayerController();
        player.setPlayListController(list);
        return player.playTrackAt(index);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("Chromecast", false)) {
            Uri data = getIntent().getData();
            List<String> paths = getIntent().getBooleanExtra("hasplaylist", false) ? getPlaylist()
                    : Arrays.asList("file".equals(data.getScheme()) ? data.getPath() : data.toString());
            cast(this, paths, 0);
            finish();
            return;
        }
        Intent service = new Intent(getIntent());
        service.setClass(this, AudioPlayerService.class);
        startService(service);
        musicController = new MusicController();
        panel = new AudioPlayerPanel(this, true);
        musicController.init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (musicController != null) {
            musicController.onResume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (musicController != null) {
            musicController.onStop();
        }
    }

    /** Binds the service and tells the panel's controller what the player does. */
    public MusicController getMusicController() {
        return musicController;
    }

    /** The bound player; null until the service is bound. */
    public MediaPlayerController getPlayer() {
        return musicController.getPlayer();
    }

    public void setPlayMode(int mode) {
        panel.setPlayMode(mode);
    }

    public void refreshView() {
        panel.refreshView();
    }
}
