/*
 * Draw step that loads the configured source, rendered as a bitmap at the viewport size, into the
 * given texture and returns the load result.
 */
package app.core;

import com.fenlerex.screen.recorder.media.glutils.GlUtils;
import com.fenlerex.screen.recorder.media.util.VideoSize;

class ShaderMatchStep extends DecorationTarget<TextureSource> {
    ShaderMatchStep() {
    }

    @Override
    boolean drawFrame(int texName, VideoSize viewport) {
        return GlUtils.loadTexture(texName, this.config.src.toBitmap(viewport), true);
    }
}
