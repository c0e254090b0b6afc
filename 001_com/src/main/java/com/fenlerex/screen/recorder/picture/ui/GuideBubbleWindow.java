/*
 * Shows a full-screen overlay window of text bubbles, each placed beside a target view or point,
 * and removes it on a tap that reaches the container or after five seconds. Callers build
 * GuideItem objects, queue them with addItem and call show. show turns each item into a TextView
 * positioned by its gravity, then adds the container to the WindowManager. Positions are absolute
 * pixels worked out from display metrics read once in the constructor. dismiss clears both the
 * queued items and the container's children, so each show displays only items added since the last
 * dismiss.
 */
package com.fenlerex.screen.recorder.picture.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenlerex.screen.recorder.utils.RecorderLog;
import com.fenlerex.screen.recorder.utils.ViewUtils;

import app.core.DimenRes;
import app.core.DrawableIds;
import app.core.ResourceIds;
import app.core.VendorChannelProvider;

import java.util.ArrayList;
import java.util.List;

public class GuideBubbleWindow {
    private Context context;
    private WindowManager windowManager;
    private FrameLayout container;
    private WindowManager.LayoutParams layoutParams;
    private boolean visible;
    /**
     * Built with the no-argument constructor, so the auto-hide dismiss runs on the looper of the
     * thread that constructed this object, which therefore needs a Looper.
     */
    private Handler handler = new Handler();
    /**
     * Items wait here until show; items added while the window is already visible are not drawn,
     * and dismiss then drops them.
     */
    private List<GuideItem> items = new ArrayList<>();
    private OnDismissListener dismissListener;
    /**
     * Screen size is captured once in the constructor; every width cap and the left/right anchor
     * test use it, so a later rotation or resize is not reflected.
     */
    private DisplayMetrics metrics;
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public GuideBubbleWindow(Context context) {
        this.context = context;
        container = new FrameLayout(context);
        // A tap that reaches the container dismisses the whole window at once, before the
        // five-second timer fires.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        metrics = new DisplayMetrics();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(metrics);


        initLayoutParams();
    }

    /**
     * The gravity names the side of the point the bubble sits on, and the builder names its
     * pointer: TOP uses createDownBubble (bubble above the point), BOTTOM uses createUpBubble
     * (below), LEFT uses createRightBubble and RIGHT uses createLeftBubble. A gravity matching
     * none of the five cases, including the default 0 or a combined value such as TOP | LEFT, adds
     * no view.
     */
    private void addItemViews() {
        for (GuideItem item : items) {
            switch (item.gravity) {
                case Gravity.CENTER:
                    container.addView(createCenterBubble(item));
                    break;
                case Gravity.TOP:
                    container.addView(createDownBubble(item));
                    break;
                case Gravity.BOTTOM:
                    container.addView(createUpBubble(item));
                    break;
                case Gravity.LEFT:
                    container.addView(createRightBubble(item));
                    break;
                case Gravity.RIGHT:
                    container.addView(createLeftBubble(item));
                    break;
            }
        }
    }

    /**
     * Places the bubble below the point, extending right when the point is in the left half of the
     * screen and left otherwise, with its width capped so it fits on that side.
     */
    private View createUpBubble(GuideItem guideItem) {
        TextView bubble = (TextView)LayoutInflater.from(context).inflate(ResourceIds.durec_guide_item_layout, null);
        bubble.setText(guideItem.text);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        bubble.setLayoutParams(layoutParams);

        int bubbleMargin = context.getResources().getDimensionPixelSize(DimenRes.durec_guide_window_bubble_margin);
        int bubbleInterval = context.getResources().getDimensionPixelSize(DimenRes.durec_guide_window_interval);

        // The item's view is required here, because its measured height sets the vertical gap even
        // when an explicit anchor point replaces this point.
        Point point = ViewUtils.getViewCenter(guideItem.view);

        if (guideItem.anchor != null) {
            point = guideItem.anchor;
        }


        // A point exactly at the middle counts as left: on a 1080-pixel-wide screen, x = 540 is
        // left (540 <= 540) and x = 541 is right.
        boolean leftAnchor = point.x <= metrics.widthPixels / 2;

        int maxWidth = 0;


        if (leftAnchor) {
            // Room from the bubble's start at point.x - bubbleMargin to the right edge, minus one
            // interval. Example: width 1080, point.x 300, margin 40, interval 20 gives 1080 - 300
            // + 40 - 20 = 800.
            maxWidth = metrics.widthPixels - point.x + bubbleMargin - bubbleInterval;
            bubble.setBackgroundResource(DrawableIds.durec_bubble_up_right);

        } else {
            // Mirror case: room from the left edge to point.x + bubbleMargin, minus one interval.
            // With point.x 900 and the same values this gives 900 + 40 - 20 = 920.
            maxWidth = point.x + bubbleMargin - bubbleInterval;
            bubble.setBackgroundResource(DrawableIds.durec_bubble_up_left);
        }

        // A positive per-item maxWidth can only narrow the screen-derived cap; 0, the default,
        // leaves the cap alone.
        if (guideItem.maxWidth > 0) {
            maxWidth = Math.min(maxWidth, guideItem.maxWidth);
        }
        // AT_MOST lets the text wrap within the cap, and the measured size is needed below to
        // place the bubble before any layout pass.
        bubble.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.AT_MOST));

        int bubbleX = 0;

        // The bubble's top sits half the view's measured height plus one interval below the point.
        // Example: point.y 400, view height 100 and interval 20 give 470.
        int bubbleY = point.y + guideItem.view.getMeasuredHeight() / 2 + bubbleInterval;
        if (leftAnchor) {
            bubbleX = point.x - bubbleMargin;

        } else {
            // Right-aligns the bubble so its right edge lies bubbleMargin past the point: a
            // 500-pixel bubble at point.x 900 with margin 40 starts at 440.
            bubbleX = point.x + bubbleMargin - bubble.getMeasuredWidth();
        }

        // A start left of the screen edge falls back to the left-anchored start, point.x -
        // bubbleMargin.
        if (bubbleX < 0) {
            bubbleX = point.x - bubbleMargin;
        }


        bubbleX = adjustX(bubbleX);
        bubble.setX(bubbleX);
        bubble.setY(bubbleY);

        // This is the bubble's own FrameLayout params; the local variable shadows the
        // window-params field. Fixing the width to the measured value makes the layout pass use
        // the capped width measured here instead of wrapping against the full container width.
        layoutParams.width = bubble.getMeasuredWidth();
        return bubble;
    }

    /**
     * Centers the bubble on the anchor view's point and ignores any anchor point. The width is
     * capped to the screen minus one interval on each side.
     */
    private View createCenterBubble(GuideItem guideItem) {
        TextView bubble = (TextView)LayoutInflater.from(context).inflate(ResourceIds.durec_guide_item_layout, null);
        bubble.setText(guideItem.text);
        bubble.setBackgroundResource(DrawableIds.durec_bubble_center);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        bubble.setLayoutParams(layoutParams);

        int bubbleInterval = context.getResources().getDimensionPixelSize(DimenRes.durec_guide_window_interval);

        Point point = ViewUtils.getViewCenter(guideItem.view);

        int maxWidth = metrics.widthPixels - 2 * bubbleInterval;

        if (guideItem.maxWidth > 0) {
            maxWidth = Math.min(maxWidth, guideItem.maxWidth);
        }

        bubble.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.AT_MOST));

        int bubbleX = 0;

        int bubbleY = 0;
        // Example: point (540, 1000), measured 400 x 100, interval 20 gives x = 540 - 200 + 20 =
        // 360 and y = 1000 - 50 = 950. The added interval shifts the bubble right of the exact
        // center.
        bubbleX = point.x - bubble.getMeasuredWidth() / 2 + bubbleInterval;
        bubbleY = point.y - bubble.getMeasuredHeight() / 2;

        bubbleX = adjustX(bubbleX);

        bubble.setX(bubbleX);
        bubble.setY(bubbleY);

        layoutParams.width = bubble.getMeasuredWidth();
        return bubble;
    }

    /**
     * Puts the bubble to the left of the point, vertically centered on it, one interval clear of
     * the left half of the view.
     */
    private View createRightBubble(GuideItem guideItem) {
        TextView bubble = (TextView)LayoutInflater.from(context).inflate(ResourceIds.durec_guide_item_layout, null);
        bubble.setText(guideItem.text);

        bubble.setBackgroundResource(DrawableIds.durec_bubble_right);
        Point point = ViewUtils.getViewCenter(guideItem.view);
        if (guideItem.anchor != null) {
            point = guideItem.anchor;
        }

        int bubbleInterval = context.getResources().getDimensionPixelSize(DimenRes.durec_guide_window_interval);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        bubble.setLayoutParams(layoutParams);
        // Room between the left screen edge and the view's left side, minus one interval at each
        // end. Example: point.x 800, view width 100, interval 20 gives 800 - 50 - 40 = 710.
        int maxWidth = point.x - guideItem.view.getMeasuredWidth() / 2 - bubbleInterval * 2;

        if (guideItem.maxWidth > 0) {
            maxWidth = Math.min(maxWidth, guideItem.maxWidth);
        }
        bubble.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.AT_MOST));

        int bubbleX = 0;
        int bubbleY = 0;
        // The right edge ends one interval left of the view's left side: a 300-pixel bubble in the
        // example above starts at 800 - 300 - 50 - 20 = 430.
        bubbleX = point.x - bubble.getMeasuredWidth() - guideItem.view.getMeasuredWidth() / 2 - bubbleInterval;
        bubbleY = point.y - bubble.getMeasuredHeight() / 2;
        bubbleX = adjustX(bubbleX);
        bubble.setX(bubbleX);

        bubble.setY(bubbleY);

        layoutParams.width = bubble.getMeasuredWidth();
        return bubble;
    }

    /**
     * Mirror of createRightBubble: the bubble starts one interval right of the view's right side.
     */
    private View createLeftBubble(GuideItem guideItem) {
        TextView bubble = (TextView)LayoutInflater.from(context).inflate(ResourceIds.durec_guide_item_layout, null);
        bubble.setText(guideItem.text);

        bubble.setBackgroundResource(DrawableIds.durec_bubble_left);
        Point point = ViewUtils.getViewCenter(guideItem.view);
        if (guideItem.anchor != null) {
            point = guideItem.anchor;
        }

        int bubbleInterval = context.getResources().getDimensionPixelSize(DimenRes.durec_guide_window_interval);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        bubble.setLayoutParams(layoutParams);

        // Example: width 1080, point.x 200, view width 100, interval 20 give a cap of 1080 - 200 -
        // 50 - 40 = 790, and the start below becomes 200 + 50 + 20 = 270.
        int maxWidth = metrics.widthPixels - point.x - guideItem.view.getMeasuredWidth() / 2 - bubbleInterval * 2;

        if (guideItem.maxWidth > 0) {
            maxWidth = Math.min(maxWidth, guideItem.maxWidth);
        }
        bubble.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.AT_MOST));

        int bubbleX = 0;
        int bubbleY = 0;
        bubbleX = point.x + guideItem.view.getMeasuredWidth() / 2 + bubbleInterval;
        bubbleY = point.y - bubble.getMeasuredHeight() / 2;
        bubbleX = adjustX(bubbleX);
        bubble.setX(bubbleX);

        bubble.setY(bubbleY);

        layoutParams.width = bubble.getMeasuredWidth();
        return bubble;
    }

    /**
     * Uses the same horizontal rules and width caps as createUpBubble, but puts the bubble above
     * the point and uses the down-pointing backgrounds.
     */
    private View createDownBubble(GuideItem guideItem) {
        TextView bubble = (TextView)LayoutInflater.from(context).inflate(ResourceIds.durec_guide_item_layout, null);
        bubble.setText(guideItem.text);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        bubble.setLayoutParams(layoutParams);

        int bubbleMargin = context.getResources().getDimensionPixelSize(DimenRes.durec_guide_window_bubble_margin);
        int bubbleInterval = context.getResources().getDimensionPixelSize(DimenRes.durec_guide_window_interval);

        Point point = ViewUtils.getViewCenter(guideItem.view);

        if (guideItem.anchor != null) {
            point = guideItem.anchor;
        }


        boolean leftAnchor = point.x <= metrics.widthPixels / 2;

        int maxWidth = 0;


        if (leftAnchor) {
            maxWidth = metrics.widthPixels - point.x + bubbleMargin - bubbleInterval;
            bubble.setBackgroundResource(DrawableIds.durec_bubble_down_right);

        } else {
            maxWidth = point.x + bubbleMargin - bubbleInterval;
            bubble.setBackgroundResource(DrawableIds.durec_bubble_down_left);
        }

        if (guideItem.maxWidth > 0) {
            maxWidth = Math.min(maxWidth, guideItem.maxWidth);
        }
        bubble.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.AT_MOST));

        int bubbleX = 0;

        // The bubble's bottom ends one interval above the view's top half. Example: point.y 800,
        // view height 100, bubble height 120, interval 20 gives a top edge at 800 - 50 - 120 - 20
        // = 610.
        int bubbleY = point.y - guideItem.view.getMeasuredHeight() / 2 - bubble.getMeasuredHeight() - bubbleInterval;
        if (leftAnchor) {
            bubbleX = point.x - bubbleMargin;

        } else {
            bubbleX = point.x + bubbleMargin - bubble.getMeasuredWidth();
        }

        if (bubbleX < 0) {
            bubbleX = point.x - bubbleMargin;
        }

        bubbleX = adjustX(bubbleX);

        bubble.setX(bubbleX);
        bubble.setY(bubbleY);

        layoutParams.width = bubble.getMeasuredWidth();
        return bubble;
    }

    /**
     * Builds full-screen params anchored at the top-left corner, so bubble coordinates taken from
     * display pixels map directly onto the window.
     */
    private void initLayoutParams() {
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        // An Activity context hosts an application panel; any other context gets the overlay
        // window type supplied by VendorChannelProvider.getChannel().
        if (context instanceof Activity) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        } else {
            layoutParams.type = VendorChannelProvider.getChannel().getOverlayWindowType(context);
        }

        // Not-focusable leaves key input with the app beneath. Not-touch-modal passes touches
        // outside the window's bounds to other windows. Layout-in-screen positions the window
        // against the whole screen, matching the metrics used for bubble positions.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

        // An alpha-capable format; the container has no background set, so only the bubbles cover
        // what lies beneath.
        layoutParams.format = PixelFormat.RGBA_8888;

        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.windowAnimations = 0;
    }

    // Hook for adjusting a bubble's x position; currently leaves it unchanged.
    private int adjustX(int x) {
        return x;
    }

    /**
     * Removing the pending runnable first means repeated calls leave a single dismiss, five
     * seconds after the latest call.
     */
    private void scheduleAutoHide() {
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, 5000);
    }

    public void addItem(GuideItem item) {
        items.add(item);
    }

    /**
     * Clears the items and child views before removing the window, so they are cleared even when
     * removeViewImmediate throws for a window that is not attached. In that case visible and the
     * listener are left untouched and a warning is logged.
     */
    public void dismiss() {
        handler.removeCallbacks(hideRunnable);
        try {
            items.clear();
            container.removeAllViews();
            windowManager.removeViewImmediate(container);
            visible = false;
            if (dismissListener != null) {
                dismissListener.onDismiss(this);
            }
        } catch (Exception e) {
            RecorderLog.logWarning("GuideBubbleWindow", "removeView error: " + e.getMessage());
        }


    }

    /**
     * Does nothing while already visible. A failed add is logged and leaves visible false, but the
     * auto-hide timer still starts, so the queued items and built views are cleared five seconds
     * later.
     */
    public void show() {
        if (visible) {
            return;
        }
        addItemViews();
        try {
            windowManager.addView(container, layoutParams);
            visible = true;
        } catch(Exception e){
            RecorderLog.logInfo("GuideBubbleWindow", "window add failed: " + e.getMessage());
        }
        scheduleAutoHide();
    }

    /**
     * The enclosing class reads these fields directly. Unset fields keep Java defaults: gravity 0
     * matches no bubble case, maxWidth 0 means no extra cap, and a null anchor means the anchor
     * view's point is used.
     */
    public static class GuideItem {
        private View view;
        private String text;
        private int gravity;
        private int maxWidth;
        private Point anchor;

        /**
         * Replaces the view-derived point in every builder except the center one; it is used as-is
         * in the same pixel frame as the display metrics.
         */
        public void setAnchor(Point anchor) {
            this.anchor = anchor;
        }

        public void setAnchorView(View view) {
            this.view = view;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setGravity(int gravity) {
            this.gravity = gravity;
        }

        public void setMaxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
        }

        /**
         * -1 and null mark unset values, and build copies only the set ones, so an unset gravity
         * leaves the item at 0. No builder method sets maxWidth, so call setMaxWidth on the built
         * item to cap the width.
         */
        public static class GuideItemBuilder {
            private View view = null;
            private String text = null;
            private int gravity = -1;
            private int maxWidth = -1;
            private Point anchor = null;



            public GuideItem build() {
                GuideItem item = new GuideItem();
                if (view != null) {
                    item.setAnchorView(view);
                }
                if (text != null) {
                    item.setText(text);
                }

                if (gravity != -1) {
                    item.setGravity(gravity);
                }

                if (maxWidth != -1) {
                    item.setMaxWidth(maxWidth);
                }

                if (anchor != null) {
                    item.setAnchor(anchor);
                }


                return item;
            }

            public GuideItemBuilder anchor(Point anchor) {
                this.anchor = anchor;
                return this;
            }

            public GuideItemBuilder anchorView(View view) {
                this.view = view;
                return this;
            }

            public GuideItemBuilder text(String text) {
                this.text = text;
                return this;
            }

            public GuideItemBuilder gravity(int gravity) {
                this.gravity = gravity;
                return this;
            }
        }
    }

    public interface OnDismissListener {
        void onDismiss(GuideBubbleWindow window);
    }
}
