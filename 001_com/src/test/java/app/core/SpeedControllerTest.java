package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Pair;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Speed segments: play time of a range with 2x and 0.5x segments, given out of order, and gaps at 1x. */
@RunWith(RobolectricTestRunner.class)
public class SpeedControllerTest {
    @Test
    public void segmentsScaleTheirSpansAndGapsPlayAtNormalSpeed() {
        SpeedController speeds = new SpeedController(Arrays.asList(
                new SpeedPoint(new Pair<>(2000L, 3000L), 0.5f),
                new SpeedPoint(new Pair<>(0L, 1000L), 2f)));
        // 1000 at 2x, 1000 gap, 1000 at 0.5x, 1000 tail
        assertEquals(500 + 1000 + 2000 + 1000, speeds.getAdjustedDuration(0, 4000));
        assertEquals(250 + 1000 + 1000, speeds.getAdjustedDuration(500, 2500));
        assertEquals(0.5f, speeds.getSpeedAt(2500), 0f);
        assertEquals(1f, speeds.getSpeedAt(1500), 0f);
        assertTrue(speeds.isSpeedUpSignificant(0, 1000));
        assertFalse(speeds.isSpeedUpSignificant(0, 4000));
        assertEquals(700, new SpeedController(null).getAdjustedDuration(300, 1000));
    }
}
