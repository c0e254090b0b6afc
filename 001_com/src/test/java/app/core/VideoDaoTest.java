package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenlerex.screen.recorder.provider.entity.MediaEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** An edited video's record keeps its duration and watermark flag until the video is deleted; an unknown path has none. */
@RunWith(RobolectricTestRunner.class)
public class VideoDaoTest {

    /** The database helper is process-wide; each test opens this application's database. */
    @Before
    public void freshHelper() throws Exception {
        Field helper = VideoDao.class.getDeclaredField("dbHelper");
        helper.setAccessible(true);
        helper.set(null, null);
    }

    @Test
    public void recordIsKeptUntilTheVideoIsDeleted() {
        MediaEntity video = new MediaEntity();
        video.setPath("/sdcard/Movies/trip.mp4");
        video.setDurationMs(42000);
        video.setWatermark(true);
        assertTrue(VideoDao.insert(video) > 0);

        assertTrue(VideoDao.hasWatermark("/sdcard/Movies/trip.mp4"));
        assertEquals(42000, VideoDao.queryByPath("/sdcard/Movies/trip.mp4").getDurationMs());
        assertFalse(VideoDao.hasWatermark("/sdcard/Movies/other.mp4"));
        assertNull(VideoDao.queryByPath("/sdcard/Movies/other.mp4"));

        VideoDao.deleteByPath("/sdcard/Movies/trip.mp4");
        assertNull(VideoDao.queryByPath("/sdcard/Movies/trip.mp4"));
    }
}
