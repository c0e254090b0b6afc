/*
 * Draws textured decoration quads over the current GL frame. drawAll asks the AdPlacement for the
 * frames ready at a timestamp and, with premultiplied-alpha blending on, draws each frame's
 * DecorationTarget through a small private shader program. init must run first, on a thread whose
 * GL context is current, to build that program and the projection, and release deletes them again.
 * Targets are reused across calls through a frame-keyed cache, and the caller's bound program is
 * saved before each draw and restored after it.
 */
package app.core;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.fenlerex.screen.recorder.media.glutils.GlUtils;
import com.fenlerex.screen.recorder.media.util.MediaLog;
import com.fenlerex.screen.recorder.media.util.VideoSize;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DecorationDrawer {

    private static final String TAG = "dder";

    /**
     * Stays -1 until setupProgram links a program and goes back to -1 on release; drawDecoration
     * refuses to run while it is -1.
     */
    private int programId = -1;
    /**
     * Holds the program that was current before a draw so useProgram can bind it again afterwards.
     */
    private IntBuffer savedProgram = IntBuffer.allocate(1);

    // 顶点着色器
    private static final String VERTEX_SHADER =
            "uniform mat4 u_MVPMatrix; \n" +
                    " \n" +
                    "attribute vec4 a_position; \n" +
                    "attribute vec2 a_texCoord; \n" +
                    "varying vec2 v_texCoord; \n" +
                    "void main() \n" +
                    "{ \n" +
                    "gl_Position = u_MVPMatrix * a_position; \n" +
                    "v_texCoord = a_texCoord; \n" +
                    "} ";

    // 片段着色器
    private static final String FRAGMENT_SHADER =
            "precision lowp float; \n" +
                    " \n" +
                    "varying vec2 v_texCoord; \n" +
                    "uniform sampler2D u_samplerTexture; \n" +
                    "void main() \n" +
                    "{ \n" +
                    "gl_FragColor = texture2D(u_samplerTexture, v_texCoord); \n" +
                    "} ";

    /**
     * Attribute and uniform locations are looked up once per init from the linked program and are
     * valid only for the current programId.
     */
    private int positionLocation;
    private int texCoordLocation;
    private int samplerLocation;
    private int mvpLocation;

    /**
     * Output size recorded by init and handed to every target's prepare.
     */
    private VideoSize viewSize = new VideoSize(0, 0);

    /**
     * updateProjection overwrites startX and endX with minus and plus the aspect ratio, and
     * targets receive this extent in prepare.
     */
    private CoordinateUtils.CoordinatesF bounds = new CoordinateUtils.CoordinatesF(-1.0f, 1.0f, -1.0f, 1.0f);
    /**
     * Four (u, v) pairs, one per quad corner; the draw indices 0 to 3 address them.
     */
    private float[] texCoords = new float[]{0.0f, 0.0f, 0.0f, 1.0f,
            1.0f, 1.0f, 1.0f, 0.0f};
    private final FloatBuffer texCoordBuffer = GlUtils.createFloatBuffer(texCoords);

    /**
     * Two triangles, 0-1-2 and 2-3-0, that share the diagonal 0-2 and together cover the
     * four-corner quad.
     */
    private short[] drawIndices = {0, 1, 2, 2, 3, 0};
    private final ShortBuffer indexBuffer = GlUtils.createShortBuffer(drawIndices);
    private AdPlacement source;

    /**
     * Projection times view, rebuilt by updateProjection; mvpMatrix is scratch space that each
     * draw refills.
     */
    private final float[] projectionMatrix = new float[16];
    private final float[] mvpMatrix = new float[16];

    private final DecorationCache targetCache = new DecorationCache();

    public DecorationDrawer(AdPlacement source) {
        this.source = source;
    }

    /**
     * Every exit after a target has been obtained goes through recycleTarget, so a disabled or
     * failing target is still released or cached again rather than dropped.
     */
    private void drawDecoration(long ts, MediaFrameInfo frame) throws IllegalStateException {
        if (programId == -1) {
            throw new IllegalStateException("You should init DecorationDrawer first");
        }

        DecorationTarget target = targetCache.take(frame);
        if (target == null) {
            MediaLog.logError(TAG, "No DecorationTarget found");
            return;
        }

        // The timestamp has to be set before isEnabled and prepare, because both may depend on it.
        target.setTimestamp(ts);
        if (!target.isEnabled()) {
            recycleTarget(ts, frame, target);
            return;
        }
        if (!target.prepare(viewSize, bounds)) {
            MediaLog.logError(TAG, "Decoration elgSetup failed");
            recycleTarget(ts, frame, target);
            return;
        }
        if (target.getTextureId() <= 0) {
            MediaLog.logError(TAG, "Texture id <= 0");
            recycleTarget(ts, frame, target);
            return;
        }

        // The target supplies its own geometry, texture and model transform; the transform is
        // combined as projection × target matrix so the target places itself in the view space set
        // up by updateProjection.
        FloatBuffer vertexBuffer = target.getVertexBuffer();
        int texId = target.getTextureId();
        float[] matrix = target.getMatrix();

        // Combine the projection with the target's own transform
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, matrix, 0);

        // Remembers whichever program the caller had bound, then binds this one; useProgram below
        // restores it so surrounding rendering keeps its program.
        saveProgramAndUse();

        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        // The sampler reads texture unit 0, so the texture bound below is sampled only if unit 0
        // is the active unit.
        GLES20.glUniform1i(samplerLocation, 0);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);

        GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0);

        // 指定顶点属性的数据值（pointer 参数从 0 开始读）
        vertexBuffer.position(0);
        // Each vertex is three floats, so the stride is 3 × 4 = 12 bytes; the buffer is rewound
        // first because the pointer call reads from its current position.
        GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false,
                3 * 4, vertexBuffer);

        vertexBuffer.position(3);
        texCoordBuffer.position(0);
        // Texture coordinates come from this drawer's own buffer, two floats or 8 bytes per
        // corner, not from the target.
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false,
                2 * 4, texCoordBuffer);

        indexBuffer.position(0);
        // Six unsigned-short indices draw the two triangles of the quad.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, indexBuffer);

        useProgram();

        recycleTarget(ts, frame, target);
    }

    /**
     * Compiles and links the shader pair and caches its attribute and uniform locations; any
     * failure surfaces as a RuntimeException from createProgram or compileShader.
     */
    private void setupProgram() {
        programId = createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        positionLocation = GLES20.glGetAttribLocation(programId, "a_position");
        texCoordLocation = GLES20.glGetAttribLocation(programId, "a_texCoord");
        samplerLocation = GLES20.glGetUniformLocation(programId, "u_samplerTexture");
        mvpLocation = GLES20.glGetUniformLocation(programId, "u_MVPMatrix");
    }

    private int createProgram(String vertexSource, String fragmentSource)
            throws RuntimeException {
        // Either shader failing to compile throws before a program object is created.
        int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);

        int mProgram = GLES20.glCreateProgram();
        if (mProgram == 0) {
            throw new RuntimeException("Error create mProgram.");
        }
        GLES20.glAttachShader(mProgram, vertexShader);
        GLES20.glAttachShader(mProgram, fragmentShader);
        GLES20.glLinkProgram(mProgram);
        int[] status = new int[1];
        GLES20.glGetProgramiv(mProgram, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            String error = GLES20.glGetProgramInfoLog(mProgram);
            GLES20.glDeleteProgram(mProgram);
            throw new RuntimeException("Error linking mProgram: " + error);
        }
        // Shaders are flagged for deletion only after a successful link; GL keeps them alive while
        // they stay attached to the program.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        return mProgram;
    }

    /**
     * Returns a compiled shader handle, or deletes the shader and throws with GL's info log when
     * compilation fails.
     */
    private static int compileShader(int type, String source) throws RuntimeException {
        int shader = GLES20.glCreateShader(type);
        if (shader == 0) {
            throw new RuntimeException("Error create shader.");
        }
        int[] status = new int[1];
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            String error = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new RuntimeException("Error compile shader: " + error);
        }
        return shader;
    }

    /**
     * If shouldRender(ts) reports true the target is released; otherwise it goes back into the
     * cache under the same frame, so the next take for that frame gets this target instead of
     * asking DecorationFactory again.
     */
    private void recycleTarget(long ts,
                               MediaFrameInfo frame,
                               DecorationTarget target) {
        if (target.shouldRender(ts)) {
            target.release();
        } else {
            targetCache.put(frame, target);
        }
    }

    private void useProgram() {
        GLES20.glUseProgram(savedProgram.get(0));
    }

    /**
     * Sets a frustum spanning plus or minus the aspect ratio horizontally and plus or minus 1
     * vertically at near distance 3, with the eye at z = 3.001 looking at the origin. The z = 0
     * plane is therefore 3.001 from the eye, just past the near plane, and shows almost exactly
     * that extent: for 1920 × 1080 the aspect is 1.778, so x runs from about −1.778 to 1.778 and y
     * from −1 to 1, matching bounds.
     */
    private void updateProjection(int width, int height) {
        float aspectRatio = (float) width / (float) height;

        float left = -aspectRatio;
        float right = aspectRatio;
        float bottom = -1f;
        float top = 1f;
        float nearPlane = 3.0f;
        float farPlane = 7.0f;

        bounds.startX = left;
        bounds.endX = right;

        // These locals shadow the field; only their product is stored in this.projectionMatrix.
        float[] projectionMatrix = new float[16];
        float[] vMatrix = new float[16];

        Matrix.frustumM(projectionMatrix, 0, left, right, bottom, top, nearPlane, farPlane);
        Matrix.setLookAtM(vMatrix, 0, 0.0f, 0.0f, nearPlane + 0.001F, 0f, 0f, 0f, 0f, 1.0f, 0.0f);
        Matrix.multiplyMM(this.projectionMatrix, 0, projectionMatrix, 0, vMatrix, 0);

        MediaLog.logInfo(TAG, "new " + bounds.toString());
    }

    private void saveProgramAndUse() {
        GLES20.glGetIntegerv(GLES20.GL_CURRENT_PROGRAM, savedProgram);
        GLES20.glUseProgram(programId);
    }

    /**
     * Does nothing when the source has no frames for ts. The GL_ONE, GL_ONE_MINUS_SRC_ALPHA pair
     * composites premultiplied-alpha textures, and blending is left disabled afterwards whatever
     * its earlier state was.
     */
    public void drawAll(long ts) {
        List<MediaFrameInfo> frames = source.takeReady(ts);
        if (frames == null || frames.isEmpty()) {
            return;
        }

        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        for (MediaFrameInfo frame : frames) {
            drawDecoration(ts, frame);
        }
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    public void setFlipped(boolean isFlipped) {
        // Passes the flag to GlUtils.flipVertical on the shared texture-coordinate buffer, which
        // every later draw reads.
        GlUtils.flipVertical(texCoordBuffer, isFlipped);
    }

    /**
     * Needs a current GL context. A repeated call first tears down the previous program and cached
     * targets, so it also handles a size change.
     */
    public void init(int width, int height) throws IllegalArgumentException {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("width " + width + " <= 0" +
                    " || height " + height + " <= 0");
        }

        release();
        viewSize.setWidth(width);
        viewSize.setHeight(height);
        setupProgram();
        updateProjection(width, height);
    }

    /**
     * Deletes the program only if one was created and resets programId so drawing throws until the
     * next init; cached targets are released as well.
     */
    public void release() {
        if (programId > 0) {
            GLES20.glDeleteProgram(programId);
        }
        programId = -1;

        targetCache.releaseAll();
    }

    /**
     * Frame-to-target map guarded by its own monitor. take removes the entry, so only one draw
     * holds a target at a time until recycleTarget puts it back.
     */
    private class DecorationCache {

        private final Map<MediaFrameInfo, DecorationTarget> targets = new HashMap<>();

        synchronized void releaseAll() {
            for (Map.Entry<MediaFrameInfo, DecorationTarget> entry : targets.entrySet()) {
                DecorationTarget target = entry.getValue();
                if (target != null) {
                    target.release();
                }
            }
            targets.clear();
        }

        synchronized DecorationTarget take(MediaFrameInfo frame) {
            DecorationTarget target = targets.remove(frame);
            if (target == null) {
                // On a miss a new target comes from DecorationFactory.select; if it is null,
                // drawDecoration logs it and skips the frame.
                target = DecorationFactory.select(frame);
            }
            return target;
        }

        synchronized void put(MediaFrameInfo frame, DecorationTarget target) {
            targets.put(frame, target);
        }
    }
}
