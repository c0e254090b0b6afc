package app.core;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * Reads an H.264 sequence parameter set (as a codec's csd-0 holds it, with or without its start
 * code) into a SeqParamSet, following the bitstream syntax of ITU-T H.264 7.3.2.1.1 and E.1.1.
 */
public class SpsParser {
    private final byte[] data;
    private int bitPos;

    private SpsParser(byte[] rbsp) {
        this.data = rbsp;
    }

    public static SeqParamSet parse(ByteBuffer buffer) {
        ByteBuffer in = buffer.duplicate();
        byte[] bytes = new byte[in.remaining()];
        in.get(bytes);
        int start = 0;
        // Skips a 3 or 4 byte start code before the NAL header.
        while (start + 2 < bytes.length && bytes[start] == 0 && bytes[start + 1] == 0) {
            if (bytes[start + 2] == 1) {
                start += 3;
                break;
            }
            start++;
        }
        if (start >= bytes.length || (bytes[start] & 0x1f) != 7) {
            throw new IllegalArgumentException("not a sequence parameter set");
        }
        // The payload without its emulation prevention bytes (00 00 03 -> 00 00).
        ByteArrayOutputStream rbsp = new ByteArrayOutputStream(bytes.length);
        int zeros = 0;
        for (int i = start + 1; i < bytes.length; i++) {
            if (zeros >= 2 && bytes[i] == 3) {
                zeros = 0;
                continue;
            }
            zeros = bytes[i] == 0 ? zeros + 1 : 0;
            rbsp.write(bytes[i]);
        }
        return new SpsParser(rbsp.toByteArray()).readSps();
    }

    private int u(int bits) {
        int value = 0;
        for (int i = 0; i < bits; i++) {
            int index = bitPos >> 3;
            if (index >= data.length) {
                throw new IllegalArgumentException("sequence parameter set is truncated");
            }
            value = (value << 1) | ((data[index] >> (7 - (bitPos & 7))) & 1);
            bitPos++;
        }
        return value;
    }

    private boolean flag() {
        return u(1) == 1;
    }

    private int ue() {
        int leadingZeros = 0;
        while (u(1) == 0) {
            leadingZeros++;
            if (leadingZeros > 31) {
                throw new IllegalArgumentException("bad exp-Golomb code");
            }
        }
        return (int) ((1L << leadingZeros) - 1 + (leadingZeros == 0 ? 0 : u(leadingZeros) & 0xffffffffL));
    }

    private int se() {
        int code = ue();
        return (code & 1) == 1 ? (code + 1) / 2 : -(code / 2);
    }

    private SeqParamSet readSps() {
        SeqParamSet sps = new SeqParamSet();
        sps.profileIdc = u(8);
        sps.constraintSetFlags = u(8);
        sps.levelIdc = u(8);
        sps.spsId = ue();
        sps.chromaFormatIdc = 1;
        sps.bitDepthLuma = 8;
        sps.bitDepthChroma = 8;
        switch (sps.profileIdc) {
            case 100: case 110: case 122: case 244: case 44: case 83: case 86: case 118: case 128:
            case 138: case 139: case 134: case 135:
                sps.chromaFormatIdc = ue();
                if (sps.chromaFormatIdc == 3) {
                    sps.residualColorTransformFlag = u(1);
                }
                sps.bitDepthLuma = ue() + 8;
                sps.bitDepthChroma = ue() + 8;
                sps.transformBypass = u(1);
                sps.scalingMatrixPresent = flag();
                if (sps.scalingMatrixPresent) {
                    int lists = sps.chromaFormatIdc != 3 ? 8 : 12;
                    for (int i = 0; i < lists; i++) {
                        if (flag()) {
                            readScalingList(i < 6 ? sps.scalingMatrix4[i] : sps.scalingMatrix8[i - 6]);
                        }
                    }
                }
                break;
            default:
                break;
        }
        sps.log2MaxFrameNum = ue() + 4;
        sps.pocType = ue();
        if (sps.pocType == 0) {
            sps.log2MaxPocLsb = ue() + 4;
        } else if (sps.pocType == 1) {
            sps.deltaPicOrderAlwaysZeroFlag = u(1);
            sps.offsetForNonRefPic = se();
            sps.offsetForTopToBottomField = se();
            sps.pocCycleLength = ue();
            sps.offsetForRefFrame = new short[sps.pocCycleLength];
            for (int i = 0; i < sps.pocCycleLength; i++) {
                sps.offsetForRefFrame[i] = (short) se();
            }
        }
        sps.refFrameCount = ue();
        sps.gapsInFrameNumAllowedFlag = u(1);
        sps.mbWidth = ue() + 1;
        sps.mbHeight = ue() + 1;
        sps.frameMbsOnlyFlag = u(1);
        // Without frame_mbs_only the height counts map units of two field macroblocks.
        if (sps.frameMbsOnlyFlag == 0) {
            sps.mbHeight *= 2;
            sps.mbAff = u(1);
        }
        sps.direct8x8InferenceFlag = u(1);
        sps.cropFlag = flag();
        if (sps.cropFlag) {
            sps.cropLeft = ue();
            sps.cropRight = ue();
            sps.cropTop = ue();
            sps.cropBottom = ue();
        }
        sps.vuiParametersPresentFlag = flag();
        if (sps.vuiParametersPresentFlag) {
            sps.vui = readVui();
        }
        return sps;
    }

    private void readScalingList(byte[] list) {
        int last = 8;
        int next = 8;
        for (int j = 0; j < list.length; j++) {
            if (next != 0) {
                next = (last + se() + 256) % 256;
            }
            list[j] = (byte) (next == 0 ? last : next);
            last = list[j] & 0xff;
        }
    }

    private SeqParamSet.VuiParameters readVui() {
        SeqParamSet.VuiParameters vui = new SeqParamSet.VuiParameters();
        vui.sar = new SeqParamSet.AvRational();
        if (flag()) {
            int aspectRatioIdc = u(8);
            if (aspectRatioIdc == 255) {
                vui.sar.num = u(16);
                vui.sar.den = u(16);
            }
        }
        if (flag()) { // overscan info
            u(1);
        }
        vui.videoSignalTypePresentFlag = flag();
        if (vui.videoSignalTypePresentFlag) {
            u(3); // video format
            vui.fullRange = u(1);
            vui.colourDescriptionPresentFlag = flag();
            if (vui.colourDescriptionPresentFlag) {
                vui.colorPrimaries = u(8);
                vui.colorTrc = u(8);
                vui.colorSpace = u(8);
            }
        }
        vui.chromaLocationInfoPresentFlag = flag();
        if (vui.chromaLocationInfoPresentFlag) {
            vui.chromaSampleLocation = ue() + 1;
            ue();
        }
        vui.timingInfoPresentFlag = flag();
        if (vui.timingInfoPresentFlag) {
            vui.numUnitsInTick = u(32);
            vui.timeScale = u(32);
            vui.fixedFrameRateFlag = flag();
        }
        vui.nalHrdParametersPresentFlag = flag();
        if (vui.nalHrdParametersPresentFlag) {
            readHrd(vui);
        }
        vui.vclHrdParametersPresentFlag = flag();
        if (vui.vclHrdParametersPresentFlag) {
            readHrd(vui);
        }
        if (vui.nalHrdParametersPresentFlag || vui.vclHrdParametersPresentFlag) {
            u(1); // low delay
        }
        vui.picStructPresentFlag = u(1);
        vui.bitstreamRestrictionFlag = flag();
        if (vui.bitstreamRestrictionFlag) {
            u(1); // motion vectors over picture boundaries
            ue(); // max bytes per picture
            ue(); // max bits per macroblock
            ue(); // log2 max mv length horizontal
            ue(); // log2 max mv length vertical
            vui.numReorderFrames = ue();
            ue(); // max decoded frame buffering
        }
        return vui;
    }

    private void readHrd(SeqParamSet.VuiParameters vui) {
        vui.cpbCount = ue() + 1;
        vui.bitRateScale = u(4);
        vui.cpbSizeScale = u(4);
        vui.bitRateValueMinus1 = new int[vui.cpbCount];
        vui.cpbSizeValueMinus1 = new int[vui.cpbCount];
        vui.cbrFlag = new boolean[vui.cpbCount];
        for (int i = 0; i < vui.cpbCount; i++) {
            vui.bitRateValueMinus1[i] = ue();
            vui.cpbSizeValueMinus1[i] = ue();
            vui.cbrFlag[i] = flag();
        }
        vui.initialCpbRemovalDelayLength = u(5) + 1;
        vui.cpbRemovalDelayLength = u(5) + 1;
        vui.dpbOutputDelayLength = u(5) + 1;
        vui.timeOffsetLength = u(5);
    }
}
