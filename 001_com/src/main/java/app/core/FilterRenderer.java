/*
 * Draws, for a given time, the texture of the background target tied to the filter the host
 * reports at that time, as a full-screen quad blended over what is already drawn. Targets come
 * from a cache keyed by filter, or from BackgroundTargetSelector when none is cached, and return
 * to the cache after use unless they report finished. setSize sets the surface size, releases the
 * drawer and all cached targets, then re-initialises the drawer. GL calls need a current GL
 * context on the calling thread.
 */
package app.core;

import android.opengl.GLES20;
import android.opengl.Matrix;

import androidx.annotation.NonNull;

import com.fenlerex.screen.recorder.media.glutils.GlUtils;
import com.fenlerex.screen.recorder.media.util.MediaLog;
import com.fenlerex.screen.recorder.media.util.VideoSize;

import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;

public class FilterRenderer {

    private SegmentFilter host;
    /**
     * Four clip-space corners in triangle-strip order, three floats each.
     */
    private static final float[] VERTICES = {
            -1f, -1f, 0,
            1f, -1f, 0,
            -1f, 1f, 0,
            1f, 1f, 0,
    };
    /**
     * Static, so every instance shares the same vertex buffer.
     */
    private static FloatBuffer vertexBuffer = GlUtils.createFloatBuffer(VERTICES);

    /**
     * v runs opposite to y: bottom vertices take v 1, top vertices v 0.
     */
    private static final float[] TEXCOORDS = {
            0f, 1f,
            1f, 1f,
            0f, 0f,
            1f, 0f
    };
    /**
     * Static and changed in place by setFlipY, so a flip affects every instance.
     */
    private static final FloatBuffer texCoordBuffer = GlUtils.createFloatBuffer(TEXCOORDS);

    private float[] mvpMatrix = new float[16];
    private float[] texMatrix = new float[16];
    private VideoSize surfaceSize = new VideoSize(0, 0);
    private final TargetCache targetCache = new TargetCache();
    /**
     * Stays a SimpleTextureDrawer; drawTexture swaps in a new one only if another type is set.
     */
    private TextureDrawer drawer = new SimpleTextureDrawer();

    public FilterRenderer(SegmentFilter host) {
        this.host = host;
        Matrix.setIdentityM(mvpMatrix, 0);
        Matrix.setIdentityM(texMatrix, 0);
    }

    /**
     * The old drawer is destroyed before the new one is initialised; both need the GL context.
     */
    private void setDrawer(@NonNull TextureDrawer drawer) {
        this.drawer.destroy();
        drawer.init();
        this.drawer = drawer;
    }

    /**
     * A finished target is released; any other goes back into the cache for the next frame of this
     * filter.
     */
    private void releaseTarget(long timeUs, VideoFilter filter, Background target) {
        if (target.isFinished(timeUs)) {
            target.release();
        } else {
            targetCache.put(filter, target);
        }
    }

    /**
     * Returns
     * <ul>
     * <li>0: success</li>
     * <li>-1: filter not ready</li>
     * <li>-2: no filter at the given time</li>
     * <li>-3: no usable background target</li>
     * </ul>
     */
    public int drawTexture(long timeUs) {
        // No filter at this time returns -2 without touching GL state.
        VideoFilter filter = host.takeRangeAt(timeUs);
        if (filter != null) {
            // A filter with its loaded flag set is reported as not ready and nothing is drawn.
            if (filter.loaded) {
                return -1;
            }
            if (!(drawer instanceof SimpleTextureDrawer)) {
                setDrawer(new SimpleTextureDrawer());
            }
            // Either the cached target for this filter or a newly selected one.
            Background target = targetCache.take(filter);
            if (target == null) {
                MediaLog.logError("bgd", "No BackgroundTarget found");
                return -3;
            }
            if (!target.setup(surfaceSize)) {
                MediaLog.logError("bgd", "Background elgSetup failed");
                releaseTarget(timeUs, filter, target);
                return -3;
            }
            if (target.getTextureId() <= 0) {
                MediaLog.logError("bgd", "Texture id <= 0");
                releaseTarget(timeUs, filter, target);
                return -3;
            }
            // Source-alpha blending lets transparent texels show what is behind; blending is
            // disabled again after the draw.
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            // Vertex stride 12 bytes for three floats, four vertices, texture stride 8 bytes for
            // two floats, identity matrices.
            drawer.draw(target.getTextureId(),
                    vertexBuffer, 3 * 4,
                    3, 4,
                    texCoordBuffer, 2 * 4,
                    mvpMatrix, texMatrix, null, timeUs);
            GLES20.glDisable(GLES20.GL_BLEND);
            // A successful draw also returns the target to the cache or releases it.
            releaseTarget(timeUs, filter, target);
            return 0;
        }
        return -2;
    }

    public void setFlipY(boolean flipY) {
        GlUtils.flipVertical(texCoordBuffer, flipY);
    }

    public void setSize(int width, int height) {
        // Zero or negative sizes throw before any state is released.
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("width " + width + " <= 0 || height " + height + " <= 0");
        }
        // Frees the drawer and every cached target, so none stay set up for the old surface.
        release();
        surfaceSize.setWidth(width);
        surfaceSize.setHeight(height);
        drawer.init();
    }

    public void release() {
        drawer.destroy();
        targetCache.releaseAll();
    }

    /**
     * Holds at most one target per filter; its methods are synchronized on the cache, so calls
     * from different threads don't interleave.
     */
    private class TargetCache {
        private final Map<VideoFilter, Background> targets = new HashMap<>();

        synchronized void releaseAll() {
            for (Map.Entry<VideoFilter, Background> entry : targets.entrySet()) {
                Background target = entry.getValue();
                if (target != null) {
                    target.release();
                }
            }
            targets.clear();
        }

        synchronized Background take(VideoFilter filter) {
            // remove, not get: a target being drawn is out of the map, so releaseAll during the
            // draw cannot release it.
            Background target = targets.remove(filter);
            if (target == null) {
                target = BackgroundTargetSelector.selectBackground(filter);
            }

            return target;
        }

        synchronized void put(VideoFilter filter, Background target) {
            targets.put(filter, target);
        }
    }
}
