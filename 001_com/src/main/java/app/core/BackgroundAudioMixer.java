/*
 * Mixes a sequence of background music segments into the main audio, one segment at a time, as the
 * main stream's timestamps advance. The caller's thread drives mixSamples: it picks the earliest
 * segment whose video range covers the main timestamp and starts an AudioCodec for it. The codec
 * listener then pushes decoded buffers into the shared pending list, guarded by this object's
 * monitor. The two sides hand off through wait/notifyAll. start() must be called before mixing,
 * and release() stops both sides and frees any buffers still pending.
 */
package app.core;

import android.media.MediaFormat;
import android.util.Pair;

import com.fenlerex.screen.recorder.media.util.LongRangeUtils;
import com.fenlerex.screen.recorder.media.util.MediaBuffer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A class that mixes audios together.
 */
public class BackgroundAudioMixer {

    /**
     * The tracks to mix, sorted by start time.
     */
    private List<LoopSegment> tracks;

    /**
     * The track to mix.
     */
    private LoopSegment currentTrack;

    /**
     * The codec object.
     */
    private AudioCodec codec;

    /**
     * The decoding configuration.
     */
    private AudioCodec.CodecConfig codecConfig;

    /**
     * Whether mixing is running.
     */
    private boolean running = false;

    /**
     * The released flag.
     */
    private boolean released = false;

    /**
     * The buffer of the tracks.
     */
    private ByteBuffer mixBuffer;

    /**
     * Decoded buffers waiting to be mixed.
     */
    private final List<MediaBuffer> pending = new ArrayList<>();

    /**
     * The input stream ends flag.
     */
    private boolean inputEnded = false;

    /**
     * Runs on the codec's callback threads. Each handler compares the calling stage with the
     * current codec, so late callbacks from a replaced codec are ignored.
     */
    private BaseAudioStage.CodecListener codecListener = new BaseAudioStage.CodecListener() {
        @Override
        public void onFormat(BaseAudioStage mediaStage, MediaFormat newFormat, boolean outputFormatChanged) {

        }

        @Override
        public void onStarted(BaseAudioStage audioStage, boolean mediaEncounterEos) {
            synchronized (BackgroundAudioMixer.this) {
                // Marks end of input so a mixer waiting on an empty pending list stops waiting and
                // fills the rest of the segment with silence.
                if (audioStage == codec) {
                    inputEnded = true;
                }
            }
        }

        @Override
        public void onError(BaseAudioStage baseStage, Exception e, boolean outputFormatChanged) {
            // Unlike onStarted, this write is not synchronized, so a waiting mixer may only
            // notice it once its 10 ms wait times out.
            if (baseStage == codec) {
                inputEnded = true;
            }
        }

        @Override
        public void onOutput(BaseAudioStage baseStage, MediaBuffer audioBuffer, boolean outputFormatChanged) {
            synchronized (BackgroundAudioMixer.this) {
                // Once mixing has stopped, a buffer handed to this listener is released at once so
                // it is not leaked.
                if (!running) {
                    audioBuffer.release();
                    return;
                }
                if (baseStage != codec) {
                    return;
                }
                try {
                    // Applies back-pressure: the decoder thread blocks while five buffers are
                    // queued. It resumes when mixSamples consumes one, when resetCodec clears the
                    // list, or when running turns false, since each of these calls notifyAll.
                    while (running && baseStage == codec && pending.size() >= 5) {
                        BackgroundAudioMixer.this.wait();
                    }
                } catch (InterruptedException ignored) {
                }

                // The condition is checked again because the codec may have been replaced or
                // stopped during the wait; a buffer that is no longer wanted is released, not
                // queued.
                if (running && baseStage == codec) {
                    pending.add(audioBuffer);
                    BackgroundAudioMixer.this.notifyAll();
                } else {
                    audioBuffer.release();
                }
            }
        }

        @Override
        public void onComplete(BaseAudioStage baseStage, boolean outputFormatChanged) {

        }
    };

    /**
     * The buffers to mix.
     */
    private final ByteBuffer[] inputBuffers = new ByteBuffer[2];

    private boolean outputFull = false;

    /**
     * Sorts the caller's list in place, so segments are consumed from index 0 in start order. The
     * sample rate and channel count are fixed for every segment's decoder.
     */
    public BackgroundAudioMixer(List<LoopSegment> segments, int fixedSampleRate, int fixedChannelCount) {
        this.tracks = segments;
        Collections.sort(segments, new Comparator<LoopSegment>() {

            @Override
            public int compare(LoopSegment lhs, LoopSegment rhs) {
                long timeDiff = LongRangeUtils.lowerBound(lhs.videoRangeUs)
                        - LongRangeUtils.lowerBound(rhs.videoRangeUs);
                // Clamps the difference to -1, 0 or 1 rather than casting it directly, so large
                // gaps cannot overflow int. For example, a 5,000,000 µs difference gives 1.
                return (int) Math.max(Math.min(timeDiff, 1), -1);
            }
        });
        codecConfig = new AudioCodec.CodecConfig();
        codecConfig.sampleRate = fixedSampleRate;
        codecConfig.channelCount = fixedChannelCount;
    }

    /**
     * Returns false when not running or when the codec fails to start; mixSamples then drops the
     * segment.
     */
    private synchronized boolean startTrack(final LoopSegment track) {
        if (!running) return false;
        Pair<Long, Long> musicRangeUs = track.musicRangeUs;
        // A value of -1 for both bounds is passed when the segment has no music range.
        codecConfig.rangeStartUs = musicRangeUs != null ? musicRangeUs.first : -1;
        codecConfig.rangeEndUs = musicRangeUs != null ? musicRangeUs.second : -1;
        codecConfig.volume = track.playbackSpeed;
        codecConfig.loop = track.loop;
        // The previous codec and its pending buffers are discarded before the new one is created,
        // so audio from an earlier segment is never mixed into this one.
        resetCodec();
        codec = new AudioCodec(track.videoPath, codecConfig, false);
        codec.setListener(codecListener);
        outputFull = false;
        inputEnded = false;
        BackgroundAudioMixer.this.notifyAll();
        // On a failed start, run() is called as resetCodec does for an old codec, and the
        // reference is cleared.
        if (!codec.startProcessing()) {
            codec.run();
            codec = null;
            return false;
        }
        return true;
    }

    /**
     * Detaches the listener before disposing of the codec, so its callbacks no longer match codec.
     * It then releases every queued buffer and wakes any waiter.
     */
    private synchronized void resetCodec() {
        if (codec != null) {
            codec.setListener(null);
            codec.run();
            codec = null;
        }
        for (MediaBuffer aPending : pending) {
            aPending.release();
        }
        pending.clear();
        BackgroundAudioMixer.this.notifyAll();
    }

    public int getChannelCount() {
        return codecConfig.channelCount;
    }

    public int getSampleRate() {
        return codecConfig.sampleRate;
    }

    /**
     * Mixes the samples with the background audio.
     *
     * @param main   The main input buffer.
     * @param output The output buffer to write to.
     * @return The result of mixing into the output buffer, -1 on no background audio,
     * 0 when no background audio is available.
     */
    public int mixSamples(MediaBuffer main, MediaBuffer output) {
        // Once the main timestamp passes the current segment's video range, the segment is removed
        // for good and the next one becomes eligible.
        if (currentTrack != null && LongRangeUtils.isAfter(main.timestampUs, currentTrack.videoRangeUs)) {
            tracks.remove(currentTrack);
            currentTrack = null;
        }
        if (tracks.isEmpty()) {
            return -1;
        }
        if (currentTrack == null) {
            LoopSegment track = tracks.get(0);
            // Only the earliest remaining segment is checked. If the main timestamp is not yet
            // inside its range, the call returns -1 without mixing.
            if (LongRangeUtils.isWithin(main.timestampUs, track.videoRangeUs)) {
                if (startTrack(track)) {
                    currentTrack = track;
                } else {
                    // Failed to start the track, just try the next.
                    tracks.remove(track);
                    return -1;
                }
            } else {
                // The track seems not to start, just return.
                return -1;
            }
        }
        if (outputFull) {
            // Output is full, wait for the next track
            return -1;
        }
        synchronized (this) {
            // Grows the scratch buffer to the main buffer's capacity when needed and reuses it
            // otherwise. Its limit always equals the main buffer's remaining bytes, so both mix
            // inputs have the same length.
            if (mixBuffer == null || mixBuffer.capacity() < main.buffer.remaining()) {
                mixBuffer = ByteBuffer.allocate(main.buffer.capacity());
            }
            ((Buffer) mixBuffer).clear();
            ((Buffer) mixBuffer).position(0);
            ((Buffer) mixBuffer).limit(main.buffer.remaining());
            // Zeroing the whole array means any bytes the transfer does not write are mixed as
            // silence.
            Arrays.fill(mixBuffer.array(), (byte)0);

            while (running) {
                try {
                    // Polls every 10 ms so that a change to running or inputEnded made without
                    // notify is still seen.
                    while (running && pending.isEmpty() && !inputEnded) {
                        BackgroundAudioMixer.this.wait(10);
                    }
                } catch (InterruptedException ignored) {
                }
                // Returns 0 when stopped, or when the decoder has not produced data yet but has
                // not ended either.
                if (!running || (!inputEnded && pending.isEmpty())) {
                    return 0;
                }
                boolean hasNewBuffer;
                if (!pending.isEmpty()) {
                    MediaBuffer buffer = pending.get(0);
                    // Copies from the head buffer into mixBuffer. The head is released and removed
                    // only after it is fully drained; notifyAll then lets a blocked onOutput queue
                    // more data.
                    hasNewBuffer = BufferUtils.transfer(buffer.buffer, mixBuffer);
                    if (buffer.buffer.remaining() <= 0) {
                        buffer.release();
                        pending.remove(buffer);
                        BackgroundAudioMixer.this.notifyAll();
                    }
                } else {
                    hasNewBuffer = false;
                }
                if (!hasNewBuffer && inputEnded) {
                    // No more buffers, mark output full so that we may switch to the next segment.
                    outputFull = true;
                    // Just copy zeros and dont consume any data from the stream.
                    ((Buffer) mixBuffer).clear();
                    ((Buffer) mixBuffer).limit(main.buffer.remaining());
                    hasNewBuffer = true;
                }
                // Both inputs go through the shared inputBuffers array, so this must stay inside
                // the synchronized block.
                if (hasNewBuffer) {
                    inputBuffers[0] = mixBuffer;
                    inputBuffers[1] = main.buffer;
                    return BufferUtils.mixBuffers(inputBuffers, output.buffer);
                }
            }
            return 0;
        }
    }

    /**
     * Only sets running, which lets startTrack and the listener accept work. It throws after
     * release().
     */
    public boolean start() {
        if (released) throw new IllegalStateException("BackgroundAudioMixer has been released!");
        running = true;
        return true;
    }

    /**
     * Clearing running before resetCodec makes every waiting loop in onOutput and mixSamples exit
     * when it wakes.
     */
    public synchronized void release() {
        released = true;
        running = false;
        resetCodec();
    }
}
