package com.fenlerex.screen.recorder.media.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import app.core.ErrorReporter;
import app.core.SeqParamSet;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Reading a clip's H.264 parameters: the stitcher compares them to join clips unchanged. */
@RunWith(RobolectricTestRunner.class)
public class VideoFormatHelperTest {

    /** Writes H.264 bit syntax: fixed-width fields and exp-Golomb codes. */
    private static class Bits {
        final StringBuilder bits = new StringBuilder();

        Bits u(long value, int n) {
            for (int i = n - 1; i >= 0; i--) {
                bits.append((value >> i) & 1);
            }
            return this;
        }

        Bits ue(int value) {
            int length = 32 - Integer.numberOfLeadingZeros(value + 1);
            return u(0, length - 1).u(value + 1, length);
        }

        /** The NAL unit: start code, SPS header, payload with stop bit and emulation prevention. */
        byte[] sps() {
            bits.append('1');
            while (bits.length() % 8 != 0) {
                bits.append('0');
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(0);
            out.write(0);
            out.write(0);
            out.write(1);
            out.write(0x67);
            int zeros = 0;
            for (int i = 0; i < bits.length(); i += 8) {
                int b = Integer.parseInt(bits.substring(i, i + 8), 2);
                if (zeros >= 2 && b <= 3) {
                    out.write(3);
                    zeros = 0;
                }
                zeros = b == 0 ? zeros + 1 : 0;
                out.write(b);
            }
            return out.toByteArray();
        }
    }

    private static SeqParamSet parse(byte[] nal) {
        ErrorReporter.initialize(RuntimeEnvironment.getApplication());
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 1920, 1080);
        format.setByteBuffer("csd-0", ByteBuffer.wrap(nal));
        return VideoFormatHelper.parseSps(format);
    }

    @Test
    public void fullHdHighProfileWithTiming() {
        Bits b = new Bits().u(100, 8).u(0, 8).u(40, 8).ue(0) // profile, constraints, level, id
                .ue(1).ue(0).ue(0).u(0, 1).u(0, 1)           // 4:2:0, 8-bit, no bypass, no matrices
                .ue(0).ue(0).ue(2)                            // frame num bits, poc type 0, poc lsb bits
                .ue(4).u(0, 1)                                // ref frames, no gaps
                .ue(119).ue(67).u(1, 1).u(1, 1)               // 120 x 68 macroblocks, frames only, direct 8x8
                .u(1, 1).ue(0).ue(0).ue(0).ue(4)              // cropped 8 rows off the bottom
                .u(1, 1)                                      // VUI
                .u(0, 1).u(0, 1).u(0, 1).u(0, 1)              // no aspect, overscan, signal type, chroma loc
                .u(1, 1).u(1, 32).u(60, 32).u(1, 1)           // timing: 1/60, fixed rate (00 00 00 01 escaped)
                .u(0, 1).u(0, 1).u(0, 1)                      // no HRD, no pic struct
                .u(1, 1).u(1, 1).ue(0).ue(0).ue(16).ue(16).ue(2).ue(4); // restrictions, 2 reorder frames
        byte[] nal = b.sps();
        SeqParamSet sps = parse(nal);

        assertEquals(100, sps.profileIdc);
        assertEquals(40, sps.levelIdc);
        assertEquals(1, sps.chromaFormatIdc);
        assertEquals(8, sps.bitDepthLuma);
        assertEquals(4, sps.log2MaxFrameNum);
        assertEquals(6, sps.log2MaxPocLsb);
        assertEquals(4, sps.refFrameCount);
        assertEquals(120, sps.mbWidth);
        assertEquals(68, sps.mbHeight);
        assertTrue(sps.cropFlag);
        assertEquals(4, sps.cropBottom);
        assertEquals(1, sps.vui.numUnitsInTick);
        assertEquals(60, sps.vui.timeScale);
        assertTrue(sps.vui.fixedFrameRateFlag);
        assertEquals(2, sps.vui.numReorderFrames);
    }

    @Test
    public void interlacedBaselineCountsFieldPairs() {
        Bits b = new Bits().u(66, 8).u(0xc0, 8).u(30, 8).ue(0)
                .ue(0).ue(1).u(1, 1).ue(0).ue(0).ue(0)      // poc type 1 with an empty cycle
                .ue(1).u(0, 1).ue(44).ue(17).u(0, 1).u(1, 1) // 45 x 18 map units, fields, mbaff
                .u(1, 1).u(0, 1).u(0, 1);
        SeqParamSet sps = parse(b.sps());
        assertEquals(66, sps.profileIdc);
        assertEquals(1, sps.pocType);
        assertEquals(45, sps.mbWidth);
        assertEquals(36, sps.mbHeight);
        assertEquals(1, sps.mbAff);
    }

    @Test
    public void aTruncatedSetIsReportedNotThrown() {
        byte[] nal = new Bits().u(100, 8).u(0, 8).u(40, 8).ue(0).sps();
        assertNull(parse(nal));
    }
}
