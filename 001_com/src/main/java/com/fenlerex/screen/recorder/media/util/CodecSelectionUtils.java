/*
 * Picks and configures a MediaCodec encoder from a key/value parameter map. selectCodec routes on
 * the mime prefix. Audio maps become one MediaFormat that is offered unchanged to each matching
 * encoder. Video maps are first normalized in place (16-aligned size and default frame rate,
 * bitrate, key-frame interval and color format). Each encoder then gets a chain of retries that
 * drops profile and level, lowers the frame rate and finally clamps the whole format to the
 * codec's capabilities. Encoders are tried in MediaCodecList order, and the first that configures
 * wins, paired with the format that worked.
 */
package com.fenlerex.screen.recorder.media.util;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.text.TextUtils;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CodecSelectionUtils {
    private static final String TAG = "mcut";

    /**
     * Estimates a bitrate as 0.25 bits per pixel per frame. Example: 24 fps at 1088x1920 gives
     * 0.25*24*1088*1920 = 12,533,760 bps, which is logged as about 11.95 Mbps. The product is
     * computed in float, so the Java cast to int caps very large results at Integer.MAX_VALUE.
     */
    private static int calculateBitrate(int fps, int width, int height) {
        final float rate = 0.25f;
        int calculated = (int) (rate * fps * width * height);
        logDebug(String.format("bitrate=%5.2f[Mbps]", calculated / 1024f / 1024f));
        return calculated;
    }

    /**
     * Clamp the frame rate, bitrate and video size of this MediaFormat to the codec's
     * capabilities, in order to avoid an invalid setting.
     *
     * @param codecInfo The codec that should clamp the format setting.
     */
    private static void clampFormat(@NonNull MediaCodecInfo codecInfo, @NonNull MediaFormat format) {
        // Every value is computed before any setInteger call. If a key is missing or any
        // capability lookup throws, the format is therefore left exactly as it was.
        try {
            // Get current settings
            String mime = format.getString(MediaFormat.KEY_MIME);
            int fps = format.getInteger(MediaFormat.KEY_FRAME_RATE);
            int bitrate = format.getInteger(MediaFormat.KEY_BIT_RATE);
            int width = format.getInteger(MediaFormat.KEY_WIDTH);
            int height = format.getInteger(MediaFormat.KEY_HEIGHT);

            // Clamp fps
            MediaCodecInfo.CodecCapabilities caps = codecInfo.getCapabilitiesForType(mime);
            MediaCodecInfo.VideoCapabilities vc = caps.getVideoCapabilities();
            // First cap is the codec's overall frame-rate ceiling for this mime, before the size
            // is known.
            fps = Math.min(fps, vc.getSupportedFrameRates().getUpper());
            // A bitrate at or above the ceiling is cut to two thirds of it: a 20,000,000 ceiling
            // gives 13,333,333. Bitrates below the ceiling are kept as they are, with no check
            // against the lower bound.
            if (bitrate >= vc.getBitrateRange().getUpper()) {
                bitrate = vc.getBitrateRange().getUpper() * 2 / 3; // lower the bitrate below the upper bound
            }

            // Clamp video size
            VideoSize size = VideoCodecUtils.alignSizeToCapabilities(vc, width, height);
            width = size.getWidth();
            height = size.getHeight();
            fps = Math.min(fps, vc.getSupportedFrameRatesFor(width, height).getUpper().intValue());
            format.setInteger(MediaFormat.KEY_WIDTH, width);
            format.setInteger(MediaFormat.KEY_HEIGHT, height);
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Rewrites the caller's map in place. Width and height must be present as Integers, or the
     * unboxing casts throw; every other key reads as -1 when absent. Fps of 0 or less becomes 24,
     * and bitrate of 0 or less is derived from fps and the final size. A negative key-frame
     * interval becomes 5 (0 is kept), and a color format of 0 or less becomes YUV420Flexible. A
     * profile of 0 or less removes both profile and level; a level of 0 or less alone removes just
     * the level.
     */
    private static void normalizeVideoParams(Map<String, Object> params) {
        int width = (int) params.get(MediaFormat.KEY_WIDTH);
        int height = (int) params.get(MediaFormat.KEY_HEIGHT);
        int bitrate = params.containsKey(MediaFormat.KEY_BIT_RATE) ? ((int) params.get(MediaFormat.KEY_BIT_RATE)) : -1;
        int fps = params.containsKey(MediaFormat.KEY_FRAME_RATE) ? ((int) params.get(MediaFormat.KEY_FRAME_RATE)) : -1;
        int iframeRate = params.containsKey(MediaFormat.KEY_I_FRAME_INTERVAL) ? ((int) params.get(MediaFormat.KEY_I_FRAME_INTERVAL)) : -1;
        int colorFormat = params.containsKey(MediaFormat.KEY_COLOR_FORMAT) ? ((int) params.get(MediaFormat.KEY_COLOR_FORMAT)) : -1;
        int profile = params.containsKey(MediaFormat.KEY_PROFILE) ? ((int) params.get(MediaFormat.KEY_PROFILE)) : -1;
        int level = params.containsKey(MediaFormat.KEY_LEVEL) ? ((int) params.get(MediaFormat.KEY_LEVEL)) : -1;

        // align size to multiple of 16
        int outWidth = (width + 0xf) & ~0xf;
        int outHeight = (height + 0xf) & ~0xf;

        // let VideoCodecUtils replace the size if needed
        int[] clamped = VideoCodecUtils.clampSize(outWidth, outHeight);
        if (clamped != null) {
            outWidth = clamped[0];
            outHeight = clamped[1];
        }

        if (fps <= 0) {
            fps = 24;
        }
        if (bitrate <= 0) {
            // Uses the size after alignment and clamping, so the estimate matches the size
            // actually sent to the codec.
            bitrate = calculateBitrate(fps, outWidth, outHeight);
        }
        if (iframeRate < 0) {
            iframeRate = 5;
        }
        if (profile <= 0) {
            params.remove(MediaFormat.KEY_PROFILE);
            params.remove(MediaFormat.KEY_LEVEL);
        }
        else if (level <= 0) {
            params.remove(MediaFormat.KEY_LEVEL);
        }
        if (colorFormat <= 0) {
            colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible;
        }

        params.put(MediaFormat.KEY_WIDTH, outWidth);
        params.put(MediaFormat.KEY_HEIGHT, outHeight);
        params.put(MediaFormat.KEY_BIT_RATE, bitrate);
        params.put(MediaFormat.KEY_FRAME_RATE, fps);
        params.put(MediaFormat.KEY_I_FRAME_INTERVAL, iframeRate);
        params.put(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
    }

    /**
     * Creates the codec by component name and configures it as an encoder with no surface or
     * crypto; on success it is configured but not started. If either step throws, a wrapper that
     * was already created is released so its instance counter drops again. Null tells the caller
     * to move on to the next retry or candidate.
     */
    private static MediaCodecWrapper tryCreateCodec(String name, MediaFormat format) {
        MediaCodecWrapper codec = null;
        try {
            codec = MediaCodecWrapper.createByCodecName(name);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            MediaLog.logInfo("mcut", "selected codec: " + name);
            return codec;
        } catch (Exception e) {
            if (codec != null) {
                codec.release();
            }
            return null;
        }
    }

    /**
     * Copies only Integer, String, Long, Float and ByteBuffer values. Entries with a null key or
     * value, or a value of any other type, are skipped without error.
     */
    @NonNull
    private static MediaFormat toMediaFormat(@NonNull Map<String, Object> params) {
        final MediaFormat format = new MediaFormat();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            String k = entry.getKey();
            Object v = entry.getValue();
            if (k == null || v == null) continue;
            if (v instanceof Integer) {
                format.setInteger(k, (Integer) v);
            } else if (v instanceof String) {
                format.setString(k, (String) v);
            } else if (v instanceof Long) {
                format.setLong(k, (Long) v);
            } else if (v instanceof Float) {
                format.setFloat(k, (Float) v);
            } else if (v instanceof ByteBuffer) {
                format.setByteBuffer(k, (ByteBuffer) v);
            }
        }
        return format;
    }

    /**
     * First tries the normalized params as given. If that fails and a profile or level is set,
     * both are removed from the caller's map as well and the codec is tried again. Next, the frame
     * rate is lowered to the codec's maximum for this size, tried only when that changes it. Last,
     * the original rate is restored and clampFormat adjusts rate, bitrate and size together. The
     * returned format is the one that configured, and it can differ from the map.
     */
    private static CodecInfo tryConfigure(MediaCodecInfo codecInfo, Map<String, Object> params) {
        // First, normalize the parameters
        normalizeVideoParams(params);
        MediaFormat format = toMediaFormat(params);
        MediaCodecWrapper codec = tryCreateCodec(codecInfo.getName(), format);
        if (codec == null) {
            if (params.containsKey(MediaFormat.KEY_PROFILE) || params.containsKey(MediaFormat.KEY_LEVEL)) {
                // try ignoring the profile or level
                params.remove(MediaFormat.KEY_PROFILE);
                params.remove(MediaFormat.KEY_LEVEL);
                format = toMediaFormat(params);
                codec = tryCreateCodec(codecInfo.getName(), format);
            }
            if (codec == null) {
                // Read from the format tried last, so this is the normalized rate. It is put back
                // before the final attempt so clampFormat starts from it rather than from the
                // lowered rate.
                int originalFps = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                // failed with the initial fps, try clamping it
                int clampedFps = clampFrameRate(codecInfo, format);
                // Skips a retry that would repeat the format that just failed, e.g. when the
                // requested 30 fps is already within the codec's limit for this size.
                if (clampedFps != originalFps) {
                    format.setInteger(MediaFormat.KEY_FRAME_RATE, clampedFps);
                    codec = tryCreateCodec(codecInfo.getName(), format);
                }
                if (codec == null) {
                    // another try
                    format.setInteger(MediaFormat.KEY_FRAME_RATE, originalFps);
                    clampFormat(codecInfo, format);
                    codec = tryCreateCodec(codecInfo.getName(), format);
                }
            }
        }
        return codec != null ? new CodecInfo(codec, format) : null;
    }

    /**
     * Builds a fresh mutable map holding every key, including zero or negative values, and checks
     * nothing. The video path of selectCodec later replaces or removes those values during
     * normalization.
     */
    @NonNull
    public static Map<String, Object> createVideoConfig(
            @NonNull String mime, @IntRange(from = 1) int width,
            @IntRange(from = 1) int height,
            int fps,
            int bitrate,
            int iFrameInterval,
            int colorFormat,
            int profile,
            int level) {
        Map<String, Object> params = new HashMap<>(10);
        params.put(MediaFormat.KEY_MIME, mime);
        params.put(MediaFormat.KEY_WIDTH, width);
        params.put(MediaFormat.KEY_HEIGHT, height);
        params.put(MediaFormat.KEY_FRAME_RATE, fps);
        params.put(MediaFormat.KEY_BIT_RATE, bitrate);
        params.put(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);
        params.put(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
        params.put(MediaFormat.KEY_PROFILE, profile);
        params.put(MediaFormat.KEY_LEVEL, level);
        return params;
    }

    /**
     * Diagnostic only: logs the chosen codec's ranges next to the values in use. Any lookup
     * failure is swallowed so logging cannot stop selection.
     */
    private static void logCapabilities(MediaCodecInfo codecInfo, MediaFormat mediaFormat) {
        try {
            String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
            int width = mediaFormat.getInteger(MediaFormat.KEY_WIDTH);
            int height = mediaFormat.getInteger(MediaFormat.KEY_HEIGHT);
            int fps = mediaFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
            int bitrate = mediaFormat.getInteger(MediaFormat.KEY_BIT_RATE);
            MediaCodecInfo.CodecCapabilities caps = codecInfo.getCapabilitiesForType(mime);
            MediaCodecInfo.VideoCapabilities vcaps = caps.getVideoCapabilities();
            String msg = "codec name:" + codecInfo.getName() + "\n" +
                    "bitrate range:" + vcaps.getBitrateRange().toString() + " <" + bitrate + ">\n" +
                    "supported widths:" + vcaps.getSupportedWidths().toString() + "\n" +
                    "supported heights:" + vcaps.getSupportedHeights().toString() + "\n" +
                    "supported frs:" + vcaps.getSupportedFrameRates().toString() + "\n" +
                    "supported width alignment:" + vcaps.getWidthAlignment() + "\n" +
                    "supported height alignment:" + vcaps.getHeightAlignment() + "\n" +
                    "areSizeAndRateSupported:" + vcaps.areSizeAndRateSupported(width, height, fps) + " <" + width + "x" + height + ", " + fps + ">\n" +
                    "isSizeSupported:" + vcaps.isSizeSupported(width, height) + " <" + width + "x" + height + ">";
            logDebug(msg);
        } catch (Exception e) {
        }
    }

    /**
     * Unlike the video path, the map is not normalized and no retries are made: one format is
     * built and offered unchanged to each encoder in order. Returns null when no encoder lists the
     * mime or none accepts the format.
     */
    private static CodecInfo selectAudioCodec(@NonNull Map<String, Object> params) {
        String mime = (String) params.get(MediaFormat.KEY_MIME);
        List<MediaCodecInfo> candidates = listCodecs(mime, true);
        if (candidates.isEmpty()) {
            MediaLog.logError(TAG, "Unable to find an appropriate codec for " + mime);
            return null;
        }
        final MediaFormat inputFormat = toMediaFormat(params);
        CodecInfo info = null;
        for (MediaCodecInfo codecInfo : candidates) {
            MediaCodecWrapper codec = tryCreateCodec(codecInfo.getName(), inputFormat);
            if (codec != null) {
                info = new CodecInfo(codec, inputFormat);
                break;
            }
        }
        return info;
    }

    /**
     * Walks the platform codec list in index order. It keeps codecs whose encoder or decoder role
     * matches and that declare the mime, compared ignoring case. The list is never null, only
     * possibly empty, and its order decides which codec is preferred.
     */
    @NonNull
    private static List<MediaCodecInfo> listCodecs(String mime, boolean isEncoder) {
        logDebug("selectCodecs:");
        int count = MediaCodecList.getCodecCount();
        List<MediaCodecInfo> codecInfos = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (info.isEncoder() != isEncoder) {
                continue;
            }
            String[] types = info.getSupportedTypes();
            for (String type : types) {
                if (type.equalsIgnoreCase(mime)) {
                    logDebug("codec:" + info.getName() + ",MIME=" + type);
                    codecInfos.add(info);
                }
            }
        }
        return codecInfos;
    }

    /**
     * Asks the codec for its top frame rate at the requested size in landscape: the long side is
     * the width and the short side the height, each capped at the codec's maximum. Example:
     * 1080x1920 is queried as 1920x1080. The requested rate comes back unchanged if it is already
     * lower or if a lookup throws, which makes tryConfigure skip that retry. Rate, size and mime
     * are read outside the try, so a format missing them throws to the caller.
     */
    private static int clampFrameRate(@NonNull MediaCodecInfo codecInfo, MediaFormat format) {
        int fps = format.getInteger(MediaFormat.KEY_FRAME_RATE);
        int width = format.getInteger(MediaFormat.KEY_WIDTH);
        int height = format.getInteger(MediaFormat.KEY_HEIGHT);
        String mime = format.getString(MediaFormat.KEY_MIME);
        try {
            MediaCodecInfo.CodecCapabilities caps = codecInfo.getCapabilitiesForType(mime);
            MediaCodecInfo.VideoCapabilities vcaps = caps.getVideoCapabilities();
            int wUpper = vcaps.getSupportedWidths().getUpper().intValue();
            int hUpper = vcaps.getSupportedHeights().getUpper().intValue();
            int maxFps = (int) vcaps.getSupportedFrameRatesFor(
                    Math.min(wUpper, Math.max(width, height)),
                    Math.min(hUpper, Math.min(width, height))).getUpper().doubleValue();

            fps = Math.min(fps, maxFps);
        } catch (Exception e) {

        }

        return fps;
    }

    /**
     * Find available codec for encoding media according to the given parameters.
     *
     * @param params The parameters including mime and other configs.
     * @return A CodecInfo instance if the codec is available and configured successfully.
     */
    public static CodecInfo selectCodec(@NonNull Map<String, Object> params) {
        String mime = (String) params.get(MediaFormat.KEY_MIME);
        // A missing or empty mime, and any mime not starting with audio/ or video/ (checked
        // case-sensitively), fails fast with IllegalArgumentException instead of returning null.
        if (TextUtils.isEmpty(mime)) {
            throw new IllegalArgumentException("mime is null");
        }
        if (mime.startsWith("video/")) {
            return selectVideoCodec(params);
        } else if (mime.startsWith("audio/")) {
            return selectAudioCodec(params);
        } else {
            throw new IllegalArgumentException("Unsupported mime " + mime);
        }
    }

    /**
     * The same params map goes to every candidate and tryConfigure edits it. Later candidates
     * therefore start from the normalized values, and they lack profile and level if an earlier
     * candidate removed them. Stops at the first success and logs its capabilities; returns null
     * if none configures.
     */
    private static CodecInfo selectVideoCodec(@NonNull Map<String, Object> params) {
        String mime = (String) params.get(MediaFormat.KEY_MIME);
        List<MediaCodecInfo> candidates = listCodecs(mime, true);
        if (candidates.isEmpty()) {
            MediaLog.logError(TAG, "Unable to find an appropriate codec for " + mime);
            return null;
        }
        CodecInfo info = null;
        for (MediaCodecInfo codecInfo : candidates) {
            info = tryConfigure(codecInfo, params);
            if (info != null) {
                logDebug("got available video encoder");
                logCapabilities(codecInfo, info.format);
                break;
            }
        }
        return info;
    }

    /**
     * Routes through MediaLog at info level, so these messages appear only while MediaLog is
     * enabled.
     */
    private static void logDebug(String message) {
        MediaLog.logInfo(TAG, message);
    }
}
