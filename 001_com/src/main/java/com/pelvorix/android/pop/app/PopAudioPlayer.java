package com.pelvorix.android.pop.app;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;

import com.pelvorix.android.pop.esclasses.ESActivity;

import java.io.File;

/**
 * Plays the audio file the intent's data names, or the playlist set by setPlaylist (when the intent
 * says "hasplaylist"), one entry after the other.
 */
public class PopAudioPlayer extends ESActivity implements MediaPlayer.OnCompletionListener {

    /** Told when the entry being played changes; -1 when playback ended. */
    public interface PlayerListener {
        void onIndexChanged(int index);
    }

    private static String[] playlist;

    private MediaPlayer player;
    private String[] paths;
    private int index;

    public static void setPlaylist(String[] paths) {
        playlist = paths;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("hasplaylist", false) && playlist != null) {
            paths = playlist;
        } else if (getIntent().getData() != null) {
            paths = new String[]{getIntent().getDataString()};
        } else {
            paths = new String[0];
        }
        play(0);
    }

    private void play(int i) {
        if (player != null) {
            player.release();
            player = null;
        }
        index = i;
        if (i >= paths.length) {
            return;
        }
        Uri uri = paths[i].startsWith("/") ? Uri.fromFile(new File(paths[i])) : Uri.parse(paths[i]);
        player = MediaPlayer.create(this, uri);
        if (player != null) {
            player.setOnCompletionListener(this);
            player.start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        play(index + 1);
    }

    @Override
    protected void onDestroy() {
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }
}
