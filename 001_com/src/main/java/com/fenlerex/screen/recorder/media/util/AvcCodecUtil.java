/*
 * Translates H.264 profile_idc and level_idc numbers into MediaCodecInfo.CodecProfileLevel flags,
 * and compares level flags by major level. isSameGroup is built from five private membership
 * tests, one for each major level from 1 to 5. toLevelFlag and toProfileFlag are plain lookup
 * chains that return -1 for anything not listed. A -1 from toLevelFlag belongs to no group, so it
 * never matches in isSameGroup.
 */
package com.fenlerex.screen.recorder.media.util;

import android.media.MediaCodecInfo.CodecProfileLevel;

public class AvcCodecUtil {

    /**
     * 判断两个 AVC 等级是否是同一等级组的
     *
     * @param level1 H264 等级
     * @param level2 H264 等级
     * @return boolean
     */
    public static boolean isSameGroup(int level1, int level2) {
        // Groups compare by major level only. Example: AVCLevel31 with AVCLevel3 both fall in
        // group C and give true, while AVCLevel3 with AVCLevel4 give false. Two equal values
        // outside every group, such as -1 and -1, also give false.
        if (isInGroupA(level1) && isInGroupA(level2)) {
            return true;
        }
        if (isInGroupB(level1) && isInGroupB(level2)) {
            return true;
        }
        if (isInGroupC(level1) && isInGroupC(level2)) {
            return true;
        }
        if (isInGroupD(level1) && isInGroupD(level2)) {
            return true;
        }
        if (isInGroupE(level1) && isInGroupE(level2)) {
            return true;
        }
        return false;
    }

    /**
     * group 1
     */
    private static boolean isInGroupA(int levelFlag) {
        // Level 1b sits with level 1 here, so 1b and 1.3 count as the same group.
        return levelFlag == CodecProfileLevel.AVCLevel1b || levelFlag == CodecProfileLevel.AVCLevel1
                || levelFlag == CodecProfileLevel.AVCLevel11 || levelFlag == CodecProfileLevel.AVCLevel12
                || levelFlag == CodecProfileLevel.AVCLevel13;
    }

    /**
     * group 2
     */
    private static boolean isInGroupB(int levelFlag) {
        return levelFlag == CodecProfileLevel.AVCLevel2
                || levelFlag == CodecProfileLevel.AVCLevel21
                || levelFlag == CodecProfileLevel.AVCLevel22;
    }

    /**
     * group 3
     */
    private static boolean isInGroupC(int levelFlag) {
        return levelFlag == CodecProfileLevel.AVCLevel3
                || levelFlag == CodecProfileLevel.AVCLevel31
                || levelFlag == CodecProfileLevel.AVCLevel32;
    }

    /**
     * group 4
     */
    private static boolean isInGroupD(int levelFlag) {
        return levelFlag == CodecProfileLevel.AVCLevel4
                || levelFlag == CodecProfileLevel.AVCLevel41
                || levelFlag == CodecProfileLevel.AVCLevel42;
    }

    /**
     * group 5-5.2
     */
    private static boolean isInGroupE(int levelFlag) {
        return levelFlag == CodecProfileLevel.AVCLevel5
                || levelFlag == CodecProfileLevel.AVCLevel51
                || levelFlag == CodecProfileLevel.AVCLevel52;
    }

    /**
     * Converts an AVC level_idc value to the
     * {@link CodecProfileLevel} level flag.
     *
     * @param levelIdc AVC level idc
     * @return AVC level flag, -1 if unknown
     */
    public static int toLevelFlag(int levelIdc) {
        // Example: level_idc 31 maps to AVCLevel31 and 9 to AVCLevel1b; 0, 60 or any other value
        // not in the chain returns -1.
        if (levelIdc == 9) {
            return CodecProfileLevel.AVCLevel1b;
        } else if (levelIdc == 10) {
            return CodecProfileLevel.AVCLevel1;
        } else if (levelIdc == 11) {
            return CodecProfileLevel.AVCLevel11;
        } else if (levelIdc == 12) {
            return CodecProfileLevel.AVCLevel12;
        } else if (levelIdc == 13) {
            return CodecProfileLevel.AVCLevel13;
        } else if (levelIdc == 20) {
            return CodecProfileLevel.AVCLevel2;
        } else if (levelIdc == 21) {
            return CodecProfileLevel.AVCLevel21;
        } else if (levelIdc == 22) {
            return CodecProfileLevel.AVCLevel22;
        } else if (levelIdc == 30) {
            return CodecProfileLevel.AVCLevel3;
        } else if (levelIdc == 31) {
            return CodecProfileLevel.AVCLevel31;
        } else if (levelIdc == 32) {
            return CodecProfileLevel.AVCLevel32;
        } else if (levelIdc == 40) {
            return CodecProfileLevel.AVCLevel4;
        } else if (levelIdc == 41) {
            return CodecProfileLevel.AVCLevel41;
        } else if (levelIdc == 42) {
            return CodecProfileLevel.AVCLevel42;
        } else if (levelIdc == 50) {
            return CodecProfileLevel.AVCLevel5;
        } else if (levelIdc == 51) {
            return CodecProfileLevel.AVCLevel51;
        } else if (levelIdc == 52) {
            return CodecProfileLevel.AVCLevel52;
        }
        return -1;
    }

    /**
     * Converts an AVC profile_idc value to the
     * {@link CodecProfileLevel} profile flag.
     *
     * @param profileIdc AVC profile idc
     * @return AVC profile flag, -1 if unknown
     */
    public static int toProfileFlag(int profileIdc) {
        // Example: profile_idc 100 returns AVCProfileHigh; any value not in this chain returns -1,
        // which callers must check before using the result as a flag.
        if (profileIdc == 66) {
            return CodecProfileLevel.AVCProfileBaseline;
        } else if (profileIdc == 77) {
            return CodecProfileLevel.AVCProfileMain;
        } else if (profileIdc == 88) {
            return CodecProfileLevel.AVCProfileExtended;
        } else if (profileIdc == 100) {
            return CodecProfileLevel.AVCProfileHigh;
        } else if (profileIdc == 110) {
            return CodecProfileLevel.AVCProfileHigh10;
        } else if (profileIdc == 122) {
            return CodecProfileLevel.AVCProfileHigh422;
        } else if (profileIdc == 244) {
            return CodecProfileLevel.AVCProfileHigh444;
        }
        return -1;
    }
}
