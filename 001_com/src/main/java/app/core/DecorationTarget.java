/*
 * Base for overlays drawn onto video with OpenGL ES. A subclass renders its content into a GL
 * texture. This class turns the config and output bounds into a four-corner quad and a rotation
 * matrix around the quad's centre. prepare performs only the steps whose per-thread flags are
 * still unset, so repeated calls on one GL thread redo only missing work. setConfig must come
 * before prepare, and the getters require prepare to have run on the calling thread.
 */
package app.core;

import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import com.fenlerex.screen.recorder.media.glutils.GlUtils;
import com.fenlerex.screen.recorder.media.util.BooleanThreadLocal;
import com.fenlerex.screen.recorder.media.util.LongRangeUtils;
import com.fenlerex.screen.recorder.media.util.MediaLog;
import com.fenlerex.screen.recorder.media.util.VideoSize;

import java.nio.FloatBuffer;

/**
 * 面板内容的基类：所有新的面板内容都应该继承这个.
 */
public abstract class DecorationTarget<T> {
    /**
     * Each flag is a ThreadLocal, so progress recorded by prepare on one thread is invisible to
     * others; prepare, the getters and release must share a thread to act on the same state.
     */
    private final ThreadLocal<Boolean> textureCreatedFlag = new BooleanThreadLocal();
    private final ThreadLocal<Boolean> drawnFlag = new BooleanThreadLocal();
    private final ThreadLocal<Boolean> vertexFlag = new BooleanThreadLocal();
    private final ThreadLocal<Boolean> matrixFlag = new BooleanThreadLocal();
    private final ThreadLocal<Boolean> preparedFlag = new BooleanThreadLocal();

    protected long timestamp;
    protected MediaFrameInfo<T> config;
    /**
     * -12345 marks no texture; releaseTexture deletes only when the id differs from it.
     */
    private int textureId = -12345;
    /**
     * Four corners of three floats (x, y, z) in the labelled order; updateMatrix reads indices 0,
     * 1 and 6, 7, the top-left and low-right corners, to find the pivot.
     */
    private float[] vertices = {
            /* top left  */0.700f, 0.900f,  0,
            /* low left  */0.700f, 0.800f,  0,
            /* low right */0.900f, 0.800f,  0,
            /* top right */0.900f, 0.900f,  0
    };
    private FloatBuffer vertexBuffer;
    private final float[] matrix = new float[16];

    DecorationTarget() {}

    /**
     * config.enabled picks the bounds-relative helpers, or else the helpers that also take
     * videoSize. Height comes from config.height when positive, otherwise width divided by
     * aspectRatio (w 0.4, ratio 2 gives h 0.2). Example: centre (0,0), w 0.4, h 0.2, startX -1 to
     * endX 1 and startY 1 to endY -1 set both flags. That gives left -0.2, top 0.1, right 0.2,
     * bottom -0.1.
     */
    private static RectF computeDecorationRect(MediaFrameInfo config,
                                               @NonNull VideoSize videoSize, @NonNull CoordinateUtils.CoordinatesF bounds) {
        PointF center;
        float w, h;
        if (config.enabled) {
            center = CoordinateUtils.getPoint(config.centerX, config.centerY, bounds);
            w = CoordinateUtils.getSpanX(config.width, bounds);
            if (config.height > 0)
                h = CoordinateUtils.getSpanY(config.height, bounds);
            else if (config.aspectRatio > 0) {
                h = w / config.aspectRatio;
            } else
                throw new IllegalArgumentException("config.height and config.aspectRatio <= 0");
        } else {
            center = CoordinateUtils.getScaledPoint(config.centerX, config.centerY, videoSize, bounds);
            w = CoordinateUtils.getStepX(config.width, videoSize.getWidth(), bounds);
            if (config.height > 0)
                h = CoordinateUtils.getStepY(config.height, videoSize.getHeight(), bounds);
            else if (config.aspectRatio > 0) {
                h = w / config.aspectRatio;
            } else
                throw new IllegalArgumentException("config.height and config.aspectRatio <= 0");
        }
        boolean flipX = bounds.startX < bounds.endX;
        boolean flipY = bounds.endY < bounds.startY;
        RectF rect = new RectF();
        rect.left = flipX ? (center.x - w / 2) : (center.x + w / 2);
        rect.top = flipY ? (center.y + h / 2) : (center.y - h / 2);
        rect.right = flipX ? (rect.left + w) : (rect.left - w);
        rect.bottom = flipY ? (rect.top - h) : (rect.top + h);
        MediaLog.logInfo("dct", "decoration gl " + rect.toString());
        return rect;
    }

    private void checkInitialized() {
        if (config == null)
            throw new IllegalStateException("You should init DecorationTarget first");
        if (!preparedFlag.get())
            throw new IllegalStateException("You should call elgSetup first");
    }

    /**
     * Clears only the texture and drawn flags; the vertex and matrix flags stay, so the next
     * prepare recreates and redraws the texture but keeps the current quad and matrix.
     */
    private void releaseTexture() {
        textureCreatedFlag.set(false);
        drawnFlag.set(false);
        if (textureId != -12345) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = -12345;
        }
    }

    /**
     * rotateM takes degrees about the z axis; the translate, rotate, translate-back sequence
     * pivots on the quad centre. The default vertices give a centre of (0.8, 0.85). A rotation of
     * 0 leaves the identity.
     */
    private void updateMatrix() {
        Matrix.setIdentityM(matrix, 0);
        if (config.rotation != 0) {
            float centerX = (vertices[0] + vertices[6]) / 2f;
            float centerY = (vertices[1] + vertices[7]) / 2f;

            Matrix.translateM(matrix, 0, centerX, centerY, 0f);
            Matrix.rotateM(matrix, 0, config.rotation, 0f, 0f, 1f);
            Matrix.translateM(matrix, 0, -centerX, -centerY, 0f);
        }
    }

    private void updateVertices(VideoSize videoSize, CoordinateUtils.CoordinatesF bounds) {
        RectF rect = computeDecorationRect(config, videoSize, bounds);
        vertices = new float[]{
                rect.left, rect.top, 0,
                rect.left, rect.bottom, 0,
                rect.right, rect.bottom, 0,
                rect.right, rect.top, 0
        };
        vertexBuffer = GlUtils.createFloatBuffer(vertices);
    }

    private void markTextureCreated() {
        textureCreatedFlag.set(true);
    }

    private void markDrawn() {
        drawnFlag.set(true);
    }

    private void markVertexDone() {
        vertexFlag.set(true);
    }

    private void markMatrixDone() {
        matrixFlag.set(true);
    }

    /**
     * With no config every frame renders; otherwise LongRangeUtils.isAfter decides using the
     * configured range.
     */
    public boolean shouldRender(long timeByUs) {
        // 没有范围设定则每帧渲染
        return config == null || LongRangeUtils.isAfter(timeByUs, config.rangeUs);
    }

    @NonNull
    int[] createTexture() {
        return new int[]{GlUtils.createTexture(GLES20.GL_TEXTURE_2D)};
    }

    /**
     * 子类override此方法把内容绘制到纹理
     *
     * @return 是否绘制成功
     */
    abstract boolean drawFrame(int texture, VideoSize videoSize);


    /**
     * Must call setConfig first. Create texture, draw decoration content to texture,
     * create vertex and matrices
     *
     * @param videoSize   Video size used for drawing and for computing the area
     * @param outputSize  Bounds of the output area
     * @return If texture, content, vertices and matrix are all ready
     * @throws IllegalArgumentException config == null
     */
    public final boolean prepare(VideoSize videoSize, CoordinateUtils.CoordinatesF outputSize) {
        // Step order matters: texture, then content, then vertices, then matrix.
        if (config == null)
            throw new IllegalArgumentException("You should init DecorationTarget first");

        // Any old texture is deleted first. Only a positive id marks the step done, so a failed
        // creation is retried on the next call.
        if (needsTexture()) {
            releaseTexture();
            // 子类的创建过程
            textureId = createTexture()[0];
            if (textureId > 0)
                markTextureCreated();
        }
        // Drawing needs a texture; if drawFrame returns false the draw step stays pending for the
        // next prepare.
        if (textureCreatedFlag.get() && needsDraw()) {
            if (drawFrame(textureId, videoSize))
                markDrawn();
        }
        // Vertices must exist before the matrix step because updateMatrix takes its pivot from
        // them.
        if (needsVertices()) {
            updateVertices(videoSize, outputSize);
            markVertexDone();
        }
        if (needsMatrix()) {
            updateMatrix();
            markMatrixDone();
        }
        // Set even if some step failed, so the getters stop throwing after any prepare; the return
        // value is the only signal of full readiness.
        preparedFlag.set(true);
        return textureCreatedFlag.get() && drawnFlag.get() && vertexFlag.get() && matrixFlag.get();
    }

    /**
     * Rejects a null config or null src. Step flags are left as they are, so a quad built from an
     * earlier config is kept until its flag is cleared.
     */
    @CallSuper
    public void setConfig(MediaFrameInfo<T> config) {
        if (config == null || config.src == null)
            throw new IllegalArgumentException("config or config.src is null");
        this.config = config;
    }

    boolean needsTexture() {
        return !textureCreatedFlag.get();
    }

    boolean needsDraw() {
        return !drawnFlag.get();
    }

    boolean needsMatrix() {
        return !matrixFlag.get();
    }

    boolean needsVertices() {
        return !vertexFlag.get();
    }

    public boolean isEnabled() {
        return !config.isEmpty();
    }

    // Must release in gl thread
    @CallSuper
    public void release() {
        // After this the getters throw on this thread until prepare runs again; it must run on the
        // GL thread because it deletes the texture.
        preparedFlag.set(false);
        releaseTexture();
    }

    // 特效的矩阵
    public float[] getMatrix() {
        // Throws IllegalStateException before setConfig or before prepare on this thread; returns
        // the internal array itself.
        checkInitialized();
        return matrix;
    }

    // 特效贴图
    public int getTextureId() {
        checkInitialized();
        return textureId;
    }

    // 特效应用的视频时间
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public FloatBuffer getVertexBuffer() {
        checkInitialized();
        return vertexBuffer;
    }
}
