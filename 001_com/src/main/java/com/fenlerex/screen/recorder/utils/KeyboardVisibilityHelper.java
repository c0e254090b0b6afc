package com.fenlerex.screen.recorder.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Infers keyboard show and hide from changes in the window's visible height, which needs a view
 * attached to a window.
 */
public class KeyboardVisibilityHelper {
    public interface KeyboardListener {
        void onKeyboardShown(int keyboardHeight);

        void onKeyboardHidden();
    }

    private int lastHeight;
    private int lastOrientation;
    private int requiredOrientation = 0;
    private View view;
    private KeyboardListener listener;

    public KeyboardVisibilityHelper(View view) {
        this.view = view;
    }

    public void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    public void startListening() {
        startListeningForOrientation(0);
    }

    /**
     * An orientation of 0 accepts any orientation; any other value drops layouts taken in a
     * different orientation.
     */
    public void startListeningForOrientation(int orientation) {
        requiredOrientation = orientation;

        // Adding twice without stopListening registers the same listener twice.
        view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        lastOrientation = view.getResources().getConfiguration().orientation;
    }

    public void stopListening() {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect frame = new Rect();
            view.getWindowVisibleDisplayFrame(frame);

            int orientation = view.getResources().getConfiguration().orientation;

            // A skipped layout leaves lastHeight alone, so the next matching layout is compared
            // with the last accepted height.
            if (requiredOrientation != 0) {
                if (orientation != requiredOrientation) {
                    return; // Ignore unmatched orientation
                }
            }

            if (lastOrientation != orientation) {
                // We just rotated, ignore this layout
                lastOrientation = orientation;
                return;
            }

            int height = frame.height();
            // A real height of 0 is taken as "not set yet", so the next layout initializes again
            // rather than reporting.
            if (lastHeight == 0) {
                lastHeight = height; // First onGlobalLayout gets called, initialize the lastHeight
                return;
            } else if (lastHeight == height) {
                return; // Layout with no size change, ignore
            }

            // A shrink of 200 pixels or less, or a growth of 200 or less, reports nothing and
            // keeps the old baseline. Example: 1920 to 1100 reports a keyboard of 820.
            if (lastHeight - height > 200) {
                // 200 pixels is just an estimate
                // lastHeight - height is the keyboard height
                if (listener != null) {
                    listener.onKeyboardShown(lastHeight - height);
                }
                // Recalculate the height
                // Without this line, we would always get lastHeight - height > 200,
                // listener#onKeyboardShown will be called even if keyboard state is not changed(except first time)
                lastHeight = height;
            } else if (height - lastHeight > 200) {
                if (listener != null) {
                    listener.onKeyboardHidden();
                }
                // Same to above
                lastHeight = height;
            }
        }
    };
}
