package com.fenlerex.screen.recorder.videos.edit.activities.picture;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import app.core.DimenRes;
import app.core.VideoEditPlayerInfo;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Picture overlays are pulled back inside the frame, less its margin, when the frame changes. */
@RunWith(RobolectricTestRunner.class)
public class PictureRectUtilsTest {

    private static VideoEditPlayerInfo.PictureItem picture(float centerX, float centerY, float rotate) {
        VideoEditPlayerInfo.PictureItem item = new VideoEditPlayerInfo.PictureItem();
        item.centerX = centerX;
        item.centerY = centerY;
        item.width = 0.2f;
        item.aspectRatio = 2f;
        item.rotate = rotate;
        return item;
    }

    @Test
    public void picturesOutsideTheFrameAreMovedToItsMarginAndOthersStay() {
        Context context = RuntimeEnvironment.getApplication();
        int margin = context.getResources().getDimensionPixelSize(DimenRes.durec_text_decor_default_space_size) * 8;
        // 1000x500 frame: pictures are 200x100 px
        VideoEditPlayerInfo.PictureItem inside = picture(0.5f, 0.5f, 0);
        VideoEditPlayerInfo.PictureItem offRight = picture(1.5f, 0.5f, 0);
        VideoEditPlayerInfo.PictureItem aboveTurned = picture(0.3f, -0.5f, 90);

        PictureRectUtils.transformPictureRects(context, List.of(inside, offRight, aboveTurned), 1000, 500);

        assertEquals(0.5f, inside.centerX, 1e-4f);
        assertEquals(0.5f, inside.centerY, 1e-4f);
        // its left edge now lies on the margin's right edge
        assertEquals((1000 - margin + 100) / 1000f, offRight.centerX, 1e-4f);
        assertEquals(0.5f, offRight.centerY, 1e-4f);
        // turned a quarter, it is 200 px high: its bottom comes down to the top margin
        assertEquals(0.3f, aboveTurned.centerX, 1e-4f);
        assertEquals((margin - 100) / 500f, aboveTurned.centerY, 1e-4f);
    }
}
