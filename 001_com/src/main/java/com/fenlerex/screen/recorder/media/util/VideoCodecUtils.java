/*
 * Probes the device's codecs to choose video encoding settings, and reads track formats and
 * metadata from media files. selectColorFormat tries each candidate color format by configuring a
 * decoder (tryColorFormat) and an encoder (tryEncoderConfig, through createEncoderFormat) at
 * 1280x720, and caches the first that both accept. selectVideoSize first asks clampSize for bounds
 * from ResolutionCache. Without bounds, it runs tryEncode, which builds a 16-aligned format with a
 * frame rate capped by getMaxFrameRate and proves it through tryEncodeFrames and encodeTestFrames;
 * if that fails, it falls back to alignSizeToCapabilities.
 */
package com.fenlerex.screen.recorder.media.util;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Range;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerex.screen.recorder.media.mp4parser.MP4Parser;

import app.core.MovieInfo;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class VideoCodecUtils {
    private static final int DEFAULT_WIDTH = 1280;
    private static final int DEFAULT_HEIGHT = 720;
    /**
     * Stays -1 until a candidate passes both probes. If none passes, it stays -1 and each call to
     * selectColorFormat repeats the whole probe.
     */
    private static int cachedColorFormat = -1;
    /**
     * Candidates are tried in array order, so earlier entries win when several work.
     */
    private static int[] candidateColorFormats = {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar, 24, 2141391872, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar};

    /**
     * Returns the first codec in MediaCodecList order whose direction matches isEncoder and that
     * lists mimeType, compared ignoring case. Returns null when none does.
     */
    public static MediaCodecInfo findCodec(String mimeType, boolean isEncoder) {
        log("selectCodec:");
        for (int i = 0, count = MediaCodecList.getCodecCount(); i < count; i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (info.isEncoder() != isEncoder)
                continue;

            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mimeType)) {
                    log("codec:" + info.getName() + ",MIME=" + type);
                    return info;
                }
            }
        }

        return null;
    }

    /**
     * A color format counts as supported only if creating and configuring a decoder with it throws
     * nothing. The decoder is released in finally either way.
     */
    private static boolean tryColorFormat(String mimeType, int colorFormat) {
        MediaFormat format = MediaFormat.createVideoFormat(mimeType, DEFAULT_WIDTH, DEFAULT_HEIGHT);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 24);
        MediaCodecWrapper decoder = null;
        boolean result = false;
        try {
            decoder = MediaCodecWrapper.createDecoder(mimeType);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
            decoder.configure(format, null, null, 0);
            result = true;
        } catch (Exception e) {
        } finally {
            if (decoder != null) {
                decoder.release();
            }
        }

        return result;
    }

    /**
     * The first call that finds a format fixes the result for the process, whatever mimeType later
     * calls pass. The second check inside the class lock keeps concurrent first callers from each
     * running the probe. Because of the short-circuit, the encoder probe runs only for formats the
     * decoder accepted.
     */
    public static int selectColorFormat(String mimeType) {
        if (cachedColorFormat < 0) {
            synchronized (VideoCodecUtils.class) {
                if (cachedColorFormat < 0) {
                    for (int i = 0; i < candidateColorFormats.length; ++i) {
                        log("selectColorFormat " + candidateColorFormats[i]);
                        if (tryColorFormat(mimeType, candidateColorFormats[i])
                            && tryEncoderConfig(mimeType, candidateColorFormats[i]))  {
                            cachedColorFormat = candidateColorFormats[i];
                            break;
                        }
                    }
                }
            }
        }

        return cachedColorFormat;
    }

    @Nullable
    public static MediaFormat tryEncode(String mimeType, int profile, int level,
                                        int width, int height, int frameRate) {
        // Returns null for an empty mime type or for any non-positive size or frame rate, before
        // touching a codec.
        if (TextUtils.isEmpty(mimeType) || width <= 0 || height <= 0 || frameRate <= 0) {
            return null;
        }

        log("tryEncode "  + width + " " + height);
        // Rounds up to a multiple of 16: 1080 becomes (1080 + 15) & ~15 = 1088, while 720 stays
        // 720.
        width = (width + 15) & (~15);
        height = (height + 15) & (~15);
        int maxFrameRate = getMaxFrameRate(mimeType, width, height, frameRate);

        final int bitrate = 1000000;
        final int iFrameInterval = 5;

        MediaFormat format = MediaFormat.createVideoFormat(mimeType, width, height);

        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);

        format.setInteger(MediaFormat.KEY_FRAME_RATE, maxFrameRate);

        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);

        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);

        // The level is set only together with a positive profile; passing -1 for either leaves
        // that key unset.
        if (profile > 0) {
            format.setInteger(MediaFormat.KEY_PROFILE, profile);

            if (level > 0) {
                format.setInteger(MediaFormat.KEY_LEVEL, level);
            }
        }

        // The frame size is width*height*3/2 bytes, the size of a YUV 4:2:0 frame, so 1280x720
        // gives 1,382,400. The step is one frame period in microseconds: 1,000,000 / 30 = 33,333
        // at 30 fps.
        return tryEncodeFrames(format, width * height * 3 / 2, 1000000L / maxFrameRate);
    }
    
    /**
     * Reports whether an encoder for mimeType accepts colorFormat in a 1280x720, 24 fps, 1,000,000
     * bit/s format. A non-positive colorFormat is replaced by the flexible YUV 4:2:0 format. A
     * null format from createEncoderFormat also ends in false, since using it throws inside the
     * try.
     */
    protected static boolean tryEncoderConfig(String mimeType, int colorFormat) {
        MediaFormat format = createEncoderFormat(mimeType, DEFAULT_WIDTH, DEFAULT_HEIGHT, 1000000,
                24, 5);

        MediaCodecWrapper encoder = null;
        boolean result = false;
        try {
            encoder = MediaCodecWrapper.createEncoder(mimeType);

            if (colorFormat > 0) {
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
            } else {
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
            }

            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            result = true;
        } catch (Exception e) {
        } finally {
            log("release enc " + (encoder != null));

            if (encoder != null) {
                encoder.release();
            }
        }

        return result;
    }

    @Nullable
    private static MediaFormat createEncoderFormat(String mimeType,
                                                  int width, int height, int bitrate, int frameRate,
                                                  int iFrameInterval) {
        // Returns null when no encoder lists mimeType. Otherwise a format is always returned; if a
        // capability query below throws partway, the values adjusted so far are used.
        MediaCodecInfo info = findCodec(mimeType, true);
        if (info == null) {
            return null;
        }

        try {
            // Checks frame rate and bitrate if necessary
            MediaCodecInfo.VideoCapabilities caps = info
                    .getCapabilitiesForType(mimeType)
                    .getVideoCapabilities();

            log("codec name:" + info.getName());
            log("bitrate range:" + caps.getBitrateRange().toString());
            log("supported widths:" + caps.getSupportedWidths().toString());
            log("supported heights:" + caps.getSupportedHeights().toString());
            log("supported frs:" + caps.getSupportedFrameRates().toString());
            log("supported width alignment:" + caps.getWidthAlignment());
            log("supported height alignment:" + caps.getHeightAlignment());

            log("before check:");
            log("areSizeAndRateSupported:" + caps.areSizeAndRateSupported(width, height, frameRate)
                + " <" + width + "x" + height + "," + frameRate + ">");
            log("isSizeSupported:" + caps.isSizeSupported(width, height) + " <" + width + "x" + height + ">");

            // Caps the frame rate at the codec's maximum. When the bitrate reaches the top of the
            // supported range, it is cut to two thirds of that top, so a top of 900,000 turns
            // 1,000,000 into 600,000.
            frameRate = Math.min(frameRate, caps.getSupportedFrameRates().getUpper());
            if (bitrate >= caps.getBitrateRange().getUpper()) {
                bitrate = caps.getBitrateRange().getUpper() * 2 / 3;
            }

            // The size may change here, so the frame rate is capped again by the rates supported
            // for the new size.
            VideoSize size = alignSizeToCapabilities(caps, width, height);
            width = size.getWidth();
            height = size.getHeight();

            frameRate = Math.min(frameRate, caps.getSupportedFrameRatesFor(width, height).getUpper().intValue());

            log("after check:");
            log("areSizeAndRateSupported:" + caps.areSizeAndRateSupported(width, height, frameRate)
                + " <" + width + "x" + height + "," + frameRate + ">");
            log("isSizeSupported:" + caps.isSizeSupported(width, height) + " <" + width + "x" + height + ">");
        } catch (Exception e) {
        }

        // No color format is set here; callers add KEY_COLOR_FORMAT themselves.
        MediaFormat format = MediaFormat.createVideoFormat(mimeType, width, height);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);
        return format;
    }

    private static int getMaxFrameRate(String mimeType, int width, int height, int defaultFrameRate) {
        int frameRate = defaultFrameRate;
        MediaCodecInfo info = findCodec(mimeType, true);
        if (info == null)
            return frameRate;

        try {
            // Checks frame rate and bitrate if necessary
            MediaCodecInfo.VideoCapabilities caps = info
                    .getCapabilitiesForType(mimeType)
                    .getVideoCapabilities();
            int supportedMaxWidth = caps.getSupportedWidths().getUpper();
            int supportedMaxHeight = caps.getSupportedHeights().getUpper();
            // Treats the longer side as width and the shorter as height, each clamped to the
            // codec's largest supported value, so 720x1280 is queried as 1280x720.
            int frameWidth = Math.min(supportedMaxWidth, Math.max(width, height));
            int frameHeight = Math.min(supportedMaxHeight, Math.min(width, height));

            // The supported upper rate is truncated to int, so 29.97 becomes 29. If the query
            // throws, the default rate is returned unchanged.
            frameRate = Math.min(frameRate,
                    (int) caps.getSupportedFrameRatesFor(frameWidth, frameHeight).getUpper().doubleValue());
        } catch (Exception e) {
        }

        return frameRate;
    }

    /**
     * Returns null when ResolutionCache gives no positive bounds for the orientation, with width
     * >= height counting as landscape. Otherwise it scales down, never up, to fit those bounds.
     */
    public static int[] clampSize(int width, int height) {
        width = (width + 15) & (~15);
        height = (height + 15) & (~15);

        int[] max =
            width >= height ?
                    ResolutionCache.getLandscapeResolution() :
                    ResolutionCache.getPortraitResolution();
        if (max == null || max[0] <= 0 || max[1] <= 0)
            return null;

        log("before check:");
        log("max:" + max[0] + "x" + max[1] + " <" + width + "x" + height + ">");

        // Example: 1920x1080 rounds to 1920x1088. With landscape bounds of 1280x720, scaleW 0.667
        // and scaleH 0.662 give a scale of 0.662. The size becomes 1270x720, which rounds to
        // 1280x720.
        float scaleW = (float) max[0] * 1.0f / width;
        float scaleH = (float) max[1] * 1.0f / height;

        float scale = Math.min(scaleW, scaleH);
        scale = Math.min(scale, 1.0f);

        width = (int) (width * scale);
        height = (int) (height * scale);

        width = (width + 15) & (~15);
        height = (height + 15) & (~15);

        log("after check:");
        log(width + "x" + height);

        // Rounding up after scaling can overshoot the bounds, so each side is clamped to its
        // maximum as a last step.
        return new int[] {Math.min(width, max[0]), Math.min(height, max[1])};
    }

    /**
     * When ResolutionCache supplies bounds, the codec is never consulted. Otherwise the aligned
     * size is kept if a 24 fps test encode succeeds, because only whether tryEncode returns null
     * is used. If the test fails, the size is fitted with alignSizeToCapabilities. With no encoder
     * for mimeType, the aligned size is returned as it is.
     */
    @NonNull
    public static VideoSize selectVideoSize(String mimeType, int width, int height) {
        width = (width + 15) & (~15);
        height = (height + 15) & (~15);

        // Selects a suggested resolution if possible.
        int[] resolution = clampSize(width, height);
        if (resolution != null) {
            return new VideoSize(resolution[0], resolution[1]);
        }

        // Selects a smaller or equal size if possible.
        MediaFormat encFormat = tryEncode(mimeType, -1, -1,  width, height, 24);
        if (encFormat == null) {
            MediaCodecInfo info = findCodec(mimeType, true);
            if (info == null)
                return new VideoSize(width, height);

            try {
                MediaCodecInfo.VideoCapabilities caps = info
                        .getCapabilitiesForType(mimeType)
                        .getVideoCapabilities();

                log("before check:");
                log("isSizeSupported:" + caps.isSizeSupported(width, height) + " <" + width + "x" + height + ">");

                VideoSize size = alignSizeToCapabilities(caps, width, height);
                width = size.getWidth();
                height = size.getHeight();

                log("after check:");
                log("isSizeSupported:" + caps.isSizeSupported(width, height) + " <" + width + "x" + height + ">");
            } catch (Exception e) {
            }
        }

        return new VideoSize(width, height);
    }

    /**
     * Returns the 16-aligned size when the codec supports it. Otherwise it builds one candidate
     * anchored on width and one anchored on height, each keeping the aspect ratio srcA, and
     * returns the larger by area, with candidate1 winning a tie.
     */
    @NonNull
    public static VideoSize alignSizeToCapabilities(
            @NonNull MediaCodecInfo.VideoCapabilities caps,
            int width, int height) {
        width = (width + 15) & (~15) ;
        height = (height + 15) & (~15);
        if (caps.isSizeSupported(width, height))
            return new VideoSize(width, height);

        VideoSize candidate1 = null, candidate2 = null;
        float srcA = width * 1.0f / height;
        long area1 = 0, area2 = 0;

        int w, h;
        // Keeps the width if it is supported; else it takes the largest supported width rounded
        // down to 16 and derives the height from srcA. For example, srcA 1.778 with a maximum
        // width of 1920 gives a height of about 1080, which rounds up to 1088.
        if (caps.getSupportedWidths().contains(width)) {
            w = width;
            h = height;
        } else {
            w = caps.getSupportedWidths().getUpper() & (~15);
            h = (((int)(w / srcA)) + 15) & (~15);
        }

        Range<Integer> possibleHeight = caps.getSupportedHeightsFor(w);
        // If that height is not allowed for this width, the height is taken from the top of the
        // allowed range and the width is recomputed from it, then capped by the widths allowed for
        // that height. The second candidate below mirrors this with the roles of width and height
        // swapped.
        if (!possibleHeight.contains(h)) {
            h = possibleHeight.getUpper() & (~15);
            w = (((int)(h * srcA)) + 15) & (~15);
            Range<Integer> possibleWidth = caps.getSupportedWidthsFor(h);
            w = Math.min(w, possibleWidth.getUpper() & (~15));
        }

        candidate1 = new VideoSize(w, h);
        area1 = w * h;

        if (caps.getSupportedHeights().contains(height)) {
            w = width;
            h = height;
        } else {
            h = caps.getSupportedHeights().getUpper() & (~15);
            w = (((int)(h * srcA)) + 15) & (~15);
        }

        Range<Integer> possibleWidth = caps.getSupportedWidthsFor(h);
        if (!possibleWidth.contains(w)) {
            w = possibleWidth.getUpper() & (~15);
            h = (((int)(w / srcA)) + 15) & (~15);
            possibleHeight = caps.getSupportedHeightsFor(w);
            h = Math.min(h, possibleHeight.getUpper() & (~15));
        }

        candidate2 = new VideoSize(w, h);
        area2 = w * h;

        log(width + "x" + height + " [1] " + candidate1.toString() + " " + area1 + " [2] " + candidate2.toString() + " " + area2);

        return area1 < area2 ? candidate2 : candidate1;
    }

    /**
     * Index 0 holds the first audio track's format and index 1 the first video track's, in track
     * order. Either entry stays null when that kind of track is absent. Any exception, such as a
     * failing setDataSource, leaves the array as filled so far. The extractor is released in
     * finally.
     */
    @NonNull
    public static MediaFormat[] extractTrackFormats(String path) {
        MediaFormat[] formats = new MediaFormat[2];
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);

            final int trackCount = extractor.getTrackCount();
            boolean audioExtracted = false;
            boolean videoExtracted = false;
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (!audioExtracted && mime.startsWith("audio/")) {
                    audioExtracted = true;
                    formats[0] = format;
                } else if (!videoExtracted && mime.startsWith("video/")) {
                    videoExtracted = true;
                    formats[1] = format;
                }

                if (audioExtracted && videoExtracted) {
                    break;
                }
            }
        } catch (Exception e) {
        } finally {
            extractor.release();
        }

        return formats;
    }

    /**
     * Exceptions from the retriever reach the caller after release. From the parser, only
     * MP4Parser.ParserException is caught, and then bitrate and fps keep their initial values.
     */
    public static Map<String, String> extractMetadata(String path) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        String type, duration, width, height, date;
        try {
            mediaMetadataRetriever.setDataSource(path);
            type = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            width = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            height = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            date = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (Exception e) {
            }
        }

        String fps = "";
        String bitrate = "";
        MP4Parser parser = new MP4Parser();
        try {
            parser.parseFile(path);
            MovieInfo mediaInfo = parser.getMovieInfo();
            if (mediaInfo != null && mediaInfo.videoTrack != null) {
                String mTrackBitrate = "";
                bitrate = mediaInfo.trackInfo.bitrate + mTrackBitrate;

                String mTrackFrameRate = "";
                if (mediaInfo.trackInfo.duration != 0) {
                    final long timebase = 1000000L;
                    long timescale = mediaInfo.videoTrack.timescale;
                    // Multiplication happens before division, so a timescale of 30,000 and a
                    // duration of 1,000,000,000 give 30. A zero duration skips this step.
                    fps = (timebase * timescale / mediaInfo.trackInfo.duration) + mTrackFrameRate;
                }
            }
        } catch (MP4Parser.ParserException e) {
            e.printStackTrace();
        }

        Map<String, String> info = new HashMap<>();
        // Keeps the part after the slash, so video/mp4 becomes mp4; a null or empty type becomes
        // an empty string. The other entries may be null when the retriever has no value for them.
        info.put("type", !TextUtils.isEmpty(type) ? type.split("/")[1] : "");
        info.put("bitrate", bitrate);
        info.put("duration", duration);
        info.put("width", width);
        info.put("height", height);
        info.put("date", date);
        info.put("fps", fps);

        return info;
    }

    private static void log(String msg) {
        MediaLog.logInfo("mut", msg);
    }

    /**
     * Multiplies before dividing so integer truncation happens once: 4000 ms at 30 gives 120,000 /
     * 8000 = 15.
     */
    public static long calcSampleCount(long durationInMs, int frameRate) {
        return durationInMs * frameRate / 8000;
    }

    /**
     * Creates an encoder for the format's mime type, configures it and runs encodeTestFrames. It
     * returns that result, or null on any exception. The encoder is always released here, because
     * encodeTestFrames starts it and leaves it running.
     */
    private static MediaFormat tryEncodeFrames(@NonNull MediaFormat format, int frameSize, long duration) {
        MediaCodecWrapper encoder = null;
        try {
            encoder = MediaCodecWrapper.createEncoder(format.getString(MediaFormat.KEY_MIME));
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            return encodeTestFrames(encoder, frameSize, duration);
        } catch (Exception e) {
        } finally {
            log("release enc " + (encoder != null));
            if (encoder != null) {
                encoder.release();
            }
        }

        return null;
    }

    /**
     * Starts the encoder, then handles up to 10 frames. For each frame it waits up to 10 x 10 ms
     * for an input buffer and queues that buffer as it is. It then waits up to 10 x 10 ms for
     * INFO_OUTPUT_FORMAT_CHANGED, and the first such report returns getOutputFormat. A frame whose
     * input buffer never arrives is skipped. In the worst case, about 2 seconds pass before null
     * is returned.
     */
    @Nullable
    public static MediaFormat encodeTestFrames(@NonNull MediaCodecWrapper encoder, int frameSize, long duration) {
        final int frameCnt = 10;
        final int timeoutCnt = 10;
        try {
            encoder.start();
            long presentationTime = 0;
            for (int k = 0; k < frameCnt; ++k) {
                int inputIndex = -1;
                for (int j = 0; j < timeoutCnt; ++j) {
                    inputIndex = encoder.dequeueInputBuffer(10000);
                    if (inputIndex >= 0) {
                        break;
                    }
                }
                if (inputIndex >= 0) {
                    ByteBuffer inputBuffer = encoder.getInputBuffer(inputIndex);
                    // Once frameSize is clamped to a buffer's capacity, it stays clamped for later
                    // frames.
                    frameSize = Math.min(frameSize, inputBuffer.capacity());
                    encoder.queueInputBuffer(inputIndex, 0, frameSize, presentationTime, 0);
                    presentationTime += duration;
                    MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                    int outputIndex = MediaCodec.INFO_OUTPUT_FORMAT_CHANGED;
                    // Waits until the encoder reports its output format
                    for (int j = 0; j < timeoutCnt; ++j) {
                        outputIndex = encoder.dequeueOutputBuffer(info, 10000);
                        if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            break;
                        }
                    }
                    if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        log("tryEncode success!");
                        return encoder.getOutputFormat();
                    }
                }
            }
        } catch (Exception e) {
        }

        log("tryEncode failed!");
        return null;
    }
}
