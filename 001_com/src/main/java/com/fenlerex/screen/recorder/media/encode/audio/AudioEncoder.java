/*
 * Encodes microphone PCM into AAC-LC by feeding buffers from an AudioRecordTask into a MediaCodec,
 * as one BufferSink of the recorder. initCodec must run first. When recordAudio is true it
 * prepares the task, whose recorder may change the sample rate and channel count, and only then
 * builds the codec format from those values. The task delivers buffers on its own thread through
 * taskCallback, which then hands them to processFrame. The lifecycle hooks forward to the task and
 * do nothing when recordAudio was false, since no task is then created.
 */
package com.fenlerex.screen.recorder.media.encode.audio;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.fenlerex.screen.recorder.media.util.AudioRecordWrapper;
import com.fenlerex.screen.recorder.media.util.MediaBuffer;
import com.fenlerex.screen.recorder.media.util.MediaCodecWrapper;
import com.fenlerex.screen.recorder.media.util.MediaFormatUtils;
import com.fenlerex.screen.recorder.media.util.MediaLog;
import com.fenlerex.screen.recorder.media.util.VideoCodecUtils;

import app.core.BufferSink;

import java.nio.ByteBuffer;

public class AudioEncoder extends BufferSink {

    /**
     * Defaults are kept when the constructor gets a non-positive value, and prepareRecorder later
     * overwrites both with what the recorder actually opened.
     */
    private int sampleRate = 44100;
    private int channelCount = 1;
    private boolean recordAudio = true;

    /**
     * When non-null, prepareRecorder wraps this recorder instead of letting the task find one, and
     * onCleanup releases it.
     */
    private AudioRecordWrapper audioSource = null;
    private AudioRecordTask audioRecordTask = null;

    public AudioEncoder(int sampleRate, int audioChannelCount, boolean recordAudio) {
        if (sampleRate > 0) {
            this.sampleRate = sampleRate;
        }
        if (audioChannelCount > 0) {
            channelCount = audioChannelCount;
        }
        this.recordAudio = recordAudio;
    }

    /**
     * 初始化录音机
     */
    private boolean prepareRecorder() {
        // A task left from an earlier initCodec is stopped before being replaced, so its reading
        // loop sees stopped and ends.
        if (null != audioRecordTask) {
            audioRecordTask.stop();
        }

        if (audioSource != null) {
            audioRecordTask = new AudioRecordTask(audioSource, taskCallback);
        } else {
            //没有初始化AudioRecord
            audioRecordTask = new AudioRecordTask(sampleRate, channelCount,
                    taskCallback);
        }

        // AudioRecord没有init success
        if (!audioRecordTask.prepare()) {
            return false;
        }
        // Taking the recorder's real values keeps the AAC format consistent with the PCM that
        // arrives; for example, if 48000 Hz stereo was asked for but the recorder reports 44100 Hz
        // mono, the codec is configured for 44100 Hz and one channel.
        sampleRate = audioRecordTask.getSampleRate();
        channelCount = audioRecordTask.getChannelCount();
        return true;
    }

    private AudioRecordTask.Listener taskCallback = new AudioRecordTask.Listener() {
        @Override
        public void onBuffer(AudioRecordTask task, MediaBuffer buffer) {
            // Task timestamps are monotonic-clock microseconds, and subtracting startTimeUs
            // rebases them to the sink's start.
            buffer.timestampUs -= startTimeUs;
            processFrame(buffer);
        }

        @Override
        public void onError(AudioRecordTask task, Exception exception) {
            notifyError(exception);
        }
    };

    @Override
    protected void onFrameDrained(int pmark, ByteBuffer buffer,
                                  MediaCodec.BufferInfo bufferInfo) {
        super.onFrameDrained(pmark, buffer, bufferInfo);
    }

    @Override
    protected void onFormatChanged(MediaFormat format) {
        if (audioRecordTask == null || format == null) {
            return;
        }
        // The codec's maximum input size becomes the task's read size, and when the key is absent
        // the -1 default makes setBufferSize fall back to 2048 bytes.
        int maxInputSize = MediaFormatUtils.getIntOrDefault(format,
                MediaFormat.KEY_MAX_INPUT_SIZE, -1);
        audioRecordTask.setBufferSize(maxInputSize);
    }

    @Override
    protected void onPauseRecording() {
        if (null != audioRecordTask) {
            audioRecordTask.pause();
        }
    }

    @Override
    protected void onStartRecording() {
        if (null != audioRecordTask) {
            audioRecordTask.start();
        }
    }

    @Override
    protected void onStop() {
        if (null != audioRecordTask) {
            audioRecordTask.stop();
        }
    }

    @Override
    protected void onSuspend() {
        // Suspend turns on bypass instead of pausing, so reading and timestamps keep advancing;
        // onResume turns bypass off again.
        if (null != audioRecordTask) {
            audioRecordTask.enableBypass();
        }
    }

    @Override
    protected void onResume() {
        if (null != audioRecordTask) {
            audioRecordTask.disableBypass();
        }
    }

    @Override
    public int getChannelCount() {
        return channelCount;
    }

    @Override
    protected boolean initCodec() {
        MediaLog.logInfo("MediaAudioEncoder", "prepare:");
        inputEos = false;
        outputEos = false;

        try {
            /**
             * if recordAudio is set to false, the audio recorder is not initialized.
             */
            if (recordAudio && !prepareRecorder()) {
                MediaLog.logError("MediaAudioEncoder", "Prepare AudioRecorder failed");
                return false;
            }

            final MediaCodecInfo audioCodecInfo = VideoCodecUtils.findCodec(
                    "audio/mp4a-latm", true);
            if (audioCodecInfo == null) {
                MediaLog.logError("MediaAudioEncoder",
                        "Unable to find an appropriate codec for audio/mp4a-latm");
                return false;
            }
            MediaLog.logInfo("MediaAudioEncoder", "selected codec: " + audioCodecInfo.getName());

            outputFormat = MediaFormat.createAudioFormat("audio/mp4a-latm", sampleRate,
                    channelCount);
            outputFormat.setInteger(MediaFormat.KEY_AAC_PROFILE,
                    MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            // A count of 1 selects mono, and any other count is declared as stereo.
            outputFormat.setInteger(MediaFormat.KEY_CHANNEL_MASK,
                    channelCount == 1 ? AudioFormat.CHANNEL_IN_MONO
                            : AudioFormat.CHANNEL_IN_STEREO);
            outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, 128 * 1000);
            MediaLog.logInfo("MediaAudioEncoder", "format: " + outputFormat);
            codec = MediaCodecWrapper.createEncoder("audio/mp4a-latm");
            codec.configure(outputFormat, null, null,
                    MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();

            MediaLog.logInfo("MediaAudioEncoder", "prepare finishing");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            MediaLog.logInfo("MediaAudioEncoder", "prepare error!");
            return false;
        }
    }

    @Override
    public int getSampleRate() {
        return sampleRate;
    }

    @Override
    protected void onCleanup() {
        super.onCleanup();
        if (audioSource != null) {
            audioSource.release();
        }
    }

    @Override
    public boolean isDone() {
        return true;
    }
}
