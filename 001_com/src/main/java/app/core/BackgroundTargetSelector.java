/*
 * Chooses a Background implementation from the runtime type of the filter's value (Bitmap, Integer
 * or String) and configures it with the filter before returning it.
 */
package app.core;

import android.graphics.Bitmap;
import com.fenlerex.screen.recorder.media.util.MediaLog;

public class BackgroundTargetSelector {
    public static Background<?> selectBackground(VideoFilter<?> videoFilter) {
        // A missing filter or value is logged and yields null; a value of any other type yields
        // null without a log.
        if (videoFilter == null || videoFilter.value == null) {
            MediaLog.logError("BackgroundTargetSelector", "selectBackground config error");
            return null;
        }
        Background backgroundProcessor = null;
        if (videoFilter.value instanceof Bitmap) {
            backgroundProcessor = new BitmapBackground();
        } else if (videoFilter.value instanceof Integer) {
            backgroundProcessor = new IntegerBackground();
        } else if (videoFilter.value instanceof String) {
            backgroundProcessor = new StringBackground();
        }
        if (backgroundProcessor != null) {
            backgroundProcessor.configure(videoFilter);
        }
        return backgroundProcessor;
    }
}
