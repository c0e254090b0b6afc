package app.core;

import android.view.animation.Animation;

/**
 * Told by a FloatPopup just before it is added to the window and once its fade-in has ended.
 */
public interface ShowCallback {
    void onBeforeShow();

    void onShown(Animation animation);
}
