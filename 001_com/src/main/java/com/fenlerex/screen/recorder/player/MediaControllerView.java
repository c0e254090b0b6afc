/*
 * Base FrameLayout for a playback controller overlay that fades a view supplied by a subclass in
 * and out and keeps its progress display current. A Handler drives two messages: 1 hides the
 * controller after a timeout, and 2 calls updateProgress and reposts itself every
 * getUpdatePlayTime() ms while playing and not seeking. show and showWithTimeout fade the
 * controller in, refresh the buttons, restart the progress loop and schedule the hide. fadeIn and
 * fadeOut share one ObjectAnimator and the visible flag. Detaching from the window ends the
 * animation and drops every pending message.
 */
package com.fenlerex.screen.recorder.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public abstract class MediaControllerView extends FrameLayout {
    protected int playState = 2;
    protected ObjectAnimator fadeAnimator;
    /**
     * Message 1 hides the controller. Message 2 refreshes progress and reposts itself, so the loop
     * stops on its own once seeking starts or playback stops, until showWithTimeout starts it
     * again.
     */
    protected Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    hideIfVisible();
                    break;
                case 2:
                    updateProgress();
                    if (!seeking && isPlaying()) {
                        handler.sendEmptyMessageDelayed(2, getUpdatePlayTime());
                    }
                    break;

            }
            return false;
        }
    });
    protected boolean seeking;
    protected boolean visible;
    protected ControllerVisibilityListener visibilityListener;
    /**
     * When false, showWithTimeout schedules no hide message, so the controller stays up until
     * hideIfVisible or fadeOut is called.
     */
    private boolean autoHide = true;

    public MediaControllerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // 取消突然显示/消失的动画。
    private void cancelFadeAnimation() {
        // Listeners are removed before end() so the fade-out listener cannot run and set the
        // controller INVISIBLE while the view is being torn down.
        if (fadeAnimator != null) {
            fadeAnimator.removeAllListeners();
            fadeAnimator.end();
            fadeAnimator.cancel();
            fadeAnimator = null;
        }
    }

    public void setAutoHide(boolean autoHide) {
        this.autoHide = autoHide;
    }

    public void hideIfVisible() {
        if (visible)
            fadeOut();
    }

    protected void fadeOut() {
        // Returns while any fade is running, including a fade-in, so a hide requested during a
        // fade-in is dropped rather than reversing it.
        if (fadeAnimator != null && fadeAnimator.isRunning())
            return;
        // visible is cleared at the start rather than at animation end, so hideIfVisible and
        // showWithTimeout see the new state at once; the view becomes INVISIBLE only after the 300
        // ms fade ends.
        visible = false;
        fadeAnimator = ObjectAnimator.ofFloat(getMediaController(), "alpha", 0f);
        fadeAnimator.setDuration(300);
        fadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                getMediaController().setVisibility(INVISIBLE);
            }
        });
        fadeAnimator.start();
    }

    public void show() {
        int timeout;
        // 1. 控制条长时间显示以供用户观察
        // 2. 正在播放中
        if (playState != 3 && playState != 4 && isPlaying()) {
            timeout = 3000;
        } else {
            timeout = 0;
        }
        showWithTimeout(timeout);
    }

    public void showWithTimeout(int showTimeout) {
        if (!visible) {
            fadeIn();
        }
        updateButtons();
        // Removing message 2 before posting it keeps a single progress loop running; the first
        // refresh comes 50 ms later.
        handler.removeMessages(2);
        handler.sendEmptyMessageDelayed(2, 50L);
        // Any pending hide is dropped first, so each call restarts the countdown. With a 3000 ms
        // timeout, a show at 0 ms and another at 2000 ms hide the controller at 5000 ms.
        handler.removeMessages(1);
        if (autoHide && showTimeout != 0) {
            Message message = handler.obtainMessage(1);
            handler.sendMessageDelayed(message, showTimeout);
        }
    }

    protected void fadeIn() {
        if (fadeAnimator != null && fadeAnimator.isRunning()) {
            return;
        }
        if (getMediaController() == null) {
            return;
        }
        visible = true;
        // Made VISIBLE before alpha is animated toward 1, so the fade is drawn instead of staying
        // hidden after an earlier fade-out.
        getMediaController().setVisibility(View.VISIBLE);
        fadeAnimator = ObjectAnimator.ofFloat(getMediaController(), "alpha", 1f);
        fadeAnimator.setDuration(300);
        fadeAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelFadeAnimation();
        if (handler != null) {
            // Clearing every message stops the message-2 loop, which would otherwise keep calling
            // updateProgress on a detached view.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Period of the progress loop in ms; subclasses can override it.
     */
    protected int getUpdatePlayTime() {
        return 200;
    }

    /**
     * Refreshes the playback position; repeated every
     * {@link #getUpdatePlayTime()} ms while playing.
     */
    protected abstract void updateProgress();

    protected abstract View getMediaController();

    /**
     * Refreshes the controller buttons.
     */
    protected abstract void updateButtons();

    protected abstract boolean isPlaying();

    public void refresh() {
    }

    public void setOnControllerVisibilityChangeListener(ControllerVisibilityListener listener) {
        visibilityListener = listener;
    }

    public interface ControllerVisibilityListener {
        void onControllerVisibilityChanged(int visibility);
    }
}
