package app.core;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import androidx.annotation.NonNull;

import com.fenlerex.screen.recorder.media.util.MediaLog;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Wraps either the platform MediaMuxer or a Muxer backend; useNativeMuxer picks one for the
 * object's whole life, and each call goes to that one.
 */
public class MuxerWrapper {

    private MediaMuxer mediaMuxer;
    // Backend Muxer.
    private Muxer backend;
    /**
     * State is -1 before init or after release, 0 once created, 1 after start() and 2 after
     * stop(). Setters and addTrack() need 0, writes need 1.
     */
    private int state = -1;

    /**
     * Each track index handed back must be greater than the last one; writeSampleData() also takes
     * this as the upper bound for a valid index.
     */
    private int lastTrackIndex = -1;
    private final boolean useNativeMuxer;

    public MuxerWrapper(@NonNull String path, int format, boolean useNativeMuxer) throws IOException {
        if (path == null) {
            throw new IllegalArgumentException("path must not be null");
        }
        this.useNativeMuxer = useNativeMuxer;
        init(path, format);
    }

    private void init(@NonNull String path, int format) throws IOException {
        // Only MPEG-4, WebM and 3GPP pass this check, and without the native muxer only MPEG-4
        // gets a backend.
        if (format != MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4
                && format != MediaMuxer.OutputFormat.MUXER_OUTPUT_WEBM
                && format != MediaMuxer.OutputFormat.MUXER_OUTPUT_3GPP) {
            throw new IllegalArgumentException("format: " + format + " is invalid");
        }
        if (useNativeMuxer) {
            mediaMuxer = new MediaMuxer(path, format);
            state = 0;
        } else {
            // For WebM or 3GPP without the native muxer, backend stays null and state stays -1, so
            // the constructor succeeds but every later call throws.
            if (format == MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4) {
                backend = new Mp4Muxer(path);
            }
            if (backend != null) {
                state = 0;
            }
        }
    }

    /**
     * Adds a track with the specified format. All tracks should be added before start.
     *
     * @see MediaMuxer#addTrack(MediaFormat).
     */
    public int addTrack(@NonNull MediaFormat format) {
        if (format == null) {
            throw new IllegalArgumentException("format must not be null.");
        }
        // This check comes before the released check, so after release() the caller gets "not
        // initialized" and the released message is never reached here.
        if (state != 0) {
            MediaLog.logInfo("dmemu",
                    "addTrack() must be called after constructor and before start().");
            throw new IllegalStateException("Muxer is not initialized.");
        }
        if (backend == null && mediaMuxer == null) {
            throw new IllegalStateException("Muxer has been released!");
        }
        int trackIndex;
        if (useNativeMuxer) {
            trackIndex = mediaMuxer.addTrack(format);
        } else {
            trackIndex = backend.addTrack(format);
        }
        // An index that is not strictly greater, such as a repeated 0, is refused, but the backend
        // has already recorded that track.
        if (lastTrackIndex >= trackIndex) {
            throw new IllegalArgumentException("Invalid format.");
        }
        lastTrackIndex = trackIndex;
        return trackIndex;
    }

    /**
     * Make sure you call this when you're done to free up any resources
     * instead of relying on the garbage collector to do this for you at
     * some point in the future.
     */
    public void release() {
        // A started muxer is stopped before it is freed, so a caller can release straight after
        // writing. stop() raises state to 2, and the assignment to -1 below then overrides it.
        try {
            if (state == 1) {
                stop();
            }
        } finally {
            if (backend != null) {
                backend.release();
                backend = null;
            }
            if (mediaMuxer != null) {
                mediaMuxer.release();
                mediaMuxer = null;
            }
            state = -1;
        }
    }

    /**
     * Sets whether the moov cache should be saved. Only works if backend is a Mp4Muxer.
     */
    public void setSaveMoovCache(boolean should) {
        // Like the other setters, this must run after construction and before start(); on the
        // native path it does nothing but still checks the state.
        if (state != 0) {
            throw new IllegalStateException("Can't set save moov cache due to wrong state.");
        }
        if (!useNativeMuxer) {
            if (backend instanceof Mp4Muxer) {
                ((Mp4Muxer) backend).setFragmented(should);
            }
        }
    }

    /**
     * Sets the max file size that we can accept. Only works if backend is a Mp4Muxer.
     */
    public void setMaxFileSize(long max) {
        if (state != 0) {
            throw new IllegalStateException("Can't set max file size due to wrong state.");
        }
        if (!useNativeMuxer) {
            if (backend instanceof Mp4Muxer) {
                ((Mp4Muxer) backend).setMaxFileSize(max);
            }
        }
    }

    /**
     * Sets the orientation hint for output video playback.
     *
     * @param degrees the angle to be rotated clockwise in degrees.
     *                The supported angles are 0, 90, 180, and 270 degrees.
     * @throws IllegalArgumentException if degrees is not supported.
     */
    public void setRotationDegrees(int degrees) {
        // The angle is checked before the state, so a bad angle throws IllegalArgumentException
        // even when the muxer is in the wrong state.
        if (degrees != 0 && degrees != 90 && degrees != 180 && degrees != 270) {
            throw new IllegalArgumentException("Unsupported angle: " + degrees);
        }
        if (state != 0) {
            throw new IllegalStateException("Can't set rotation degrees due to wrong state.");
        }
        if (useNativeMuxer) {
            mediaMuxer.setOrientationHint(degrees);
        } else {
            if (backend instanceof Mp4Muxer) {
                ((Mp4Muxer) backend).setRotation(degrees);
            }
        }
    }

    /**
     * Sets whether we should use 64-bit offsets in the MP4 file. Only works if backend is a Mp4Muxer.
     */
    public void setUse64BitOffset(boolean use64Bit) {
        if (state != 0) {
            throw new IllegalStateException("Can't set use 64-bit offset due to wrong state.");
        }
        // The boolean is passed through exactly as setUse32BitOffset names it, with no inversion.
        if (!useNativeMuxer) {
            if (backend instanceof Mp4Muxer) {
                ((Mp4Muxer) backend).setUse32BitOffset(use64Bit);
            }
        }
    }

    /**
     * Start muxing.
     *
     * @see MediaMuxer#start().
     */
    public void start() {
        // Here the released check comes first, unlike addTrack(), so a released muxer reports
        // "released" from start().
        if (backend == null && mediaMuxer == null) {
            throw new IllegalStateException("Muxer has been released!");
        }
        if (state != 0) {
            throw new IllegalStateException("Can't start due to wrong state.");
        }
        if (useNativeMuxer) {
            mediaMuxer.start();
        } else {
            backend.start();
        }
        state = 1;
    }

    /**
     * Stops the muxing.
     *
     * @see MediaMuxer#stop().
     */
    public void stop() {
        // Only a started muxer can be stopped; stopping twice throws because state is then 2.
        if (state != 1) {
            throw new IllegalStateException("Can't stop due to wrong state.");
        }
        if (useNativeMuxer) {
            mediaMuxer.stop();
        } else {
            backend.stop();
        }
        state = 2;
    }

    /**
     * Writes an encoded sample into the muxer.
     *
     * @see MediaMuxer#writeSampleData(int, ByteBuffer, MediaCodec.BufferInfo)
     */
    public void writeSampleData(int trackIndex, @NonNull ByteBuffer byteBuffer,
            @NonNull MediaCodec.BufferInfo bufferInfo)
            throws Exception {
        // The index must be between 0 and the last index addTrack() returned. Before any track is
        // added lastTrackIndex is -1, so every index is refused.
        if (trackIndex < 0 || trackIndex > lastTrackIndex) {
            throw new IllegalArgumentException("trackIndex is invalid");
        }

        if (byteBuffer == null) {
            throw new IllegalArgumentException("byteBuffer must not be null");
        }

        if (bufferInfo == null) {
            throw new IllegalArgumentException("bufferInfo must not be null");
        }

        // The sample must lie inside the buffer's capacity; for example offset 10 and size 100
        // need a capacity of at least 110. Timestamps must not be negative.
        if (bufferInfo.size < 0 || bufferInfo.offset < 0
                || (bufferInfo.offset + bufferInfo.size) > byteBuffer.capacity()
                || bufferInfo.presentationTimeUs < 0) {
            throw new IllegalArgumentException("bufferInfo must specify a"
                    + " valid buffer offset, size and presentation time");
        }

        if (backend == null && mediaMuxer == null) {
            throw new IllegalStateException("Muxer has been released!");
        }

        if (state != 1) {
            throw new IllegalStateException("Can't write, muxer is not started");
        }

        if (useNativeMuxer) {
            mediaMuxer.writeSampleData(trackIndex, byteBuffer, bufferInfo);
        } else {
            backend.writeSampleData(trackIndex, byteBuffer, bufferInfo);
        }
    }
}
