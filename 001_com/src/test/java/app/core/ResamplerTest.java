package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Resampling background music to the video's rate: length and pitch survive, channels stay apart. */
@RunWith(RobolectricTestRunner.class)
public class ResamplerTest {

    @Test
    public void aToneKeepsItsPitchAt48k() {
        int frames = 44100;
        ByteBuffer in = ByteBuffer.allocate(frames * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < frames; i++) {
            in.putShort((short) (10000 * Math.sin(2 * Math.PI * 1000 * i / 44100.0)));
            in.putShort((short) 0);
        }
        in.flip();
        Resampler resampler = new Resampler(44100, 48000, 2, frames * 4);
        ByteBuffer out = ByteBuffer.allocate(resampler.getOutputSize(frames) * 2 * 2);
        int bytes = resampler.process(in, out, frames * 4, true);
        int outFrames = bytes / 4;
        assertTrue("frames " + outFrames, Math.abs(outFrames - 48000) < 100);

        out.order(ByteOrder.LITTLE_ENDIAN);
        int crossings = 0;
        short previous = 0;
        int rightPeak = 0;
        for (int i = 0; i < outFrames; i++) {
            short left = out.getShort(i * 4);
            rightPeak = Math.max(rightPeak, Math.abs(out.getShort(i * 4 + 2)));
            if (i > 0 && (previous < 0) != (left < 0)) {
                crossings++;
            }
            previous = left;
        }
        assertEquals(2000, crossings, 10);
        assertEquals(0, rightPeak);
    }

    @Test(expected = IllegalArgumentException.class)
    public void aZeroRateIsRefused() {
        new Resampler(0, 48000, 2, 0);
    }
}
