package com.fenlerex.screen.recorder.videos.edit.activities.caption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.core.VideoEditPlayerInfo;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Captions are pulled back inside the frame, less its margin, each against the whole frame. */
@RunWith(RobolectricTestRunner.class)
public class CaptionTextUtilsTest {

    private static VideoEditPlayerInfo.SubtitleItem caption(float centerX) {
        VideoEditPlayerInfo.SubtitleItem item = new VideoEditPlayerInfo.SubtitleItem();
        item.centerX = centerX;
        item.centerY = 0.5f;
        item.text = "Hello";
        item.textSize = 0.05f;
        return item;
    }

    @Test
    public void everyCaptionOffTheFrameComesBackToTheSameMargin() {
        VideoEditPlayerInfo.SubtitleItem first = caption(1.5f);
        VideoEditPlayerInfo.SubtitleItem second = caption(1.5f);

        CaptionTextUtils.layoutCaptions(RuntimeEnvironment.getApplication(), List.of(first, second), 1000, 500);

        assertTrue(first.centerX < 1f);
        assertEquals(first.centerX, second.centerX, 1e-4f);
        assertEquals(0.5f, second.centerY, 1e-4f);
    }
}
