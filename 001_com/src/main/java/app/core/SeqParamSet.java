/*
 * Holds the decoded fields of one sequence parameter set, with an optional nested VuiParameters
 * block and an AvRational aspect ratio, and decides whether two such sets match. equals walks the
 * fields in a fixed order and stops at the first difference. It logs that difference under the sps
 * tag as other/this values and returns false. Optional groups are compared only when their
 * presence flag is set, and only after the flags themselves were found equal. No parsing happens
 * here; every field is public and is set from outside.
 */
package app.core;

import com.fenlerex.screen.recorder.media.util.MediaLog;

import java.lang.reflect.Array;
import java.util.Arrays;

public class SeqParamSet {
    /**
     * Must be identical in equals, unlike levelIdc, which may differ within a group.
     */
    public int profileIdc;
    /**
     * Compared through isSameProfileFamily, so for example 30 and 32 count as equal while 32 and
     * 40 do not.
     */
    public int levelIdc;
    public int constraintSetFlags;
    public int chromaFormatIdc;
    public int residualColorTransformFlag;
    public int bitDepthChroma;
    public int bitDepthLuma;
    public int transformBypass;
    /**
     * Only this flag takes part in equals; the contents of scalingMatrix4 and scalingMatrix8 are
     * never compared.
     */
    public boolean scalingMatrixPresent;
    /**
     * Six rows of 16 bytes, allocated zero-filled by the constructor, so a new instance never has
     * it null.
     */
    public byte[][] scalingMatrix4;
    /**
     * Six rows of 64 bytes, allocated the same way as scalingMatrix4.
     */
    public byte[][] scalingMatrix8;
    public int log2MaxFrameNum;
    public int pocType;
    public int log2MaxPocLsb;
    public int deltaPicOrderAlwaysZeroFlag;
    public int offsetForNonRefPic;
    public int offsetForTopToBottomField;
    public int pocCycleLength;
    /**
     * Compared with Arrays.equals, so two null arrays count as equal and both length and element
     * order matter.
     */
    public short[] offsetForRefFrame;
    public int refFrameCount;
    public int gapsInFrameNumAllowedFlag;
    /**
     * Counted in units that toString multiplies by 16, so an mbWidth of 120 is printed as width
     * 1920; cropping is not subtracted there.
     */
    public int mbWidth;
    public int mbHeight;
    public int frameMbsOnlyFlag;
    public int mbAff;
    /**
     * Not part of equals, so two sets differing only here compare equal.
     */
    public int direct8x8InferenceFlag;
    /**
     * Gates the crop comparison: the four crop edges are checked only when this is true on both
     * sides.
     */
    public boolean cropFlag;
    public int cropLeft;
    public int cropRight;
    public int cropTop;
    public int cropBottom;
    /**
     * When true on both sides, vui is compared with VuiParameters.equals; when false, vui is
     * ignored entirely.
     */
    public boolean vuiParametersPresentFlag;
    public VuiParameters vui;
    /**
     * equals ignores this id, so two sets with different ids but the same content are equal.
     */
    public int spsId;

    /**
     * Treats two values as matching when they are equal or both fall in one of the groups 9 to 13,
     * 20 to 22, 30 to 32, 40 to 42 or 50 to 52. For example, 11 and 13 match, 13 and 20 do not,
     * and 14 matches only 14.
     */
    private static boolean isSameProfileFamily(int profile_idc_a, int profile_idc_b) {
        if (profile_idc_a == profile_idc_b) {
            return true;
        }
        if (isProfileGroup9To13(profile_idc_a) && isProfileGroup9To13(profile_idc_b)) {
            return true;
        }
        if (isProfileGroup20To22(profile_idc_a) && isProfileGroup20To22(profile_idc_b)) {
            return true;
        }
        if (isProfileGroup30To32(profile_idc_a) && isProfileGroup30To32(profile_idc_b)) {
            return true;
        }
        if (isProfileGroup40To42(profile_idc_a) && isProfileGroup40To42(profile_idc_b)) {
            return true;
        }
        return isProfileGroup50To52(profile_idc_a) && isProfileGroup50To52(profile_idc_b);
    }

    public SeqParamSet() {
        // Array.newInstance with two lengths builds a byte[6][16] here and a byte[6][64] below,
        // with every entry zero.
        scalingMatrix4 = (byte[][]) Array.newInstance(byte.class, 6, 16);
        scalingMatrix8 = (byte[][]) Array.newInstance(byte.class, 6, 64);
    }

    @Override
    public boolean equals(Object obj) {
        // Identity returns true at once, while null and other types return false without logging
        // anything.
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof SeqParamSet)) {
            return false;
        }
        SeqParamSet seqParamSet = (SeqParamSet) obj;
        // profileIdc must be identical while levelIdc goes through isSameProfileFamily. Failing
        // either skips every other check and logs both profile@level pairs.
        if (seqParamSet.profileIdc == this.profileIdc && isSameProfileFamily(seqParamSet.levelIdc, this.levelIdc)) {
            if (seqParamSet.constraintSetFlags != this.constraintSetFlags) {
                MediaLog.logInfo("sps", "constraintSetFlags is different. " + seqParamSet.constraintSetFlags + "/" + this.constraintSetFlags);
                return false;
            } else if (seqParamSet.chromaFormatIdc != this.chromaFormatIdc) {
                MediaLog.logInfo("sps", "chromaFormatIdc is different. " + seqParamSet.chromaFormatIdc + "/" + this.chromaFormatIdc);
                return false;
            } else if (seqParamSet.residualColorTransformFlag != this.residualColorTransformFlag) {
                MediaLog.logInfo("sps", "residualColorTransformFlag is different. " + seqParamSet.residualColorTransformFlag + "/" + this.residualColorTransformFlag);
                return false;
            } else if (seqParamSet.bitDepthChroma != this.bitDepthChroma || seqParamSet.bitDepthLuma != this.bitDepthLuma) {
                MediaLog.logInfo("sps", "bitDepth is different. " + seqParamSet.bitDepthChroma + "@" + seqParamSet.bitDepthLuma + "/" + this.bitDepthChroma + "@" + this.bitDepthLuma);
                return false;
            } else if (seqParamSet.transformBypass != this.transformBypass) {
                MediaLog.logInfo("sps", "transformBypass is different. " + seqParamSet.transformBypass + "/" + this.transformBypass);
                return false;
            } else if (seqParamSet.scalingMatrixPresent != this.scalingMatrixPresent) {
                MediaLog.logInfo("sps", "scalingMatrixPresent is different. " + seqParamSet.scalingMatrixPresent + "/" + this.scalingMatrixPresent);
                return false;
            } else if (seqParamSet.log2MaxFrameNum != this.log2MaxFrameNum) {
                MediaLog.logInfo("sps", "log2MaxFrameNum is different. " + seqParamSet.log2MaxFrameNum + "/" + this.log2MaxFrameNum);
                return false;
            } else if (seqParamSet.pocType == this.pocType && seqParamSet.log2MaxPocLsb == this.log2MaxPocLsb && seqParamSet.deltaPicOrderAlwaysZeroFlag == this.deltaPicOrderAlwaysZeroFlag && seqParamSet.offsetForNonRefPic == this.offsetForNonRefPic && seqParamSet.offsetForTopToBottomField == this.offsetForTopToBottomField && seqParamSet.pocCycleLength == this.pocCycleLength && Arrays.equals(seqParamSet.offsetForRefFrame, this.offsetForRefFrame)) {
                if (seqParamSet.refFrameCount != this.refFrameCount) {
                    MediaLog.logInfo("sps", "refFrameCount is different. " + seqParamSet.refFrameCount + "/" + this.refFrameCount);
                    return false;
                } else if (seqParamSet.gapsInFrameNumAllowedFlag != this.gapsInFrameNumAllowedFlag) {
                    MediaLog.logInfo("sps", "gapsInFrameNumAllowedFlag is different. " + seqParamSet.gapsInFrameNumAllowedFlag + "/" + this.gapsInFrameNumAllowedFlag);
                    return false;
                } else if (seqParamSet.frameMbsOnlyFlag != this.frameMbsOnlyFlag) {
                    MediaLog.logInfo("sps", "frameMbsOnlyFlag is different. " + seqParamSet.frameMbsOnlyFlag + "/" + this.frameMbsOnlyFlag);
                    return false;
                } else if (seqParamSet.mbAff != this.mbAff) {
                    MediaLog.logInfo("sps", "mbAff is different. " + seqParamSet.mbAff + "/" + this.mbAff);
                    return false;
                } else if (seqParamSet.mbWidth != this.mbWidth || seqParamSet.mbHeight != this.mbHeight) {
                    MediaLog.logInfo("sps", "width*height is different. " + seqParamSet.mbWidth + "*" + seqParamSet.mbHeight + "/" + this.mbWidth + "*" + this.mbHeight);
                    return false;
                } else if (seqParamSet.cropFlag != this.cropFlag) {
                    MediaLog.logInfo("sps", "crop flag is different. " + seqParamSet.cropFlag + "/" + this.cropFlag);
                    return false;
                } else if (this.cropFlag && (seqParamSet.cropLeft != this.cropLeft || seqParamSet.cropRight != this.cropRight || seqParamSet.cropTop != this.cropTop || seqParamSet.cropBottom != this.cropBottom)) {
                    MediaLog.logInfo("sps", "crop is different. " + seqParamSet.cropLeft + "," + seqParamSet.cropRight + "," + seqParamSet.cropTop + "," + seqParamSet.cropBottom + "/" + this.cropLeft + "," + this.cropRight + "," + this.cropTop + "," + this.cropBottom);
                    return false;
                } else if (seqParamSet.vuiParametersPresentFlag != this.vuiParametersPresentFlag) {
                    MediaLog.logInfo("sps", "vui flag is different. " + seqParamSet.vuiParametersPresentFlag + "/" + this.vuiParametersPresentFlag);
                    return false;
                } else if (this.vuiParametersPresentFlag && !seqParamSet.vui.equals(this.vui)) {
                    MediaLog.logInfo("sps", "vui is different. " + seqParamSet.vui + "/" + this.vui);
                    return false;
                } else {
                    // Reaching here means every compared field matched; spsId and
                    // direct8x8InferenceFlag never affect the result.
                    return true;
                }
            } else {
                MediaLog.logInfo("sps", "pocType(...) is different. " + seqParamSet.pocType + "/" + this.pocType);
                return false;
            }
        }
        // Shared exit for the profile and level test at the top; no other field has been examined
        // when this logs.
        MediaLog.logInfo("sps", "profile@level is different. " + seqParamSet.profileIdc + "@" + seqParamSet.levelIdc + "/" + this.profileIdc + "@" + this.levelIdc);
        return false;
    }

    @Override
    public String toString() {
        // Width and height are derived as the unit counts times 16, for example mbHeight 68 prints
        // height 1088; the crop values are printed separately and not applied.
        return "SeqParamSet{spsId:" + this.spsId + ", profileIdc:" + this.profileIdc + ", levelIdc:" + this.levelIdc + ", chromaFormatIdc:" + this.chromaFormatIdc + ", transformBypass:" + this.transformBypass + ", log2MaxFrameNum:" + this.log2MaxFrameNum + ", pocType:" + this.pocType + ", log2MaxPocLsb:" + this.log2MaxPocLsb + ", deltaPicOrderAlwaysZeroFlag:" + this.deltaPicOrderAlwaysZeroFlag + ", offsetForNonRefPic:" + this.offsetForNonRefPic + ", offsetForTopToBottomField:" + this.offsetForTopToBottomField + ", pocCycleLength:" + this.pocCycleLength + ", refFrameCount:" + this.refFrameCount + ", gapsInFrameNumAllowedFlag:" + this.gapsInFrameNumAllowedFlag + ", mbWidth:" + this.mbWidth + ", width:" + (this.mbWidth * 16) + ", mbHeight:" + this.mbHeight + ", height:" + (this.mbHeight * 16) + ", frameMbsOnlyFlag:" + this.frameMbsOnlyFlag + ", mbAff:" + this.mbAff + ", direct8x8InferenceFlag:" + this.direct8x8InferenceFlag + ", cropFlag:" + this.cropFlag + ", crop:[" + this.cropLeft + "," + this.cropRight + "," + this.cropTop + "," + this.cropBottom + "], vuiParametersPresentFlag:" + this.vuiParametersPresentFlag + ", offsetForRefFrame:" + Arrays.toString(this.offsetForRefFrame) + ", scalingMatrixPresent:" + this.scalingMatrixPresent + ", scalingMatrix4:" + Arrays.toString(this.scalingMatrix4) + ", scalingMatrix8:" + Arrays.toString(this.scalingMatrix8) + ", bitDepthLuma:" + this.bitDepthLuma + ", bitDepthChroma:" + this.bitDepthChroma + ", residualColorTransformFlag:" + this.residualColorTransformFlag + ", constraintSetFlags:" + this.constraintSetFlags + ", vui:" + this.vui + "}";
    }

    /**
     * Each of these five helpers tests membership in one fixed set of values used by
     * isSameProfileFamily.
     */
    private static boolean isProfileGroup9To13(int profile_idc) {
        return profile_idc == 9 || profile_idc == 10 || profile_idc == 11 || profile_idc == 12 || profile_idc == 13;
    }

    private static boolean isProfileGroup20To22(int profile_idc) {
        return profile_idc == 20 || profile_idc == 21 || profile_idc == 22;
    }

    private static boolean isProfileGroup30To32(int profile_idc) {
        return profile_idc == 30 || profile_idc == 31 || profile_idc == 32;
    }

    private static boolean isProfileGroup40To42(int profile_idc) {
        return profile_idc == 40 || profile_idc == 41 || profile_idc == 42;
    }

    private static boolean isProfileGroup50To52(int profile_idc) {
        return profile_idc == 50 || profile_idc == 51 || profile_idc == 52;
    }

    /**
     * Optional block of the parameter set, compared field by field in the same style as the outer
     * equals: the first difference is logged with the sps tag and returns false.
     */
    public static class VuiParameters {
        /**
         * May be null; equals treats two null values as matching.
         */
        public AvRational sar;
        public boolean videoSignalTypePresentFlag;
        public int fullRange;
        public int colorPrimaries;
        public int colorTrc;
        public int colorSpace;
        public boolean colourDescriptionPresentFlag;
        public boolean chromaLocationInfoPresentFlag;
        public int chromaSampleLocation;
        public boolean timingInfoPresentFlag;
        public int numUnitsInTick;
        public int timeScale;
        public boolean fixedFrameRateFlag;
        public boolean nalHrdParametersPresentFlag;
        public boolean vclHrdParametersPresentFlag;
        public int bitRateScale;
        public int cpbSizeScale;
        /**
         * bitRateValueMinus1, cpbSizeValueMinus1 and cbrFlag are compared with Arrays.equals, and
         * only when either HRD presence flag is set.
         */
        public int[] bitRateValueMinus1;
        public int[] cpbSizeValueMinus1;
        public boolean[] cbrFlag;
        public int picStructPresentFlag;
        public int timeOffsetLength;
        public int cpbCount;
        public int initialCpbRemovalDelayLength;
        public int cpbRemovalDelayLength;
        public int dpbOutputDelayLength;
        public boolean bitstreamRestrictionFlag;
        public int numReorderFrames;

        @Override
        public String toString() {
            return "VUI{sar:" + this.sar + ", videoSignalTypePresentFlag:" + this.videoSignalTypePresentFlag + ", fullRange:" + this.fullRange + ", colorPrimaries:" + this.colorPrimaries + ", colorTrc:" + this.colorTrc + ", colorSpace:" + this.colorSpace + ", colourDescriptionPresentFlag:" + this.colourDescriptionPresentFlag + ", chromaLocationInfoPresentFlag:" + this.chromaLocationInfoPresentFlag + ", chromaSampleLocation:" + this.chromaSampleLocation + ", timingInfoPresentFlag:" + this.timingInfoPresentFlag + ", numUnitsInTick:" + this.numUnitsInTick + ", timeScale:" + this.timeScale + ", fixedFrameRateFlag:" + this.fixedFrameRateFlag + ", nalHrdParametersPresentFlag:" + this.nalHrdParametersPresentFlag + ", vclHrdParametersPresentFlag:" + this.vclHrdParametersPresentFlag + ", bitRateScale:" + this.bitRateScale + ", cpbSizeScale:" + this.cpbSizeScale + ", bitRateValueMinus1:" + Arrays.toString(this.bitRateValueMinus1) + ", cpbSizeValueMinus1:" + Arrays.toString(this.cpbSizeValueMinus1) + ", cbrFlag:" + Arrays.toString(this.cbrFlag) + ", picStructPresentFlag:" + this.picStructPresentFlag + ", timeOffsetLength:" + this.timeOffsetLength + ", cpbCount:" + this.cpbCount + ", initialCpbRemovalDelayLength:" + this.initialCpbRemovalDelayLength + ", cpbRemovalDelayLength:" + this.cpbRemovalDelayLength + ", dpbOutputDelayLength:" + this.dpbOutputDelayLength + ", bitstreamRestrictionFlag:" + this.bitstreamRestrictionFlag + ", numReorderFrames:" + this.numReorderFrames + "}";
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (!(obj instanceof VuiParameters)) {
                return false;
            }
            VuiParameters vuiParameters = (VuiParameters) obj;
            // The sar test passes when both are null, or both are non-null and equal. Other null
            // with this non-null fails the first clause, and other non-null with this null fails
            // because equals(null) returns false.
            if ((vuiParameters.sar != null || this.sar == null) && (vuiParameters.sar == null || vuiParameters.sar.equals(this.sar))) {
                if (vuiParameters.videoSignalTypePresentFlag != this.videoSignalTypePresentFlag) {
                    MediaLog.logInfo("sps", "videoSignalTypePresentFlag is different. " + vuiParameters.videoSignalTypePresentFlag + "/" + this.videoSignalTypePresentFlag);
                    return false;
                }
                // Signal-type values count only when both sides have videoSignalTypePresentFlag,
                // and the colour values only when colourDescriptionPresentFlag is also set;
                // fullRange is checked before the colour flag.
                if (this.videoSignalTypePresentFlag) {
                    if (vuiParameters.fullRange != this.fullRange) {
                        MediaLog.logInfo("sps", "fullRange is different. " + vuiParameters.fullRange + "/" + this.fullRange);
                        return false;
                    } else if (vuiParameters.colourDescriptionPresentFlag != this.colourDescriptionPresentFlag) {
                        MediaLog.logInfo("sps", "colourDescriptionPresentFlag is different. " + vuiParameters.colourDescriptionPresentFlag + "/" + this.colourDescriptionPresentFlag);
                        return false;
                    } else if (this.colourDescriptionPresentFlag) {
                        if (vuiParameters.colorPrimaries != this.colorPrimaries) {
                            MediaLog.logInfo("sps", "colorPrimaries is different. " + vuiParameters.colorPrimaries + "/" + this.colorPrimaries);
                            return false;
                        } else if (vuiParameters.colorTrc != this.colorTrc) {
                            MediaLog.logInfo("sps", "colorTrc is different. " + vuiParameters.colorTrc + "/" + this.colorTrc);
                            return false;
                        } else if (vuiParameters.colorSpace != this.colorSpace) {
                            MediaLog.logInfo("sps", "colorSpace is different. " + vuiParameters.colorSpace + "/" + this.colorSpace);
                            return false;
                        }
                    }
                }
                // This flag is checked outside the signal-type block, so it is compared even when
                // videoSignalTypePresentFlag is false.
                if (vuiParameters.chromaLocationInfoPresentFlag != this.chromaLocationInfoPresentFlag) {
                    MediaLog.logInfo("sps", "chromaLocationInfoPresentFlag is different. " + vuiParameters.chromaLocationInfoPresentFlag + "/" + this.chromaLocationInfoPresentFlag);
                    return false;
                }
                // chromaSampleLocation matters only when the presence flag is set; otherwise any
                // value is accepted.
                if (this.chromaLocationInfoPresentFlag && vuiParameters.chromaSampleLocation != this.chromaSampleLocation) {
                    MediaLog.logInfo("sps", "chromaSampleLocation is different. " + vuiParameters.chromaSampleLocation + "/" + this.chromaSampleLocation);
                    return false;
                }
                if (vuiParameters.timingInfoPresentFlag != this.timingInfoPresentFlag) {
                    MediaLog.logInfo("sps", "timingInfoPresentFlag is different. " + vuiParameters.timingInfoPresentFlag + "/" + this.timingInfoPresentFlag);
                    return false;
                }
                // Timing values are skipped when timing info is absent, so differing timeScale
                // values do not matter then.
                if (this.timingInfoPresentFlag) {
                    if (vuiParameters.numUnitsInTick != this.numUnitsInTick) {
                        MediaLog.logInfo("sps", "numUnitsInTick is different. " + vuiParameters.numUnitsInTick + "/" + this.numUnitsInTick);
                        return false;
                    } else if (vuiParameters.timeScale != this.timeScale) {
                        MediaLog.logInfo("sps", "timeScale is different. " + vuiParameters.timeScale + "/" + this.timeScale);
                        return false;
                    } else if (vuiParameters.fixedFrameRateFlag != this.fixedFrameRateFlag) {
                        MediaLog.logInfo("sps", "fixedFrameRateFlag is different. " + vuiParameters.fixedFrameRateFlag + "/" + this.fixedFrameRateFlag);
                        return false;
                    }
                }
                // Each HRD presence flag must match on its own before any shared HRD value is
                // looked at.
                if (vuiParameters.nalHrdParametersPresentFlag != this.nalHrdParametersPresentFlag) {
                    MediaLog.logInfo("sps", "nalHrdParametersPresentFlag is different. " + vuiParameters.nalHrdParametersPresentFlag + "/" + this.nalHrdParametersPresentFlag);
                    return false;
                }
                if (vuiParameters.vclHrdParametersPresentFlag != this.vclHrdParametersPresentFlag) {
                    MediaLog.logInfo("sps", "vclHrdParametersPresentFlag is different. " + vuiParameters.vclHrdParametersPresentFlag + "/" + this.vclHrdParametersPresentFlag);
                    return false;
                }
                // The shared HRD values are compared when either presence flag is set, and since
                // both flags already matched, this branch is taken on both sides alike.
                if (this.nalHrdParametersPresentFlag || this.vclHrdParametersPresentFlag) {
                    if (vuiParameters.bitRateScale != this.bitRateScale) {
                        MediaLog.logInfo("sps", "bitRateScale is different. " + vuiParameters.bitRateScale + "/" + this.bitRateScale);
                        return false;
                    } else if (vuiParameters.cpbSizeScale != this.cpbSizeScale) {
                        MediaLog.logInfo("sps", "cpbSizeScale is different. " + vuiParameters.cpbSizeScale + "/" + this.cpbSizeScale);
                        return false;
                    } else if (vuiParameters.initialCpbRemovalDelayLength != this.initialCpbRemovalDelayLength) {
                        MediaLog.logInfo("sps", "initialCpbRemovalDelayLength is different. " + vuiParameters.initialCpbRemovalDelayLength + "/" + this.initialCpbRemovalDelayLength);
                        return false;
                    } else if (vuiParameters.cpbRemovalDelayLength != this.cpbRemovalDelayLength) {
                        MediaLog.logInfo("sps", "cpbRemovalDelayLength is different. " + vuiParameters.cpbRemovalDelayLength + "/" + this.cpbRemovalDelayLength);
                        return false;
                    } else if (vuiParameters.dpbOutputDelayLength != this.dpbOutputDelayLength) {
                        MediaLog.logInfo("sps", "dpbOutputDelayLength is different. " + vuiParameters.dpbOutputDelayLength + "/" + this.dpbOutputDelayLength);
                        return false;
                    } else if (vuiParameters.timeOffsetLength != this.timeOffsetLength) {
                        MediaLog.logInfo("sps", "timeOffsetLength is different. " + vuiParameters.timeOffsetLength + "/" + this.timeOffsetLength);
                        return false;
                    } else if (vuiParameters.cpbCount != this.cpbCount) {
                        MediaLog.logInfo("sps", "cpbCount is different. " + vuiParameters.cpbCount + "/" + this.cpbCount);
                        return false;
                    } else if (!Arrays.equals(vuiParameters.bitRateValueMinus1, this.bitRateValueMinus1)) {
                        MediaLog.logInfo("sps", "bitRateValueMinus1 is different.");
                        return false;
                    } else if (!Arrays.equals(vuiParameters.cpbSizeValueMinus1, this.cpbSizeValueMinus1)) {
                        MediaLog.logInfo("sps", "cpbSizeValueMinus1 is different.");
                        return false;
                    } else if (!Arrays.equals(vuiParameters.cbrFlag, this.cbrFlag)) {
                        MediaLog.logInfo("sps", "cbrFlag is different.");
                        return false;
                    }
                }
                if (vuiParameters.picStructPresentFlag != this.picStructPresentFlag) {
                    MediaLog.logInfo("sps", "picStructPresentFlag is different. " + vuiParameters.picStructPresentFlag + "/" + this.picStructPresentFlag);
                    return false;
                }
                if (vuiParameters.bitstreamRestrictionFlag != this.bitstreamRestrictionFlag) {
                    MediaLog.logInfo("sps", "bitstreamRestrictionFlag is different. " + vuiParameters.bitstreamRestrictionFlag + "/" + this.bitstreamRestrictionFlag);
                    return false;
                }
                // numReorderFrames is checked only when bitstreamRestrictionFlag is set on both
                // sides.
                if (this.bitstreamRestrictionFlag && vuiParameters.numReorderFrames != this.numReorderFrames) {
                    MediaLog.logInfo("sps", "numReorderFrames is different. " + vuiParameters.numReorderFrames + "/" + this.numReorderFrames);
                    return false;
                }
                return true;
            } else {
                MediaLog.logInfo("sps", "sar is different. " + vuiParameters.sar + "/" + this.sar);
                return false;
            }
        }
    }

    /**
     * equals compares num and den exactly, with no reduction, so num 1 den 2 differs from num 2
     * den 4.
     */
    public static class AvRational {
        public int num;
        public int den;

        @Override
        public String toString() {
            return "AVRational [num:" + this.num + " den:" + this.den + "]";
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (!(obj instanceof AvRational)) {
                return false;
            }
            AvRational avRational = (AvRational) obj;
            if (avRational.num == this.num && avRational.den == this.den) {
                return true;
            }
            return false;
        }
    }
}
