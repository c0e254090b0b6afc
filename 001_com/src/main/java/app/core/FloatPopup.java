/*
 * Shows a view as an overlay window added straight through the WindowManager. A full-screen
 * LinearLayout container holds the view and dismisses the popup on a tap, Back or Menu. Callers
 * first place the content with showAt or showCentered (show with arguments does both), then call
 * show, which adds the container, fades the anchor in over 250 ms and sets showing only when the
 * fade ends. show depends on showAt having set anchor first. dismiss hides and removes the
 * container, then notifies the listener.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.pelvorix.android.pop.utils.StatusBarUtils;

public class FloatPopup {
    protected WindowManager.LayoutParams layoutParams;
    private LinearLayout container;
    private Context context;
    private WindowManager windowManager;
    private boolean alignTopRight;
    private boolean fullHeight;
    /**
     * Set by showAt and animated by showInternal, so it must be non-null before show.
     */
    View anchor;
    /**
     * Created lazily on the first show and reused for every later show.
     */
    Animation animation;

    /**
     * Becomes true only in onAnimationEnd, not when the window is added, and becomes false in
     * dismiss.
     */
    private boolean showing;
    private DismissListener dismissListener;

    private ShowCallback callback;
    /**
     * Used by show(View, int, int, int) in place of a WRAP_CONTENT width passed by the caller.
     */
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;

    public FloatPopup(Context context, boolean alignTopRight) {
        this(context, alignTopRight, false);
    }

    /**
     * A popup placed by the gravity that show gives; the width is the one its anchor takes when
     * show is given none (WRAP_CONTENT).
     */
    public FloatPopup(Context context, int width) {
        this(context, false, false);
        this.width = width;
    }

    public FloatPopup(Context context, boolean alignTopRight, boolean fullHeight) {
        this.context = context;
        this.alignTopRight = alignTopRight;
        this.fullHeight = fullHeight;
        this.showing = false;

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        initContainer();
    }

    public void dismiss() {
        if (container != null) {
            container.setVisibility(View.GONE);
            // Exceptions from removeView are ignored, so dismiss can run when the container is not
            // attached. The listener still fires on each call.
            try {
                windowManager.removeView(container);
            } catch (Exception e) {}
            showing = false;

            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        }
    }

    protected void initContainer() {
        container = new LinearLayout(context) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                // Back dismisses even when not showing. Menu dismisses only while showing, but
                // both keys are consumed either way.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    return true;
                }
                if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                    if (showing) {
                        dismiss();
                    }
                    return true;
                }
                return super.dispatchKeyEvent(event);
            }
        };
        layoutParams = new WindowManager.LayoutParams();
        // The container fills the window, so a tap anywhere it receives reaches the click listener
        // below and dismisses the popup.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.format = PixelFormat.TRANSPARENT;
        // Stays hidden until showInternal makes it visible.
        container.setVisibility(View.GONE);

        container.setBackgroundDrawable(null);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public boolean isShowing() {
        return showing;
    }

    public void showCentered(View anchor) {
        showAt(anchor, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, null);
    }

    public void showAt(View anchor, int width, int height, Integer gravity) {
        this.anchor = anchor;
        LinearLayout.LayoutParams lpAnchor = new LinearLayout.LayoutParams(width, height);
        // An explicit gravity wins; otherwise the top-right mode is used, and centred gravity is
        // the fallback.
        if (gravity != null) {
            container.setGravity(gravity);
        } else if (alignTopRight) {
            container.setGravity(Gravity.TOP | Gravity.RIGHT);
            // Position and height are adjusted only when the context implements HasBounds and
            // returns non-null bounds. The cast below also requires that context to be an
            // Activity.
            if (context instanceof HasBounds) {
                Rect bounds = ((HasBounds) context).getBounds();
                if (bounds != null) {
                    // Place the view at the host's bounds, relative to the visible window frame
                    Rect outRect = new Rect();
                    Window window = ((Activity) context).getWindow();
                    window.getDecorView().getWindowVisibleDisplayFrame(outRect);
                    int statusBarHeight = outRect.top;
                    if (!fullHeight) {
                        lpAnchor.height = bounds.height();
                    }
                    // Example: bounds.top 300 and a visible frame top of 75 give topMargin 225,
                    // measured from the window's visible top.
                    lpAnchor.topMargin = bounds.top - statusBarHeight;
                }
            }
        } else {
            container.setGravity(Gravity.CENTER);
        }
        // Only one anchor is held at a time, so calling showAt again replaces the previous
        // content.
        container.removeAllViews();
        container.addView(anchor, lpAnchor);
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setCallback(ShowCallback callback) {
        this.callback = callback;
    }

    public static interface DismissListener {
        void onDismiss();
    }

    public void show() {
        showInternal(false);
    }

    public void show(View anchor, int width, int height, int gravity) {
        // Example: if this popup was built with width 600 and the caller passes WRAP_CONTENT (-2),
        // 600 is used. The int gravity is boxed here and is never null, so the top-right branch of
        // showAt is skipped.
        showAt(anchor, width == ViewGroup.LayoutParams.WRAP_CONTENT ? this.width : width, height, gravity);
        show();
    }

    /** Whether the popup's window takes key events (Back dismisses it) or leaves them to the one below. */
    public void setFocusable(boolean focusable) {
        if (focusable) {
            // Clearing FLAG_NOT_FOCUSABLE lets the window receive key events, which the
            // container's dispatchKeyEvent handles.
            layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        } else {
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        try {
            // This fails while the container is not attached, and the error is ignored. The flags
            // stay in layoutParams and apply on the next addView.
            windowManager.updateViewLayout(container, layoutParams);
        } catch (Exception e) {
        }
    }

    public void showInternal(boolean hideStatusBar) {
        try {
            if (callback != null) {
                // onBeforeShow runs before the window is added.
                callback.onBeforeShow();
            }
            // Exceptions here are swallowed, and the fade and visibility change below still run
            // afterwards.
            windowManager.addView(container, layoutParams);
            if (hideStatusBar) {
                StatusBarUtils.hideStatusBar(container);
            }
        } catch (Exception e) {
        }
        if (animation == null) {
            animation = new AlphaAnimation(0.1f, 1.0f);
            animation.setDuration(250);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    showing = true;
                    if (callback != null)
                        callback.onShown(animation);
                }
            });
        }
        // The same animation object is restarted on each show, and onShown receives it when it
        // ends.
        animation.start();
        anchor.setAnimation(animation);
        container.setVisibility(View.VISIBLE);
    }

}
