/*
 * Custom on/off switch built from an inflated track and thumb. A click on the thumb or the frame
 * goes through onClick, which checks the optional interceptor and the enabled state, then flips
 * the state with an animated slide and notifies the listener. setChecked changes state without
 * animation and without notifying the listener. onLayout works out how far the thumb can slide
 * and, for a checked switch, moves it there, so a switch checked before layout still shows the
 * right position.
 */
package com.fenlerex.screen.recorder.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import app.core.DrawableIds;
import app.core.ResourceIds;
import app.core.ViewIds;

public class DuSwitchButton extends FrameLayout implements View.OnClickListener {

    private View track;
    private View thumb;
    private ObjectAnimator animator;
    private boolean checked;
    /**
     * Horizontal slide distance, equal to the frame width minus the thumb width; it is 0 until the
     * first layout, and while it is 0 neither animateThumb nor setThumbToCheckedState moves the
     * thumb.
     */
    private float thumbOffset;
    private OnCheckedChangeListener checkedChangeListener;
    private OnClickInterceptor clickInterceptor;

    public DuSwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DuSwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void animateThumb(boolean checked) {
        if (thumbOffset == 0f) {
            return;
        }
        // Slides to thumbOffset for checked and back to 0 for unchecked over 250 ms; the track and
        // thumb drawables switch as the animation starts.
        float translationX = checked ? thumbOffset : 0f;
        animator = ObjectAnimator.ofFloat(thumb, FrameLayout.TRANSLATION_X, translationX);
        animator.setDuration(250);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationEnd(animation);
                setSwitchResource(checked);
            }
        });
        animator.start();
    }

    private void initView() {
        // Inflated without a parent and then added, so the layout's root view becomes the only
        // child of this frame.
        View view = LayoutInflater.from(getContext()).inflate(ResourceIds.durec_switch_btn_layout, null);
        track = view.findViewById(ViewIds.durec_switch_track);
        thumb = view.findViewById(ViewIds.durec_switch_thumb);
        thumb.setOnClickListener(this);
        setOnClickListener(this);
        addView(view);
    }

    private void setCheckedInternal(boolean checked, boolean changeAnimate) {
        if (this.checked != checked) {
            // A running slide is cancelled first, so two animators never compete for the thumb's
            // translation.
            if (animator != null && animator.isStarted()) {
                animator.cancel();
            }
            if (changeAnimate) {
                animateThumb(checked);
                if (checkedChangeListener != null) {
                    // this.checked still holds the old value here, so !this.checked is the new
                    // state reported to the listener.
                    checkedChangeListener.onCheckedChanged(this, !this.checked);
                }
            } else {
                setThumbToCheckedState(checked);
                setSwitchResource(checked);
            }
            // The field updates only after the visuals, and nothing happens at all when the
            // requested state equals the current one.
            this.checked = checked;
        }
    }

    private void setSwitchResource(boolean checked) {
        track.setBackgroundResource(checked ? DrawableIds.durec_switch_btn_track_checked : DrawableIds.durec_switch_btn_track_normal);
        thumb.setBackgroundResource(checked ? DrawableIds.durec_switch_btn_thumb_checked : DrawableIds.durec_switch_btn_thumb_normal);
    }

    private void setThumbToCheckedState(boolean checked) {
        if (thumbOffset == 0f) {
            return;
        }
        float translationX = checked ? thumbOffset : 0f;
        thumb.setTranslationX(translationX);
    }

    public boolean getCheckStatus() {
        return checked;
    }

    @Override
    public void onClick(View v) {
        // An interceptor returning true swallows the click before the enabled check; it receives
        // the state as it was before any toggle.
        if (clickInterceptor != null && clickInterceptor.onClickIntercept(checked)) {
            return;
        }
        if (!isEnabled()) {
            return;
        }
        setCheckedInternal(!checked, true);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // For example, a 60 pixel frame with a 24 pixel thumb gives an offset of 36 pixels for the
        // checked position.
        thumbOffset = getWidth() - thumb.getWidth();
        if (thumbOffset != 0f && checked) {
            thumb.setTranslationX(thumbOffset);
            setSwitchResource(checked);
        }
    }

    public void setChecked(boolean checked) {
        setCheckedInternal(checked, false);
    }

    public void setClickInterceptor(OnClickInterceptor clickInterceptor) {
        this.clickInterceptor = clickInterceptor;
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        // The thumb is a separate click target with its own listener, so clickable and enabled are
        // copied onto it to keep it in step with the frame.
        thumb.setClickable(clickable);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        thumb.setEnabled(enabled);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(DuSwitchButton button, boolean checked);
    }

    public interface OnClickInterceptor {
        boolean onClickIntercept(boolean currentChecked);
    }
}
