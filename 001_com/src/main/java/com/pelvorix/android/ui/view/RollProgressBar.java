/*
 * Draws a rounded progress bar whose filled part, progress times the measured width, carries a
 * bitmap that slides across it. The fill and the sliding bitmap are painted into an offscreen
 * bitmap that serves as the BitmapShader of progressPaint, so one rounded-rectangle draw shows
 * both with round corners over the track. A background thread moves the bitmap every 30 ms and
 * posts redraws. The thread ends when progress reaches 1, when progress moves backwards, or on
 * detach, and attach restarts it if detach stopped it. Paints, rectangle, bitmap and buffer are
 * built on the first measure, so onDraw needs a measure pass first.
 */
package com.pelvorix.android.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.utils.ScreenUtils;

public class RollProgressBar extends View implements Runnable {
    private static final int progressColor = Color.parseColor("#2274E6");
    private static final int trackColor = Color.parseColor("#e1e1e1");
    /**
     * Non-null while the roll loop should run; run() checks this field each tick, so every stop
     * both interrupts the thread and clears it.
     */
    private Thread animThread;
    private Bitmap bufferBitmap;
    private Canvas bufferCanvas;
    /**
     * Filled fraction; setProgress keeps it at or below 1.
     */
    private float progress;
    private Paint progressPaint;
    private RectF rect;
    /**
     * Set only when detach stopped a running thread, so attach knows to restart it.
     */
    private boolean resumeAnimation;
    private Bitmap rollBitmap;
    /**
     * Left edge of rollBitmap inside the buffer; minus its width parks it just left of the bar.
     */
    private float rollOffsetX;
    private int strokeInset;
    private Paint trackPaint;
    /**
     * SRC_ATOP keeps the rolled bitmap only over buffer pixels already painted, that is, over the
     * fill.
     */
    private PorterDuffXfermode xfermode;

    public RollProgressBar(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public RollProgressBar(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
        this.strokeInset = 1;
    }

    private void drawTrack(Canvas canvas) {
        canvas.drawRoundRect(this.rect, 20.0f, 20.0f, this.trackPaint);
    }

    private void drawProgress(Canvas canvas) {
        // For example progress 0.25 on a 400 px bar fills 100 px.
        float measuredWidth = this.progress * getMeasuredWidth();
        this.bufferCanvas.save();
        // The clip limits drawColor to the filled width, and restore drops it before the bitmap
        // draw; fill left from a wider earlier progress is not erased here, which is why reset
        // builds a new buffer.
        this.bufferCanvas.clipRect(0.0f, 0.0f, measuredWidth, getMeasuredHeight());
        this.bufferCanvas.drawColor(progressColor);
        this.bufferCanvas.restore();
        this.progressPaint.setXfermode(this.xfermode);
        this.bufferCanvas.drawBitmap(this.rollBitmap, this.rollOffsetX, 0.0f, this.progressPaint);
        // Cleared again so the final draw onto the view canvas uses plain source-over with the
        // buffer shader.
        this.progressPaint.setXfermode(null);
        // progressPaint's shader is the buffer, so this rounded rectangle with 20 px radii shows
        // the buffer content with round corners.
        canvas.drawRoundRect(this.rect, 20.0f, 20.0f, this.progressPaint);
    }

    private void initPaints() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        this.trackPaint = paint;
        paint.setStyle(Paint.Style.FILL);
        this.trackPaint.setColor(trackColor);
        Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.progressPaint = paint2;
        paint2.setStyle(Paint.Style.FILL);
        this.progressPaint.setColor(progressColor);
        int inset = this.strokeInset;
        // Inset by strokeInset on every side; it uses the measured size, so this must run after
        // setMeasuredDimension.
        this.rect = new RectF(inset, inset, getMeasuredWidth() - this.strokeInset, getMeasuredHeight() - this.strokeInset);
        this.rollBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.progress_loading_bg);
        this.rollOffsetX = -this.rollBitmap.getWidth();
        createBuffer();
    }

    private void createBuffer() {
        // The buffer is the measured size minus strokeInset, so both measured dimensions must
        // exceed strokeInset or createBitmap rejects the size.
        this.bufferBitmap = Bitmap.createBitmap(getMeasuredWidth() - this.strokeInset, getMeasuredHeight() - this.strokeInset, Bitmap.Config.ARGB_8888);
        this.bufferCanvas = new Canvas(this.bufferBitmap);
        // A BitmapShader is tied to one bitmap, so each new buffer needs a new shader.
        this.progressPaint.setShader(new BitmapShader(this.bufferBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    }

    /**
     * Returns to zero progress: stops the thread, parks the rolled bitmap off the left edge and
     * swaps in a blank buffer so no earlier fill shows.
     */
    private void reset() {
        this.progress = 0.0f;
        Thread thread = this.animThread;
        if (thread != null) {
            thread.interrupt();
            this.animThread = null;
        }
        this.rollOffsetX = -this.rollBitmap.getWidth();
        if (this.bufferBitmap != null) {
            createBuffer();
        }
    }

    private void startAnimation() {
        // Covers a start before the first measure, when initPaints has not yet loaded the bitmap.
        if (this.rollBitmap == null) {
            this.rollBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.progress_loading_bg);
        }
        // At most one animation thread is started; a running one is left alone.
        if (this.animThread == null) {
            Thread thread = new Thread(this);
            this.animThread = thread;
            thread.start();
        }
    }

    @Override // android.view.View
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.resumeAnimation) {
            this.resumeAnimation = false;
            // A full bar stays still after reattach.
            if (this.progress < 1.0f) {
                startAnimation();
            }
        }
    }

    @Override // android.view.View
    protected void onDetachedFromWindow() {
        Thread thread = this.animThread;
        if (thread != null) {
            thread.interrupt();
            this.animThread = null;
            // Only a detach that actually stopped a thread asks for a restart.
            this.resumeAnimation = true;
        }
        super.onDetachedFromWindow();
    }

    @Override // android.view.View
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTrack(canvas);
        drawProgress(canvas);
    }

    @Override // android.view.View
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int mode = View.MeasureSpec.getMode(heightMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        // AT_MOST: a wrap-content height becomes a fixed 15 dp. EXACTLY and UNSPECIFIED keep
        // the given size.
        if (mode == View.MeasureSpec.AT_MOST) {
            height = ScreenUtils.dpToPx(15.0f);
        } else if (mode != View.MeasureSpec.UNSPECIFIED && mode != View.MeasureSpec.EXACTLY) {
            height = 0;
        }
        setMeasuredDimension(width, height);
        // The paints, rectangle and buffer are built once; later size changes keep the first
        // sizes.
        if (this.bufferBitmap == null) {
            initPaints();
        }
    }

    @Override // java.lang.Runnable
    public void run() {
        // Each tick moves the bitmap 4 dp right and wraps it back to minus its width once its left
        // edge reaches the end of the fill. Example: with 12 px per tick, a 120 px fill and a 60
        // px bitmap, the offset goes -48, -36 and on to 108, then the next step reaches 120 and
        // wraps to -60 before any redraw. With zero progress it wraps as soon as it reaches 0.
        int width = this.rollBitmap.getWidth();
        try {
            while (this.animThread != null && !this.animThread.isInterrupted()) {
                this.rollOffsetX += (float) ScreenUtils.dpToPx(4.0f);
                if (this.rollOffsetX >= this.progress * getMeasuredWidth()) {
                    this.rollOffsetX = -width;
                }
                // postInvalidate because this loop runs off the UI thread.
                postInvalidate();
                Thread.sleep(30L);
            }
        } catch (InterruptedException e) {
            // An interrupt during sleep ends the loop here; one between sleeps is caught by the
            // isInterrupted check.
            e.printStackTrace();
        }
    }

    /**
     * A value lower than the current one first resets the bar to zero with a blank buffer. Values
     * of 1 or more are clamped to 1 and stop the animation, parking the rolled bitmap off the left
     * edge so the full bar shows only the fill. Example: 0.6 then 0.3 resets, restarts the thread
     * and sets 0.3.
     */
    public void setProgress(float value) {
        if (this.progress > value) {
            reset();
        }
        // Starts the thread if none runs, including right after a reset; the branch below stops it
        // again for a full bar.
        if (this.animThread == null) {
            startAnimation();
        }
        if (value < 1.0f) {
            this.progress = value;
        } else {
            this.progress = 1.0f;
            Thread thread = this.animThread;
            if (thread != null) {
                thread.interrupt();
                this.animThread = null;
            }
            this.rollOffsetX = -this.rollBitmap.getWidth();
        }
        invalidate();
    }
}
