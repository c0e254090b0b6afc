/*
 * Draws a circular button made of a ring, a filled circle and a centred image, with a scan bitmap
 * sweeping across it while it runs. show sets the running flag and starts an endlessly repeating
 * linear animator that drives the "animateScan" property from 0 to 1 every 2 seconds.
 * setAnimateScan stores that progress and redraws, and each repeat flips the sweep direction.
 * showDone stops the animator and switches to the done image and colours, and then the scan line
 * is no longer drawn. dismiss clears both flags, stops the scan and removes the view from its
 * parent.
 */
package com.pelvorix.android.pop.app.analysis.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

public class ScanAnimationView
  extends View
{
  private AnimatorSet animatorSet;
  private Bitmap doneBitmap;
  /**
   * Colour strings carry alpha first: the normal fill "#cc..." is about 80% opaque, while the done
   * fill is fully opaque.
   */
  private String fillColor = "#cc2274e6";
  private String fillColorDone = "#2274e6";
  private Paint fillPaint;
  private int innerRadiusRes = 2131165388;
  private Point center;
  private int doneImageRes = 2131230861;
  private int normalImageRes = 2131230862;
  /**
   * Toggled on each animator repeat; when true the scan is drawn rotated 180 degrees.
   */
  private boolean reversed;
  private String ringColor = "#662274e6";
  private String ringColorDone = "#cc2274e6";
  private Paint ringPaint;
  private long scanDuration = 2000L;
  /**
   * Sweep position from 0 (off to the left) to 1 (covering the view), written by the animator
   * through setAnimateScan.
   */
  private float scanProgress = 0.0F;
  private Bitmap scanBitmap;
  private ObjectAnimator scanAnimator;
  private Paint strokePaint;
  private Bitmap normalBitmap;
  private int heightRes = 2131165431;
  /**
   * Set by showDone; it selects the done colours and image and suppresses the scan line.
   */
  private boolean resultShown;
  private int outerRadiusRes = 2131165393;
  /**
   * True between show and dismiss; the scan may already have stopped through showDone.
   */
  private boolean running;
  private int widthRes = 2131165431;
  
  public ScanAnimationView(Context paramContext)
  {
    super(paramContext);
    init();
  }
  
  private void init()
  {
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
      // clipPath in drawScanLine is not supported on hardware-accelerated canvases before API 18,
      // so this view draws in a software layer.
      setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
    normalBitmap = BitmapFactory.decodeResource(getResources(), normalImageRes);
    doneBitmap = BitmapFactory.decodeResource(getResources(), doneImageRes);
    scanBitmap = BitmapFactory.decodeResource(getResources(), 2131230866);
    
    strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setStrokeWidth(0.0F);
    
    fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    fillPaint.setStrokeWidth(getPixelSize(2131165359));
    
    ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    ringPaint.setStyle(Paint.Style.STROKE);
    ringPaint.setStrokeWidth(getPixelSize(2131165359));
    
    // The property name is resolved by reflection to setAnimateScan and getAnimateScan; renaming
    // those methods silently stops the animation.
    scanAnimator = ObjectAnimator.ofFloat(this, "animateScan", new float[] { 0.0F, 1.0F });
    // Repeats without end; only stopScan ends it.
    scanAnimator.setRepeatCount(ObjectAnimator.INFINITE);
    scanAnimator.setRepeatMode(ObjectAnimator.RESTART);
    scanAnimator.setInterpolator(new LinearInterpolator());
    scanAnimator.setDuration(scanDuration);
    scanAnimator.addListener(new Animator.AnimatorListener()
    {
      public void onAnimationCancel(Animator paramAnonymousAnimator) {}
      
      public void onAnimationEnd(Animator paramAnonymousAnimator) {}
      
      // Flip the scan direction on every repeat.
      public void onAnimationRepeat(Animator paramAnonymousAnimator)
      {
        reversed = (!reversed);
      }
      
      public void onAnimationStart(Animator paramAnonymousAnimator) {}
    });
    animatorSet = new android.animation.AnimatorSet();
    // The set wraps the single animator; startScan and stopScan check and control it through the
    // set.
    animatorSet.playTogether(new Animator[] { scanAnimator });
  }
  
  private void startScan()
  {
    // Below API 11 nothing animates and the view stays static.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
    {
      if (animatorSet.isRunning()) {
        return;
      }
      // Restarts the sweep from the left edge.
      scanProgress = 0.0F;
      animatorSet.start();
    }
  }
  
  private void stopScan()
  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      if ((animatorSet != null) && (animatorSet.isRunning()))
      {
        animatorSet.end();
        animatorSet.cancel();
      }
    }
  }
  
  public void showDone()
  {
    // Set before stopping the scan so the invalidate below redraws in the done state.
    resultShown = true;
    stopScan();
    invalidate();
  }
  
  public float getAnimateScan()
  {
    return scanProgress;
  }
  
  public void dismiss()
  {
    running = false;
    resultShown = false;
    if (getParent() != null)
    {
      stopScan();
      ((ViewGroup)getParent()).removeView(this);
    }
  }
  
  public boolean isRunning()
  {
    return running;
  }
  
  public void show()
  {
    // Repeated calls are ignored while running, so the animator is started once.
    if (isRunning()) {
      return;
    }
    running = true;
    startScan();
  }
  
  private void drawCenterBitmap(Canvas paramCanvas)
  {
    if (resultShown)
    {
      Rect localRect = new Rect();
      // Draws the image at its own size, centred; an odd width such as 45 gives 45 / 2 = 22 each
      // side, so it is scaled into 44 pixels.
      localRect.left = (center.x - doneBitmap.getWidth() / 2);
      localRect.top = (center.y - doneBitmap.getHeight() / 2);
      localRect.right = (center.x + doneBitmap.getWidth() / 2);
      localRect.bottom = (center.y + doneBitmap.getHeight() / 2);
      paramCanvas.drawBitmap(doneBitmap, null, localRect, null);
    }
    else
    {
      Rect localRect = new Rect();
      localRect.left = (center.x - normalBitmap.getWidth() / 2);
      localRect.top = (center.y - normalBitmap.getHeight() / 2);
      localRect.right = (center.x + normalBitmap.getWidth() / 2);
      localRect.bottom = (center.y + normalBitmap.getHeight() / 2);
      paramCanvas.drawBitmap(normalBitmap, null, localRect, null);
    }
  }
  
  private void drawInnerCircle(Canvas paramCanvas)
  {
    if (resultShown) {
      fillPaint.setColor(Color.parseColor(fillColorDone));
    } else {
      fillPaint.setColor(Color.parseColor(fillColor));
    }
    // The inner circle's radius comes from a dimension resource, so it does not follow the view's
    // size.
    paramCanvas.drawCircle(center.x, center.y, getPixelSize(innerRadiusRes), fillPaint);
  }
  
  private void drawOuterRing(Canvas paramCanvas)
  {
    if (resultShown) {
      ringPaint.setColor(Color.parseColor(ringColorDone));
    } else {
      ringPaint.setColor(Color.parseColor(ringColor));
    }
    paramCanvas.drawCircle(center.x, center.y, getPixelSize(outerRadiusRes), ringPaint);
  }
  
  private void drawScanLine(Canvas paramCanvas)
  {
    paramCanvas.save();
    Path localPath = new Path();
    
    // Clips the scan bitmap to the outer ring's circle so the sweep never draws outside it.
    localPath.addCircle(center.x, center.y, getPixelSize(outerRadiusRes), Path.Direction.CCW);
    paramCanvas.clipPath(localPath);
    Rect localRect = new Rect();
    // Slides a view-wide rectangle in from the left: width 100 and progress 0.25 give left -75 and
    // right 25; at progress 1 it covers the view exactly.
    localRect.left = (-Math.round(getWidth() * (1.0F - scanProgress)));
    localRect.top = 0;
    localRect.right = (localRect.left + getWidth());
    // Height uses the width, so the scan rectangle is square.
    localRect.bottom = getWidth();
    if (reversed) {
      // Rotating around the centre makes the reversed pass sweep in from the right instead.
      paramCanvas.rotate(180.0F, center.x, center.y);
    }
    paramCanvas.drawBitmap(scanBitmap, null, localRect, strokePaint);
    // Undoes the clip and rotation so later drawing on this canvas is unaffected.
    paramCanvas.restore();
  }
  
  private int getPixelSize(int resId)
  {
    return getContext().getResources().getDimensionPixelSize(resId);
  }
  
  protected void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
  }
  
  protected void onDraw(Canvas paramCanvas)
  {
    super.onDraw(paramCanvas);
    paramCanvas.drawColor(Color.TRANSPARENT);
    // Recomputed on every draw, so the drawing follows any size change.
    center = new Point(getWidth() / 2, getHeight() / 2);
    drawOuterRing(paramCanvas);
    drawInnerCircle(paramCanvas);
    drawCenterBitmap(paramCanvas);
    if (!resultShown) {
      drawScanLine(paramCanvas);
    }
  }
  
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int width = getPixelSize(widthRes);
    int height = getPixelSize(heightRes);
    // resolveSize respects the parent's limits: a desired 60 px under AT_MOST 50 gives 50, and an
    // EXACTLY spec gives the spec size.
    setMeasuredDimension(Math.max(getSuggestedMinimumWidth(), resolveSize(width, widthMeasureSpec)), Math.max(getSuggestedMinimumHeight(), resolveSize(height, heightMeasureSpec)));
  }
  
  public void setAnimateScan(float progress)
  {
    scanProgress = progress;
    // postInvalidate can be called from any thread, unlike invalidate.
    postInvalidate();
  }
}
