/*
 * GL program that draws a 2D texture with a single uniform alpha that ramps linearly over a set
 * duration: from 1 to 0 when reversed, from 0 to 1 otherwise. onInit looks up the alpha uniform.
 * onPreDraw is called per frame with a presentation time, measures the time elapsed since the
 * first frame it saw, and uploads the new alpha.
 */
package app.core;

import android.opengl.GLES20;

import com.fenlerex.screen.recorder.media.glutils.GlUtils;

public class FadeEffectFilter extends GlProgram {
    /**
     * Presentation time of the first drawn frame. It is set once and never reset, so a reused
     * filter keeps measuring from that first frame.
     */
    private long startTime;
    private boolean started;
    private long durationMicros;
    private boolean reverse;
    private float alpha;
    private int alphaLocation;

    public FadeEffectFilter() {
        super("uniform mat4 uMVPMatrix;\nuniform mat4 uSTMatrix;\nattribute vec4 aPosition;\nattribute vec4 aTextureCoord;\nvarying vec2 vTextureCoord;\nvoid main() {\n  gl_Position = uMVPMatrix * aPosition;\n  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n}\n",
                "precision mediump float;\nvarying vec2 vTextureCoord;\nuniform sampler2D sTexture;\nuniform float s_alpha;\nvoid main() {\n    lowp vec4 textureColor = texture2D(sTexture, vTextureCoord);\n    gl_FragColor = vec4(textureColor.rgb, s_alpha);\n}\n");
        this.durationMicros = 2000000L;
        this.reverse = true;
    }

    @Override // app.core.GlProgram
    public int getTextureTarget() {
        return GLES20.GL_TEXTURE_2D;
    }

    @Override // app.core.GlProgram
    protected void onPreDraw(long presentationTimeUs) {
        if (!this.started) {
            this.started = true;
            this.startTime = presentationTimeUs;
        }
        // Elapsed fraction, clamped to [0, 1]. Example: with a duration of 2,000,000 µs, a frame
        // 500,000 µs after the start gives 0.25, or alpha 0.75 when reversed. Frames earlier than
        // the start clamp to 0.
        float progress = this.alpha = Math.max(0.0f, Math.min(1.0f, ((float) (presentationTimeUs - this.startTime)) / ((float) this.durationMicros) * 1.0f));
        if (this.reverse) {
            this.alpha = 1.0f - progress;
        }
        GLES20.glUniform1f(this.alphaLocation, this.alpha);
        GlUtils.checkGlError("glUniform1f");
    }

    @Override // app.core.GlProgram
    protected void onInit() {
        // onPreDraw relies on this location, so onInit must run first.
        this.alphaLocation = GLES20.glGetUniformLocation(this.programHandle, "s_alpha");
        GlUtils.checkGlError("glGetUniformLocation s_alpha");
        GlUtils.checkLocation(this.alphaLocation, "s_alpha");
    }

    public FadeEffectFilter(long durationMicros, boolean reverse) {
        super("uniform mat4 uMVPMatrix;\nuniform mat4 uSTMatrix;\nattribute vec4 aPosition;\nattribute vec4 aTextureCoord;\nvarying vec2 vTextureCoord;\nvoid main() {\n  gl_Position = uMVPMatrix * aPosition;\n  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n}\n",
                "precision mediump float;\nvarying vec2 vTextureCoord;\nuniform sampler2D sTexture;\nuniform float s_alpha;\nvoid main() {\n    lowp vec4 textureColor = texture2D(sTexture, vTextureCoord);\n    gl_FragColor = vec4(textureColor.rgb, s_alpha);\n}\n");
        // A zero or negative duration falls back to two seconds, which also keeps the division in
        // onPreDraw off zero.
        this.durationMicros = durationMicros <= 0 ? 2000000L : durationMicros;
        this.reverse = reverse;
    }
}
