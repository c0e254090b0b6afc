/*
 * Plays one audio source at a time through a single shared MediaPlayer, either starting playback
 * once it is ready (play) or only preparing it and reporting the outcome (prepareWithResult). Each
 * request first checks the track format on a background thread. It then returns to the UI thread
 * to set the data source, call prepareAsync and request audio focus. MediaPlayer callbacks then
 * drive the state field and notify whichever PlaybackListener or ResultCallback the request
 * installed. The state and currentSource pair lets late background results for a replaced or
 * stopped request be dropped.
 */
package com.fenlerex.screen.recorder.picture.picker.widget;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.fenlerex.screen.recorder.media.util.MediaFormatUtils;
import com.fenlerex.screen.recorder.media.util.VideoCodecUtils;
import com.fenlerex.screen.recorder.utils.RecorderLog;

import app.core.AppContextHolder;
import app.core.DebugFlags;
import app.core.ThreadHelper;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Shared through getInstance, so its callers share the same player, listener and callback. Each
 * new play or prepareWithResult call replaces the receivers installed by the previous one.
 */
public class AudioPlayer implements AudioManager.OnAudioFocusChangeListener {

    private MediaPlayer mediaPlayer;
    private PlaybackListener listener;
    private ResultCallback resultCallback;
    /**
     * Resolved once from the application context when the instance is constructed, and used to
     * request and abandon focus.
     */
    private AudioManager audioManager = (AudioManager) AppContextHolder.getContext().getApplicationContext()
            .getSystemService(Context.AUDIO_SERVICE);
    /**
     * Source of the request in flight or playing. It is cleared on stop, completion, MediaPlayer
     * errors and rejected formats, so isCurrentSource then reports false for it.
     */
    private String currentSource;

    /**
     * True for play (start when prepared) and false for prepareWithResult (only report the
     * outcome); read in onPrepared.
     */
    private boolean playOnPrepare = true;

    /**
     * Set to PREPARED as soon as a request begins, before the format check, not when MediaPlayer
     * finishes preparing. Afterwards it becomes PLAYING, STOP, COMPLETED or ERROR.
     */
    private State state = State.NONE;

    private static AudioPlayer instance;

    public enum State {
        PREPARED,
        PLAYING,
        STOP,
        COMPLETED,
        ERROR,
        NONE,// idle status
    }

    private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            // In play mode, playback starts only if nothing moved the state away from PREPARED
            // meanwhile; e.g. after stop() the state is STOP and the prepared player stays idle.
            if (playOnPrepare) {
                if (state == State.PREPARED) {
                    try {
                        AudioPlayer.this.mediaPlayer.start();
                        state = State.PLAYING;
                        if (listener != null) {
                            listener.onStart();
                        }
                    } catch (IllegalStateException e) {
                        if (DebugFlags.debugEnabled) {
                            e.printStackTrace();
                        }
                        reportError("ERROR_START_ILLEGALSTATE", 5);
                    }
                }
            } else {
                // In prepare-only mode the player is left prepared and the callback reports
                // success with an empty second argument.
                if (resultCallback != null) {
                    resultCallback.onResult(true, "");
                }
            }
        }
    };

    private MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            currentSource = null;
            // The message joins MediaPlayer's what and extra values, e.g. what 1 and extra 0 give
            // "1_0", reported with code 9.
            reportError(what + "_" + extra, 9);
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        }
    };

    private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Clearing the source and leaving PLAYING make isCurrentSource report false for the
            // finished source.
            currentSource = null;
            state = State.COMPLETED;// playback completed
            if (listener != null) {
                listener.onCompletion();
            }
        }
    };

    public static AudioPlayer getInstance() {
        // Lazy creation is guarded by the class lock, so concurrent first calls still create a
        // single instance.
        synchronized (AudioPlayer.class) {
            if (instance == null) {
                instance = new AudioPlayer();
            }
        }
        return instance;
    }

    // to control audio focus
    @Override
    public void onAudioFocusChange(int focusChange) {
        //NOOP
    }

    /**
     * Releases the focus taken in gainAudioFocus. On API 26+ it rebuilds an equivalent request
     * (same gain type, music attributes and this listener); below that it uses the listener-based
     * call. Returns whether the system granted the abandon.
     */
    private boolean abandonAudioFocus() {
        boolean result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes playbackAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            AudioFocusRequest focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(playbackAttributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(this)
                    .build();
            result = audioManager.abandonAudioFocusRequest(focusRequest) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        } else {
            result = audioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
        return result;
    }

    /**
     * Check the audio format：
     * Check whether the number of audio channels is 1 or 2，
     * and check whether the audio duration is valid.
     *
     * @param source
     * @return 0:no problem with the audio file;1:no audio track;2:duration is zero;3:channel count error
     */
    @WorkerThread
    private int checkAudioFormat(String source) {
        // Only the first entry of the returned array is examined; a null there is treated as no
        // audio track (1).
        MediaFormat[] mediaFormats = VideoCodecUtils.extractTrackFormats(source);
        MediaFormat mediaFormat = mediaFormats[0];
        if (mediaFormat == null) {
            return 1;
        } else {
            int channelCount = MediaFormatUtils.getIntOrDefault(mediaFormat,
                    MediaFormat.KEY_CHANNEL_COUNT, 0);
            // Channel count is tested before duration, so a missing channel key (read as 0)
            // returns 3 even if the duration is also 0. For example, 6 channels returns 3, and 2
            // channels with duration 0 returns 2.
            if (channelCount <= 0 || channelCount > 2) {
                return 3;
            } else {
                long duration = MediaFormatUtils.getLongOrDefault(mediaFormat,
                        MediaFormat.KEY_DURATION, 0L);
                if (duration <= 0) {
                    return 2;
                }
            }
        }
        return 0;
    }

    /**
     * Moves to ERROR and notifies both receivers. Because play clears the callback and
     * prepareWithResult clears the listener, normally only one of them fires.
     */
    private void reportError(String msg, int code) {
        RecorderLog.logInfo("AudioPlayer", "error msg:" + msg + ", code:" + code);
        state = State.ERROR;
        if (listener != null) {
            listener.onError(msg, code);
        }
        if (resultCallback != null) {
            resultCallback.onResult(false, msg);
        }
    }

    /**
     * Registers the three listeners that drive the state machine; called lazily on the first
     * request after construction or release.
     */
    private void initPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setLooping(false);
        mediaPlayer.setOnPreparedListener(onPreparedListener);
        mediaPlayer.setOnErrorListener(onErrorListener);
        mediaPlayer.setOnCompletionListener(onCompletionListener);
    }

    // request audio focus
    private boolean gainAudioFocus() {
        // Requests full focus for music, accepting delayed gain, on API 26+, or uses the
        // stream-based call on older versions. Returns true only when focus is granted
        // immediately.
        boolean result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes playbackAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            AudioFocusRequest focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(playbackAttributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(this)
                    .build();
            result = audioManager.requestAudioFocus(focusRequest) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        } else {
            result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
        return result;
    }

    /**
     * Runs on the caller's thread up to the background post, so state, currentSource and
     * onPreparing are set synchronously before any check result arrives.
     */
    private void prepareSource(final String source) {
        if (mediaPlayer == null) {
            initPlayer();
        }

        // PREPARED here marks the request as live, which isCurrentSource depends on.
        state = State.PREPARED;
        if (listener != null) {
            listener.onPreparing();
        }

        currentSource = source;
        // Format probing runs off the UI thread, as checkAudioFormat is a worker-thread method,
        // and its result is handled back on the UI thread.
        ThreadHelper.runOnBackground(new Runnable() {

            @Override
            public void run() {
                final int format = checkAudioFormat(source);
                ThreadHelper.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (format == 0) {
                            // Proceeds only if this source is still the live request. A newer
                            // request for another source, or a stop in between, changes
                            // currentSource or state, and the stale result is dropped.
                            if (isCurrentSource(source)) {
                                setDataSourceAndPrepare(source);
                            }
                        } else {
                            if (isCurrentSource(source)) {
                                // check the audio file is local or online file
                                String scheme = Uri.parse(source).getScheme();
                                // A failed check for an http source is reported as a download
                                // failure (code 8); the scheme is lowercased first, so "HTTP" also
                                // matches. Other sources map 1, 2 and 3 to their messages, all
                                // with code 10.
                                if (scheme != null && TextUtils.equals(scheme.toLowerCase(), "http")) {
                                    reportError("ERROR_FAILED_DOWNLOAD_MUSIC", 8);
                                } else {
                                    if (format == 1) {
                                        reportError("ERROR_NO_AUDIO_FORMAT", 10);
                                    } else if (format == 2) {
                                        reportError("ERROR_DURATION_IS_ZERO", 10);
                                    } else {
                                        reportError("ERROR_CHANNEL_COUNT_ERROR", 10);
                                    }
                                }
                                // Clearing the source after reporting stops any later result for
                                // it from being acted on.
                                currentSource = null;
                            }
                        }
                    }
                });
            }
        });
    }

    @UiThread
    private void setDataSourceAndPrepare(String source) {
        if (mediaPlayer == null) {
            reportError("ERROR_PLAYER_IS_NULL", 2);
            return;
        }

        // Skips everything unless the request is still PREPARED. reset returns the player to idle,
        // so a new data source can be set even after earlier playback.
        if (mediaPlayer != null && state == State.PREPARED) {
            mediaPlayer.reset();

            Uri uri = Uri.parse(source);
            // A string without a URI scheme is treated as a file path. Anything with a scheme goes
            // to the context-based setDataSource.
            if (TextUtils.isEmpty(uri.getScheme()) && !TextUtils.isEmpty(source)) {//local file
                File file = new File(source);
                try {
                    FileInputStream fis = new FileInputStream(file);
                    FileDescriptor fd = fis.getFD();
                    // The player receives the descriptor, and the stream is closed once
                    // setDataSource returns.
                    mediaPlayer.setDataSource(fd);
                    fis.close();
                    currentSource = source;
                } catch (FileNotFoundException e) {
                    if (DebugFlags.debugEnabled) {
                        e.printStackTrace();
                    }
                    reportError("ERROR_FILENOTFOUND", 1);
                    return;
                } catch (IOException e) {
                    if (DebugFlags.debugEnabled) {
                        e.printStackTrace();
                    }
                    reportError("ERROR_IOEXCEPTION", 0);
                    return;
                } catch (IllegalArgumentException | IllegalStateException e) {
                    if (DebugFlags.debugEnabled) {
                        e.printStackTrace();
                    }
                    reportError("ERROR_SETDATASOURCE_ILLEGALSTATE", 6);
                    return;
                }
            } else {//online file
                try {
                    mediaPlayer.setDataSource(AppContextHolder.getContext(), uri);
                    currentSource = source;
                } catch (IOException e) {
                    if (DebugFlags.debugEnabled) {
                        e.printStackTrace();
                    }
                    reportError("ERROR_IOEXCEPTION", 0);
                    return;
                } catch (IllegalArgumentException | IllegalStateException e) {
                    if (DebugFlags.debugEnabled) {
                        e.printStackTrace();
                    }
                    reportError("ERROR_SETDATASOURCE_ILLEGALSTATE", 6);
                    return;
                }
            }

            try {
                // prepareAsync returns at once; onPrepared runs later and either starts playback
                // or reports success.
                mediaPlayer.prepareAsync();
                // request audio focus
                gainAudioFocus();
            } catch (IllegalStateException e) {
                if (DebugFlags.debugEnabled) {
                    e.printStackTrace();
                }
                reportError("ERROR_PREPARE_ILLEGALSTATE", 4);
            }
        }
    }

    /**
     * True only for the source of a live request: the player exists, the state is PREPARED or
     * PLAYING, and the string equals currentSource.
     */
    public boolean isCurrentSource(String source) {
        boolean result = false;
        if (mediaPlayer != null &&
                (state == State.PREPARED || state == State.PLAYING) &&
                TextUtils.equals(source, currentSource)) {
            result = true;
        }
        return result;
    }

    /**
     * Prepares without starting, and drops any playback listener so only the callback hears the
     * outcome.
     */
    public void prepareWithResult(String source, ResultCallback callBack) {
        listener = null;
        playOnPrepare = false;
        resultCallback = callBack;
        prepareSource(source);
    }

    /**
     * Starts once prepared, and drops any earlier result callback so only the playback listener is
     * notified.
     */
    public void play(final String source, PlaybackListener playbackListener) {
        playOnPrepare = true;
        listener = playbackListener;
        resultCallback = null;
        prepareSource(source);
    }

    /**
     * Stops first so the listener gets onStop and focus is abandoned, then frees the player; the
     * next request builds a new one via initPlayer.
     */
    public void release() {
        if (mediaPlayer != null) {
            stop();
            mediaPlayer.release();
            mediaPlayer = null;
            currentSource = null;
        }

        resultCallback = null;
        listener = null;
    }

    public void stop() {
        if (mediaPlayer != null) {
            // MediaPlayer.stop is called only while playing; a prepared but idle player just
            // changes state below.
            if (mediaPlayer.isPlaying()) {
                try {
                    mediaPlayer.stop();
                } catch (IllegalStateException e) {
                    if (DebugFlags.debugEnabled) {
                        e.printStackTrace();
                    }
                    reportError("ERROR_STOP_ILLEGALSTATE", 7);
                    // On failure reportError leaves the state at ERROR, and the STOP steps below
                    // are skipped.
                    return;
                }
            }
            currentSource = null;
            state = State.STOP;
            if (listener != null) {
                listener.onStop();
            }
            abandonAudioFocus();
        }
    }

    /**
     * Receives play-mode events: onPreparing synchronously from play, onStart after prepare,
     * onCompletion at the end, onStop from stop or release, and onError with the code passed to
     * reportError.
     */
    public interface PlaybackListener {

        void onPreparing();

        void onStart();

        void onCompletion();

        void onStop();

        void onError(String message, int errorCode);
    }

    /**
     * Outcome of prepareWithResult: true once prepared, or false with the error message as the
     * second argument.
     */
    public interface ResultCallback {
        void onResult(boolean success, String source);
    }

}
