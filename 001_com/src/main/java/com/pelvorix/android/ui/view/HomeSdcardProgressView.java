/*
 * Circular usage gauge. A full ring is drawn in the track colour, with an arc in the progress
 * colour from the top. The rounded percentage sits centred inside, followed by a smaller percent
 * sign. setProgress turns a used and total size into the percentage and sweep angle, then
 * schedules a redraw. onDraw recomputes the bounds from the current size, inset by 10 pixels, on
 * every pass. The constructor takes colours from the app theme manager, but the track colour is
 * read from resources on each draw.
 */
package com.pelvorix.android.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.pelvorix.android.pop.FexApplication;

public class HomeSdcardProgressView extends View {

	/**
	 * Resource ids for text sizes and colours, resolved in initPaints or while drawing.
	 */
	private int valueTextSizeRes = 2131165364;
	private int percentTextSizeRes = 2131165361;
	private int textColorRes = 2131100520;

	private int fillColorRes = 2131100507;
	private int progressColorRes = 2131100511;
	private int trackColorRes = 2131099930;

	private int textColor;
	private int progressColor;

	private PointF center;
	private RectF bounds;
	/**
	 * The percentage shown as text; sweepAngle holds the matching degrees of a 360-degree circle.
	 */
	private float percent;
	private float sweepAngle;

	private Paint ringPaint;
	private TextPaint valuePaint;
	private TextPaint percentPaint;
	private Paint fillPaint;

	public HomeSdcardProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	private int getDimenPixelSize(int id) {
		return getContext().getResources().getDimensionPixelSize(id);
	}

	private void drawPercentText(Canvas canvas) {
		StringBuffer valueStr = new StringBuffer("");

		if (percent > 0 && percent <= 1) {
			valueStr.append(1.0F);
		} else {
			valueStr.append(Math.round(percent));
		}
		
		// Moves the baseline so the text's vertical middle sits on the centre: half the text
		// height minus the descent.
		float yOffset = (valuePaint.descent() - valuePaint.ascent()) / 2 - valuePaint.descent();
		// Half the combined width of the number and the sign. Subtracting it centres the pair, and
		// the sign starts where the number ends.
		float xOffset = (valuePaint.measureText(valueStr.toString()) + percentPaint.measureText("%")) / 2;
		canvas.drawText(valueStr.toString(), center.x - xOffset, center.y + yOffset, valuePaint);
		canvas.drawText("%", center.x - xOffset + valuePaint.measureText(valueStr.toString()), center.y + yOffset,
				percentPaint);
	}

	private void drawProgressRing(Canvas canvas) {
		ringPaint.setColor(getResources().getColor(trackColorRes));
		canvas.drawOval(bounds, ringPaint);

		ringPaint.setColor(progressColor);
		// An angle of -90 starts the arc at the top, and a positive sweep runs clockwise.
		canvas.drawArc(bounds, -90, sweepAngle, false, ringPaint);
	}

	private void initPaints() {

		this.progressColor = FexApplication.getInstance().getThemeManager().getColor(progressColorRes);

		ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeCap(Paint.Cap.ROUND);
		// Width in raw pixels. Half the stroke lies outside the bounds, and the 10-pixel inset in
		// onDraw keeps that half inside the view.
		ringPaint.setStrokeWidth(12);
		ringPaint.setColor(progressColor);

		this.textColor = FexApplication.getInstance().getThemeManager().getColor(textColorRes);

		valuePaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		valuePaint.setColor(textColor);
		valuePaint.setTextSize(getDimenPixelSize(valueTextSizeRes));

		percentPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		percentPaint.setColor(textColor);
		percentPaint.setTextSize(getDimenPixelSize(percentTextSizeRes));

		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(FexApplication.getInstance().getThemeManager().getColor(fillColorRes));
		fillPaint.setAlpha(250);
	}

	public void setProgress(long sizeToPercent, long totalSize) {
		if (sizeToPercent <= 0) {
			percent = 0;
		} else {
			// Example: 30 of 120 gives 25 percent and, below, a 90-degree sweep.
			percent = sizeToPercent * 1.0f / totalSize * 100.0f;
		}
		sweepAngle = sizeToPercent * 1.0f / totalSize * 360.0f;
		postInvalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.TRANSPARENT);

		bounds = new RectF(10, 10, getWidth() - 10, getHeight() - 10);
		center = new PointF(bounds.centerX(), bounds.centerY());

		drawProgressRing(canvas);
		drawPercentText(canvas);
	}
	
	/**
	 * Takes effect on the next draw, since no redraw is requested here.
	 */
	public void setProgressColor(int color) {
		this.progressColor = color;
	}
}
