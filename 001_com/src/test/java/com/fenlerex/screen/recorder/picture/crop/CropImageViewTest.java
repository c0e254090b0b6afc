package com.fenlerex.screen.recorder.picture.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import com.fenlerex.screen.recorder.picture.ui.MosaicView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Picture editing tools: a mosaic stroke marks the picture edited, a fixed-ratio crop is dragged to a new size. */
@RunWith(RobolectricTestRunner.class)
public class CropImageViewTest {
    private static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    @Test
    public void mosaicStrokeAndSquareCrop() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MosaicView mosaic = new MosaicView(activity);
        final Rect[] reported = new Rect[1];
        mosaic.setOnImageDisplayRectChangedListener(rect -> reported[0] = rect);
        layout(mosaic, 400, 400);
        mosaic.setSrcBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        // a 2:1 picture fitted in a square view sits in the middle band
        assertEquals(new Rect(0, 100, 400, 300), reported[0]);

        mosaic.setMode(MosaicView.Mode.NONE);
        mosaic.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 200, 200));
        assertFalse(mosaic.hasMosaicEdits());
        mosaic.setMode(MosaicView.Mode.PATH);
        mosaic.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 150));
        mosaic.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 150, 160));
        mosaic.onTouchEvent(touch(MotionEvent.ACTION_UP, 150, 160));
        assertTrue(mosaic.hasMosaicEdits());
        assertEquals(200, mosaic.getMosaicBitmap().getWidth());
        mosaic.clearMosaicEdits();
        assertFalse(mosaic.hasMosaicEdits());

        CropImageView crop = new CropImageView(activity);
        layout(crop, 400, 400);
        crop.setMosaicView(mosaic);
        crop.setImageRect(new Rect(0, 0, 400, 200));
        crop.setMaintainAspectRatio(true);
        crop.updateCropRatioRect(1, 1);
        crop.applyCropRatioRect();
        // 1:1 in a 400x200 frame: the centred 200x200 square
        assertEquals(new Rect(100, 0, 300, 200), crop.getCropRect());

        // drag the right edge 50 pixels left; the ratio keeps the height equal to the width
        crop.setEnabled(true);
        crop.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 300, 100));
        crop.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 250, 100));
        crop.onTouchEvent(touch(MotionEvent.ACTION_UP, 250, 100));
        assertTrue(crop.isCropCommitted());
        assertEquals(new Rect(100, 0, 250, 150), crop.getCropRect());
        assertEquals(new RectF(0.25f, 0f, 0.625f, 0.75f), crop.getCropRatioRect());
    }
}
