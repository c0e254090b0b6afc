/*
 * Draws a circular color picker: a hue ring shaded by a sweep gradient over SWEEP_COLORS, around a
 * filled center circle showing the chosen color. onMeasure fixes a square size and sets the center
 * and radius fields that onDraw and onTouchEvent both read, so touches only map correctly after a
 * measure pass. Dragging on the ring turns the touch angle into a color through
 * interpolateSweepColor, stores it in currentColor and centerPaint, and notifies the listener.
 * Pressing the center draws a border around it, and releasing reports the color again. setColor
 * sets the color from code.
 */
package com.pelvorix.android.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Creates a Color picker view that allows user to select a color.
 */
public class ColorPickerView extends View {
	private RectF ringRect;
	private Paint hueRingPaint;
	private Paint centerPaint;
	private OnColorChangeListener colorChangeListener;
	private final int[] SWEEP_COLORS = { 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF,
		0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFFFFFF, 0xFF000000,
		0xFFFF0000 };
	private int centerX = -1, centerY = -1, centerRadius = -1;
	private boolean centerSelected = false, centerActive = false;
	private int currentColor;
	
	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ringRect = new RectF();
		initPaints();
	}
	
	/** Linearly interpolate between a and b with parameter t */
	private int interpolate(int a, int b, float t) {
		// Rounds the scaled difference, so a=0, b=255, t=0.5 gives 0 + round(127.5) = 128.
		return a + Math.round(t * (b - a));
	}
	
	private void initPaints() {
		// The gradient is centered at the origin, which lines up with onDraw translating the
		// canvas to the view center before drawing.
		SweepGradient sweepGradient = new SweepGradient(0.0f, 0.0f, SWEEP_COLORS, null);
		hueRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		hueRingPaint.setShader(sweepGradient);
		hueRingPaint.setStyle(Style.STROKE);
		
		/* The stroke width also sets the border drawn around
		 * the selected center.
		 */
		centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		centerPaint.setStrokeWidth(5);
	}
	
	private int interpolateSweepColor(int sweepColors[], float unit) {
		if (unit <= 0) {
			return sweepColors[0];
		}
		if (unit >= 1) {
			return sweepColors[sweepColors.length - 1];
		}
		// Spreads unit over the gaps between entries: with nine colors, unit 0.3 gives p = 2.4, so
		// i = 2 and a fraction of 0.4 blends entries 2 and 3.
		float p = unit * (sweepColors.length - 1);
		int i = (int) p;
		p -= i;

		int c0 = sweepColors[i];
		int c1 = sweepColors[i + 1];
		int a = interpolate(Color.alpha(c0), Color.alpha(c1), p);
		int r = interpolate(Color.red(c0), Color.red(c1), p);
		int g = interpolate(Color.green(c0), Color.green(c1), p);
		int b = interpolate(Color.blue(c0), Color.blue(c1), p);
		return Color.argb(a, r, g, b);
	}
	
	/** Get the current selected color of the picker */
	public int getCurrentColor() {
		return currentColor;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Ring thickness is 40% of the half-size. For a 300 px view, center 150 gives a stroke of
		// 60 and a path radius of 120, so the stroke's outer edge meets the view bounds.
		hueRingPaint.setStrokeWidth(centerX * 0.4f);
		float r = centerX - hueRingPaint.getStrokeWidth() * 0.5f;
		// centerX serves for both axes because onMeasure makes the view square.
		canvas.translate(centerX, centerX);
		ringRect.set(-r, -r, r, r);
		/* Draw the outer hue ring */
		canvas.drawOval(ringRect, hueRingPaint);
		/* Draw the center full-color */
		canvas.drawCircle(0, 0, centerRadius, centerPaint);
		if (centerSelected) {
			// setAlpha below changes the paint's color, so the fill color is saved here and
			// restored after the border is drawn.
			int oldColor = centerPaint.getColor();
			centerPaint.setStyle(Style.STROKE);
			/* Opaque border when active, half transparent otherwise */
			if (centerActive) {
				centerPaint.setAlpha(0xFF);
			} else {
				centerPaint.setAlpha(0x80);
			}
			canvas.drawCircle(0, 0, centerRadius + centerPaint.getStrokeWidth(),
			centerPaint);
			centerPaint.setStyle(Style.FILL);
			centerPaint.setColor(oldColor);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes half the smaller side so the picker stays square. For example, 400 by 300 gives
		// 150, a 300 px square and a center radius of 45.
		int centerRectSize = Math.min(MeasureSpec.getSize(widthMeasureSpec),
		MeasureSpec.getSize(heightMeasureSpec)) / 2;
		centerX = centerRectSize;
		centerY = centerRectSize;
		centerRadius = (int) (centerX * 0.3);
		setMeasuredDimension(centerRectSize * 2, centerRectSize * 2);
	}
	

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean inCenter = false;
		double dist = Math.sqrt((event.getX() - centerX) * (event.getX() - centerX)
		+ (event.getY() - centerY) * (event.getY() - centerY));
		inCenter = dist <= centerRadius;

		switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A press outside the center falls through to the move case, so touching the ring
				// selects a color at once.
				centerSelected = inCenter;
				if (centerSelected) {
					centerActive = true;
					invalidate();
					return true;
				}
			case MotionEvent.ACTION_MOVE:
				if (centerSelected) {
					// Redraws only when the finger crosses the center edge, which switches the
					// border between opaque and half transparent.
					if (centerActive != inCenter) {
						centerActive = inCenter;
						invalidate();
					}
				} else {
					// The atan2 angle divided by 2π lies in -0.5..0.5, and negatives wrap by
					// adding 1. A touch straight above the center (-π/2) becomes 0.75, giving p =
					// 6, which is exactly entry 6.
					float a = (float) Math.atan2(event.getY() - centerY, event.getX() - centerX) / 6.283185f;
					if (a < 0) {
						a += 1;
					}
					centerPaint.setColor(interpolateSweepColor(SWEEP_COLORS, a));
					currentColor = centerPaint.getColor();
					colorChangeListener.onColorChanged(currentColor);
					invalidate();
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				break;
			default:
				return true;
		}
		// Releasing after a center press reports the current color again and clears the selection
		// border.
		if (centerSelected) {
			colorChangeListener.onColorChanged(centerPaint.getColor());
			centerSelected = false;
			invalidate();
		}
		return true;
	}
	
	/** Set Color of the picker */
	public void setColor(int color) {
		centerPaint.setColor(color);
		currentColor = color;
		if (colorChangeListener != null) {
			colorChangeListener.onColorChanged(color);
		}
		invalidate();
	}
	
	public void setOnColorChangeListener(OnColorChangeListener listener) {
		this.colorChangeListener = listener;
	}
	
	/** Interface for the Color Picker */
	public interface OnColorChangeListener {
		void onColorChanged(int newColor);
	}

	public void setScale(float scale) {

	}
}
