/*
 * Reads the compressed samples of the first audio or first video track of a file on its own thread
 * and hands them to an ExtractListener. Three direct buffers form a fixed pool. run takes a free
 * buffer, fills it from the MediaExtractor and passes it to onSample; the consumer returns it
 * through onBufferReleased, which wakes the reader. Calls go prepareTrack, then optionally seekTo,
 * then start, and finally stop. run releases the extractor and calls onEnd when it leaves its
 * loop, and the object's monitor guards the pool and the extractor between threads.
 */
package app.core;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.fenlerex.screen.recorder.media.util.BufferReleaseListener;
import com.fenlerex.screen.recorder.media.util.MediaBuffer;
import com.fenlerex.screen.recorder.media.util.MediaFormatUtils;
import com.fenlerex.screen.recorder.media.util.MediaLog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * 媒体文件读取器
 */
public class MediaExtractorWrapper implements Runnable, BufferReleaseListener {

    private MediaExtractor extractor;
    private boolean audioTrack;
    private int seekMode;
    /**
     * Empty means every buffer is held by the listener, so the reader must wait.
     */
    private final List<MediaBuffer> buffers = new ArrayList<>(3);
    private ExtractListener listener;
    private boolean working = false;
    private boolean prepared = false;
    private String path;
    /**
     * Stored by seekTo and applied by prepareTrack when it selects the track.
     */
    private long seekTime = -1;
    /**
     * When positive, samples at or after this time end the read; -1 reads to the end of the file.
     */
    private long endTime = -1;
    private boolean started = false;

    public MediaExtractorWrapper(String path, boolean audioTrack) {
        this.path = path;
        this.audioTrack = audioTrack;
        extractor = new MediaExtractor();
    }

    private synchronized void releaseExtractor() {
        working = false;
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
    }

    @Override
    public synchronized void onBufferReleased(MediaBuffer buffer, boolean used) {
        // Cleared so the next readSampleData writes from position 0; notifyAll wakes a reader
        // waiting for a free buffer.
        buffer.buffer.clear();
        buffers.add(buffer);
        notifyAll();
    }

    public synchronized MediaFormat prepareTrack() {
        if (working) {
            throw new IllegalStateException("MediaExtractorWrapper is working");
        }
        if (extractor == null) {
            throw new IllegalStateException("MediaExtractorWrapper has been released");
        }
        try {
            // Only the first track whose mime type starts with this prefix is selected; with no
            // match, or an IOException, null is returned.
            final String mimeType = audioTrack ? "audio/" : "video/";
            extractor.setDataSource(path);
            int trackCount = extractor.getTrackCount();
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith(mimeType)) {
                    MediaLog.logInfo("mewer", "prepare format:" + format);
                    buffers.clear();
                    int defaultSize = 1024;
                    if (!audioTrack) {
                        // For video the fallback size is at least width × height × 3 / 2, e.g.
                        // 1920 × 1080 gives 3,110,400 bytes.
                        defaultSize = Math.max(defaultSize, MediaFormatUtils.getIntOrDefault(format, MediaFormat.KEY_WIDTH, 0) * MediaFormatUtils.getIntOrDefault(format, MediaFormat.KEY_HEIGHT, 0) * 3 / 2);
                    }
                    for (int k = 0; k < 3; k++) {
                        // Buffer size is KEY_MAX_INPUT_SIZE, or when the format does not set it,
                        // 1024 for audio and at least one raw YUV 4:2:0 frame for video.
                        buffers.add(new MediaBuffer(this, ByteBuffer.allocateDirect(MediaFormatUtils.getIntOrDefault(format, MediaFormat.KEY_MAX_INPUT_SIZE, defaultSize)), new MediaCodec.BufferInfo()));
                    }
                    extractor.selectTrack(i);
                    extractor.seekTo(seekTime, seekMode);
                    prepared = true;
                    return format;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setListener(ExtractListener listener) {
        this.listener = listener;
    }

    public long seekTo(long timeUs, long endTimeUs, int mode) {
        if (!prepared) {
            throw new IllegalStateException("MediaExtractorWrapper has not been prepared");
        }
        if (extractor == null) {
            throw new IllegalStateException("MediaExtractorWrapper has been released");
        }
        // Any mode other than the three sync modes falls back to closest sync.
        switch (mode) {
            case MediaExtractor.SEEK_TO_NEXT_SYNC:
            case MediaExtractor.SEEK_TO_PREVIOUS_SYNC:
            case MediaExtractor.SEEK_TO_CLOSEST_SYNC:
                break;
            default:
                mode = MediaExtractor.SEEK_TO_CLOSEST_SYNC;
                break;
        }
        //限制索引
        seekTime = Math.max(timeUs, 0);
        endTime = endTimeUs;
        seekMode = mode;
        extractor.seekTo(timeUs, seekMode);
        // For video with previous-sync, a landing point after timeUs is retried with next, then
        // closest, then previous sync, each only while the sample time is still past timeUs; the
        // time finally reached is returned.
        if (mode == MediaExtractor.SEEK_TO_PREVIOUS_SYNC && !audioTrack) {
            if (extractor.getSampleTime() > timeUs) {
                extractor.seekTo(timeUs, MediaExtractor.SEEK_TO_NEXT_SYNC);
            }
            if (extractor.getSampleTime() > timeUs) {
                extractor.seekTo(timeUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            }
            if (extractor.getSampleTime() > timeUs) {
                extractor.seekTo(timeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            }
        }
        return extractor.getSampleTime();
    }

    public synchronized void start() {
        if (!prepared) {
            throw new IllegalStateException("MediaExtractorWrapper has not been prepared");
        }
        if (extractor == null) {
            throw new IllegalStateException("MediaExtractorWrapper has been released");
        }
        if (working) {
            MediaLog.logWarning("mewer", "MediaExtractorWrapper is working");
            return;
        }
        started = true;
        working = true;
        Thread thread = new Thread(this, "ExtractTask");
        thread.start();
    }

    @Override
    public void run() {
        if (listener != null) {
            listener.onStart(this, audioTrack);
        }
        try {
            while (working) {
                MediaBuffer buffer = null;
                synchronized (this) {
                    // wait releases the lock so onBufferReleased and stop can run; the 10 ms
                    // timeout also lets a cleared working flag end the wait.
                    while (working && buffers.isEmpty()) {
                        //超时或者notify
                        wait(10);
                    }
                    if (!buffers.isEmpty()) {
                        buffer = buffers.remove(0);
                    }
                    if (buffer == null || !working) {
                        break;
                    }
                    int size = extractor.readSampleData(buffer.buffer, 0);
                    long sampleTime = extractor.getSampleTime();
                    // Samples past a positive endTime get size 0, sending them into the same
                    // end-of-stream exit as a failed read.
                    if (endTime > 0 && sampleTime >= endTime) {
                        size = 0;
                    }
                    if (size <= 0) {
                        MediaLog.logInfo("mewer", (audioTrack ? "audio" : "video") + " saw eos.");
                        break;
                    }
                    buffer.timestampUs = sampleTime;
                    // The extractor's sync flag becomes the codec key-frame flag, so a decoder fed
                    // this buffer can tell key frames apart.
                    buffer.bufferInfo.set(0, size, sampleTime, (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                    // advance comes last so the timestamp and flags above describe the sample just
                    // read.
                    extractor.advance();
                }
                // onSample runs outside the lock, so stop and buffer returns from other threads
                // are not held up while the listener works.
                if (listener != null) {
                    listener.onSample(this, audioTrack, buffer);
                }
            }
        } catch (InterruptedException e) {
        }
        releaseExtractor();
        if (listener != null) {
            listener.onEnd(this, audioTrack);
        }
    }

    public synchronized void stop() {
        // With no reader thread running, nothing else would release the extractor, so it is
        // released here; otherwise clearing working makes the reader exit and release it.
        if (!prepared || !started) {
            releaseExtractor();
        }
        working = false;
    }

    public interface ExtractListener {

        void onStart(MediaExtractorWrapper extractor, boolean audio);

        void onSample(MediaExtractorWrapper extractor, boolean audio, MediaBuffer buffer);

        void onEnd(MediaExtractorWrapper extractor, boolean audio);

    }
}
