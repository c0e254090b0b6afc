/*
 * Maps a touch's Y coordinate to progress from 0 to 1 across the range, clamping outside it.
 * Example: min 100, max 300 and Y 150 give 0.25.
 */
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
        // Maps the position between min and max linearly onto 0..1.
        float dy = (touchY - range.getMin()) / (range.getMax() - range.getMin());
        return dy;
    }
}
