/*
 * A horizontal range slider View with two range cursors (left and right) and a needle cursor, all
 * mapped linearly between 0 and a maximum value. Touch events pick the cursor under the finger,
 * move its pixel position, turn that position back into a value, clamp it against the other cursor
 * and the track ends, and report to listeners. The setters go the other way: value to pixel, with
 * a clamp that can feed a corrected value back. Pixel positions depend on the view width cached in
 * onDraw, so values set before the first draw are only stored, and the first draw places the
 * cursors.
 */
package com.fenlerex.screen.recorder.videos.edit.activities.music;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import app.core.DurecStyleable;

import java.text.Format;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Android custom View which allows picking an interval of integer numbers with a left and a right
 * cursor, plus a needle cursor that is kept between them.
 */
public class RangeSeekBar extends View {
	/**
	 * Extra hit margin around the needle, used by pickCursor when the needle drawable is narrower
	 * than this; computed once from the system display metrics.
	 */
	private static final int touchSlop = dpToPx(4) + 6;

    /**
     * Which cursor is selected; NONE means a touch landed on no cursor.
     */
    public static enum Select {LEFT, RIGHT, NEEDLE,NONE	} ;

    /**
     * Callbacks fired in the order listeners were added; fromUser is true only for changes that
     * come from touch handling.
     */
    public interface OnCursorChangeListener{
        public void onCursorChanged(RangeSeekBar rangeSeekBar, Select which, int value, boolean fromUser);
        public void onCursorPressed(RangeSeekBar rangeSeekBar, Select which);
        public void onCursorReleased(RangeSeekBar rangeSeekBar, Select which);
    }

	private Drawable trackBackground;
	private Drawable trackProgress;
	private Drawable trackDisabledDrawable;

	private Drawable rangeCursorDrawable;
	private Drawable needleDrawable;
	/**
	 * Refreshed from getWidth() at the start of each onDraw; every value/pixel conversion depends
	 * on it, and it stays 0 until the first draw.
	 */
	private int viewWidth;  //overall view width
	private Paint labelPaint;
	private int leftX;
	private int rightX;
    private int needleX;
    private int needleValue;
	private int leftValue;
	private int rightValue;

	/**
	 * Set by setDefaults and setMax so the next onDraw recomputes cursor pixels from the stored
	 * values once a real width exists.
	 */
	private boolean needsValueSync = false;
	private long maxValue = 60 * 1000;
	private Format labelFormat;
	private boolean showLabels = true;
	private int labelSize = 40;
	private int labelColorEnabled = 0xFF999999;
	private int labelColorSelected = 0xFF999999;
	private int labelColorDisabled = 0xFF999999;
	private int labelMarginBottom = 20;

	/**
	 * Text width in pixels of the left/right label
	 */
	private int leftLabelWidth = 0;
	private int rightLabelWidth = 0;

    /**
     * Stays set after the finger lifts, so the set*SelectedCursorValue methods keep acting on the
     * last touched cursor.
     */
    private Select cursorStatus = Select.LEFT;
	/**
	 * Decides which range cursor wins a hit test when both overlap, and which thumb and label are
	 * drawn on top with the selected state; only LEFT and RIGHT change it.
	 */
	private boolean leftSelected = false;
    private int pressedCursor = 0; //0 : none , 1 left, 2 right  ,3 needle

	/**
	 * 0 draws the background layer across the track with the progress layer outside the selection;
	 * any other value swaps the two roles.
	 */
	private int maskMode = 1;
	/**
	 * Height of the track in pixels
	 */
	private int trackHeight = 16;

	/**
	 * Notified from the UI thread inside touch handling, the setters and onDraw.
	 */
	private List<OnCursorChangeListener> cursorListeners = new ArrayList<>();

	public RangeSeekBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RangeSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs, defStyle, 0);
	}

    /**
     * Both bounds are exclusive, so a zero-width interval matches nothing.
     */
    public static boolean isInRange(int value, int leftValue, int rightValue) {
        return leftValue < value && value < rightValue;
    }

    public void addCursorListener(OnCursorChangeListener listener) {
		cursorListeners.add(listener);
	}

	public Select getCursorStatus() {
		return cursorStatus;
	}

    public int getLeftCursorValue() {
        return leftValue;
    }

    public int getLeftCursorX() {
        return leftX;
    }

	public int getMaskMode() {
		return maskMode;
	}

	/**
	 * @return The maximum value for the SeekBar
	 */
	public int getMax() {
		return (int) maxValue;
	}

	public int getNeedleCursorValue() {
		return needleValue;
	}

	public int getNeedleCursorX() {
		return needleX;
	}

	public int getRightCursorValue() {
		return rightValue;
	}

	public int getRightCursorX() {
		return rightX;
	}

	/**
	 * Returns -1 when the status is NONE.
	 */
	public int getSelectedCursorValue() {
		if (Select.LEFT.equals(cursorStatus)) {
			return getLeftCursorValue();
		}
		if (Select.RIGHT.equals(cursorStatus)) {
			return getRightCursorValue();
		}
		if (Select.NEEDLE.equals(cursorStatus)) {
			return getNeedleCursorValue();
		}
		return -1;
	}

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        viewWidth = getWidth();

        // On the first draw after construction or setMax, re-run the setters so leftX/rightX are
        // computed with a real width; the needle is then placed at the left value. Listeners
        // receive fromUser=false changes from inside this draw.
        if (needsValueSync) {
            needsValueSync = false;
            setCursorValues(leftValue, rightValue);
            setNeedleCursorValue(leftValue);
        }

        // Order sets the z-order: track, then needle and thumbs, then labels on top.
        drawTrack(canvas);
        drawForeground(canvas);
        drawLabels(canvas);
    }/* End of onDraw() */

	/**
	 * Measures the height needed for the track, the cursors, the padding and the labels.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int mode = MeasureSpec.getMode(heightMeasureSpec);
		// The height is the tallest of track, thumb and needle, plus vertical padding and the
		// label band; the incoming measure mode is kept, so only the size is replaced.
		int h = Math.max(trackHeight, Math.max(getRangeCursorHeight(), getNeedleCursorHeight())) + getPaddingTop() + getPaddingBottom() + getLabelHeight();
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, mode);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar still consumes the event so it is not passed to views below.
        if (!isEnabled()) return true;

        float x = event.getX();
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Example: thumb width 40 and leftX 100 means a down at x in 81..119 picks the
                // left cursor, and leftX then becomes x + 20 before clamping.
                int touchCursor = (int) x;
                pressedCursor = pickCursor(touchCursor);
                if (1 == pressedCursor) {
                    leftSelected = true;
                    cursorStatus = Select.LEFT;
                    leftX = touchCursor + getRangeCursorWidth() / 2;
                    clampLeftCursor();
                    leftValue = xToValue(leftX);
                    clampLeftValue();
                } else if (2 == pressedCursor) {
                    leftSelected = false;
                    cursorStatus = Select.RIGHT;
                    // The right cursor uses the opposite half-width offset, x - width/2.
                    rightX = touchCursor - getRangeCursorWidth() / 2;
                    clampRightCursor();
                    rightValue = xToValue(rightX);
                    clampRightValue();
                } else if (3 == pressedCursor) {
                    cursorStatus = Select.NEEDLE;
                    // On down the needle only moves its pixel; it is clamped and turned into a
                    // value on the following moves.
                    needleX = touchCursor;
                } else {
                    cursorStatus = Select.NONE;
                }

                // Pressed is reported before the first changed callback; the needle gets no
                // changed callback on down.
                if (pressedCursor != 0)
                    notifyCursorPressed(cursorStatus);
                if (1 == pressedCursor)
                    notifyCursorChanged(Select.LEFT, leftValue, true);
                else if (2 == pressedCursor)
                    notifyCursorChanged(Select.RIGHT, rightValue, true);
                break;
            // Each move recomputes from pixels: set x, clamp against the other cursor and the
            // track, convert to a value, clamp the value, then notify.
            case MotionEvent.ACTION_MOVE:
                if (1 == pressedCursor) {
                    leftX = (int) x + getRangeCursorWidth() / 2;
                    clampLeftCursor();
                    leftValue = xToValue(leftX);
                    clampLeftValue();
                    notifyCursorChanged(Select.LEFT,leftValue, true);
                } else if (2 == pressedCursor) {
                    rightX = (int) x - getRangeCursorWidth() / 2;
                    clampRightCursor();
                    rightValue = xToValue(rightX);
                    clampRightValue();
                    notifyCursorChanged(Select.RIGHT,rightValue, true);
                } else if (3 == pressedCursor) {
                    needleX = (int) x;
                    clampNeedleCursor();
                    needleValue = xToValue(needleX);
                    notifyCursorChanged(Select.NEEDLE,needleValue, true);
                } else {
                    // When the down hit no cursor, dragging onto one picks it up mid-gesture and
                    // reports it as pressed.
                    int currCursor = pickCursor((int) x);
                    if (currCursor != pressedCursor) {
                        pressedCursor = currCursor;
                        if (1 == pressedCursor) {
                            leftSelected = true;
                            cursorStatus = Select.LEFT;
                        } else if (2 == pressedCursor) {
                            leftSelected = false;
                            cursorStatus = Select.RIGHT;
                        } else if (3 == pressedCursor) {
                            cursorStatus = Select.NEEDLE;
                        } else {
                            cursorStatus = Select.NONE;
                        }
                        if (pressedCursor != 0)
                            notifyCursorPressed(cursorStatus);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // cursorStatus is left as is after release; only pressedCursor is reset, so later
                // moves without a new down do nothing.
                if (pressedCursor != 0)
                    notifyCursorReleased(cursorStatus);
                pressedCursor = 0;
                break;
        }

        // Redraws after every event, even ones that changed nothing.
        invalidate();
        return true;
    }

	/**
	 * Despite taking a step, this adds the step to the current value of the selected cursor, e.g.
	 * left value 500 with step -100 goes through setLeftCursorValue(400) and its clamps; with NONE
	 * nothing happens and no redraw is posted.
	 */
	public void setCurrentSelectedCursorValue(int step) {
		if (Select.LEFT.equals(cursorStatus)) {
			int currentValue = getLeftCursorValue();
			setLeftCursorValue(currentValue + step);
		} else if (Select.RIGHT.equals(cursorStatus)){
			int currentValue = getRightCursorValue();
			setRightCursorValue(currentValue + step);
		}else if(Select.NEEDLE.equals(cursorStatus)){
			int currentValue = getNeedleCursorValue();
			setNeedleCursorValue(currentValue + step);
		}else {
            return;
        }
        postInvalidate();
    }

	/**
	 * NEEDLE and NONE leave leftSelected unchanged, so draw order and label colors keep following
	 * the last range cursor selected.
	 */
	public void setCursorStatus(Select cursorStatus) {
		this.cursorStatus = cursorStatus;
		if(Select.LEFT.equals(cursorStatus)){
			this.leftSelected = true;
		}else if (Select.RIGHT.equals(cursorStatus)){
			this.leftSelected = false;
		}
		postInvalidate();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (needleDrawable != null) {
			// The needle drawable gets its state here; the thumbs get theirs on each draw in
			// drawThumbs.
			needleDrawable.setState(enabled ? ENABLED_STATE_SET : EMPTY_STATE_SET);
		}
	}

    /**
     * Set the format of the labels
     */
	public void setLabelFormat(Format format) {
		labelFormat = format;
		// Label widths feed getTrackStart and getTrackWidth, so a new format can move the track
		// and every cursor; no redraw is requested here.
		updateLabelWidths();
	}

	public void setLeftCursorValue(int value) {
		leftValue = value;
		// Before the first draw there is no width to map onto, so only the value is kept.
		if (viewWidth <= 0) return;

		leftX = valueToX(leftValue);

		// If the pixel had to be clamped to the right cursor or track start, the value is
		// re-derived from the clamped pixel, then clamped to [0, right value].
		if (clampLeftCursor()) {    //out of the bounds
			leftValue = xToValue(leftX);
		}

		clampLeftValue();
		notifyCursorChanged(Select.LEFT, leftValue, false);
	}

	public void setMaskMode(int mode) {
		maskMode = mode;
		invalidate();
	}

	public void setMax(int max) {
		// Values below 1 are raised to 1, keeping the divisions by maxValue non-zero.
		if (max < 1) max = 1;

		if (max != maxValue) {
            needsValueSync = true;
			maxValue = max;

            // A changed maximum also moves the right cursor to the new end; the pixels are
            // recomputed on the next draw through needsValueSync.
            rightValue = max;
		}
		// Called even when the maximum is unchanged, refreshing the reserved label widths.
		updateLabelWidths();
	}

    public void setNeedleCursorValue(int value) {
        setNeedleValue(value, true);
    }

    public void setRightCursorValue(int value) {
		rightValue = value;
		if (viewWidth <= 0) return;

		rightX = valueToX(rightValue);

		if (clampRightCursor()) {
			rightValue = xToValue(rightX);
		}

		clampRightValue();
		notifyCursorChanged(Select.RIGHT, rightValue, false);
	}

	public void setSelectedCursorValue(int value) {
		if (Select.LEFT.equals(cursorStatus)) {
			setLeftCursorValue(value);
		} else if (Select.RIGHT.equals(cursorStatus)) {
			setRightCursorValue(value);
		} else if (Select.NEEDLE.equals(cursorStatus)) {
			setNeedleCursorValue(value);
		} else {
			return;
		}
		postInvalidate();
	}

    /**
     * The flag only decides whether the needle is clamped to the left/right values and cursor
     * pixels; listeners are called in both cases once a width exists. Example: left 1000, right
     * 5000, value 7000 with the flag set gives 5000.
     */
    public void setNeedleValue(int value, boolean notify) {
		needleValue = value;
		if (viewWidth <= 0) return;

        // Keep the needle between the left and right values.
        if (notify) {
            if (needleValue < leftValue) needleValue = leftValue;
            if (needleValue > rightValue) needleValue = rightValue;
        }

		needleX = valueToX(needleValue);
		if (notify && clampNeedleCursor()) {
			// A pixel clamp re-derives the value from the pixel, so the value can shift by
			// rounding in xToValue.
			needleValue = xToValue(needleX);
		}
        notifyCursorChanged(Select.NEEDLE, needleValue, false);
	}

    /**
     * @return Width of the needle drawable
     */
    private int getNeedleCursorWidth() {
        return needleDrawable == null ? 0 : needleDrawable.getIntrinsicWidth();
    }

    /**
     * @return Height of the needle drawable
     */
    private int getNeedleCursorHeight() {
        return needleDrawable == null ? 0 : needleDrawable.getIntrinsicHeight();
    }

    /**
     * @return Width of the thumb drawable
     */
    private int getRangeCursorWidth() {
        return rangeCursorDrawable == null ? 0 : rangeCursorDrawable.getIntrinsicWidth();
    }

    /**
     * @return Height of the thumb drawable
     */
    private int getRangeCursorHeight() {
        return rangeCursorDrawable == null ? 0 : rangeCursorDrawable.getIntrinsicHeight();
    }

    private boolean clampLeftCursor() {
        // minusWidth evaluates to 0, so the left cursor may sit on the same pixel as the right
        // one.
        int minusWidth = (int) (getTrackWidth() * 0L / maxValue);
        // clamp
        boolean changed = false;
        // The right-cursor bound is applied first and the track start last, so the track start
        // wins if the two conflict.
        if (leftX > rightX - minusWidth) {
            leftX = rightX - minusWidth;
            changed = true;
        }

        // clamp
        if (leftX < getTrackStart()) {
            leftX = getTrackStart();
            changed = true;
        }
        return changed;
    }

    /**
     * Clamps the left value to be [0, right value].
     */
    private void clampLeftValue() {
        if (leftValue > rightValue - 0) {
            leftValue = rightValue - 0;
        }
        if (leftValue < 0) leftValue = 0;
    }

    /**
     * Only the pixel is clamped; callers re-derive needleValue from needleX where they need it.
     */
    private boolean clampNeedleCursor() {
        boolean changed = false;
        if (needleX < leftX) {
            needleX = leftX;
            changed = true;
        } else if (needleX > rightX) {
            needleX = rightX;
            changed = true;
        }
        return changed;
    }

    private void notifyCursorChanged(Select cursor, int value, boolean fromUser){
        Iterator<OnCursorChangeListener> it = cursorListeners.iterator();

        while (it.hasNext()) {
            OnCursorChangeListener l = it.next();
            l.onCursorChanged(this, cursor, value, fromUser);
        }
    }

	private void notifyCursorPressed(Select cursor){
		Iterator<OnCursorChangeListener> it = cursorListeners.iterator();

		while (it.hasNext()) {
			OnCursorChangeListener l = it.next();
			l.onCursorPressed(this, cursor);
		}
	}

	private void notifyCursorReleased(Select cursor) {
		Iterator<OnCursorChangeListener> it = cursorListeners.iterator();

		while (it.hasNext()) {
			OnCursorChangeListener l = it.next();
			l.onCursorReleased(this, cursor);
		}
	}

    /**
     * Truncates toward zero after converting with the system display density.
     */
    private static int dpToPx(int dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics()) );
    }

    /**
     * Returns 1 left, 2 right, 3 needle, 0 none. The range cursor selected last is tested first,
     * so it wins when the thumbs overlap; range cursors beat the needle, and the needle is hit
     * within half its drawable width or within touchSlop of its x.
     */
    private int pickCursor(int xCor) {
        int leftWidth = getRangeCursorWidth() / 2;
        int rightWidth = getRangeCursorWidth() / 2;
        int needleCursorWidth = getNeedleCursorWidth() / 2;
        if (leftSelected) {
            if (isInRange(xCor, leftX - leftWidth, leftX + leftWidth)) {
                return 1;
            }
            if (isInRange(xCor, rightX - rightWidth, rightX + rightWidth)) {
                return 2;
            }
        } else {
            if (isInRange(xCor, rightX - rightWidth, rightX + rightWidth)) {
                return 2;
            }
            if (isInRange(xCor, leftX - leftWidth, leftX + leftWidth)) {
                return 1;
            }
        }
        if (isInRange(xCor, needleX - needleCursorWidth, needleX + needleCursorWidth)) {
            return 3;
        }
        if (isInRange(xCor, needleX - touchSlop, needleX + touchSlop)) {
            return 3;
        }
        return 0;
    }

    /**
     * Mirror of clampLeftCursor: keeps rightX between leftX and the track end, reporting whether
     * anything moved.
     */
    private boolean clampRightCursor() {
        int minusWidth = (int)(getTrackWidth() * 0L / maxValue);
        boolean changed = false;

        if (rightX < leftX + minusWidth) {
            rightX = leftX + minusWidth;
            changed = true;
        }

        //clamp values
        if (rightX > getTrackEnd()) {
            rightX = getTrackEnd();
            changed = true;
        }
        return changed;
    }

    /**
     * Keeps the right value in [left value, maxValue].
     */
    private void clampRightValue() {
        if (rightValue < leftValue + 0) {
            rightValue = leftValue + 0;
        }
        if (rightValue > maxValue) {
            rightValue = (int) maxValue;
        }
    }

    private void setCursorValues(int left,int right) {
        setRightCursorValue(right);
        setLeftCursorValue(left);	//left is set last so it is clamped against the new right value
    }

    /**
     * Measures the labels for 0 and maxValue as the space to reserve at the track ends; the
     * current values drawn in drawLabels are measured again at draw time. With labels hidden both
     * widths are 0.
     */
    private void updateLabelWidths() {
        if (showLabels) {
            String leftLabel = String.valueOf(0);
            String rightLabel = String.valueOf(maxValue);
            if (labelFormat != null) {
                // format receives boxed numbers, so a Format that does not accept a number will
                // throw here.
                leftLabel = labelFormat.format(0);
                rightLabel = labelFormat.format(maxValue);
            }

            leftLabelWidth = (int) Math.ceil(labelPaint.measureText(leftLabel));
            rightLabelWidth = (int) Math.ceil(labelPaint.measureText(rightLabel));
        } else {
            leftLabelWidth = rightLabelWidth = 0;
        }
    }

    private int getContentBottom() {
        return getHeight() - getPaddingBottom();
    }

    private int getContentTop() {
        return getPaddingTop();
    }

    private int getLabelHeight() {
        // The label band sits above the track: text size plus bottom margin.
        return showLabels ? labelSize + labelMarginBottom : 0;
    }

    private int getTrackBottom() {
        return getTrackCenterY() + (trackHeight / 2);
    }

    /**
     * @return The Y coordinate of the vertical center of the track in pixels
     */
    private int getTrackCenterY() {
        // The track is centered in the space left below the label band. Example: content height
        // 100 and label height 60 put the center at 60 + (100 - 60) / 2 = 80 below the top
        // padding.
        int trackCenter = getLabelHeight() + (getContentBottom() - getContentTop() - getLabelHeight()) / 2;
        return getContentTop() + trackCenter;
    }

    private int getTrackEnd() {
        return getTrackStart() + getTrackWidth();
    }

    private int getTrackStart() {
        if (showLabels) {
            // The start is inset by half the thumb or half the left label, whichever is wider, so
            // a cursor or label at value 0 is not clipped on the left.
            return Math.max(leftLabelWidth / 2, getRangeCursorWidth() / 2) + getPaddingLeft();
        } else {
            return getRangeCursorWidth() / 2 + getPaddingLeft();
        }
    }

    private int getTrackTop() {
        return getTrackCenterY() - (trackHeight / 2);
    }

	/**
	 * @return Width in pixels of the track
	 */
	private int getTrackWidth() {
		int paddingRight = getPaddingRight();
		int paddingLeft = getPaddingLeft();
		// Example: viewWidth 500, thumb 40, labels hidden, padding 10 each side gives width 500 -
		// 40 - 20 = 440; with start 30 the end is 470, leaving half a thumb plus padding on the
		// right. Before the first draw viewWidth is 0 and the result is negative.
		int trackPadding = Math.max(getRangeCursorWidth(), (leftLabelWidth + rightLabelWidth) / 2);
		return viewWidth - trackPadding - paddingLeft - paddingRight;
	}

	private void initAttributes(Context context, AttributeSet set, int defStyleAttr, int defStyleRes) {
		// Defaults go first so that any attribute missing from the XML falls back to them;
		// setDefaults turns labels off, overriding the field initializer.
		setDefaults();
		TypedArray attr = context.obtainStyledAttributes(set, DurecStyleable.RangeSeekBar, defStyleAttr, defStyleRes);

		Drawable drawable;

		drawable = attr.getDrawable(DurecStyleable.RangeSeekBar_trackDrawable);
		if (drawable != null) {
			// A layer list supplies separate progress and background layers by the platform ids;
			// the progress level is set to the maximum 10000 so a level-based drawable shows
			// fully. A plain drawable becomes the progress layer and leaves the background null.
			if (drawable instanceof LayerDrawable) {
				LayerDrawable layer = (LayerDrawable) drawable;
				trackProgress = layer.findDrawableByLayerId(android.R.id.progress);
				trackBackground = layer.findDrawableByLayerId(android.R.id.background);

				if (trackProgress != null) trackProgress.setLevel(10000);
				if (trackDisabledDrawable != null) trackDisabledDrawable.setLevel(10000);
			} else {
				trackProgress = drawable;
			}
		}

		// Without a disabled drawable the background layer is used, which can be null.
		if ((trackDisabledDrawable = attr.getDrawable(DurecStyleable.RangeSeekBar_trackDisabledDrawable)) == null) {
			trackDisabledDrawable = trackBackground;
		}

		rangeCursorDrawable = attr.getDrawable(DurecStyleable.RangeSeekBar_thumb);
		needleDrawable = attr.getDrawable(DurecStyleable.RangeSeekBar_needle);
		trackHeight = attr.getDimensionPixelSize(DurecStyleable.RangeSeekBar_trackHeight, trackHeight);
		maxValue = attr.getInt(DurecStyleable.RangeSeekBar_max, (int) maxValue);
		maskMode = attr.getInt(DurecStyleable.RangeSeekBar_maskMode, maskMode);
		showLabels = attr.getBoolean(DurecStyleable.RangeSeekBar_showLabels, showLabels);

		labelSize = attr.getDimensionPixelSize(DurecStyleable.RangeSeekBar_labelSize, labelSize);
		ColorStateList labelColor = attr.getColorStateList(DurecStyleable.RangeSeekBar_labelColor);
		if (labelColor != null) {
			// Each state color falls back to the default when the state list has no match for that
			// state.
			labelColorEnabled = labelColor.getColorForState(ENABLED_STATE_SET, labelColorEnabled);
			labelColorSelected = labelColor.getColorForState(SELECTED_STATE_SET, labelColorSelected);
			labelColorDisabled = labelColor.getColorForState(EMPTY_STATE_SET, labelColorDisabled);
		}
		labelMarginBottom = attr.getDimensionPixelSize(DurecStyleable.RangeSeekBar_labelMarginBottom, labelMarginBottom);

		// The right cursor starts at the configured maximum.
		rightValue = (int) maxValue;

		// The paint must exist before updateLabelWidths measures with it.
		labelPaint = new Paint();
		labelPaint.setTextSize(labelSize);
		labelPaint.setColor(labelColorEnabled);
		labelPaint.setAntiAlias(true);
		updateLabelWidths();

		attr.recycle();

		// Pushes the current enabled state into the needle drawable's state.
		setEnabled(isEnabled());
	}

    private void drawCursor(Canvas canvas, Drawable d, int x) {
        if(d != null) {
            int offset = d.getIntrinsicWidth() / 2;
            int offsetY = d.getIntrinsicHeight() / 2;
            // Centers the drawable at its intrinsic size on x horizontally and on the track center
            // vertically.
            d.setBounds(x- offset, getTrackCenterY() - offsetY, x + offset, getTrackCenterY() + offsetY);
            d.draw(canvas);
        }
    }

    private void drawForeground(Canvas canvas) {
        drawNeedle(canvas);
        drawThumbs(canvas);
    }

    private void drawLabels(Canvas canvas) {
        if (showLabels) {
            float leftLabelWidth, rightLabelWidth;

            // Labels show the current values, while the reserved widths were measured from 0 and
            // the maximum.
            String left = String.valueOf(leftValue);
            String right = String.valueOf(rightValue);

            if (labelFormat != null) {
                left = labelFormat.format(leftValue);
                right = labelFormat.format(rightValue);
            }
            leftLabelWidth = labelPaint.measureText(left);
            rightLabelWidth = labelPaint.measureText(right);

            // The label of the selected cursor is drawn last so it lands on top when the labels
            // overlap, and it alone gets the selected color while enabled; both baselines sit
            // labelSize below the top padding.
            if (leftSelected) {
                labelPaint.setColor(isEnabled() ? labelColorEnabled : labelColorDisabled);
                canvas.drawText(right, rightX - rightLabelWidth / 2, getContentTop() + labelSize, labelPaint);

                labelPaint.setColor(isEnabled() ? labelColorSelected : labelColorDisabled);
                canvas.drawText(left, leftX - leftLabelWidth / 2, getContentTop() + labelSize, labelPaint);
            } else {
                labelPaint.setColor(isEnabled() ? labelColorEnabled : labelColorDisabled);
                canvas.drawText(left, leftX - leftLabelWidth / 2, getContentTop() + labelSize, labelPaint);

                labelPaint.setColor(isEnabled() ? labelColorSelected : labelColorDisabled);
                canvas.drawText(right, rightX - rightLabelWidth / 2, getContentTop() + labelSize, labelPaint);
            }
        }
    }

    private void drawThumbs(Canvas canvas) {
        if (rangeCursorDrawable == null) return;
        // The selected thumb is drawn second with the selected state so it covers the other one;
        // when disabled both use the empty state.
        if (leftSelected) {
            rangeCursorDrawable.setState(isEnabled() ? ENABLED_STATE_SET : EMPTY_STATE_SET);
            drawCursor(canvas, rangeCursorDrawable,rightX);

            rangeCursorDrawable.setState(isEnabled() ? SELECTED_STATE_SET : EMPTY_STATE_SET);
            drawCursor(canvas, rangeCursorDrawable,leftX);
        } else {
            rangeCursorDrawable.setState(isEnabled() ? ENABLED_STATE_SET : EMPTY_STATE_SET);
            drawCursor(canvas, rangeCursorDrawable,leftX);
            rangeCursorDrawable.setState(isEnabled() ? SELECTED_STATE_SET : EMPTY_STATE_SET);
            drawCursor(canvas, rangeCursorDrawable, rightX);
        }
    }

    private void drawNeedle(Canvas canvas) {
        if (needleDrawable != null) {
            drawCursor(canvas, needleDrawable, needleX);
        }
    }

	private void drawTrack(Canvas canvas) {
		Drawable trackFrag = null;
		Drawable trackBG = null;
		// When disabled only the disabled drawable is drawn, with nothing over it.
		if (isEnabled()) {
			if (maskMode == 0) {
				trackBG = trackBackground;
				trackFrag = trackProgress;
			} else {
				trackBG = trackProgress;
				trackFrag = trackBackground;
			}
		} else {
			trackBG = trackDisabledDrawable;
		}

		//draw first
		if (trackBG != null){
			trackBG.setBounds(getTrackStart(), getTrackTop(), getTrackEnd(), getTrackBottom());
			trackBG.draw(canvas);
		}

		if (trackFrag != null){
			// The overlay covers only the parts outside the selection, from the track start to
			// leftX and from rightX to the track end.
			trackFrag.setBounds(getTrackStart(), getTrackTop(), leftX, getTrackBottom());
			trackFrag.draw(canvas);

			trackFrag.setBounds(rightX, getTrackTop(), getTrackEnd(), getTrackBottom());
			trackFrag.draw(canvas);
		}
	}

    private void setDefaults() {
        trackHeight = 2 * 8;
        maxValue = 60 * 1000;
        showLabels = false;
        labelSize = 40;
        labelColorEnabled = 0xFF999999;
        labelColorSelected = 0xFF999999;
        labelColorDisabled = 0xFF999999;
        labelMarginBottom = 10 * 2;
        // Forces the first onDraw to compute cursor pixels from these values.
        needsValueSync = true;
        maskMode = 1;
        leftValue = 0;
        rightValue = 60 * 1000;
    }

    /*value transformation*/
	private int valueToX(long value) {
        if (maxValue <= 0) return 0;
        // Linear map in long arithmetic. Example: maxValue 60000, start 30, width 440: value 30000
        // gives 30 + 30000 * 440 / 60000 = 250.
        return getTrackStart() + (int) (value * getTrackWidth() / maxValue );
    }

    private int xToValue(int x) {
        int width = getTrackWidth();
        // Inverse of valueToX, truncating: x 250 gives (250 - 30) * 60000 / 440 = 30000, but a
        // value to pixel to value round trip can lose up to one pixel's worth; a zero-width track
        // maps everything to 0.
        return width == 0 ? 0 : (int) ((x - getTrackStart()) * maxValue / width);
    }
}
