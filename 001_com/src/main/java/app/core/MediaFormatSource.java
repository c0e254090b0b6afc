package app.core;

import android.media.MediaFormat;

import com.fenlerex.screen.recorder.media.util.MediaBuffer;

/**
 * A muxer source for samples that are already encoded in the given format: it registers the track
 * when started and hands every queued sample straight on, stamped with its track index.
 */
public class MediaFormatSource extends AudioEncoder {
    private final MediaFormat format;
    private boolean running;

    public MediaFormatSource(MediaFormat format) {
        this.format = format;
    }

    private int getInt(String key) {
        return format.containsKey(key) ? format.getInteger(key) : 0;
    }

    @Override
    public void startAt(long timeMs) {
        running = true;
        notifyStopped();
        trackIndex = notifyFormatRequested(format);
    }

    @Override
    public void processFrame(MediaBuffer input) {
        if (!running) {
            input.release();
            return;
        }
        input.trackIndex = trackIndex;
        if (!notifyFrame(input)) {
            input.release();
        }
    }

    @Override
    public void requestStop() {
        boolean wasRunning = running;
        running = false;
        if (wasRunning) {
            notifyStarted();
        }
        markStopped();
        if (wasRunning) {
            notifyEnded();
        }
    }

    @Override
    public boolean isDone() {
        String mime = format.getString(MediaFormat.KEY_MIME);
        return mime != null && mime.startsWith("audio/");
    }

    @Override
    public int getWidth() {
        return getInt(MediaFormat.KEY_WIDTH);
    }

    @Override
    public int getHeight() {
        return getInt(MediaFormat.KEY_HEIGHT);
    }

    @Override
    public int getRotation() {
        return getInt("rotation-degrees");
    }

    @Override
    public int getSampleRate() {
        return getInt(MediaFormat.KEY_SAMPLE_RATE);
    }

    @Override
    public int getChannelCount() {
        return getInt(MediaFormat.KEY_CHANNEL_COUNT);
    }
}
