/*
 * Draws three stacked bitmaps centred in the padded area, a base, a ring and a spinner, scaled
 * together to fit. start() records the start time and posts message 1 to a handler. The handler
 * sets the rotation angle from elapsed time and reposts a copy of the message until the duration
 * passes, then calls start() again, so the spin repeats until stop() removes the pending message.
 * paused decides the look: while it is set, the ring is drawn at full opacity and the spinner is
 * left out. Layout values come from updateScale, which runs on size changes and on any draw that
 * finds a zero size.
 */
package com.pelvorix.android.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.pelvorix.android.pop.R;

public class ScanProgressView extends View {
    private Bitmap baseBitmap;
    private int counterRotationAngle;
    /**
     * Length of one rotation cycle in ms, default 2000.
     */
    private int duration;
    /**
     * Divisor for fadeAlpha in message 2, default 800 ms.
     */
    private int endDuration;
    private int fadeAlpha;
    private Paint fadedPaint;
    private Handler messageHandler;
    private Paint paint;
    private boolean paused;
    private Bitmap ringBitmap;
    private int rotationAngle;
    private float scale;
    private Bitmap spinnerBitmap;
    private long startTime;
    private float viewHeight;
    private float viewWidth;
    private float x;
    private float y;

    public ScanProgressView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ScanProgressView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.duration = 2000;
        this.endDuration = 800;
        // Handler() with no looper binds to the constructing thread's looper, so construction on
        // the UI thread keeps handleMessage and invalidate there.
        this.messageHandler = new Handler() {
            @Override // android.os.Handler
            public void handleMessage(Message message) {
                int what = message.what;
                // what 2 raises fadeAlpha from elapsed time over endDuration and reposts until the
                // duration passes, then stops without restarting; any what other than 1 or 2 is
                // ignored.
                if (what != 1) {
                    if (what != 2) {
                        return;
                    }
                    long elapsed = System.currentTimeMillis() - ScanProgressView.this.startTime;
                    if (elapsed < ScanProgressView.this.duration) {
                        ScanProgressView.this.fadeAlpha = (int) ((((float) elapsed) / ScanProgressView.this.endDuration) * 255.0f);
                        ScanProgressView.this.invalidate();
                        // A copy is sent because the message being handled is still in use and
                        // cannot be queued again.
                        sendMessage(Message.obtain(message));
                        return;
                    }
                    return;
                }
                long elapsed = System.currentTimeMillis() - ScanProgressView.this.startTime;
                if (elapsed < ScanProgressView.this.duration) {
                    // Example: duration 2000 and 500 ms elapsed give 90 degrees, and -90 for the
                    // counter angle.
                    ScanProgressView.this.rotationAngle = (int) ((((float) elapsed) / ScanProgressView.this.duration) * 360.0f);
                    ScanProgressView.this.counterRotationAngle = (int) ((((float) elapsed) / ScanProgressView.this.duration) * (-360.0f));
                    ScanProgressView.this.invalidate();
                    sendMessage(Message.obtain(message));
                    return;
                }
                // Past the duration the cycle restarts with a fresh start time.
                ScanProgressView.this.start();
            }
        };
        init();
    }

    private void updateScale() {
        if (this.baseBitmap == null) {
            return;
        }
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        this.viewWidth = getWidth();
        // Drawing height excludes vertical padding; width keeps the full view width.
        this.viewHeight = (getHeight() - paddingTop) - paddingBottom;
        float width = this.viewWidth;
        this.x = width / 2.0f;
        // Example: height 300, top padding 20 and bottom padding 10 give a drawing height of 270
        // and y = 140.
        this.y = ((this.viewHeight + paddingTop) - paddingBottom) / 2.0f;
        // The fit scale keeps the base bitmap's aspect ratio; example: a 400 by 270 area and a 200
        // by 300 bitmap give min(2, 0.9) = 0.9.
        this.scale = Math.min(width / this.baseBitmap.getWidth(), this.viewHeight / this.baseBitmap.getHeight());
    }

    private void init() {
        this.paused = false;
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setFilterBitmap(true);
        this.fadedPaint = new Paint();
        // Alpha 51 of 255 draws the ring at one fifth opacity while the spinner runs.
        this.fadedPaint.setAlpha(51);
        this.fadedPaint.setAntiAlias(true);
        this.fadedPaint.setFilterBitmap(true);
        this.baseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.scanf_big_base);
        this.ringBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.scanf_small_ring);
        this.spinnerBitmap = BitmapFactory.decodeResource(getResources(), 2131230968);
    }

    /**
     * Centre from the last updateScale, truncated; 0 before any size is known.
     */
    public int getCenterX() {
        return (int) this.x;
    }

    public int getCenterY() {
        return (int) this.y;
    }

    /**
     * Changes only the look; the handler keeps posting rotation updates.
     */
    public void pause() {
        this.paused = true;
        invalidate();
    }

    /**
     * Recycles each bitmap that is still live; afterwards onDraw finds the ring or base recycled
     * and draws nothing.
     */
    public void recycleBitmaps() {
        Bitmap base = this.baseBitmap;
        if (base != null && !base.isRecycled()) {
            this.baseBitmap.recycle();
        }
        Bitmap ring = this.ringBitmap;
        if (ring != null && !ring.isRecycled()) {
            this.ringBitmap.recycle();
        }
        Bitmap spinner = this.spinnerBitmap;
        if (spinner == null || spinner.isRecycled()) {
            return;
        }
        this.spinnerBitmap.recycle();
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setmEndDuration(int endDuration) {
        this.endDuration = endDuration;
    }

    /**
     * Also called by the handler at the end of each cycle, which clears paused again.
     */
    public void start() {
        this.paused = false;
        this.startTime = System.currentTimeMillis();
        Message message = new Message();
        message.what = 1;
        this.messageHandler.sendMessage(message);
    }

    public void stop() {
        this.paused = true;
        // Removes only pending message 1, so a message 2 fade keeps running.
        this.messageHandler.removeMessages(1);
        invalidate();
    }

    @Override // android.view.View
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap ring = this.ringBitmap;
        if (ring == null || ring.isRecycled()) {
            return;
        }
        Bitmap base = this.baseBitmap;
        if (base == null || base.isRecycled()) {
            return;
        }
        // A draw before onSizeChanged retries the layout values; if the size is still zero nothing
        // is drawn.
        if (this.viewWidth == 0.0f || this.viewHeight == 0.0f) {
            updateScale();
        }
        if (this.viewWidth == 0.0f || this.viewHeight == 0.0f) {
            return;
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        float scale = this.scale;
        canvas.scale(scale, scale);
        float width = this.viewWidth;
        float height = this.viewHeight;
        // After scaling, this shift keeps the content centred: a bitmap placed at (w - bw) / 2
        // ends with its centre at w / 2 in padded coordinates for any scale.
        canvas.translate(((width / scale) - width) / 2.0f, ((height / scale) - height) / 2.0f);
        canvas.drawBitmap(base, (this.viewWidth - base.getWidth()) / 2.0f, (this.viewHeight - this.baseBitmap.getHeight()) / 2.0f, this.paint);
        if (!this.paused) {
            // Running look: faded ring, with the spinner on top rotated by rotationAngle about (x,
            // y).
            canvas.drawBitmap(ring, (this.viewWidth - ring.getWidth()) / 2.0f, (this.viewHeight - this.ringBitmap.getHeight()) / 2.0f, this.fadedPaint);
            canvas.save();
            canvas.rotate(this.rotationAngle, this.x, this.y);
            Bitmap spinner = this.spinnerBitmap;
            canvas.drawBitmap(spinner, (this.viewWidth - spinner.getWidth()) / 2.0f, (this.viewHeight - this.spinnerBitmap.getHeight()) / 2.0f, this.paint);
            canvas.restore();
        } else {
            // Paused look: ring at full opacity and no spinner.
            canvas.drawBitmap(ring, (this.viewWidth - ring.getWidth()) / 2.0f, (this.viewHeight - this.ringBitmap.getHeight()) / 2.0f, this.paint);
        }
        canvas.restore();
    }

    @Override // android.view.View
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Recomputes centre and scale on every resize.
        updateScale();
        invalidate();
    }
}
