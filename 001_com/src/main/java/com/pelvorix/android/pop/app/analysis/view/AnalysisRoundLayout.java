/*
 * Draws a LinearLayout's children with corners of 3 dp radius. It renders them into an offscreen
 * bitmap and paints that bitmap through a BitmapShader into a rounded rectangle. onSizeChanged
 * keeps the bounds matched to the view's size, and dispatchDraw reads them. Each draw pass
 * allocates a new bitmap and recycles the one from the pass before. onDetachedFromWindow recycles
 * the latest.
 */
package com.pelvorix.android.pop.app.analysis.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.core.DensityUtils;

public class AnalysisRoundLayout
  extends LinearLayout
{
  private Bitmap buffer;
  /**
   * Full view area in pixels, replaced only when the size really changes.
   */
  private RectF bounds;
  private Paint paint;
  private int radius;
  
  public AnalysisRoundLayout(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    init();
  }
  
  private void init()
  {
    this.paint = new Paint();
    this.paint.setAntiAlias(true);
    this.radius = DensityUtils.dpToPx(getContext(), 3.0F);
  }
  
  // Children are rendered into an offscreen bitmap, which is then drawn clipped to a rounded rectangle.
  protected void dispatchDraw(Canvas paramCanvas)
  {
    Bitmap localBitmap = this.buffer;
    // ARGB_4444 uses 2 bytes per pixel, so a 200 x 100 view allocates 40,000 bytes on every draw.
    this.buffer = Bitmap.createBitmap((int)this.bounds.width(), (int)this.bounds.height(), Bitmap.Config.ARGB_4444);
    super.dispatchDraw(new Canvas(this.buffer));
    Paint localPaint = this.paint;
    Bitmap localBitmap2 = this.buffer;
    Shader.TileMode localTileMode = Shader.TileMode.CLAMP;
    // The bitmap is exactly the size of bounds, so CLAMP only repeats edge pixels that the rounded
    // rectangle never reaches.
    localPaint.setShader(new BitmapShader(localBitmap2, localTileMode, localTileMode));
    RectF localRectF = this.bounds;
    int i = this.radius;
    paramCanvas.drawRoundRect(localRectF, i, i, this.paint);
    // The previous buffer is recycled only after the new one has been drawn, so one live bitmap
    // always backs the shader.
    if ((localBitmap != null) && (!localBitmap.isRecycled())) {
      localBitmap.recycle();
    }
  }
  
  protected void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
    if (this.buffer != null)
    {
      if (!this.buffer.isRecycled()) {
        this.buffer.recycle();
      }
    }
  }
  
  protected void onSizeChanged(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    super.onSizeChanged(paramInt1, paramInt2, paramInt3, paramInt4);
    // Rebuilds bounds only when width or height differs from the old value.
    if ((paramInt1 != paramInt3) || (paramInt2 != paramInt4)) {
      this.bounds = new RectF(0.0F, 0.0F, paramInt1, paramInt2);
    }
  }
}
