/*
 * Wraps one VideoCutter bound to a source video and translates a VideoEditPlayerInfo into settings
 * on it. runEdit picks the output file and clears the overlay lists. It then applies trim, music,
 * images, subtitles, background picture, crop, rotation, watermark, speed and intro/outro in a
 * fixed order, sets the listener and starts the editor. Timed items are shifted by
 * computeTrimOffset so they follow any intro image or intro ad, and computeOutputSize derives the
 * frame size used by the watermark, intro/outro and max-height steps. A task can run more than
 * once; each run resets or overwrites every setting it touches.
 */
package com.fenlerex.screen.recorder.videos.edit;

import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.fenlerex.screen.recorder.media.VideoCutter;
import com.fenlerex.screen.recorder.media.util.ExceptionUtil;
import com.fenlerex.screen.recorder.media.util.ScaleTypeUtil;
import com.fenlerex.screen.recorder.media.util.VideoSize;
import com.fenlerex.screen.recorder.utils.DeviceUtils;
import com.fenlerex.screen.recorder.utils.RecorderLog;
import com.fenlerex.screen.recorder.videos.edit.activities.caption.CaptionHelper;
import com.fenlerex.screen.recorder.videos.edit.activities.trim.TrimRangeUtils;

import app.core.AppContextHolder;
import app.core.LoopSegment;
import app.core.MediaFrameInfo;
import app.core.SpeedPoint;
import app.core.StoragePaths;
import app.core.TextSource;
import app.core.TimelineMapper;
import app.core.VideoEditPlayerInfo;
import app.core.VideoFilter;
import app.core.WatermarkOverlay;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VideoEditTask {
    /**
     * Set to null when the source is rejected or no output directory exists; runEdit then returns
     * 6 on any later call.
     */
    private VideoCutter editor;
    /**
     * Only "edit" and "preview" add a mode tag; any other value adds none.
     */
    private String editMode;

    /**
     * Throws when the cutter refuses the source path, so a constructed task always starts with a
     * non-null editor.
     */
    public VideoEditTask(String videoPath, String editMode) throws ExceptionUtil.UnsupportedFileException {
        this.editMode = editMode;
        editor = new VideoCutter();
        if (!editor.setSourcePath(videoPath)) {
            editor = null;
            throw new ExceptionUtil.UnsupportedFileException("Unsupported video file");
        }
    }

    /**
     * Items at exactly 1.0 are dropped; the others become SpeedPoints with their times multiplied
     * by 1000, e.g. 2000–5000 becomes 2000000–5000000. The list goes to setTextOverlays even if
     * every item was dropped, and null goes only when there is no speed info at all.
     */
    private void appendSpeed(VideoEditPlayerInfo.SpeedInfo speedInfo, StringBuilder sb) {
        if (hasSpeed(speedInfo)) {
            List<SpeedPoint> speeds = new ArrayList<>(speedInfo.speeds.size());
            for (VideoEditPlayerInfo.SpeedItem item : speedInfo.speeds) {
                if (item.speed == 1.0f) {
                    continue;
                }
                speeds.add(new SpeedPoint(new Pair<>(item.startTime * 1000L, item.endTime * 1000L), item.speed));
            }

            editor.setTextOverlays(speeds);
            if (!speeds.isEmpty()) {
                sb.append("speed");
                sb.append("_");
            }
        } else {
            editor.setTextOverlays(null);
        }
    }

    /**
     * Each item's times pass through TrimRangeUtils.clampTime and are then shifted by
     * computeTrimOffset. For example, with a usable 2000 intro image, an item clamped to 500–3000
     * lands at 2500–5000, stored multiplied by 1000. Items shorter than 1000 after shifting are
     * skipped. The count report and the tag still happen when every item was skipped.
     */
    private void appendSubtitles(VideoEditPlayerInfo playerInfo, long originalDuration, StringBuilder sb) {
        VideoEditPlayerInfo.SubtitleInfo subtitleInfo = playerInfo.subtitleInfo;
        if (hasSubtitle(subtitleInfo)) {
            List<MediaFrameInfo> subtitlesWithStartTime = new ArrayList<>();
            long startTime = computeTrimOffset(playerInfo);

            for (VideoEditPlayerInfo.SubtitleItem item : subtitleInfo.subtitles) {
                long startMs = TrimRangeUtils.clampTime(playerInfo, item.startTime, originalDuration) + startTime;
                long endMs = TrimRangeUtils.clampTime(playerInfo, item.endTime, originalDuration) + startTime;
                if (endMs - startMs < 1000) {
                    continue;
                }
                MediaFrameInfo subtitleWithStartTime = new MediaFrameInfo<>();
                subtitleWithStartTime.enabled = true;
                subtitleWithStartTime.centerX = item.centerX;
                subtitleWithStartTime.centerY = item.centerY;
                subtitleWithStartTime.rotation = -item.rotate;

                subtitleWithStartTime.rangeUs = new Pair<>(startMs * 1000, endMs * 1000);
                TextSource psh = new TextSource();
                psh.relativeSize = true;
                psh.text = item.text;
                psh.textColor = item.textColor;
                psh.textSize = item.textSize;
                psh.typeface = (item.font != null ? item.font.typeface : null);
                subtitleWithStartTime.src = psh;


                subtitlesWithStartTime.add(subtitleWithStartTime);
            }
            CaptionHelper.reportCaptionCount(subtitlesWithStartTime.size());
            sb.append("subtitle");
            sb.append("_");
            editor.addAudioFilters(subtitlesWithStartTime);
        }
    }

    /**
     * Runs only when shouldUseEditor is true, and that check may switch the watermark off in
     * playerInfo. introAndOutroInfo is nulled for the size call and restored right after, so
     * intro/outro images do not change the ratio. For example, an unrotated, uncropped 1920x1080
     * source gives about 1.78. An active banner ad selects the WatermarkOverlay constructor that
     * takes 2.
     */
    private void appendWatermark(VideoEditPlayerInfo playerInfo, StringBuilder sb) {
        if (shouldUseEditor(playerInfo)) {
            List<MediaFrameInfo> fileSources = new ArrayList<>();
            // Measure the frame without the intro/outro images.
            VideoEditPlayerInfo.IntroAndOutroInfo introAndOutroInfo = playerInfo.introAndOutroInfo;
            playerInfo.introAndOutroInfo = null;
            VideoSize frameSize = computeOutputSize(playerInfo);
            playerInfo.introAndOutroInfo = introAndOutroInfo;
            float frameRatio = frameSize.getWidth() * 1.0f / frameSize.getHeight();
            WatermarkOverlay source;
            if (hasMusicOverlay(playerInfo)) {
                source = new WatermarkOverlay(2, frameRatio);
            } else {
                source = new WatermarkOverlay(frameRatio);
            }
            fileSources.add(source);
            editor.addAudioFilters(fileSources);
            sb.append("watermark");
            sb.append("_");
        }
    }

    /**
     * Starts from -1 on each run. With a background picture it uses the shorter real screen side.
     * With a usable intro or outro bitmap it uses the shorter side for a wider-than-tall output
     * and the longer side otherwise, square included. For example, on a 1080x2400 screen with a
     * 1920x1080 output and an intro, the value is 1080.
     */
    private void applyMaxHeight(VideoEditPlayerInfo playerInfo) {
        VideoEditPlayerInfo.BgImageInfo bgImageInfo = playerInfo.bgImageInfo;
        VideoEditPlayerInfo.IntroAndOutroInfo introAndOutroInfo = playerInfo.introAndOutroInfo;

        editor.setOrientation(-1);
        int screenHeight = DeviceUtils.getRealScreenHeight(AppContextHolder.getContext());
        int screenWidth = DeviceUtils.getRealScreenWidth(AppContextHolder.getContext());
        if (hasPicture(bgImageInfo)) {
            editor.setOrientation(Math.min(screenHeight, screenWidth));
        } else if (hasIntroOutro(introAndOutroInfo) && (hasValidBitmap(introAndOutroInfo.introInfo) || hasValidBitmap(introAndOutroInfo.outroInfo))) {
            VideoSize outputSize = computeOutputSize(playerInfo);
            int height;
            if (outputSize.getWidth() > outputSize.getHeight()) {
                height = Math.min(screenHeight, screenWidth);
            } else {
                height = Math.max(screenHeight, screenWidth);
            }
            editor.setOrientation(height);
        }

        RecorderLog.logInfo("ve", "max height = " + editor.getOrientation());
    }

    /**
     * False for null info, or for a volume of exactly 1.0 with no music items. A volume change
     * alone, e.g. 0.5 with no items, counts as music.
     */
    private boolean hasMusic(VideoEditPlayerInfo.MusicInfo musicInfo) {
        return musicInfo != null && !(musicInfo.audioVolume == 1.0f && (musicInfo.musics == null || musicInfo.musics.isEmpty()));
    }

    private boolean hasPicture(VideoEditPlayerInfo.BgImageInfo bgImageInfo) {
        return bgImageInfo != null && bgImageInfo.bitmap != null;
    }

    private boolean hasCrop(VideoEditPlayerInfo.CropInfo cropInfo) {
        return cropInfo != null && cropInfo.cropRect != null;
    }

    /**
     * A usable intro or outro needs a bitmap that is present and not recycled, and a positive
     * duration.
     */
    private boolean hasValidBitmap(VideoEditPlayerInfo.IntroOutroInfo info) {
        return info != null && info.bitmap != null && !info.bitmap.isRecycled() && info.duration > 0;
    }

    /**
     * Checks only that an intro or outro info object exists; callers that need a usable image also
     * call hasValidBitmap.
     */
    private boolean hasIntroOutro(VideoEditPlayerInfo.IntroAndOutroInfo infos) {
        return infos != null && (infos.introInfo != null || infos.outroInfo != null);
    }

    private boolean hasImage(VideoEditPlayerInfo.PictureInfo pictureInfo) {
        return pictureInfo != null && pictureInfo.pictures != null && !pictureInfo.pictures.isEmpty();
    }

    private boolean hasRotation(VideoEditPlayerInfo.RotationInfo rotationInfo) {
        return rotationInfo != null && rotationInfo.rotation != 0;
    }

    private boolean hasSpeed(VideoEditPlayerInfo.SpeedInfo speedInfo) {
        return speedInfo != null && speedInfo.speeds != null && !speedInfo.speeds.isEmpty();
    }

    private boolean hasSubtitle(VideoEditPlayerInfo.SubtitleInfo subtitleInfo) {
        return subtitleInfo != null && subtitleInfo.subtitles != null && !subtitleInfo.subtitles.isEmpty();
    }

    /**
     * An active banner ad always requires the editor. Otherwise the watermark needs it only when
     * at least one of the listed edits is also set (trim is not among them). When the watermark is
     * the only edit, show is written as false into the caller's playerInfo, and later readers such
     * as VideoEditLauncher see false.
     */
    private boolean shouldUseEditor(VideoEditPlayerInfo playerInfo) {
        if (hasMusicOverlay(playerInfo)) {
            return true;
        }

        boolean isEditNeeded = false;
        if (playerInfo.waterMarkInfo != null && playerInfo.waterMarkInfo.show) {
            isEditNeeded = true;
        }

        if (isEditNeeded && !hasMusic(playerInfo.musicInfo) && !hasSubtitle(playerInfo.subtitleInfo) && !hasPicture(playerInfo.bgImageInfo)
                && !hasCrop(playerInfo.cropInfo) && !hasRotation(playerInfo.rotationInfo) && !hasSpeed(playerInfo.speedInfo)
                && !hasIntroOutro(playerInfo.introAndOutroInfo) && !hasImage(playerInfo.pictureInfo)) {
            // Only the watermark is set: turn it off and skip the editor.
            playerInfo.waterMarkInfo.show = false;
            isEditNeeded = false;
        }

        return isEditNeeded;
    }

    /**
     * The file name comes from the current local time as yyyyMMdd_HHmmss, ending in
     * _es_edited.mp4, or prefixed with Ad_ when any ad overlay is active. With no primary
     * directory it nulls editor and throws, which runEdit turns into 5 here and 6 on later runs.
     */
    private void setOutputPath(boolean containsVoiceAdAudio) throws ExceptionUtil.UnsupportedFileException {
        String videoPath = StoragePaths.VideoEditPaths.getPrimaryPath();
        if (videoPath == null) {
            editor = null;
            throw new ExceptionUtil.UnsupportedFileException("Unsupported video file");
        }
        String timeStr = (new SimpleDateFormat("yyyyMMdd_HHmmss")).format(new
                Date(System.currentTimeMillis()));
        String resultPath;
        if (containsVoiceAdAudio) {
            resultPath = videoPath + File.separator + "Ad_" + timeStr + ".mp4";
        } else {
            resultPath = videoPath + File.separator + timeStr + "_es_edited.mp4";
        }
        editor.setOutputPath(resultPath);
    }

    /**
     * Starts from the editor's video size and writes the result back into that same VideoSize
     * object. With a background picture only the width changes, to height*16/9 (1080 high gives
     * 1920), and rotation and crop are ignored. Otherwise rotation/90 % 2 != 0 swaps the sides: it
     * does for 90, 270 and -90, but not for 180 or 45. Crop then multiplies each side by the
     * rect's width() and height(), and the compound assignment casts the product back to int.
     */
    private VideoSize computeOutputSize(VideoEditPlayerInfo playerInfo) {
        VideoSize size = editor.getVideoSize();
        int videoWidth = size.getWidth();
        int videoHeight = size.getHeight();

        if (hasPicture(playerInfo.bgImageInfo)) {
            videoWidth = videoHeight * 16 / 9;
        } else {
            int rotation = 0;
            if (playerInfo.rotationInfo != null) {
                rotation = playerInfo.rotationInfo.rotation;
            }
            if (rotation / 90 % 2 != 0) {
                videoWidth = size.getHeight();
                videoHeight = size.getWidth();
            }
            if (hasCrop(playerInfo.cropInfo)) {
                videoWidth *= playerInfo.cropInfo.cropRect.width();
                videoHeight *= playerInfo.cropInfo.cropRect.height();
            }
        }

        // introAndOutro
        if (hasIntroOutro(playerInfo.introAndOutroInfo)) {
            // Prefers the intro bitmap and falls back to the outro one. When neither is usable the
            // sizes stay -1, and the check below leaves the frame size unchanged.
            int imageW = -1;
            int imageH = -1;
            if (hasValidBitmap(playerInfo.introAndOutroInfo.introInfo)) {
                imageW = playerInfo.introAndOutroInfo.introInfo.bitmap.getWidth();
                imageH = playerInfo.introAndOutroInfo.introInfo.bitmap.getHeight();
            } else if (hasValidBitmap(playerInfo.introAndOutroInfo.outroInfo)) {
                imageW = playerInfo.introAndOutroInfo.outroInfo.bitmap.getWidth();
                imageH = playerInfo.introAndOutroInfo.outroInfo.bitmap.getHeight();
            }

            if (imageW > 0 && imageH > 0) {
                Rect scaledRect = ScaleTypeUtil.computeScaledRect(
                        videoWidth, videoHeight, imageW, imageH, ScaleTypeUtil.ScaleType.CENTER_CROP);
                videoWidth = scaledRect.width();
                videoHeight = scaledRect.height();
            }
        }

        size.setWidth(videoWidth);
        size.setHeight(videoHeight);

        return size;
    }

    /**
     * Adds the intro image duration when its bitmap is usable, plus the intro/outro ad duration
     * when that ad is active, using 3000 if the ad duration is not positive. For example, a 2000
     * intro and an ad with duration 0 give 5000. Music, image and subtitle ranges are all shifted
     * by this amount.
     */
    private long computeTrimOffset(VideoEditPlayerInfo playerInfo) {
        long startTime = 0L;

        if (hasIntroOutro(playerInfo.introAndOutroInfo)) {
            if (hasValidBitmap(playerInfo.introAndOutroInfo.introInfo)) {
                startTime += playerInfo.introAndOutroInfo.introInfo.duration;
            }
        }

        if (hasVoiceOverlay(playerInfo)) {
            if (playerInfo.adsInfo.introOutroAdsInfo.duration > 0) {
                startTime += playerInfo.adsInfo.introOutroAdsInfo.duration;
            } else {
                startTime += 3000L;
            }
        }

        return startTime;
    }

    /**
     * True only for an enabled banner ad whose portrait and landscape paths are both non-empty.
     */
    private boolean hasMusicOverlay(VideoEditPlayerInfo playerInfo) {
        boolean has = false;
        if (playerInfo.adsInfo != null
                && playerInfo.adsInfo.bannerAdsInfo != null
                && playerInfo.adsInfo.bannerAdsInfo.isEnable
                && !TextUtils.isEmpty(playerInfo.adsInfo.bannerAdsInfo.portraitPath)
                && !TextUtils.isEmpty(playerInfo.adsInfo.bannerAdsInfo.landscapePath)) {
            has = true;
        }
        return has;
    }

    /**
     * True only for an enabled logo ad with a non-empty path.
     */
    private boolean hasStickerOverlay(VideoEditPlayerInfo playerInfo) {
        boolean has = false;
        if (playerInfo.adsInfo != null
                && playerInfo.adsInfo.logoAdsInfo != null
                && playerInfo.adsInfo.logoAdsInfo.isEnable
                && !TextUtils.isEmpty(playerInfo.adsInfo.logoAdsInfo.path)) {
            has = true;
        }
        return has;
    }

    /**
     * True only for an enabled video ad with a non-empty path.
     */
    private boolean hasEffectOverlay(VideoEditPlayerInfo playerInfo) {
        boolean has = false;
        if (playerInfo.adsInfo != null
                && playerInfo.adsInfo.videoAdsInfo != null
                && playerInfo.adsInfo.videoAdsInfo.isEnable
                && !TextUtils.isEmpty(playerInfo.adsInfo.videoAdsInfo.path)) {
            has = true;
        }
        return has;
    }

    /**
     * True only for an enabled intro/outro ad whose vertical and horizontal paths are both
     * non-empty; it also decides whether computeTrimOffset adds the ad time.
     */
    private boolean hasVoiceOverlay(VideoEditPlayerInfo playerInfo) {
        boolean has = false;
        if (playerInfo.adsInfo != null
                && playerInfo.adsInfo.introOutroAdsInfo != null
                && playerInfo.adsInfo.introOutroAdsInfo.isEnable
                && !TextUtils.isEmpty(playerInfo.adsInfo.introOutroAdsInfo.verticalPath)
                && !TextUtils.isEmpty(playerInfo.adsInfo.introOutroAdsInfo.horizontalPath)) {
            has = true;
        }
        return has;
    }

    /**
     * With a volume change but no items, setFrameFilters gets null and no tag is added; without
     * music the volume returns to 1.0. Each LoopSegment's music range is the item's music times
     * multiplied by 1000, and its video range is the clamped position plus computeTrimOffset,
     * multiplied by 1000.
     */
    private void appendMusic(VideoEditPlayerInfo playerInfo, long originalDuration, StringBuilder sb) {
        final VideoEditPlayerInfo.MusicInfo musicInfo = playerInfo.musicInfo;
        if (hasMusic(musicInfo)) {
            editor.setVolume(musicInfo.audioVolume);
            long startTime = computeTrimOffset(playerInfo);
            if (musicInfo.musics == null || musicInfo.musics.isEmpty()) {
                editor.setFrameFilters(null);
            } else {
                List<LoopSegment> musics = new ArrayList<>(musicInfo.musics.size());
                for (VideoEditPlayerInfo.MusicItem item : musicInfo.musics) {
                    LoopSegment music = new LoopSegment();
                    music.loop = item.looper;
                    music.videoPath = item.musicPath;
                    music.name = item.musicName;
                    music.playbackSpeed = item.musicVolume;
                    music.musicRangeUs = new Pair<>(item.musicStartTime * 1000L, item.musicEndTime * 1000L);
                    music.videoRangeUs = new Pair<>(
                            (TrimRangeUtils.clampTime(playerInfo, item.positionLeft, originalDuration) + startTime) * 1000,
                            (TrimRangeUtils.clampTime(playerInfo, item.positionRight, originalDuration) + startTime) * 1000);
                    musics.add(music);
                }
                editor.setFrameFilters(musics);
                sb.append("music");
                sb.append("_");
            }
        } else {
            editor.setVolume(1.0f);
            editor.setFrameFilters(null);
        }
    }

    /**
     * A background bitmap becomes the single VideoFilter; without one, setVideoFilters gets null.
     */
    private void appendPicture(VideoEditPlayerInfo.BgImageInfo bgImageInfo, StringBuilder sb) {
        if (hasPicture(bgImageInfo)) {
            List<VideoFilter> filters = new ArrayList<>(1);
            VideoFilter filterWithAlpha = new VideoFilter();
            filterWithAlpha.value = bgImageInfo.bitmap;
            filters.add(filterWithAlpha);
            editor.setVideoFilters(filters);
            sb.append("picture");
            sb.append("_");
        } else {
            editor.setVideoFilters(null);
        }
    }

    private void appendCrop(VideoEditPlayerInfo.CropInfo cropInfo, StringBuilder sb) {
        if (hasCrop(cropInfo)) {
            editor.setCropRect(cropInfo.cropRect, true);
            sb.append("crop");
            sb.append("_");
        } else {
            editor.setCropRect(null, true);
        }
    }

    /**
     * The output size resets to -1,-1 first, so a run without a usable intro or outro keeps no
     * size from an earlier run. A bitmap that is missing, recycled or has zero duration is
     * skipped, and the size and tag are set only when at least one overlay was added.
     */
    private void appendIntroOutro(VideoEditPlayerInfo playerInfo, StringBuilder sb) {
        editor.setOutputSize(-1, -1);

        VideoEditPlayerInfo.IntroAndOutroInfo info = playerInfo.introAndOutroInfo;
        if (hasIntroOutro(info)) {
            boolean shouldAdd = false;
            if (hasValidBitmap(info.introInfo)) {
                shouldAdd = true;
                editor.addHeadOverlay(info.introInfo.bitmap, info.introInfo.duration);
            }

            if (hasValidBitmap(info.outroInfo)) {
                shouldAdd = true;
                editor.addTailOverlay(info.outroInfo.bitmap, info.outroInfo.duration);
            }

            if (shouldAdd) {
                VideoSize size = computeOutputSize(playerInfo);
                int width = size.getWidth();
                int height = size.getHeight();
                editor.setOutputSize(width, height);

                sb.append("introoutro");
                sb.append("_");
            }
        }
    }

    /**
     * Follows the same clamp, shift and 1000-minimum rule as subtitles. Each image keeps its width
     * and aspect ratio, and its source is the item's file path.
     */
    private void appendImage(VideoEditPlayerInfo playerInfo, long originalDuration, StringBuilder sb) {
        VideoEditPlayerInfo.PictureInfo pictureInfo = playerInfo.pictureInfo;
        if (hasImage(pictureInfo)) {
            List<MediaFrameInfo> images = new ArrayList<>();
            long startTime = computeTrimOffset(playerInfo);

            for (VideoEditPlayerInfo.PictureItem item : pictureInfo.pictures) {
                long startMs = TrimRangeUtils.clampTime(playerInfo, item.startTime, originalDuration) + startTime;
                long endMs = TrimRangeUtils.clampTime(playerInfo, item.endTime, originalDuration) + startTime;
                if (endMs - startMs < 1000) {
                    continue;
                }
                MediaFrameInfo image = new MediaFrameInfo();
                image.enabled = true;
                image.centerX = item.centerX;
                image.centerY = item.centerY;
                image.width = item.width;
                image.aspectRatio = item.aspectRatio;
                image.rotation = -item.rotate;
                image.rangeUs = new Pair<>(startMs * 1000, endMs * 1000);
                image.src = item.path;

                images.add(image);
            }

            editor.addAudioFilters(images);
            EditStateHelper.reportImageCount(images.size());
            sb.append("image");
            sb.append("_");
        }
    }

    /**
     * Trim takes priority over remove-middle, and a range covering 0 to the full duration counts
     * as no edit. For remove-middle, the kept ranges are the part before and the part after the
     * removed span. For example, duration 10000 with 3000–6000 removed keeps 0–3000 and
     * 6000–10000, while removing 0–6000 keeps only 6000–10000.
     */
    private void appendTrim(VideoEditPlayerInfo playerInfo, StringBuilder sb) {
        long duration = editor.getDuration();

        VideoEditPlayerInfo.TrimInfo trimInfo = playerInfo.trimInfo;
        VideoEditPlayerInfo.RemoveMidInfo removeMidInfo = playerInfo.removeMidInfo;
        if (trimInfo != null && !(trimInfo.startTime == 0 && trimInfo.endTime == duration)) {
            editor.cutByRange(trimInfo.startTime, trimInfo.endTime);
            sb.append("trim");
            sb.append("_");
        } else if (removeMidInfo != null && !(removeMidInfo.startTime == 0 && removeMidInfo.endTime == duration)) {
            List<Pair<Long, Long>> keepRanges = new ArrayList<>();
            if (removeMidInfo.startTime != 0) {
                keepRanges.add(new Pair<>(0L, removeMidInfo.startTime));
            }
            if (removeMidInfo.endTime != duration) {
                keepRanges.add(new Pair<>(removeMidInfo.endTime, duration));
            }
            editor.cutByRanges(keepRanges);
            sb.append("removemid");
            sb.append("_");
        } else {
            editor.cutByPair(null);
        }
    }

    private void appendRotate(VideoEditPlayerInfo.RotationInfo rotationInfo, StringBuilder sb) {
        if (hasRotation(rotationInfo)) {
            editor.setRotationAngle(rotationInfo.rotation);
            sb.append("rotate");
            sb.append("_");
        } else {
            editor.setRotationAngle(0);
        }
    }

    /**
     * Returns 6 when editor is null, 5 when no output directory exists, and otherwise the result
     * of editor.start(); VideoEditLauncher.handleEditError maps each code to a message.
     */
    public int runEdit(@NonNull VideoEditPlayerInfo playerInfo, VideoCutter.CutListener cutListener) {
        if (editor == null) {
            return 6;
        }

        try {
            setOutputPath(hasVoiceOverlay(playerInfo) || hasStickerOverlay(playerInfo) || hasEffectOverlay(playerInfo) || hasMusicOverlay(playerInfo));
        } catch (ExceptionUtil.UnsupportedFileException e) {
            return 5;
        }

        RecorderLog.logInfo("ve", "start edit: " + playerInfo.toString());
        // This effective duration, derived from the full source duration, bounds the clamped
        // music, image and subtitle times.
        long originalDuration = TimelineMapper.getEffectiveDurationOf(playerInfo, editor.getDuration());

        // The image, subtitle, watermark and intro/outro steps only add entries, so clearing first
        // keeps a rerun, such as the retry after result 3, from stacking a second copy of each.
        editor.setAudioFilters(null);
        editor.clearHeadOverlays();
        editor.clearTailOverlays();
        // Each step that applies appends its tag and an underscore; for example, trim and crop in
        // edit mode give trim_crop_edit.
        StringBuilder sb = new StringBuilder();
        appendTrim(playerInfo, sb);
        appendMusic(playerInfo, originalDuration, sb);
        appendImage(playerInfo, originalDuration, sb);
        appendSubtitles(playerInfo, originalDuration, sb);
        appendPicture(playerInfo.bgImageInfo, sb);
        appendCrop(playerInfo.cropInfo, sb);
        appendRotate(playerInfo.rotationInfo, sb);
        appendWatermark(playerInfo, sb);
        appendSpeed(playerInfo.speedInfo, sb);
        appendIntroOutro(playerInfo, sb);
        applyMaxHeight(playerInfo);

        // The listener is attached only after every setting is in place, just before start.
        editor.setListener(cutListener);

        if (TextUtils.equals(editMode, "edit")) {
            sb.append("edit");
        } else if (TextUtils.equals(editMode, "preview")) {
            sb.append("preview");
        }

        return editor.start();
    }

    /**
     * Does nothing when editor is already null.
     */
    public void release() {
        if (editor != null) {
            editor.release();
        }
    }
}
