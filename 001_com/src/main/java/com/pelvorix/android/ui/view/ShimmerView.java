/*
 * Sweeps a diagonal gradient band across the view in an endless loop. The gradient, paint and
 * matrix are built on the first non-zero size, and the animator moves the shader's local matrix
 * each frame. onDraw paints the view's bounds with LIGHTEN blending, but only while running and
 * after that setup. stop() cancels and drops the animator, and start() builds a new one.
 */
package com.pelvorix.android.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class ShimmerView extends View {
    private ValueAnimator animator;
    private Rect bounds;
    private Paint paint;
    /**
     * Guards start and stop against repeats; onDraw draws nothing while it is false.
     */
    private boolean running;
    private Shader shader;
    private Matrix shaderMatrix;
    private int width = 0;
    private int height = 0;
    private float translateX = 0.0f;
    private float translateY = 0.0f;

    public ShimmerView(Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
        initFields();
    }

    private void initFields() {
        this.bounds = new Rect();
        this.paint = new Paint();
        initAnimator();
    }

    private void initAnimator() {
        this.animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        this.animator.setDuration(2500L);
        // -1 is ValueAnimator.INFINITE, so the sweep repeats until cancelled.
        this.animator.setRepeatCount(-1);
        this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override // android.animation.ValueAnimator.AnimatorUpdateListener
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                // Over one cycle the x shift goes from -1.5 to +1.5 widths; for a 200 px view, t =
                // 0 gives -300, t = 0.5 gives 0 and t = 1 gives 300. The y shift goes from 0 to
                // the full height.
                ShimmerView.this.translateX = (int) ((ShimmerView.this.width * 3 * floatValue) - (ShimmerView.this.width * 1.5d));
                ShimmerView.this.translateY = ShimmerView.this.height * floatValue;
                // Before the first non-zero size there is no matrix or shader, so only invalidate
                // runs.
                if (ShimmerView.this.shaderMatrix != null) {
                    ShimmerView.this.shaderMatrix.setTranslate(ShimmerView.this.translateX, ShimmerView.this.translateY);
                }
                if (ShimmerView.this.shader != null) {
                    ShimmerView.this.shader.setLocalMatrix(ShimmerView.this.shaderMatrix);
                }
                ShimmerView.this.invalidate();
            }
        });
    }

    public void start() {
        if (this.animator == null) {
            initAnimator();
        }
        ValueAnimator valueAnimator = this.animator;
        // A second start while running does nothing.
        if (valueAnimator == null || this.running) {
            return;
        }
        this.running = true;
        valueAnimator.start();
    }

    public void stop() {
        ValueAnimator valueAnimator = this.animator;
        if (valueAnimator == null || !this.running) {
            return;
        }
        this.running = false;
        valueAnimator.cancel();
        invalidate();
        // Dropped so that the next start builds a fresh animator.
        this.animator = null;
    }

    @Override // android.view.View
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.running && this.shaderMatrix != null) {
            canvas.drawRect(this.bounds, this.paint);
        }
    }

    @Override // android.view.View
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override // android.view.View
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs only while width is still 0; later resizes keep the first gradient and bounds.
        if (this.width == 0) {
            this.width = getWidth();
            this.height = getHeight();
            if (this.width > 0) {
                // The gradient runs from the bottom-left corner to one sixth of the width along
                // the top edge, with colour stops at 0, 0.4, 0.5 and 1.
                this.shader = new LinearGradient(0.0f, this.height, this.width / 6, 0.0f, new int[]{16777215, 1509949439, 1509949439, 16777215}, new float[]{0.0f, 0.4f, 0.5f, 1.0f}, Shader.TileMode.CLAMP);
                this.paint.setShader(this.shader);
                // LIGHTEN keeps, per channel, the lighter of the band and what is already drawn
                // below it.
                this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
                this.shaderMatrix = new Matrix();
                // Initial offset of one width and one height, used until the first animation
                // frame.
                this.shaderMatrix.setTranslate(this.width, this.height);
                this.shader.setLocalMatrix(this.shaderMatrix);
                this.bounds.set(0, 0, w, h);
            }
        }
    }
}
