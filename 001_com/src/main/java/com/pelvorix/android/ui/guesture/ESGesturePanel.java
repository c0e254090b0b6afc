package com.pelvorix.android.ui.guesture;

import android.content.Context;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.util.AttributeSet;

/**
 * The panel a gesture is drawn on; each finished gesture goes to the listener. An editable panel
 * (recording a new gesture) keeps the stroke shown until clear(); otherwise it is cleared at once.
 */
public class ESGesturePanel extends GestureOverlayView {
    public interface OnGestureCompleteListener {
        void onGestureComplete(Gesture gesture);
    }

    public boolean editable;
    private OnGestureCompleteListener listener;

    public ESGesturePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGestureStrokeType(GESTURE_STROKE_TYPE_MULTIPLE);
        addOnGesturePerformedListener(new OnGesturePerformedListener() {
            @Override
            public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
                if (!editable) {
                    clear();
                }
                if (listener != null) {
                    listener.onGestureComplete(gesture);
                }
            }
        });
    }

    public void setOnGestureCompleteListener(OnGestureCompleteListener listener) {
        this.listener = listener;
    }

    public void clear() {
        clear(false);
    }
}
