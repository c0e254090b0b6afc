/*
 * Requests and gives up audio focus for music playback, and turns focus changes into pause and
 * resume calls on an AudioPlayerService. On API 26 (O) and newer it builds an AudioFocusRequest
 * with music attributes and delayed gain accepted; on older releases it uses the stream-based
 * calls with this object as listener. When focus is lost, transiently or permanently, running
 * playback is paused and a flag is set. The next focus gain resumes only if that flag is set and
 * the service still holds paused media. That flag is the only state carried between calls.
 */
package com.pelvorix.android.pop.app;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

/**
 * Handles all the details of gaining and giving up audio focus. Uses the APIs available depending on the platform
 * version under which we are running.
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    /**
     * System audio service taken from the context passed to the constructor; used for every
     * request and abandon call.
     */
    private AudioManager audioManager;
    private AudioPlayerService playerService;
    /**
     * Set only when this helper paused playback on focus loss, so a later gain does not start
     * playback the user paused on their own; cleared once it resumes.
     */
    private boolean resumeOnFocusGain = false;

    public AudioFocusHelper(Context ctx, AudioPlayerService service) {
        audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        playerService = service;
    }

    /**
     * Returns true only when the platform answers AUDIOFOCUS_REQUEST_GRANTED; any other result
     * gives false.
     */
    public boolean abandonAudioFocus() {
        boolean granted = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes playbackAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            AudioFocusRequest focusRequest =
                    new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                            .setAudioAttributes(playbackAttributes)
                            .setAcceptsDelayedFocusGain(true)
                            .setOnAudioFocusChangeListener(this)
                            .build();

            // The request passed here is newly built with the same gain type, attributes and
            // listener as in requestAudioFocus.
            int res = audioManager.abandonAudioFocusRequest(focusRequest);
            granted = res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        } else {
            // Before O, the listener object identifies which focus holder is released.
            int res = audioManager.abandonAudioFocus(this);
            granted = res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
        return granted;
    }

    /**
     * Asks for full, long-term focus and returns true only on AUDIOFOCUS_REQUEST_GRANTED. On O and
     * newer, with delayed gain accepted, the platform may answer with a delayed result, which this
     * method reports as false; the focus then arrives later through onAudioFocusChange with
     * AUDIOFOCUS_GAIN.
     */
    public boolean requestAudioFocus() {
        boolean granted;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes playbackAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            AudioFocusRequest focusRequest =
                    new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                            .setAudioAttributes(playbackAttributes)
                            .setAcceptsDelayedFocusGain(true)
                            .setOnAudioFocusChangeListener(this)
                            .build();

            int res = audioManager.requestAudioFocus(focusRequest);
            granted = res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        } else {
            int res = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            granted = res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
        return granted;
    }

    /**
     * Called by AudioManager on audio focus changes. We implement this by calling our AudioPlayerService appropriately
     * to adapt to the new focus situation.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        // Without a service there is nothing to pause or resume, so every change is ignored.
        if (playerService == null) {
            return;
        }

        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // We have gained focus:
                if (resumeOnFocusGain && playerService.hasMedia() && playerService.isPaused()) {
                    // The flag is cleared before play so that only one gain acts on a single
                    // pause.
                    resumeOnFocusGain = false;
                    playerService.play();
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            // Transient and permanent loss are handled alike: both pause and mark for resume.
            // AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK falls to default and leaves playback unchanged.
            case AudioManager.AUDIOFOCUS_LOSS:
                // We have lost focus, so pause the playback and resume it once focus is regained.
                if (playerService.hasMedia() && !playerService.isPaused()) {
                    resumeOnFocusGain = true;
                    playerService.pause(true);
                }
                break;

            default:
                break;
        }
    }
}
