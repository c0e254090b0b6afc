/*
 * Learns the sequence parameter set a real encoder writes for given settings. extractSps calls
 * createEncodedFormat, which picks an encoder through CodecSelector.DEFAULT, pushes test frames
 * through it and returns the resulting output MediaFormat. parseSps then reads the SPS from that
 * format's csd-0 buffer. A failure at any of these steps ends in a null result.
 */
package com.fenlerex.screen.recorder.media.util;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import androidx.annotation.Nullable;

import app.core.ErrorReporter;
import app.core.SeqParamSet;
import app.core.SpsParser;

import java.nio.ByteBuffer;
import java.util.Map;

public class VideoFormatHelper {
    /**
     * 根据输入的编码参数构造编码配置，码率为 1 Mbps。
     * 使用构造的编码器编码测试帧数据，从编码后的 MediaFormat 中解析序列参数（SeqParamSet）。
     *
     * @param mimeType  视频编码 MimeType
     * @param profile   编码器属性
     * @param level     编码器等级
     * @param width     初始宽
     * @param height    初始高
     * @param frameRate 帧率
     * @return 序列参数信息，宽高即编码后存入数据流中的宽高信息；失败时返回 null
     */
    public static SeqParamSet extractSps(String mimeType, int profile, int level, int width, int height,
                                         int frameRate) {
        MediaFormat encodedFormat = createEncodedFormat(mimeType, profile, level, width, height, frameRate);
        return parseSps(encodedFormat);
    }

    /**
     * Returns null when the format is null, has no csd-0 entry, or SpsParser throws; the exception
     * is reported, not rethrown.
     */
    public static SeqParamSet parseSps(MediaFormat encodedFormat) {
        SeqParamSet sps = null;
        if (encodedFormat != null) {
            if (encodedFormat.containsKey("csd-0")) {
                ByteBuffer spsBuffer = encodedFormat.getByteBuffer("csd-0");
                try {
                    sps = SpsParser.parse(spsBuffer);
                } catch (Exception e) {
                    ErrorReporter.logException(e);
                }
            }
        }
        return sps;
    }

    @Nullable
    private static MediaFormat createEncodedFormat(String mimeType, int profile, int level, int width, int height,
                                            int frameRate) {
        // Fixed probe settings of 1 Mbps, an I-frame interval of 5 and flexible YUV 4:2:0 input,
        // whatever settings the caller later encodes with.
        int bitRate = 1000000;
        int iframeInterval = 5;
        int colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible;

        final Map<String, Object> config = CodecSelectionUtils.createVideoConfig(
                mimeType, width, height, frameRate, bitRate, iframeInterval, colorFormat, profile, level);
        final CodecInfo info = CodecSelector.DEFAULT.select(config, true);
        if (info != null) {
            final MediaFormat outputMediaFormat = info.format;

            // 尝试编码帧数据
            final int outputWidth = outputMediaFormat.getInteger(MediaFormat.KEY_WIDTH);
            final int outputHeight = outputMediaFormat.getInteger(MediaFormat.KEY_HEIGHT);
            // Frame size comes from the selected format's dimensions, not the arguments; YUV 4:2:0
            // takes 1.5 bytes per pixel, so 1280x720 gives 1382400 bytes.
            final int inputSize = outputWidth * outputHeight * 3 / 2;
            final int outputFrameRate = outputMediaFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
            // Timestamp step in microseconds; 30 fps gives 1000000 / 30 = 33333.
            final long ptsIncrement = 1000000L / outputFrameRate;
            final MediaFormat encodedFormat = VideoCodecUtils.encodeTestFrames(info.codec, inputSize, ptsIncrement);
            info.codec.release();
            return encodedFormat;
        }
        return null;
    }
}
