/*
 * Holds the editable settings of a video as public mutable sections: trim and removed middle
 * ranges, music, subtitles, intro and outro cards, background image, rotation, crop, watermark,
 * speed changes, picture overlays and ads. Each section class has a copyFrom that takes its values
 * from another instance, and the outer copyFrom walks every section, reusing an existing object,
 * creating one when absent, and setting it to null when the source's is null. Lists are rebuilt
 * with fresh item copies, while Bitmap and TypefaceWrapper fields are shared by reference. The
 * equals methods compare float fields through isNearlyEqual and strings through TextUtils.equals,
 * and the toString methods render a multi-line text form.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import com.fenlerex.screen.recorder.videos.edit.activities.caption.font.TypefaceWrapper;

public class VideoEditPlayerInfo {

    /**
     * Settings of an ad clip: an enabled flag, an id, a file path and an interval. copyFrom copies
     * all four fields, and equals compares the same four.
     */
    public static class VideoAdsInfo {
        public boolean isEnable;
        public long id;
        public long interval;
        public String path;

        public void copyFrom(@NonNull VideoAdsInfo info) {
            isEnable = info.isEnable;
            id = info.id;
            interval = info.interval;
            path = info.path;
        }

        /**
         * TextUtils.equals treats two null paths as equal, so two unset clips with matching
         * scalars are equal, while a non-null path never equals a null one.
         */
        @Override
        public boolean equals(Object o) {
            if (o == null || !(o instanceof VideoAdsInfo)) {
                return false;
            }
            VideoAdsInfo videoAdsInfo = (VideoAdsInfo) o;
            return isEnable == videoAdsInfo.isEnable &&
                    id == videoAdsInfo.id &&
                    TextUtils.equals(path, videoAdsInfo.path) &&
                    interval == videoAdsInfo.interval;
        }

        @Override
        public String toString() {
            return "VideoAdsInfo{" +
                "isEnable=" + isEnable +
                "id=" + id +
                ", interval=" + interval +
                ", path='" + path + '\'' +
                '}';
        }
    }

    /**
     * Holds one duration and two paths, one per orientation, for an intro or outro ad; copyFrom
     * and equals both cover all five fields.
     */
    public static class IntroOutroAdsInfo {
        public boolean isEnable;
        public long id;
        public long duration;
        public String horizontalPath;
        public String verticalPath;

        public void copyFrom(@NonNull IntroOutroAdsInfo info) {
            isEnable = info.isEnable;
            id = info.id;
            duration = info.duration;
            verticalPath = info.verticalPath;
            horizontalPath = info.horizontalPath;
        }

        /**
         * Each path is compared on its own, so swapping the horizontal and vertical paths between
         * two otherwise equal objects makes them unequal.
         */
        @Override
        public boolean equals(Object o) {
            if (o == null || !(o instanceof IntroOutroAdsInfo)) {
                return false;
            }
            IntroOutroAdsInfo toOutroAdsInfo = (IntroOutroAdsInfo) o;
            return isEnable == toOutroAdsInfo.isEnable &&
                    id == toOutroAdsInfo.id &&
                    duration == toOutroAdsInfo.duration &&
                    TextUtils.equals(verticalPath, toOutroAdsInfo.verticalPath) &&
                    TextUtils.equals(horizontalPath, toOutroAdsInfo.horizontalPath);
        }

        @Override
        public String toString() {
            return "IntroOutroAdsInfo{" +
                "isEnable=" + isEnable +
                "id=" + id +
                ", duration=" + duration +
                ", verticalPath='" + verticalPath + '\'' +
                ", horizontalPath='" + horizontalPath + '\'' +
                '}';
        }
    }

    /**
     * Banner ad with separate portrait and landscape paths; copying and equality cover the enabled
     * flag, the id and both paths.
     */
    public static class BannerAdsInfo {
        public boolean isEnable;
        public long id;
        public String portraitPath;
        public String landscapePath;

        public void copyFrom(@NonNull BannerAdsInfo info) {
            isEnable = info.isEnable;
            id = info.id;
            portraitPath = info.portraitPath;
            landscapePath = info.landscapePath;
        }

        @Override
        public boolean equals(Object o) {
            if (o == null || !(o instanceof BannerAdsInfo)) {
                return false;
            }
            BannerAdsInfo bannerAdsInfo = (BannerAdsInfo) o;
            return isEnable == bannerAdsInfo.isEnable
                && id == bannerAdsInfo.id
                && TextUtils.equals(portraitPath, bannerAdsInfo.portraitPath)
                && TextUtils.equals(landscapePath, bannerAdsInfo.landscapePath);
        }

        @Override
        public String toString() {
            return "BannerAdsInfo{" +
                "isEnable=" + isEnable +
                ", id=" + id +
                ", portraitPath='" + portraitPath + '\'' +
                ", landscapePath='" + landscapePath + '\'' +
                '}';
        }
    }


    /**
     * Logo ad with an id, a name and a path; equals compares all four fields, and a null name or
     * path matches only another null.
     */
    public static class LogoAdsInfo {
        public boolean isEnable;
        public long id;
        public String name;
        public String path;

        public void copyFrom(@NonNull LogoAdsInfo info) {
            isEnable = info.isEnable;
            id = info.id;
            name = info.name;
            path = info.path;
        }

        @Override
        public boolean equals(Object o) {
            if (o == null || !(o instanceof LogoAdsInfo)) {
                return false;
            }
            LogoAdsInfo logoAdsInfo = (LogoAdsInfo) o;
            return isEnable == logoAdsInfo.isEnable &&
                    id == logoAdsInfo.id &&
                    TextUtils.equals(path, logoAdsInfo.path) &&
                    TextUtils.equals(name, logoAdsInfo.name);
        }

        @Override
        public String toString() {
            return "LogoAdsInfo{" +
                    "isEnable=" + isEnable +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    ", path='" + path + '\'' +
                    '}';
        }
    }

    /**
     * Describes an ad set through scalar fields plus four optional sections, any of which may be
     * null.
     */
    public static class AdsInfo {
        public boolean isEnable;
        public long adId;
        public String adSetName;
        public String adDesc;
        public String adSetType;

        public LogoAdsInfo logoAdsInfo;
        public IntroOutroAdsInfo introOutroAdsInfo;
        public VideoAdsInfo videoAdsInfo;
        public BannerAdsInfo bannerAdsInfo;

        /**
         * Scalar fields are assigned directly. Each section then follows one rule: a null source
         * section sets this one to null; otherwise the existing object is reused, or created when
         * absent, and filled through its own copyFrom. Reuse means a reference taken earlier to,
         * say, logoAdsInfo keeps reflecting the copy, while a section cleared to null is dropped
         * and the old object stops being updated.
         */
        public void copyFrom(@NonNull AdsInfo ads) {
            isEnable = ads.isEnable;
            adId = ads.adId;
            adSetName = ads.adSetName;
            adDesc = ads.adDesc;
            adSetType = ads.adSetType;
            if (ads.logoAdsInfo != null) {
                if (logoAdsInfo == null) {
                    logoAdsInfo = new LogoAdsInfo();
                }
                logoAdsInfo.copyFrom(ads.logoAdsInfo);
            } else {
                logoAdsInfo = null;
            }
            if (ads.bannerAdsInfo != null) {
                if (bannerAdsInfo == null) {
                    bannerAdsInfo = new BannerAdsInfo();
                }
                bannerAdsInfo.copyFrom(ads.bannerAdsInfo);
            } else {
                bannerAdsInfo = null;
            }
            if (ads.introOutroAdsInfo != null) {
                if (introOutroAdsInfo == null) {
                    introOutroAdsInfo = new IntroOutroAdsInfo();
                }
                introOutroAdsInfo.copyFrom(ads.introOutroAdsInfo);
            } else {
                introOutroAdsInfo = null;
            }
            if (ads.videoAdsInfo != null) {
                if (videoAdsInfo == null) {
                    videoAdsInfo = new VideoAdsInfo();
                }
                videoAdsInfo.copyFrom(ads.videoAdsInfo);
            } else {
                videoAdsInfo = null;
            }
        }

        /**
         * Null sections print as the text null through string concatenation, and present ones
         * through their own toString.
         */
        @Override
        public String toString() {
            return "AdsInfo{" +
                "isEnable=" + isEnable +
                ", adId=" + adId +
                ", adSetName=" + adSetName +
                ", adDesc=" + adDesc +
                ", adSetType=" + adSetType +
                ", logoAdsInfo=" + logoAdsInfo +
                ", bannerAdsInfo=" + bannerAdsInfo +
                ", introOutroAdsInfo=" + introOutroAdsInfo +
                ", videoAdsInfo=" + videoAdsInfo +
                '}';
        }
    }

    /**
     * A picture overlay: center position, rotation, width and aspect ratio, the image path, and
     * start and end times.
     */
    public static class PictureItem {
        public long id;
        public float centerX;
        public float centerY;
        public float rotate;
        public float width;
        public float aspectRatio;
        public String path;
        public long startTime;
        public long endTime;

        /**
         * Copies all nine fields; path is a String, so sharing the reference is enough for an
         * independent copy.
         */
        public void copyFrom(PictureItem pictureItem) {
            id = pictureItem.id;
            centerX = pictureItem.centerX;
            centerY = pictureItem.centerY;
            width = pictureItem.width;
            aspectRatio = pictureItem.aspectRatio;
            rotate = pictureItem.rotate;
            path = pictureItem.path;
            startTime = pictureItem.startTime;
            endTime = pictureItem.endTime;
        }

        /**
         * id is left out, so a copy given a new id still equals its source. The five float fields
         * match within isNearlyEqual's tolerance: centerX 0.25f and 0.250005f count as equal,
         * 0.25f and 0.2501f do not. Path uses TextUtils.equals and the two times must match
         * exactly.
         */
        @Override
        public boolean equals(Object o) {
            if (o == null || !(o instanceof PictureItem)) {
                return false;
            }
            PictureItem speedItem = (PictureItem) o;
            return isNearlyEqual(centerX, speedItem.centerX)
                    && isNearlyEqual(centerY, speedItem.centerY)
                    && isNearlyEqual(rotate, speedItem.rotate)
                    && isNearlyEqual(width, speedItem.width)
                    && isNearlyEqual(aspectRatio, speedItem.aspectRatio)
                    && TextUtils.equals(path, speedItem.path)
                    && startTime == speedItem.startTime
                    && endTime == speedItem.endTime;
        }

        @Override
        public String toString() {
            return "id:" + id + "\n" +
                    "centerX:" + centerX + "\n" +
                    "centerY:" + centerY + "\n" +
                    "width:" + width + "\n" +
                    "aspectRatio:" + aspectRatio + "\n" +
                    "rotate:" + rotate + "\n" +
                    "path:" + path + "\n" +
                    "startTime:" + startTime + "\n" +
                    "endTime:" + endTime + "\n";
        }
    }

    /**
     * Ordered list of picture overlays; null and empty are both possible and copyFrom keeps them
     * distinct.
     */
    public static class PictureInfo {
        public List<PictureItem> pictures;

        /**
         * Builds a new list holding a new PictureItem per source element, so later edits to either
         * side's list or items do not reach the other. The field is replaced rather than refilled,
         * so a reference to the old list keeps its old contents. A null source list yields null,
         * an empty one a new empty list.
         */
        public void copyFrom(PictureInfo pictureInfo) {
            if (pictureInfo.pictures == null) {
                pictures = null;
            } else {
                List<PictureItem> pictureItems = new ArrayList<>();
                for (PictureItem item : pictureInfo.pictures) {
                    PictureItem copyItem = new PictureItem();
                    copyItem.copyFrom(item);
                    pictureItems.add(copyItem);
                }
                pictures = pictureItems;
            }
        }

        /**
         * Each item's multi-line text is followed by a further newline, leaving a blank line
         * between items; a null list prints only the header.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(">>PictureInfo: \n");
            if (pictures != null) {
                for (PictureItem item : pictures) {
                    sb.append(item);
                    sb.append("\n");
                }
            }
            return sb.toString();
        }
    }

    /**
     * A speed value with an id and a start and end time.
     */
    public static class SpeedItem {
        public long id;
        public float speed;
        public long startTime;
        public long endTime;

        public void copyFrom(SpeedItem speedItem) {
            id = speedItem.id;
            speed = speedItem.speed;
            startTime = speedItem.startTime;
            endTime = speedItem.endTime;
        }

        /**
         * Compares speed within isNearlyEqual's tolerance and both times exactly; id is ignored,
         * as in the other item types.
         */
        @Override
        public boolean equals(Object o) {
            if (o == null || !(o instanceof SpeedItem)) {
                return false;
            }
            SpeedItem speedItem = (SpeedItem) o;
            return isNearlyEqual(speed, speedItem.speed)
                    && startTime == speedItem.startTime
                    && endTime == speedItem.endTime;
        }

        @Override
        public String toString() {
            return "id:" + id + "\n" +
                    "speed:" + speed + "\n" +
                    "startTime:" + startTime + "\n" +
                    "endTime:" + endTime + "\n";
        }
    }

    public static class SpeedInfo {
        public List<SpeedItem> speeds;

        /**
         * Rebuilds the list from fresh SpeedItem copies in the same way as PictureInfo.copyFrom; a
         * null list stays null.
         */
        public void copyFrom(SpeedInfo speedInfo) {
            if (speedInfo.speeds == null) {
                speeds = null;
            } else {
                List<SpeedItem> speedItems = new ArrayList<>();
                for (SpeedItem item : speedInfo.speeds) {
                    SpeedItem copyItem = new SpeedItem();
                    copyItem.copyFrom(item);
                    speedItems.add(copyItem);
                }
                speeds = speedItems;
            }
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(">>SpeedInfo: \n");
            if (speeds != null) {
                for (SpeedItem item : speeds) {
                    sb.append(item);
                    sb.append("\n");
                }
            }
            return sb.toString();
        }
    }

    public static class WaterMarkInfo {
        public boolean show;

        public void copyFrom(WaterMarkInfo waterMarkInfo) {
            show = waterMarkInfo.show;
        }

        @Override
        public String toString() {
            return ">>WaterMarkInfo \n" +
                    "show:" + show + "\n";
        }
    }

    /**
     * ratioType starts at 1 on a new instance, but copyFrom can set it to 0.
     */
    public static class CropInfo {
        public RectF cropRect;
        public int ratioType = 1;

        /**
         * With no source rectangle the rectangle is cleared and ratioType is forced to 0, whatever
         * the source holds: a source of null and 3 leaves null and 0 here. Otherwise the
         * coordinates are copied into this object's own RectF, created on first use and updated
         * through set afterwards, so later changes to the source rectangle do not show up here;
         * ratioType is then copied.
         */
        public void copyFrom(CropInfo info) {
            if (info.cropRect == null) {
                cropRect = null;
                ratioType = 0;
            } else {
                if (cropRect == null) {
                    cropRect = new RectF(info.cropRect);
                } else {
                    cropRect.set(info.cropRect);
                }

                ratioType = info.ratioType;
            }
        }

        /**
         * A null rectangle prints as the text null.
         */
        @Override
        public String toString() {
            return ">>CropInfo" + "crop \n"
                    + cropRect + "\n" +
                    "type_ratio = " + ratioType;
        }
    }

    public static class RotationInfo {
        public int rotation;

        public void copyFrom(RotationInfo info) {
            rotation = info.rotation;
        }

        @Override
        public String toString() {
            return ">>RotationInfo: \n rotation:" + rotation + "\n";
        }
    }

    /**
     * Background image given by a type, a resource id, a path and a Bitmap.
     */
    public static class BgImageInfo {
        public int type;
        public int resId;
        public String path;
        public Bitmap bitmap;

        /**
         * All four fields are assigned, so the copy and the source share one Bitmap object and any
         * change to its pixels or state is seen through both.
         */
        public void copyFrom(BgImageInfo bgImageInfo) {
            type = bgImageInfo.type;
            resId = bgImageInfo.resId;
            path = bgImageInfo.path;
            bitmap = bgImageInfo.bitmap;
        }

        @Override
        public String toString() {
            return ">>BgImageInfo \n"
                    + "type:" + type + "<resId:" + resId + " path:" + path + "> " + "bitmap:" + bitmap;
        }
    }

    /**
     * Describes one intro or outro card, with paired h and v fields for template path, Bitmap and
     * text elements, plus template id, type, name, duration and selection.
     */
    public static class IntroOutroInfo {
        public int templateType;
        public int templateId;
        public boolean selected;
        public String hTemplatePath;
        public String vTemplatePath;
        public Bitmap hBitmap;
        public Bitmap vBitmap;
        public List<TextElement> hTextElements;
        public List<TextElement> vTextElements;
        public String hTemplateName;
        public long duration;
        public String localSelectedBitmapPath;
        /** The card is laid out for a portrait video. */
        public boolean portrait;
        /** The card as shown over the player, which the export encodes. */
        public Bitmap bitmap;

        /**
         * Every field is carried over. Strings, scalars and the three Bitmaps are assigned, so the
         * Bitmaps are shared with the source. Each text element list is rebuilt by passing every
         * element to the TextElement constructor that takes another element, giving this object
         * its own list and its own element objects; a null list stays null.
         */
        public void copyFrom(IntroOutroInfo copyFromInfo) {
            templateType = copyFromInfo.templateType;
            hTemplatePath = copyFromInfo.hTemplatePath;
            vTemplatePath = copyFromInfo.vTemplatePath;
            localSelectedBitmapPath = copyFromInfo.localSelectedBitmapPath;
            hBitmap = copyFromInfo.hBitmap;
            vBitmap = copyFromInfo.vBitmap;
            duration = copyFromInfo.duration;
            selected = copyFromInfo.selected;
            templateId = copyFromInfo.templateId;
            hTemplateName = copyFromInfo.hTemplateName;
            portrait = copyFromInfo.portrait;
            bitmap = copyFromInfo.bitmap;

            if (copyFromInfo.hTextElements == null) {
                hTextElements = null;
            } else {
                List<TextElement> textElements = new ArrayList<>();
                for (TextElement item : copyFromInfo.hTextElements) {
                    TextElement copyItem = new TextElement(item);
                    textElements.add(copyItem);
                }
                hTextElements = textElements;
            }

            if (copyFromInfo.vTextElements == null) {
                vTextElements = null;
            } else {
                List<TextElement> textElements = new ArrayList<>();
                for (TextElement item : copyFromInfo.vTextElements) {
                    TextElement copyItem = new TextElement(item);
                    textElements.add(copyItem);
                }
                vTextElements = textElements;
            }
        }

        /**
         * Lists only the template type, both template paths, the duration and the selected bitmap
         * path; bitmaps, text elements, ids and flags are left out.
         */
        @Override
        public String toString() {
            return "IntroOutroInfo{" +
                    "templateType=" + templateType +
                    ", hTemplatePath='" + hTemplatePath + '\'' +
                    ", vTemplatePath='" + vTemplatePath + '\'' +
                    ", duration=" + duration +
                    ", localSelectedBitmapPath=" + localSelectedBitmapPath +
                    '}';
        }
    }

    /**
     * Pairs the intro card with the outro card; either may be null.
     */
    public static class IntroAndOutroInfo {
        public IntroOutroInfo introInfo;
        public IntroOutroInfo outroInfo;

        /**
         * Applies the section rule of the outer copyFrom to both cards: null in the source clears
         * the card here, otherwise the existing IntroOutroInfo is reused or created and filled.
         */
        public void copyFrom(IntroAndOutroInfo copyFromInfo) {
            if (copyFromInfo.introInfo != null) {
                if (introInfo == null) {
                    introInfo = new IntroOutroInfo();
                }
                introInfo.copyFrom(copyFromInfo.introInfo);
            } else {
                introInfo = null;
            }

            if (copyFromInfo.outroInfo != null) {
                if (outroInfo == null) {
                    outroInfo = new IntroOutroInfo();
                }
                outroInfo.copyFrom(copyFromInfo.outroInfo);
            } else {
                outroInfo = null;
            }
        }

        @Override
        public String toString() {
            return ">>IntroAndOutroInfo: \n" +
                    "introInfo:" + introInfo + "\n" +
                    "outroInfo:" + outroInfo + "\n";
        }
    }

    /**
     * A subtitle: position, rotation, text, color, size, font, start and end times and a track
     * index.
     */
    public static class SubtitleItem {
        public long id;
        public float centerX;
        public float centerY;
        public float rotate;
        public String text;
        public int textColor;
        public float textSize;
        public TypefaceWrapper font;
        public long startTime;
        public long endTime;
        public int trackIndex;

        /**
         * The font is assigned by reference, so the copy shares the source's TypefaceWrapper;
         * every other field is a primitive or a String.
         */
        public void copyFrom(SubtitleItem info) {
            id = info.id;
            centerX = info.centerX;
            centerY = info.centerY;
            rotate = info.rotate;
            text = info.text;
            textColor = info.textColor;
            textSize = info.textSize;
            font = info.font;
            startTime = info.startTime;
            endTime = info.endTime;
            trackIndex = info.trackIndex;
        }

        /**
         * id is ignored. The four float fields use isNearlyEqual, text uses TextUtils.equals, the
         * font goes through isFontEqual, and color, times and trackIndex must match exactly. Two
         * subtitles that differ only in track index are therefore unequal.
         */
        @Override
        public boolean equals(Object o) {
            if (o == null || !(o instanceof SubtitleItem)) {
                return false;
            }
            SubtitleItem subtitleItem = (SubtitleItem) o;
            return isNearlyEqual(centerX, subtitleItem.centerX)
                    && isNearlyEqual(centerY, subtitleItem.centerY)
                    && isNearlyEqual(rotate, subtitleItem.rotate)
                    && TextUtils.equals(text, subtitleItem.text)
                    && textColor == subtitleItem.textColor
                    && isNearlyEqual(textSize, subtitleItem.textSize)
                    && startTime == subtitleItem.startTime
                    && endTime == subtitleItem.endTime
                    && isFontEqual(font, subtitleItem.font)
                    && trackIndex == subtitleItem.trackIndex;
        }

        /**
         * The font is not printed.
         */
        @Override
        public String toString() {
            return "id:" + id + "\n" +
                    "centerX:" + centerX + "\n" +
                    "centerY:" + centerY + "\n" +
                    "rotate:" + rotate + "\n" +
                    "text:" + text + "\n" +
                    "textColor:" + textColor + "\n" +
                    "textSize:" + textSize + "\n" +
                    "startTime:" + startTime + "\n" +
                    "endTime:" + endTime + "\n" +
                    "trackIndex:" + trackIndex + "\n";
        }
    }

    public static class SubtitleInfo {
        public List<SubtitleItem> subtitles;

        /**
         * Rebuilds the subtitle list from fresh SubtitleItem copies, which still share their fonts
         * with the source; a null list stays null.
         */
        public void copyFrom(SubtitleInfo info) {
            if (info.subtitles == null) {
                subtitles = null;
            } else {
                List<SubtitleItem> items = new ArrayList<>();
                for (SubtitleItem item : info.subtitles) {
                    SubtitleItem copyItem = new SubtitleItem();
                    copyItem.copyFrom(item);
                    items.add(copyItem);
                }
                subtitles = items;
            }
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(">>SubtitleInfo: \n");
            if (subtitles != null) {
                for (SubtitleItem item : subtitles) {
                    sb.append(item);
                    sb.append("\n");
                }
            }
            return sb.toString();
        }
    }

    /**
     * Holds one music entry; copyFrom carries over all nine fields.
     */
    public static class MusicItem {
        public long id;
        public String musicPath;
        public String musicName;
        public long musicStartTime;
        public long musicEndTime;
        public long positionLeft;
        public long positionRight;
        public float musicVolume;
        public boolean looper;

        public void copyFrom(MusicItem musicItem) {
            id = musicItem.id;
            musicPath = musicItem.musicPath;
            musicName = musicItem.musicName;
            musicStartTime = musicItem.musicStartTime;
            musicEndTime = musicItem.musicEndTime;
            positionLeft = musicItem.positionLeft;
            positionRight = musicItem.positionRight;
            musicVolume = musicItem.musicVolume;
            looper = musicItem.looper;
        }

        /**
         * Every field but id takes part: strings via TextUtils.equals, musicVolume via
         * isNearlyEqual, the rest exactly. A volume of 0.5f against 0.500004f still matches.
         */
        @Override
        public boolean equals(Object o) {
            if (o == null || !(o instanceof MusicItem)) {
                return false;
            }
            MusicItem musicItem = (MusicItem) o;
            return TextUtils.equals(musicPath, musicItem.musicPath)
                    && TextUtils.equals(musicName, musicItem.musicName)
                    && musicStartTime == musicItem.musicStartTime
                    && musicEndTime == musicItem.musicEndTime
                    && positionLeft == musicItem.positionLeft
                    && positionRight == musicItem.positionRight
                    && isNearlyEqual(musicVolume, musicItem.musicVolume)
                    && looper == musicItem.looper;
        }

        @Override
        public String toString() {
            return "id:" + id + "\n" +
                    "musicPath:" + musicPath + "\n" +
                    "musicName:" + musicName + "\n" +
                    "musicStartTime:" + musicStartTime + "\n" +
                    "musicEndTime:" + musicEndTime + "\n" +
                    "positionLeft:" + positionLeft + "\n" +
                    "positionRight:" + positionRight + "\n" +
                    "musicVolume:" + musicVolume + "\n" +
                    "looper:" + looper + "\n";
        }
    }

    /**
     * audioVolume starts at 1.0f and is kept apart from the per-item musicVolume values.
     */
    public static class MusicInfo {
        public List<MusicItem> musics;
        public float audioVolume = 1.0f;

        /**
         * The list is rebuilt from fresh MusicItem copies, or set to null, and audioVolume is
         * copied in either case, so a source with no music list still passes on its volume.
         */
        public void copyFrom(MusicInfo info) {
            if (info.musics == null) {
                musics = null;
            } else {
                List<MusicItem> items = new ArrayList<>();
                for (MusicItem item : info.musics) {
                    MusicItem copyItem = new MusicItem();
                    copyItem.copyFrom(item);
                    items.add(copyItem);
                }
                musics = items;
            }

            audioVolume = info.audioVolume;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(">>MusicInfo \n");
            sb.append("audioVolume:");
            sb.append(audioVolume);
            sb.append("\n");
            if (musics != null) {
                for (MusicItem item : musics) {
                    sb.append(item);
                    sb.append("\n");
                }
            }
            return sb.toString();
        }
    }

    /**
     * A start and end time pair; toString writes times 1000 and 4000 as 1000/4000 after the
     * header.
     */
    public static class RemoveMidInfo {
        public long startTime;
        public long endTime;

        public void copyFrom(RemoveMidInfo info) {
            startTime = info.startTime;
            endTime = info.endTime;
        }

        @Override
        public String toString() {
            return ">>RemoveMidInfo: \n" + startTime + "/" + endTime;
        }
    }

    /**
     * The same start and end pair as RemoveMidInfo; times 1000 and 4000 print as (1000-4000) after
     * the header.
     */
    public static class TrimInfo {
        public long startTime;
        public long endTime;

        public void copyFrom(TrimInfo info) {
            this.startTime = info.startTime;
            this.endTime = info.endTime;
        }

        @Override
        public String toString() {
            return ">>TrimInfo: \n" + " (" + startTime + "-" + endTime + ")";
        }
    }

    /**
     * Each section field may be null; copyFrom treats a null section as absent and clears the
     * copy's, and toString skips it.
     */
    public TrimInfo trimInfo;
    public RemoveMidInfo removeMidInfo;
    public MusicInfo musicInfo;
    public SubtitleInfo subtitleInfo;
    public IntroAndOutroInfo introAndOutroInfo;
    public BgImageInfo bgImageInfo;
    public RotationInfo rotationInfo;
    public CropInfo cropInfo;
    public WaterMarkInfo waterMarkInfo;
    public SpeedInfo speedInfo;
    public PictureInfo pictureInfo;
    /**
     * name is copied by copyFrom but not printed by toString.
     */
    public String name;
    public AdsInfo adsInfo;

    /**
     * Returns true when f1 - f2 lies strictly between -0.00001 and 0.00001; & evaluates both
     * comparisons, which gives the same result as && here. 1.0f and 1.000005f pass, 1.0f and
     * 1.0001f fail. Any NaN fails every comparison, so NaN never equals anything, itself included.
     * When both values are 128 or more in magnitude, distinct floats are at least 2^-16, about
     * 1.5e-5, apart, so only exact matches pass.
     */
    public static boolean isNearlyEqual(float f1, float f2) {
        float v = f1 - f2;
        return v > -0.00001F & v < 0.00001F;
    }

    /**
     * Two nulls are equal; a null first font never equals a non-null second; otherwise the result
     * is f1.equals(f2), so the check relies on TypefaceWrapper's own equals.
     */
    public static boolean isFontEqual(TypefaceWrapper f1, TypefaceWrapper f2) {
        if (f1 == null && f2 == null) {
            return true;
        } else if (f1 != null) {
            return f1.equals(f2);
        }
        return false;
    }

    /**
     * A null source leaves this object untouched. name is assigned, then each of the twelve
     * sections gets the same treatment: a null source section sets this one to null; otherwise the
     * existing section object is reused, or created when absent, and filled through its own
     * copyFrom. Sections that exist here keep their identity, so references already handed out see
     * the new values, as long as the source does not clear that section.
     */
    void copyFrom(VideoEditPlayerInfo copyFrom) {
        if (copyFrom == null) {
            return;
        }

        name = copyFrom.name;
        if (copyFrom.trimInfo != null) {
            if (trimInfo == null) {
                trimInfo = new TrimInfo();
            }
            trimInfo.copyFrom(copyFrom.trimInfo);
        } else {
            trimInfo = null;
        }

        if (copyFrom.removeMidInfo != null) {
            if (removeMidInfo == null) {
                removeMidInfo = new RemoveMidInfo();
            }
            removeMidInfo.copyFrom(copyFrom.removeMidInfo);
        } else {
            removeMidInfo = null;
        }

        if (copyFrom.musicInfo != null) {
            if (musicInfo == null) {
                musicInfo = new MusicInfo();
            }
            musicInfo.copyFrom(copyFrom.musicInfo);
        } else {
            musicInfo = null;
        }

        if (copyFrom.subtitleInfo != null) {
            if (subtitleInfo == null) {
                subtitleInfo = new SubtitleInfo();
            }
            subtitleInfo.copyFrom(copyFrom.subtitleInfo);
        } else {
            subtitleInfo = null;
        }

        if (copyFrom.introAndOutroInfo != null) {
            if (introAndOutroInfo == null) {
                introAndOutroInfo = new IntroAndOutroInfo();
            }
            introAndOutroInfo.copyFrom(copyFrom.introAndOutroInfo);
        } else {
            introAndOutroInfo = null;
        }

        if (copyFrom.bgImageInfo != null) {
            if (bgImageInfo == null) {
                bgImageInfo = new BgImageInfo();
            }
            bgImageInfo.copyFrom(copyFrom.bgImageInfo);
        } else {
            bgImageInfo = null;
        }

        if (copyFrom.rotationInfo != null) {
            if (rotationInfo == null) {
                rotationInfo = new RotationInfo();
            }
            rotationInfo.copyFrom(copyFrom.rotationInfo);
        } else {
            rotationInfo = null;
        }

        // A CropInfo created here from a source with no rectangle ends with ratioType 0, not its
        // default 1, since CropInfo.copyFrom forces 0.
        if (copyFrom.cropInfo != null) {
            if (cropInfo == null) {
                cropInfo = new CropInfo();
            }
            cropInfo.copyFrom(copyFrom.cropInfo);
        } else {
            cropInfo = null;
        }

        if (copyFrom.waterMarkInfo != null) {
            if (waterMarkInfo == null) {
                waterMarkInfo = new WaterMarkInfo();
            }
            waterMarkInfo.copyFrom(copyFrom.waterMarkInfo);
        } else {
            waterMarkInfo = null;
        }

        if (copyFrom.speedInfo != null) {
            if (speedInfo == null) {
                speedInfo = new SpeedInfo();
            }
            speedInfo.copyFrom(copyFrom.speedInfo);
        } else {
            speedInfo = null;
        }

        if (copyFrom.pictureInfo != null) {
            if (pictureInfo == null) {
                pictureInfo = new PictureInfo();
            }
            pictureInfo.copyFrom(copyFrom.pictureInfo);
        } else {
            pictureInfo = null;
        }

        if (copyFrom.adsInfo != null) {
            if (adsInfo == null) {
                adsInfo = new AdsInfo();
            }
            adsInfo.copyFrom(copyFrom.adsInfo);
        } else {
            adsInfo = null;
        }
    }

    /**
     * Appends the header, then the text of each non-null section followed by a newline, in field
     * order from trim to ads; name is not included.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[VideoEditPlayerInfo]");
        sb.append("\n");
        if (trimInfo != null) {
            sb.append(trimInfo);
            sb.append("\n");
        }

        if (removeMidInfo != null) {
            sb.append(removeMidInfo);
            sb.append("\n");
        }

        if (musicInfo != null) {
            sb.append(musicInfo);
            sb.append("\n");
        }

        if (subtitleInfo != null) {
            sb.append(subtitleInfo);
            sb.append("\n");
        }

        if (introAndOutroInfo != null) {
            sb.append(introAndOutroInfo);
            sb.append("\n");
        }

        if (bgImageInfo != null) {
            sb.append(bgImageInfo);
            sb.append("\n");
        }

        if (rotationInfo != null) {
            sb.append(rotationInfo);
            sb.append("\n");
        }

        if (cropInfo != null) {
            sb.append(cropInfo);
            sb.append("\n");
        }

        if (waterMarkInfo != null) {
            sb.append(waterMarkInfo);
            sb.append("\n");
        }

        if (speedInfo != null) {
            sb.append(speedInfo);
            sb.append("\n");
        }

        if (pictureInfo != null) {
            sb.append(pictureInfo);
            sb.append("\n");
        }

        if (adsInfo != null) {
            sb.append(adsInfo);
            sb.append("\n");
        }

        return sb.toString();
    }
}
