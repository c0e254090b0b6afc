/*
 * A touch input source that also reports a float offset computed from the last MotionEvent.
 */
package app.core;

import android.view.MotionEvent;

public interface TouchOffsetProvider extends TouchInputSource {

    float getTouchOffset(MotionEvent lastEvent);
}
