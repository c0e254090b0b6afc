/*
 * Draws a triangle strip with a small GLSL program; the default shaders sample an external OES
 * texture through a texture transform matrix. init compiles and links the shaders and looks up the
 * attribute and uniform locations, so it must run on a thread with a current GL context before
 * draw; destroy deletes the program. draw saves the bound program, binds its own, feeds vertex and
 * texture coordinates and both matrices, draws, then restores the saved program. init, draw and
 * destroy are final, so subclasses extend behaviour through the onInit, onPreDraw, onPostDraw and
 * onRelease hooks.
 */
package app.core;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.fenlerex.screen.recorder.media.glutils.GlUtils;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

public class GlProgram implements TextureDrawer {

    private final String vertexShader;
    private final String fragmentShader;
    private int positionHandle;
    private int textureHandle;

    /**
     * Shader program.
     */
    protected int programHandle = -1;
    /**
     * -1 means the program is not created yet or was destroyed; init treats a handle of 0 from
     * createProgram as failure.
     */
    private int mvpMatrixHandle;
    private int stMatrixHandle;

    /**
     * One-int holder for the program bound before draw, so draw can leave GL state as it found it.
     */
    private IntBuffer previousProgram = IntBuffer.allocate(1);

    public GlProgram() {
        this("uniform mat4 uMVPMatrix;\n" +
                "uniform mat4 uSTMatrix;\n" +
                "attribute vec4 aPosition;\n" +
                "attribute vec4 aTextureCoord;\n" +
                "varying vec2 vTextureCoord;\n" +
                "void main() {\n" +
                "  gl_Position = uMVPMatrix * aPosition;\n" +
                "  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n" +
                "}\n",
                "#extension GL_OES_EGL_image_external : require\n" +
                "precision mediump float;\n" +
                "varying vec2 vTextureCoord;\n" +
                "uniform samplerExternalOES sTexture;\n" +
                "void main() {\n" +
                "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
                "}\n");
    }

    /**
     * Custom shaders must still declare aPosition, aTextureCoord, uMVPMatrix and uSTMatrix,
     * because init looks up each of them.
     */
    public GlProgram(String vsh, String fsh) {
        this.vertexShader = vsh;
        this.fragmentShader = fsh;
    }

    /**
     * 获取要绑定到的纹理类型
     */
    @Override
    public int getTextureTarget() {
        return GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    }


    @Override
    public final void init() {
        programHandle = GlUtils.createProgram(vertexShader, fragmentShader);
        if (programHandle == 0) {
            throw new RuntimeException("failed creating program");
        }

        positionHandle = GLES20.glGetAttribLocation(programHandle, "aPosition");
        GlUtils.checkGlError("glGetAttribLocation aPosition");
        GlUtils.checkLocation(positionHandle, "aPosition");
        textureHandle = GLES20.glGetAttribLocation(programHandle, "aTextureCoord");
        GlUtils.checkGlError("glGetAttribLocation aTextureCoord");
        GlUtils.checkLocation(textureHandle, "aTextureCoord");
        mvpMatrixHandle = GLES20.glGetUniformLocation(programHandle, "uMVPMatrix");
        GlUtils.checkGlError("glGetUniformLocation uMVPMatrix");
        GlUtils.checkLocation(mvpMatrixHandle, "uMVPMatrix");
        stMatrixHandle = GLES20.glGetUniformLocation(programHandle, "uSTMatrix");
        GlUtils.checkGlError("glGetUniformLocation uSTMatrix");
        GlUtils.checkLocation(stMatrixHandle, "uSTMatrix");

        // Runs after all locations are known, so subclasses can look up their own uniforms on
        // programHandle here.
        onInit();
    }

    protected void onInit() {

    }

    @Override
    public final void draw(int textureId, FloatBuffer vertexBuffer, int vertexStride, int coordsPerVertex,
                           int vertexCount, FloatBuffer texBuffer, int texStride, float[] mvpMatrix,
                           float[] stMatrix, ShortBuffer indices, long timestampUs) {
        int target = getTextureTarget();

        // Select the program.
        GLES20.glGetIntegerv(GLES20.GL_CURRENT_PROGRAM, previousProgram);
        GLES20.glUseProgram(programHandle);
        GlUtils.checkGlError("glUseProgram");

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // The texture is bound on unit 0 with the target this drawer reports.
        GLES20.glBindTexture(target, textureId);

        // Connect positionHandle with the position data
        vertexBuffer.position(0);
        // glVertexAttribPointer reads from the buffer's current position, hence the rewind to 0
        // just above; vertexStride is in bytes.
        GLES20.glVertexAttribPointer(positionHandle, coordsPerVertex, GLES20.GL_FLOAT, false, vertexStride, vertexBuffer);
        GlUtils.checkGlError("glVertexAttribPointer maPosition");
        GLES20.glEnableVertexAttribArray(positionHandle);
        GlUtils.checkGlError("glEnableVertexAttribArray maPositionHandle");

        // Connect textureHandle with the texture data
        texBuffer.position(0);
        // Texture coordinates are always two floats per vertex.
        GLES20.glVertexAttribPointer(textureHandle, 2, GLES20.GL_FLOAT, false, texStride, texBuffer);
        GlUtils.checkGlError("glVertexAttribPointer maTextureHandle");
        GLES20.glEnableVertexAttribArray(textureHandle);
        GlUtils.checkGlError("glEnableVertexAttribArray maTextureHandle");

        // Copy the model / view / projection matrix over.
        GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);
        GlUtils.checkGlError("glUniformMatrix4fv");

        // Copy the texture transformation matrix over.
        GLES20.glUniformMatrix4fv(stMatrixHandle, 1, false, stMatrix, 0);
        GlUtils.checkGlError("glUniformMatrix4fv");

        // Called with the program bound and both matrices set, so a subclass can set its own
        // uniforms or textures for this frame.
        onPreDraw(timestampUs);

        // Draw the rect.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);
        GlUtils.checkGlError("glDrawArrays");

        onPostDraw(timestampUs);

        // Done -- disable vertex array, texture, and restore the previous program.
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(textureHandle);
        GLES20.glBindTexture(target, 0);
        // Restores whatever program was current when draw began, which may be 0.
        GLES20.glUseProgram(previousProgram.get(0));
    }

    protected void onPreDraw(long timestampUs) {
    }

    protected void onPostDraw(long timestampUs) {
    }

    @Override
    public final void destroy() {
        // glFinish blocks until queued GL commands complete, so no pending draw still uses the
        // program when it is deleted.
        GLES20.glFinish();
        if (programHandle > 0) {
            GLES20.glDeleteProgram(programHandle);
        }
        // Reset so a second destroy skips the delete.
        programHandle = -1;

        onRelease();
    }

    protected void onRelease() {
    }
}
