package app.core;

import android.view.MotionEvent;

public abstract class VerticalTouchProgress implements TouchOffsetProvider {
    private final TouchRange range;

    public VerticalTouchProgress(TouchRange defaultRange) {
        this.range = defaultRange;
    }

    @Override
    public float getTouchOffset(MotionEvent event) {
        float touchY = event.getY();
        if (touchY <= range.getMin()) {
            return 0.0f;
        }
        if (touchY >= range.getMax()) {
            return 1.0f;
        }
        // Divides by max only, so with a non-zero min the value jumps at min instead of starting
        // from 0.
        float dy = (touchY) / (range.getMax());
        return dy;
    }
}
