package app.core;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The edit surface's background pass: the full-surface background goes under the decorations. */
@RunWith(RobolectricTestRunner.class)
public class EditSurfaceRendererTest {

    @Test
    public void decorationsAreDrawnOverTheBackground() {
        final List<String> passes = new ArrayList<>();
        EditSurfaceRenderer renderer = new EditSurfaceRenderer(640, 360, 640, 360);
        renderer.setFilter(new AdPlacement(null) {
            @Override
            public List<MediaFrameInfo> takeReady(long timeUs) {
                passes.add("decoration");
                return null;
            }
        });
        renderer.setBackground(new TimedFrameSelector(new TimedOverlay()) {
            @Override
            public TimedOverlay findFrame(long timestampUs) {
                passes.add("background");
                return null;
            }
        });

        renderer.onDrawBackground(0);
        assertEquals("[background, decoration]", passes.toString());
    }
}
