/*
 * Wraps one AudioRecord and counts live instances in a process-wide counter that is only used for
 * logging. After release the inner recorder is null. Every accessor then returns a fixed fallback
 * instead of touching the released object, and startRecording and stop do nothing.
 */
package com.fenlerex.screen.recorder.media.util;

import android.media.AudioFormat;
import android.media.AudioRecord;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

public class AudioRecordWrapper {
    private AudioRecord audioRecord;

    /**
     * Shared by all wrappers; incremented after each successful construction and decremented on
     * the first release of each instance.
     */
    private static AtomicInteger instanceCount = new AtomicInteger();

    private static void decrementInstanceCount() {
        instanceCount.decrementAndGet();
    }

    private static void incrementInstanceCount() {
        instanceCount.incrementAndGet();
    }

    public static int getMinBufferSize(int sampleRateInHz, int channelConfig, int audioFormat) {
        return AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
    }

    public AudioRecordWrapper(int audioSource, int sampleRateInHz, int channelConfig, int audioFormat, int bufferSizeInBytes)
            throws IllegalArgumentException {
        // If the AudioRecord constructor throws, the counter is left unchanged.
        audioRecord = new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes);
        incrementInstanceCount();
        MediaLog.logInfo("ARWrapper", "after create instance count ar:" + instanceCount.get());
    }

    /**
     * Fallbacks after release are 16-bit PCM here, -1 for channel count and sample rate, a stopped
     * recording state and an uninitialized state.
     */
    public int getAudioFormat() {
        return audioRecord != null ? audioRecord.getAudioFormat() : AudioFormat.ENCODING_PCM_16BIT;
    }

    public int getChannelCount() {
        return audioRecord != null ? audioRecord.getChannelCount() : -1;
    }

    public int getRecordingState() {
        return audioRecord != null ? audioRecord.getRecordingState() : AudioRecord.RECORDSTATE_STOPPED;
    }

    public int getSampleRate() {
        return audioRecord != null ? audioRecord.getSampleRate() : -1;
    }

    public int getState() {
        return audioRecord != null ? audioRecord.getState() : AudioRecord.STATE_UNINITIALIZED;
    }

    public int read(@NonNull ByteBuffer audioBuffer, int sizeInBytes) {
        int ret;
        if (audioRecord != null) {
            ret = audioRecord.read(audioBuffer, sizeInBytes);
        } else {
            // Lets a reader detect a released wrapper the same way it would detect a dead native
            // recorder.
            ret = AudioRecord.ERROR_DEAD_OBJECT;
        }
        return ret;
    }

    /**
     * A second release finds null and does nothing; the counter is only decremented when its
     * current value is positive.
     */
    public void release() {
        if (audioRecord != null) {
            audioRecord.release();
            final int ar = instanceCount.get();
            if (ar > 0) {
                decrementInstanceCount();
                MediaLog.logInfo("ARWrapper", "after release instance count ar:" + instanceCount.get());
            }
        }
        audioRecord = null;
    }

    public void startRecording() throws IllegalStateException {
        if (audioRecord != null) {
            audioRecord.startRecording();
        }
    }

    public void stop() throws IllegalStateException {
        if (audioRecord != null) {
            audioRecord.stop();
        }
    }
}
