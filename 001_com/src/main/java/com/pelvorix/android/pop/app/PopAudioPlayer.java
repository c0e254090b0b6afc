package com.pelvorix.android.pop.app;

import android.content.Intent;
import android.os.Bundle;

import com.pelvorix.android.pop.esclasses.ESActivity;

import java.util.Arrays;
import java.util.List;

/**
 * Plays the audio file the intent's data names, or the playlist set by setPlaylist (when the intent
 * says "hasplaylist"): it hands the intent to AudioPlayerService, which plays one entry after the
 * other in the background, where the music page's player bar shows and drives it.
 */
public class PopAudioPlayer extends ESActivity {

    /** Told when the entry being played changes; -1 when playback ended. */
    public interface PlayerListener {
        void onIndexChanged(int index);
    }

    private static String[] playlist;

    public static void setPlaylist(String[] paths) {
        playlist = paths;
    }

    static List<String> getPlaylist() {
        return playlist == null ? null : Arrays.asList(playlist);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent service = new Intent(getIntent());
        service.setClass(this, AudioPlayerService.class);
        startService(service);
        finish();
    }
}
