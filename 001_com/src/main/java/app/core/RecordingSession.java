/*
 * Runs one video-side stage, either ImageVideoEncoder or VideoProcessor, together with an
 * AudioProcessor and relays their events to a single Listener. All three stages report to one
 * shared callback, which gates their output. Format reports wait until start() has started the
 * stages, and encoded buffers wait until every expected output format has arrived; only then does
 * onFormatsReady fire and frames flow to the listener. start() comes after construction. release()
 * clears started so any waiting callback gives up, then shuts each stage down, after which start()
 * throws.
 */
package app.core;

import android.graphics.Bitmap;
import android.media.MediaFormat;

import com.fenlerex.screen.recorder.media.util.MediaBuffer;
import com.fenlerex.screen.recorder.media.util.MediaLog;

public class RecordingSession {
    /**
     * Events raised by the session; the video flag tells whether the video-side stage or the
     * AudioProcessor caused them.
     */
    public interface Listener {
        void onError(RecordingSession recordingSession, Exception error, boolean video);

        void onFormatsReady(RecordingSession recordingSession, MediaFormat videoFormat, MediaFormat audioFormat);

        void onFrameAvailable(RecordingSession recordingSession, MediaBuffer buffer, boolean video);

        void onStarted(RecordingSession session, boolean video);

        void onStopped(RecordingSession session, boolean video);
    }

    private AudioProcessor audioProcessor;
    /**
     * Shared by all three stages. Its synchronized blocks and wait(10) calls lock this callback
     * object, not the session, so they do not block on the session's synchronized methods; they
     * only poll the started, prepared and finished flags every 10 ms.
     */
    private BaseAudioStage.CodecListener callback = new BaseAudioStage.CodecListener() {
        @Override
        public void onStarted(BaseAudioStage processor, boolean isVideo) {
            synchronized (this) {
                // An audio stage that ends before reporting a format is dropped from the format
                // gate. If video is absent or already has its format, the gate opens so waiting
                // output can flow.
                if (!RecordingSession.this.finished && !isVideo && RecordingSession.this.audioFormat == null) {
                    RecordingSession.this.hasAudio = false;
                    if (!RecordingSession.this.hasVideo || RecordingSession.this.videoFormat != null) {
                        RecordingSession.this.finished = true;
                    }
                }
            }
            if (RecordingSession.this.listener != null) {
                RecordingSession.this.listener.onStopped(RecordingSession.this, isVideo);
            }
        }

        @Override
        public void onOutput(BaseAudioStage processor, MediaBuffer buffer, boolean isVideo) {
            // Blocks the stage's output thread until either all formats are known or the session
            // is released.
            synchronized (this) {
                // Hold output back until every output format has been received
                while (RecordingSession.this.started) {
                    if (RecordingSession.this.finished) {
                        break;
                    }
                    try {
                        wait(10);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                // Reached after release() cleared started, or after an interrupt before the gate
                // opened; the buffer is released here because no listener will receive it.
                if (!RecordingSession.this.started || !RecordingSession.this.finished) {
                    buffer.release();
                    return;
                }
            }
            // Ownership of the buffer passes to the listener; with no listener it is freed here.
            if (RecordingSession.this.listener != null) {
                RecordingSession.this.listener.onFrameAvailable(RecordingSession.this, buffer, isVideo);
            } else {
                buffer.release();
            }
        }

        @Override
        public void onFormat(BaseAudioStage processor, MediaFormat format, boolean isVideo) {
            MediaLog.logInfo("dpor", "onOutputFormatReceived " + format + " " + isVideo + " " + RecordingSession.this.hasVideo + " " + RecordingSession.this.hasAudio);
            // Formats can arrive while start() is still starting the audio stage, so this waits
            // for prepared; by then hasVideo and hasAudio hold their final values.
            synchronized (this) {
                // Wait until start() has prepared the processors
                while (RecordingSession.this.started) {
                    if (RecordingSession.this.prepared) {
                        break;
                    }
                    try {
                        wait(10);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                // If release() ran first, started is false and the format is discarded.
                if (RecordingSession.this.started && RecordingSession.this.prepared) {
                    if (isVideo) {
                        RecordingSession.this.videoFormat = format;
                    } else {
                        RecordingSession.this.audioFormat = format;
                    }
                    // A format is needed only for each stage that started. Example: with hasVideo
                    // true and hasAudio false, the first video format alone fires onFormatsReady
                    // with a null audio format.
                    if ((!RecordingSession.this.hasVideo || RecordingSession.this.videoFormat != null) && (!RecordingSession.this.hasAudio || RecordingSession.this.audioFormat != null)) {
                        MediaLog.logInfo("dpor", "all onOutputFormatReceived " + format + " " + isVideo);
                        if (RecordingSession.this.listener != null) {
                            RecordingSession.this.listener.onFormatsReady(RecordingSession.this, RecordingSession.this.videoFormat, RecordingSession.this.audioFormat);
                        }
                        // This is set after the listener call, so output threads held in onOutput
                        // are freed only once the listener has the formats.
                        RecordingSession.this.finished = true;
                    }
                    return;
                }
            }
        }

        @Override
        public void onError(BaseAudioStage processor, Exception e, boolean isVideo) {
            if (RecordingSession.this.listener != null) {
                RecordingSession.this.listener.onError(RecordingSession.this, e, isVideo);
            }
        }

        @Override
        public void onComplete(BaseAudioStage processor, boolean isVideo) {
            if (RecordingSession.this.listener != null) {
                RecordingSession.this.listener.onStarted(RecordingSession.this, isVideo);
            }
        }
    };
    private MediaFormat audioFormat;
    /**
     * True once every expected output format is known, or audio has been dropped; it opens the
     * output gate.
     */
    private boolean finished = false;
    /**
     * Created from a VideoProcessFormat when no image format was given; only one of this and
     * videoProcessor exists.
     */
    private VideoProcessor imageProcessor;
    private Listener listener;
    /**
     * Set at the end of a successful start(); onFormat waits on it.
     */
    private boolean prepared = false;
    /**
     * True from start() until release() or a failed video start; waiting callbacks stop once it
     * turns false.
     */
    private boolean started = false;
    private MediaFormat videoFormat;
    private ImageVideoEncoder videoProcessor;
    private boolean hasAudio;
    private boolean hasVideo;

    public RecordingSession(String savePath, VideoProcessor.VideoProcessFormat videoFormat, AudioProcessor.AudioProcessFormat audioFormat, ImageVideoEncoder.VideoProcessFormat imageFormat, AdPlacement ads, SegmentFilter filter, BackgroundAudioMixer backgroundAudio, boolean muted) {
        // Background audio must match the target sample rate and channel count exactly, or
        // construction fails; a null background skips the check. Example: a 44100 Hz stereo target
        // rejects a 48000 Hz background.
        if (backgroundAudio == null || (backgroundAudio.getSampleRate() == audioFormat.sampleRate && backgroundAudio.getChannelCount() == audioFormat.channels)) {
            // The image format takes precedence, so if both formats are given only
            // ImageVideoEncoder is created.
            if (imageFormat != null) {
                this.videoProcessor = new ImageVideoEncoder(savePath, imageFormat, ads, filter);
                this.videoProcessor.setListener(this.callback);
            } else if (videoFormat != null) {
                this.imageProcessor = new VideoProcessor(savePath, videoFormat, ads, filter);
                this.imageProcessor.setListener(this.callback);
            } else {
                throw new IllegalArgumentException("VideoProcessor and ImageProcessor are both null!");
            }
            this.audioProcessor = new AudioProcessor(savePath, audioFormat, backgroundAudio, muted);
            this.audioProcessor.setListener(this.callback);
            return;
        }
        throw new IllegalArgumentException("Audio format error!");
    }

    public Bitmap getCurrentBitmap() {
        if (this.imageProcessor != null) {
            return this.imageProcessor.getFrameBitmap();
        }
        if (this.videoProcessor != null) {
            return this.videoProcessor.takeBitmap();
        }
        return null;
    }

    public synchronized boolean isVideoEnabled() {
        return this.hasVideo;
    }

    public synchronized boolean isAudioEnabled() {
        return this.hasAudio;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Passes the same start time to each stage still present; after release() it does nothing.
     */
    public synchronized void seekTo(long startTime) {
        if (this.imageProcessor != null) {
            this.imageProcessor.setOffsetUs(startTime);
        }
        if (this.audioProcessor != null) {
            this.audioProcessor.setTimestamp(startTime);
        }
        if (this.videoProcessor != null) {
            this.videoProcessor.setStartTime(startTime);
        }
    }

    public synchronized boolean start() {
        boolean result;
        // Only a released session has null stages, since the constructor either creates the audio
        // stage and one video-side stage or throws.
        if ((this.imageProcessor != null || this.videoProcessor != null) && this.audioProcessor != null) {
            this.started = true;
            if (this.videoProcessor != null) {
                this.hasVideo = this.videoProcessor.startProcessing();
            } else {
                this.hasVideo = this.imageProcessor.startProcessing();
            }
            // If the video-side stage fails to start, the audio stage is never started and false
            // is returned.
            if (!this.hasVideo) {
                this.started = false;
                result = false;
            } else {
                if (this.videoProcessor == null) {
                    // On the VideoProcessor path, the audio range starts at that stage's
                    // configured startUs.
                    this.audioProcessor.getFormat().rangeStart = this.imageProcessor.getConfig().startUs;
                }
                this.hasAudio = this.audioProcessor.startProcessing();
                // The audio start result is kept in hasAudio but does not change the return value.
                this.prepared = true;
                result = true;
            }
        } else {
            throw new IllegalStateException("DuVideoProcessor has been released!");
        }
        return result;
    }

    public synchronized void release() {
        // Cleared first so callbacks blocked in onFormat or onOutput leave their wait loops within
        // about 10 ms and drop pending buffers.
        this.started = false;
        if (this.imageProcessor != null) {
            // Each stage gets notifyStarted and then run before its reference is dropped; the null
            // references make a later start() throw and getCurrentBitmap return null.
            this.imageProcessor.notifyStarted();
            this.imageProcessor.run();
            this.imageProcessor = null;
        }
        if (this.audioProcessor != null) {
            this.audioProcessor.notifyStarted();
            this.audioProcessor.run();
            this.audioProcessor = null;
        }
        if (this.videoProcessor != null) {
            this.videoProcessor.notifyStarted();
            this.videoProcessor.run();
            this.videoProcessor = null;
        }
    }
}
