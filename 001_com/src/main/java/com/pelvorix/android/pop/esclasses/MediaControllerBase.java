/*
 * Abstract FrameLayout that inflates a subclass-supplied layout into itself and provides shared
 * controller state: the player, visibility and lock flags, fade animations and a time formatter.
 * Subclasses implement showWithTimeout and hide, and may override updateProgress. progressUpdater
 * is posted when the view is attached, re-posts itself about once per second while the player is
 * playing, and is removed when the view is detached.
 */
package com.pelvorix.android.pop.esclasses;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.MediaController;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvorix.android.pop.R;

import java.util.Formatter;
import java.util.Locale;

public abstract class MediaControllerBase extends FrameLayout {
    protected MediaController.MediaPlayerControl mediaPlayer;
    protected boolean visible;
    protected boolean locked;
    protected Animation hideAnimation;
    protected Animation showAnimation;
    private StringBuilder formatBuilder;
    private Formatter formatter;
    protected int playState;
    protected View rootView;
    /**
     * Milliseconds show() keeps the controls up before hideRunnable hides them.
     */
    protected static final int DEFAULT_TIMEOUT = 4000;

    public MediaControllerBase(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaControllerBase(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initView runs from the constructor, before any subclass field initializers, so a
        // subclass initView must not depend on its own initialized fields.
        initView();
    }


    protected void initView() {
        rootView = LayoutInflater.from(getContext()).inflate(getLayoutId(), this);

        formatBuilder = new StringBuilder();
        // The formatter writes into formatBuilder, which formatTime clears before each use.
        formatter = new Formatter(formatBuilder, Locale.getDefault());

        setClickable(true);
        setFocusable(true);

        // 初始化显示和隐藏动画
        showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in2);
        hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out2);
    }

    public abstract void hide();

    public abstract void showWithTimeout(int timeoutInMilliseconds);

    public boolean isControllerShown() {
        return visible;
    }

    public void show() {
        showWithTimeout(DEFAULT_TIMEOUT);
    }

    protected String formatTime(int timeMs) {
        // Example: 3725000 ms is 3725 s, so 1 hour, 2 minutes and 5 seconds, giving "1:02:05";
        // 65000 ms gives "01:05" because hours are shown only when above zero.
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60 % 60;
        int hours = totalSeconds / 3600;
        formatBuilder.setLength(0);
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(progressUpdater);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(progressUpdater);
    }

    /**
     * Update the seekbar and text view. Called from the runnable on UI thread.
     */
    protected int updateProgress() {
        return 0;
    }

    /**
     * Update at least once per second.
     */
    protected Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // The delay lines up with the next whole second of playback; for example, pos 2300
            // waits 700 ms. When there is no player or it is not playing, the loop ends until it
            // is posted again.
            int pos = updateProgress();
            if (null != mediaPlayer && mediaPlayer.isPlaying()) {
                postDelayed(progressUpdater, 1000 - (pos % 1000));
            }
        }
    };

    /**
     * A single final instance, so removeCallbacks(hideRunnable) cancels exactly the task
     * postDelayed scheduled.
     */
    protected final Runnable hideRunnable = () -> hide();


    /**
     * Get the layout id for your own controller. It's inflated into this view in init.
     *
     * @return the layout id for your own controller.
     */
    public abstract int getLayoutId();

    public void setMediaPlayer(MediaController.MediaPlayerControl mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    public void setPlayState(int state) {
        playState = state;
    }


}
