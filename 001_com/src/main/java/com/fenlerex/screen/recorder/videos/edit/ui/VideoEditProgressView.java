/*
 * Shows a touch-blocking overlay with a circular progress indicator, a text label and a cancel
 * button, inflated from a layout resource. Progress, text and visibility can be changed from any
 * thread, because each call goes through runOnMainThread. Each time the view becomes visible,
 * progress resets to 0 and cancel is enabled again. A cancel tap notifies the caller's listener
 * and then disables the button. When shown in a full-screen Activity, the view may resize its
 * margins after layout to leave room for the navigation bar.
 */
package com.fenlerex.screen.recorder.videos.edit.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.fenlerex.screen.recorder.utils.DeviceUtils;

import app.core.ViewIds;
import app.core.ResourceIds;

public class VideoEditProgressView extends FrameLayout {
    private CircleProgressView progressView;
    private View cancelView;
    /**
     * May be null; a tap then only disables the button.
     */
    private OnClickListener cancelListener;
    private Context context;
    private TextView progressText;

    public VideoEditProgressView(Context context) {
        this(context, null);
    }

    private void initView(Context context) {
        inflate(context, ResourceIds.durec_share_cutting_layout, this);
        cancelView = findViewById(ViewIds.share_cutting_cancel);
        progressView = (CircleProgressView) findViewById(ViewIds.share_cutting_progress);
        progressText = (TextView) findViewById(ViewIds.cutting_progress_text);
        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
                // The button stays disabled until the next setVisibility(VISIBLE), so further taps
                // during one showing don't reach the listener again.
                cancelView.setEnabled(false);
            }
        });
    }

    // Swallow all touches so views underneath can't be used while this is shown
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Does nothing unless the context is an Activity in full-screen mode. The screen size is
     * captured now and compared inside the listener after layout.
     */
    private void adjustBottomMargin() {
        final int screenHeight = DeviceUtils.getScreenHeight(context);
        final int screenWidth = DeviceUtils.getScreenWidth(context);
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        if (activity == null) {
            return;
        }

        if (DeviceUtils.isFullScreen(activity)) {
            // After layout, leave room for the navigation bar if the view doesn't match the screen size
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed on its first call, so each show checks the size once, after the next
                    // layout pass.
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (screenHeight != getHeight() || screenWidth != getWidth()) {
                        // Replaces the current params with full-size ones plus one margin equal to
                        // pt.y: at the bottom when hasNavigationBar is true, otherwise on the
                        // right.
                        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                        Point pt = DeviceUtils.getNavigationBarSize(getContext());
                        if (DeviceUtils.hasNavigationBar(getContext())) {
                            params.bottomMargin = pt.y;
                        } else {
                            params.rightMargin = pt.y;
                        }
                        setLayoutParams(params);
                    }
                }
            });
        }
    }

    /**
     * Off the main thread the work is queued with post. On the main thread it runs at once, so a
     * call from the UI thread takes effect before returning.
     */
    private void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            post(runnable);
        } else {
            runnable.run();
        }
    }

    public void hide() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
            }
        });
    }

    /**
     * Checks only this view's own flag, not whether its parents are shown.
     */
    public boolean isVisibleNow() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Goes through the same click handler as a tap, so the listener is notified and the button is
     * disabled.
     */
    public void performCancel() {
        cancelView.performClick();
    }

    public void show() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                adjustBottomMargin();
                setVisibility(VISIBLE);
            }
        });
    }

    public void setOnCancelClickListener(OnClickListener listener) {
        cancelListener = listener;
    }

    public void setProgress(final int progress) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                progressView.setProgress(progress);
            }
        });
    }

    public void setProgressText(final String text) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                progressText.setText(text);
            }
        });
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Only becoming visible resets state; hide's GONE leaves the last progress in place until
        // the next show.
        if (visibility == VISIBLE) {
            progressView.setProgress(0);
            cancelView.setEnabled(true);
        }
    }

    public VideoEditProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Same as the String overload, but takes the text from a string resource id.
     */
    public void setProgressText(final int resid) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                progressText.setText(resid);
            }
        });

    }

    public VideoEditProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context);
    }
}
