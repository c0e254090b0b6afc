package com.pelvorix.android.view.music;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.pelvorix.android.pop.app.AudioPlayerService;
import com.pelvorix.android.pop.app.MediaPlayerController;
import com.pelvorix.android.pop.app.PopAudioPlayer;

/**
 * Joins the music page's player bar to the background player: init binds AudioPlayerService,
 * getPlayer hands out its MediaPlayerController once bound (null before), the bar's buttons drive
 * it, and what the player does is told to the PlaybackListener.
 */
public class MusicController implements ServiceConnection, PopAudioPlayer.PlayerListener {

    /** Told what the player does; each call carries the player's status (PlayListController.STATUS_*). */
    public interface PlaybackListener {
        void onSettingsChanged(int currentSettings);

        void onCompleted(int state);

        void onPrepared(int state);

        void onBuffering(int state);

        void onStarted(int state);

        void onPaused(int state);

        void onStopped(int state);

        void onItemSelected(int pos, boolean playImmediately);

        void onReleased();
    }

    private MediaPlayerController.AudioServicePlayerController player;
    private PlaybackListener listener;

    public void init(Activity activity) {
        activity.getApplicationContext().bindService(new Intent(activity, AudioPlayerService.class), this, Context.BIND_AUTO_CREATE);
    }

    public MediaPlayerController getPlayer() {
        return player;
    }

    public void setPlaybackListener(PlaybackListener listener) {
        this.listener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        if (!(service instanceof AudioPlayerService.LocalBinder)) {
            return;
        }
        player = new MediaPlayerController.AudioServicePlayerController(((AudioPlayerService.LocalBinder) service).getService());
        player.setListener(this);
        if (listener != null) {
            listener.onSettingsChanged(player.getPlayMode());
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        player = null;
        if (listener != null) {
            listener.onReleased();
        }
    }

    /** A new entry started, or (-1) playback ended after the last one. */
    @Override
    public void onIndexChanged(int index) {
        if (listener == null) {
            return;
        }
        if (index < 0) {
            listener.onCompleted(player.getStatus());
            listener.onStopped(player.getStatus());
        } else {
            listener.onStarted(player.getStatus());
        }
    }

    /** Pauses a playing entry, else plays the current one. */
    public void togglePlayPause() {
        if (player == null) {
            return;
        }
        if (player.isPlaying()) {
            player.pause();
            if (listener != null) {
                listener.onPaused(player.getStatus());
            }
        } else if (player.startPlayback() && listener != null) {
            listener.onStarted(player.getStatus());
        }
    }

    public void playPrevious() {
        if (player != null) {
            player.skipTrack(-1);
        }
    }

    public void playNext() {
        if (player != null) {
            player.skipTrack(1);
        }
    }

    /** The page went out of sight: playback goes on, with its notification. */
    public void onPause() {
        if (player != null) {
            player.onPause();
        }
    }

    /** The page is out of sight: the player stops telling it until onResume. */
    public void onStop() {
        if (player != null) {
            player.setListener(null);
        }
    }

    public void onResume() {
        if (player != null) {
            player.setListener(this);
            player.onResume();
        }
    }
}
