/*
 * Maps the player-proxy volume calls onto the system music stream through AudioManager and leaves
 * playback methods to subclasses. If no AudioManager can be obtained, reads fall back to fixed
 * values and writes are dropped.
 */
package com.pelvorix.android.dlna;

import android.content.Context;
import android.media.AudioManager;

import com.pelvorix.dlna.render.player.PlaybackListener;
import com.pelvorix.dlna.render.player.PlayerProxy;

public abstract class StreamVolumeController implements PlayerProxy {

    private AudioManager audioManager;
    private PlaybackListener playerProxy;

    public StreamVolumeController(Context context) {
        initAudioManager(context);
    }

    private int getCurrentVolume() {
        // The fallback 50, paired with getMaxVolume's 100, makes getVolume report 0.5 when no
        // AudioManager exists.
        if (null != audioManager)
            return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        else
            return 50;
    }

    private int getMaxVolume() {
        if (null != audioManager)
            return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        else
            return 100;
    }

    private void initAudioManager(Context context) {
        if (null == audioManager) {
            try {
                audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void applyVolume(int volume) {
        if (null != audioManager)
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    @Override
    public void setVolume(float volumePercentage) {
        int maxVolume = getMaxVolume();
        int newVolume;
        // Input below 0 or above 100 selects the maximum; any other value is multiplied by the
        // stream maximum and truncated, e.g. max 15 and 0.4 give (int)6.0 = 6.
        if (volumePercentage < 0f || volumePercentage > 100f) {
            // Maximum/Default
            newVolume = maxVolume;
        } else {
            newVolume = (int) ((float) maxVolume * volumePercentage);
        }
        applyVolume(newVolume);
    }

    @Override
    public PlaybackListener getPlaybackListener() {
        // Created on first request and reused after that.
        if (playerProxy == null) {
            playerProxy = new PlayerEventLogger();
        }
        return playerProxy;
    }

    @Override
    public float getVolume() {
        // Reports a fraction of the stream maximum, e.g. level 9 of 15 gives 0.6.
        return (float) getCurrentVolume() / (float) getMaxVolume();
    }
}
