/*
 * Searches for an AudioRecord configuration the device accepts and returns the first one that can
 * actually start recording. getAvailableAudioRecord first tries the caller's preferred sample rate
 * and channel layout with every audio source. If that fails, it sweeps the static tables of
 * sources, encodings, rates and channel layouts. createRecorder turns one combination into a
 * buffer size and an initialized AudioRecordWrapper, or null, logging each outcome. The chosen
 * recorder is started once as a check, then left recording or stopped depending on
 * checkRecordState.
 */
package com.fenlerex.screen.recorder.media.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class AudioRecordFinder {
    /**
     * Tried in this order in both passes; the first source that yields a usable recorder wins.
     */
    private static final int[] audioSources = new int[]{
            MediaRecorder.AudioSource.MIC,
            MediaRecorder.AudioSource.DEFAULT,
            MediaRecorder.AudioSource.CAMCORDER,
            MediaRecorder.AudioSource.VOICE_COMMUNICATION,
            MediaRecorder.AudioSource.VOICE_RECOGNITION
    };

    /**
     * Fallback sweep order, not sorted; index 0, 44100, is also the rate used when only a channel
     * count is preferred.
     */
    private static final int[] sampleRates = new int[]{
            44100,
            32000,
            16000,
            22050,
            11025,
            8000,
            48000,
            47250
    };

    private static final int[] audioFormats = new int[]{
            AudioFormat.ENCODING_PCM_16BIT,
    };

    /**
     * Index 0, mono, is used when no channel count is preferred.
     */
    private static final int[] channelConfigs = new int[]{
            AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.CHANNEL_IN_STEREO
    };


    /**
     * 查找可用的音频录制器
     *
     * @param preferSampleRate 优先配置的采样率
     * @param preferChannelNum 优先配置的声道数
     * @param globalBufferSize 期望的缓存大小，<= 0 时使用最小缓存大小
     * @param checkRecordState 启动录制成功后是否保持录制状态，为 false 时会停止录制
     * @return 找到的录制器，找不到时返回 null
     */
    public static AudioRecordWrapper getAvailableAudioRecord(int preferSampleRate, int preferChannelNum,
                                                             int globalBufferSize, boolean checkRecordState) {
        log("getAvailableAudioRecord sr:" + preferSampleRate + " channel:" + preferChannelNum
                + " bufSize:" + globalBufferSize + " startRecord:" + checkRecordState);

        AudioRecordWrapper audioRecord = null;
        int audioSource;
        int audioFormat;
        int bufSize = globalBufferSize;
        int sampleRate = 0;
        int channelConfig = -1;

        // The preferred pass runs unless both preferences are non-positive. Example: rate 0 and
        // channels 2 gives 44100 with stereo. When both are skipped, sampleRate stays 0 and
        // channelConfig -1, so the skip test in the fallback never matches and every combination
        // is tried.
        if (!(preferSampleRate <= 0 && preferChannelNum <= 0)) {
            if (preferSampleRate > 0) {
                sampleRate = preferSampleRate;
            } else {
                sampleRate = sampleRates[0];
            }

            // 声道数 <= 0 时从 channelConfigs 中选第一个
            if (preferChannelNum < 1) {
                channelConfig = channelConfigs[0];
            } else {
                // Any count of 2 or more maps to stereo; this code picks no layout beyond two
                // channels.
                if (preferChannelNum == 1) {
                    channelConfig = AudioFormat.CHANNEL_IN_MONO;
                } else {
                    channelConfig = AudioFormat.CHANNEL_IN_STEREO;
                }
            }

            // Both loops stop on the first non-null recorder, so only one recorder comes out of
            // this pass.
            for (int as : audioSources) {
                audioSource = as;
                for (int af : audioFormats) {
                    audioFormat = af;
                    audioRecord = createRecorder(audioSource, sampleRate, channelConfig, audioFormat, bufSize);
                    if (audioRecord != null) {
                        break;
                    }
                }
                if (audioRecord != null) {
                    break;
                }
            }
        }

        // 上面的配置无法获取或者 AudioRecord 初始化失败，试一下其他的配置
        if (audioRecord == null) {
            // Fallback order is source, then encoding, then sample rate, then channel layout, so
            // MIC at 44100 mono is attempted first.
            log("Construct requested AudioRecord failed, try other configurations.");
            for (int as : audioSources) {
                audioSource = as;
                for (int af : audioFormats) {
                    audioFormat = af;
                    for (int sr : sampleRates) {
                        for (int cc : channelConfigs) {
                            // Skips the rate and layout pair the preferred pass already tried, for
                            // each source alike.
                            if (sr == sampleRate && cc == channelConfig) {
                                continue;
                            }
                            audioRecord = createRecorder(audioSource, sr, cc, audioFormat, bufSize);
                            if (audioRecord != null) {
                                break;
                            }
                        }
                        if (audioRecord != null) {
                            break;
                        }
                    }
                    if (audioRecord != null) {
                        break;
                    }
                }
                if (audioRecord != null) {
                    break;
                }
            }
        }

        if (audioRecord != null) {
            try {
                // Starting is the real availability test, because a recorder can be initialized
                // yet not reach RECORDSTATE_RECORDING.
                audioRecord.startRecording();
                if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    // With checkRecordState false the caller gets a stopped but still allocated
                    // recorder and must start it again before reading.
                    if (!checkRecordState) {
                        audioRecord.stop();
                    }
                    log("Start AudioRecord successfully!");
                    return audioRecord;
                }
            } catch (Exception e) {
                log("Start AudioRecord failed! error:" + e.getMessage());
            }

            // Reached both after an exception and when the state is not recording; the recorder is
            // released before null is returned.
            audioRecord.release();
            log("Start AudioRecord failed!");
        }

        return null;
    }

    /**
     * bufSize is a parameter copy, so each attempt starts from the caller's globalBufferSize, not
     * from a size enlarged by an earlier attempt.
     */
    private static AudioRecordWrapper createRecorder(int audioSource, int sampleRate, int channelConfig, int audioFormat, int bufSize) {
        AudioRecordWrapper audioRecord;
        try {
            int minBufSize = AudioRecordWrapper.getMinBufferSize(sampleRate, channelConfig, audioFormat);
            // AudioRecord.getMinBufferSize reports unsupported parameters with a negative error
            // code rather than an exception.
            if (minBufSize < 0) {
                log("Get AudioRecord min buffer size failed!"
                        + " <source:" + audioSource
                        + " sr:" + sampleRate
                        + " af:" + audioFormat
                        + " channel:" + channelConfig
                        + " bufSize:" + bufSize + ">");
                return null;
            }

            if (bufSize > 0) {
                // 请求的缓存小于最小缓存时，取请求缓存的整数倍（足以容纳最小缓存）再翻倍
                if (bufSize < minBufSize) {
                    // Example: requested 1000 and minimum 3528 gives cycleCount 3528 / 1000 + 1 =
                    // 4, so the size becomes 1000 * 8 = 8000.
                    int cycleCount = minBufSize / bufSize + 1;
                    bufSize *= (cycleCount * 2);
                }
            } else {
                // 未指定缓存大小时使用最小缓存大小
                bufSize = minBufSize;
            }

            audioRecord = new AudioRecordWrapper(audioSource, sampleRate, channelConfig, audioFormat, bufSize);
        } catch (Exception e) {
            log("Construct AudioRecord failed!"
                    + " err:" + e.getMessage()
                    + " <source:" + audioSource
                    + " sr:" + sampleRate
                    + " af:" + audioFormat
                    + " channel:" + channelConfig
                    + " bufSize:" + bufSize + ">");
            return null;
        }

        // The constructor can return without throwing yet leave the recorder uninitialized;
        // releasing it here means the caller only sees initialized recorders or null.
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            log("Construct AudioRecord failed!"
                    + " <source:" + audioSource
                    + " sr:" + sampleRate
                    + " af:" + audioFormat
                    + " channel:" + channelConfig
                    + " bufSize:" + bufSize + ">");
            audioRecord.release();
            return null;
        } else {
            log("Construct AudioRecord successfully!"
                    + " <source:" + audioSource
                    + " sr:" + sampleRate
                    + " af:" + audioFormat
                    + " channel:" + channelConfig
                    + " bufSize:" + bufSize + ">");
        }

        return audioRecord;
    }

    private static void log(String msg) {
        MediaLog.logInfo("arut", msg);
    }
}
