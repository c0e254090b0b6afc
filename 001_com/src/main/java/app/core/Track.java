package app.core;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A Track, as defined in ISO/IEC 14496-12. Contains a {@link SampleTable} describing the media samples within the
 * track, and the {@link MediaFormat2} used by the samples.
 */
public final class Track {

  /**
   * A type indicating a video track.
   */
  public static final int TYPE_VIDEO = TimestampUtil.fourCcToInt("vide");

  /**
   * A type indicating an audio track.
   */
  public static final int TYPE_AUDIO = TimestampUtil.fourCcToInt("soun");

  /**
   * A type indicating a text track.
   */
  public static final int TYPE_TEXT = TimestampUtil.fourCcToInt("text");

  /**
   * A type indicating a subtitle track.
   */
  public static final int TYPE_SBTL = TimestampUtil.fourCcToInt("sbtl");

  /**
   * A type indicating a subtitle track.
   */
  public static final int TYPE_SUBTITLE = TimestampUtil.fourCcToInt("subt");

  /**
   * The track type.
   */
  public final int type;

  /**
   * The duration of the track in microseconds.
   */
  public final long durationUs;

  /**
   * The duration of the track's timebase.
   */
  public final long durationTimebase;

  /**
   * The time scale of the track.
   */
  public final long timescale;

  /**
   * Format of the track.
   */
  public final MediaFormat2 format;

  /**
   * Durations of edit list segments in the movie timescale. Null if there is no edit list.
   */
  public /* nullable */ final long[] editListDurations;

  /**
   * Media times for edit list segments in the track timescale. Null if there is no edit list.
   */
  public /* nullable */ final long[] editListMediaTimes;

  /**
   * The sample table.
   */
  public SampleTable sampleTable;

  /**
   * @param trackId The track identifier (not stored).
   * @param type The track type.
   * @param timescale The track timescale.
   * @param durationUs The duration of the track in microseconds.
   * @param durationTimebase The duration of the track's timebase.
   * @param format The format of the track.
   * @param editListDurations Durations of edit list segments in the movie timescale. May be null if
   *     there is no edit list.
   * @param editListMediaTimes Media times for edit list segments in the track timescale. May be null
   *     if there is no edit list.
   */
  public Track(
          int trackId,
          int type,
          long timescale,
          long durationUs,
          long durationTimebase,
          MediaFormat2 format,
          long[] editListDurations,
          long[] editListMediaTimes) {
    // trackId is not kept, and sampleTable stays null until assigned separately. The edit list
    // arrays are stored as given and may be null.
    this.type = type;
    this.timescale = timescale;
    this.durationUs = durationUs;
    this.durationTimebase = durationTimebase;
    this.format = format;
    // Nothing here checks that the two edit list arrays are both null or of equal length.
    this.editListDurations = editListDurations;
    this.editListMediaTimes = editListMediaTimes;
  }

  /**
   * Overall information about the media.
   */
  public static final class MediaFormat2 {

    /**
     * The mime type of the stream.
     */
    public final String mimeType;
    /**
     * An identifier for the codec used to form the media stream.
     */
    public final String codecs;
    /**
     * The approximate bandwidth required for this stream, in bits per second. Can be -1 if
     * unknown.
     */
    public int bitrate;
    /**
     * The size of one frame. Can be -1 if unknown.
     */
    public final int size;
    /**
     * The duration, in microseconds, of this stream.
     */
    public final long durationUs;
    /**
     * The width of the stream. Can be -1 if unknown.
     */
    public final int width;
    /**
     * The height of the stream. Can be -1 if unknown.
     */
    public final int height;
    /**
     * The rotation angle in degrees that should be applied to the video for it to be rendered in its
     * "natural" orientation. Can be -1 if unknown.
     */
    public final int rotation;
    /**
     * The pixel width to height ratio. Can be -1 if unknown.
     */
    public final float pixelAspectRatio;
    /**
     * The display width in pixels. Can be -1 if unknown.
     */
    public final int displayWidth;
    /**
     * The display height in pixels. Can be -1 if unknown.
     */
    public final int displayHeight;
    /**
     * The language of the stream, or null if unknown.
     */
    public final String language;
    /**
     * List of data required to initialize the decoder. Empty if unknown.
     */
    public final List<byte[]> initData;
    /**
     * Whether this format is selected.
     */
    public final boolean selected;

    /**
     * A bit field of selection flags for the format.
     */
    public final int selectionFlags;
    /**
     * A bit field of role flags for the format.
     */
    public final int roleFlags;
    // Lazily initialized hashcode.
    private int cachedHashCode;

    /**
     * Construct an instance for containers.
     */
    MediaFormat2(
            String mimeType,
            String codecs,
            int bitrate,
            int size,
            long durationUs,
            int width,
            int height,
            int rotation,
            float pixelAspectRatio,
            int displayWidth,
            int displayHeight,
            String language,
            long maxSubsampleOffsetUs,
            List<byte[]> initData,
            boolean selected,
            int selectionFlags,
            int roleFlags) {
      // maxSubsampleOffsetUs is accepted but not stored, so the value each factory passes for it
      // has no effect on the instance.
      this.mimeType = mimeType;
      this.codecs = codecs;
      this.bitrate = bitrate;
      this.size = size;
      this.durationUs = durationUs;
      this.width = width;
      this.height = height;
      this.rotation = rotation;
      this.pixelAspectRatio = pixelAspectRatio;
      this.displayWidth = displayWidth;
      this.displayHeight = displayHeight;
      this.language = language;
      // A null list becomes an empty one, so equals and hashCode can call size() without a null
      // check.
      this.initData = initData == null ? Collections.<byte[]>emptyList() : initData;
      this.selected = selected;
      this.selectionFlags = selectionFlags;
      this.roleFlags = roleFlags;
    }

    /**
     * Constructs an instance with display dimensions and a language; width, height and rotation
     * are left unset.
     */
    public static MediaFormat2 createVideo(
            String containerMimeType,
            String codecs,
            int bitrate,
            int size,
            long durationUs,
            int displayWidth,
            int displayHeight,
            List<byte[]> initializationData,
            String language) {
      // Width, height and rotation are -1 and pixelAspectRatio is -1.0F, all meaning unknown.
      // selected is false and both flag fields are -1.
      return new MediaFormat2(
              containerMimeType,
              codecs,
              bitrate,
              size,
              durationUs,
              -1,
              -1,
              -1,
              -1.0F,
              displayWidth,
              displayHeight,
              language,
              Long.MAX_VALUE,
              initializationData,
              false,
              -1,
              -1);
    }

    /**
     * Delegates with Long.MAX_VALUE as the offset, which the constructor discards.
     */
    public static MediaFormat2 createAudio(
            String containerMimeType,
            String codecs,
            int bitrate,
            long durationUs,
            String language) {

      return createContainer(
              containerMimeType,
              codecs,
              bitrate,
              durationUs,
              language,
              Long.MAX_VALUE);
    }

    /**
     * Size, rotation and all dimensions are -1, and initData ends up as an empty list. The last
     * argument goes to maxSubsampleOffsetUs and is dropped.
     */
    public static MediaFormat2 createContainer(
            String containerMimeType,
            String sampleMimeType,
            int bitrate,
            long durationUs,
            String language,
            long subsampleOffsetUs
    ) {
      return new MediaFormat2(
              containerMimeType,
              sampleMimeType, bitrate, -1, durationUs,
              -1, -1, -1, -1.0F, -1,
              -1, language, subsampleOffsetUs, /* initializationData= */ null,
              false, -1, -1);
    }

    /**
     * Constructs an instance for a video track with rotation and pixel aspect ratio.
     */
    public static MediaFormat2 createVideoRotated(
            String containerMimeType,
            String sampleMimeType,
            int bitrate,
            int size,
            long durationUs,
            int width,
            int height,
            List<byte[]> initializationData,
            int rotationDegrees,
            float pixelWidthHeightRatio) {
      // Display size is -1 and language is null. Unlike createVideo, this keeps width, height,
      // rotation and pixel ratio.
      return new MediaFormat2(
              containerMimeType,
              sampleMimeType,
              bitrate,
              size,
              durationUs,
              width,
              height,
              rotationDegrees,
              pixelWidthHeightRatio,
              -1,
              -1,
              null,
              Long.MAX_VALUE,
              initializationData,
              false,
              -1, -1);
    }

    @Override
    public boolean equals(/* @Nullable */ Object obj) {
      if (this == obj) {
        return true;
      }
      // Requires the exact class. A null argument returns false.
      if (obj == null || MediaFormat2.class != obj.getClass()) {
        return false;
      }
      MediaFormat2 other = (MediaFormat2) obj;
      // Strings are compared null-safely through TextUtils.equals. Floats use ==, so two instances
      // whose pixelAspectRatio is NaN are never equal.
      if ((this.selected == other.selected)
              && (this.bitrate == other.bitrate)
              && (this.size == other.size)
              && (this.width == other.width)
              && (this.height == other.height)
              && (this.rotation == other.rotation)
              && (this.pixelAspectRatio == other.pixelAspectRatio)
              && (this.selectionFlags == other.selectionFlags)
              && (this.roleFlags == other.roleFlags)
              && (this.displayWidth == other.displayWidth)
              && (this.displayHeight == other.displayHeight)
              && (this.durationUs == other.durationUs)
              && TextUtils.equals(this.mimeType, other.mimeType)
              && TextUtils.equals(this.language, other.language)
              && TextUtils.equals(this.codecs, other.codecs)
              && initData.size() == other.initData.size()) {
        // initData must match element by element, in order, comparing array contents rather than
        // references.
        for (int i = 0; i < initData.size(); i++) {
          if (!Arrays.equals(initData.get(i), other.initData.get(i))) {
            return false;
          }
        }
        return true;
      }
      return false;
    }

    @Override
    public int hashCode() {
      // The result is cached in cachedHashCode. A computed hash of 0 looks the same as "not yet
      // computed", so it is recomputed on every call.
      int result = cachedHashCode;
      if (result == 0) {
        result = 17;
        result = 31 * result + (mimeType == null ? 0 : mimeType.hashCode());
        result = 31 * result + (codecs == null ? 0 : codecs.hashCode());
        result = 31 * result + bitrate;
        result = 31 * result + size;
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + rotation;
        result = 31 * result + Float.floatToRawIntBits(pixelAspectRatio);
        // Only the low 32 bits of durationUs count: 4294967301 (2^32 + 5) contributes 5, the same
        // as 5.
        result = 31 * result + (int) durationUs;
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
        result = 31 * result + (selected ? 1231 : 1237);
        result = 31 * result + selectionFlags;
        result = 31 * result + roleFlags;
        result = 31 * result + displayWidth;
        result = 31 * result + displayHeight;
        result = 31 * result + (language == null ? 0 : language.hashCode());
        for (int i = 0; i < initData.size(); i++) {
          result = 31 * result + Arrays.hashCode(initData.get(i));
        }
        cachedHashCode = result;
      }
      return result;
    }

    @Override
    public String toString() {
      // Lists fields in a fixed order that differs from the constructor's. durationUs comes after
      // language.
      return "MediaFormat("
              + mimeType
              + ", "
              + codecs
              + ", "
              + bitrate
              + ", "
              + size
              + ", "
              + width
              + ", "
              + height
              + ", "
              + rotation
              + ", "
              + pixelAspectRatio
              + ", "
              + displayWidth
              + ", "
              + displayHeight
              + ", "
              + language
              + ", "
              + durationUs
              + ", "
              + selected
              + ", "
              + selectionFlags
              + ", "
              + roleFlags
              + ")";
    }

  }

  /**
   * A table of sample information in a track.
   */
  public static final class SampleTable {

    /**
     * Absolute offsets of the samples in the relevant container section.
     */
    public final long[] offsets;

    /**
     * Sample timestamps, in microseconds.
     */
    public final long[] timestamps;

    /**
     * The duration of the table.
     */
    public final long duration;

    /**
     * Per-sample flag values.
     */
    public final long[] flags;

    // Number of samples, taken from the offsets array.
    public final int sampleCount;

    /**
     * @param offsets Absolute offsets of the samples in the relevant container section.
     * @param sizes Sample sizes, in bytes.
     * @param maximumSize The maximum size of the samples
     * @param timestamps Sample timestamps, in microseconds.
     * @param isReference Per-sample values; must have the same length as the timestamps.
     * @param duration The duration of the table.
     * @param flag Per-sample flag values.
     */
    public SampleTable(
            long[] offsets,
            int[] sizes,
            int maximumSize,
            long[] timestamps,
            int[] isReference,
            long duration,
            long[] flag) throws IllegalArgumentException {
      // sizes, offsets and isReference must have the same length as timestamps, or an
      // IllegalArgumentException with no message is thrown. A null array fails here with a
      // NullPointerException. flags is not checked, and sizes, maximumSize and isReference are
      // used only for this check.
      if (sizes.length != timestamps.length
              || offsets.length != timestamps.length
              || isReference.length != timestamps.length) {
        throw new IllegalArgumentException();
      }
      this.offsets = offsets;
      this.timestamps = timestamps;
      this.duration = duration;
      this.flags = flag;
      // Equals timestamps.length, which the check above guarantees.
      this.sampleCount = offsets.length;
    }

  }

}
