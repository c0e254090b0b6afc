/*
 * Builds and shows a card-style modal dialog with an optional title, message or custom content, up
 * to two buttons, a close icon and a loading overlay. The nested Builder gathers settings in
 * fields and applies them in a fixed order to a freshly inflated DurecDialog, skipping any value
 * still at its sentinel default. The dialog keeps its layout rules in step with visibility: the
 * positive button's left margin and the content's top margin are recomputed whenever the buttons,
 * title panel or close icon change. While the dialog is attached to a window it listens for the
 * system-dialog close broadcast and reports a home-key press to an optional listener.
 */
package com.fenlerex.screen.recorder.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.cardview.widget.CardView;

import com.fenlerex.screen.recorder.utils.RecorderLog;

import app.core.AnimRes;
import app.core.ColorRes;
import app.core.DrawableIds;
import app.core.ResourceIds;
import app.core.ViewIds;

public class DurecDialog extends Dialog {

    public interface LoadingHiddenListener {
        void onLoadingHidden();
    }

    public interface HomeKeyListener {
        void onHomeKeyPressed();
    }

    /**
     * Collects dialog options without touching any view, so the same Builder can produce a dialog
     * for a different Context through createWithContext. Numeric fields left at their constructor
     * sentinels are ignored by createWithContext.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnDismissListener dismissListener;
        private DialogInterface.OnCancelListener cancelListener;
        private DialogInterface.OnKeyListener keyListener;
        private boolean cancelable;
        private boolean showCloseButton;
        private boolean transparentCard;
        private int width;
        private int height;
        private float dimAmount;
        private int gravity;
        private int windowAnimations;
        private View customView;
        private float lineSpacingMultiplier;
        private float lineSpacingExtra;
        private int messageGravity;
        private int reverseButtonTarget;
        private float textSize;
        private int drawableLeft;
        private int drawableTop;
        private int drawableRight;
        private int drawableBottom;

        /**
         * The -100 sentinel for width and height is chosen because it is neither positive nor one
         * of the two LayoutParams constants, so createWithContext leaves the layout's own size in
         * place; the -1 defaults for dim, gravity and animations fail the "> 0" checks in the same
         * way.
         */
        public Builder(Context context) {
            this.context = context;
            this.showCloseButton = false;
            this.cancelable = false;
            this.width = -100;
            this.height = -100;
            this.dimAmount = -1;
            this.gravity = -1;
            this.windowAnimations = -1;
            this.drawableLeft = 0;
            this.drawableTop = 0;
            this.drawableRight = 0;
            this.drawableBottom = 0;
        }

        @SuppressWarnings("unused")
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public DurecDialog create() {
            return createWithContext(context);
        }

        /**
         * Copies the settings onto a new dialog and returns it without showing it. Message is set
         * before the custom view, so a custom view always hides the message even when both were
         * given. Close-button visibility is applied after the title so updateContentMargin sees
         * the final title state.
         */
        public DurecDialog createWithContext(Context context) {
            DurecDialog dialog = new DurecDialog(context);

            if (message != null) {
                dialog.setMessage(message);
            }

            if (title != null) {
                dialog.setTitleText(title);
            }

            if (positiveText != null) {
                dialog.setPositiveButton(positiveText, positiveListener);
            }

            if (negativeText != null) {
                dialog.setNegativeButton(negativeText, negativeListener);
            }

            if (customView != null) {
                dialog.setCustomView(customView);
            }
            // reverseButtonTarget defaults to 0, which matches neither BUTTON_POSITIVE (-1) nor
            // BUTTON_NEGATIVE (-2), so by default neither button gets the reversed colours.
            dialog.setButtonReverseColor(reverseButtonTarget);
            dialog.setCloseButtonVisible(showCloseButton);
            // The dialog constructor turns outside-touch cancel off; it is turned back on only for
            // cancelable dialogs, so a non-cancelable dialog ignores both back and outside taps.
            dialog.setCancelable(cancelable);
            if (cancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            if (dismissListener != null) {
                dialog.setOnDismissListener(dismissListener);
            }
            if (cancelListener != null) {
                dialog.setOnCancelListener(cancelListener);
            }
            if (keyListener != null) {
                dialog.setOnKeyListener(keyListener);
            }
            // Example: width 600 or MATCH_PARENT (-1) is applied, while the default -100 or 0 is
            // skipped and the container keeps the size from the layout.
            if (width > 0 || width == ViewGroup.LayoutParams.MATCH_PARENT || width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                dialog.setWidth(width);
            }
            if (height > 0 || height == ViewGroup.LayoutParams.MATCH_PARENT || height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                dialog.setHeight(height);
            }
            // Dim is applied only for a positive amount, and FLAG_DIM_BEHIND is added so the
            // amount actually takes effect; an amount of 0 therefore leaves the theme's dimming
            // unchanged.
            if (dimAmount > 0) {
                final Window window = dialog.getWindow();
                if (null != window) {
                    WindowManager.LayoutParams params = window.getAttributes();
                    params.dimAmount = dimAmount;
                    window.setAttributes(params);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                }
            }
            if (gravity > 0) {
                final Window window = dialog.getWindow();
                if (null != window) {
                    WindowManager.LayoutParams params = window.getAttributes();
                    params.gravity = gravity;
                    window.setAttributes(params);
                }
            }
            if (windowAnimations > 0) {
                final Window window = dialog.getWindow();
                if (null != window) {
                    window.setWindowAnimations(windowAnimations);
                }
            }
            if (transparentCard) {
                dialog.makeCardTransparent();
            }
            // Resource id 0 means "no drawable" here, so the positive button's compound drawables
            // are replaced only when at least one side was set.
            if (drawableLeft > 0 || drawableTop > 0 || drawableRight > 0 || drawableBottom > 0) {
                dialog.setPositiveButtonDrawables(drawableLeft, drawableTop, drawableRight, drawableBottom);
            }
            if (messageGravity > 0) {
                dialog.setMessageGravity(messageGravity);
            }
            // Line spacing is changed only when both values are positive; with either left at 0
            // the TextView keeps its default spacing.
            if (lineSpacingExtra > 0 && lineSpacingMultiplier > 0) {
                dialog.setLineSpacing(lineSpacingExtra, lineSpacingMultiplier);
            }
            if (textSize > 0) {
                dialog.setMessageTextSize(textSize);
            }
            return dialog;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        @SuppressWarnings("unused")
        public Builder setShowCloseButton(boolean showCloseButton) {
            this.showCloseButton = showCloseButton;
            return this;
        }

        /**
         * Creates and shows in one step; a BadTokenException from a window whose token is gone is
         * swallowed, and the dialog is returned either way so the caller can still hold or dismiss
         * it.
         */
        public DurecDialog show() {
            DurecDialog dialog = create();
            try {
                dialog.show();
            } catch (WindowManager.BadTokenException e) {
            }
            return dialog;
        }

        public Builder setCustomView(View customView) {
            this.customView = customView;
            return this;
        }

        public Builder setWindowAnimations(@StyleRes int windowAnimations) {
            this.windowAnimations = windowAnimations;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitleResource(int titleId) {
            // The resource is read at call time through the Builder's Context, so it is resolved
            // in that Context's locale and configuration, not the one passed later to
            // createWithContext.
            this.title = (String) context.getText(titleId);
            return this;
        }

        public Builder setMessage(int messageId) {
            this.message = (String) context.getText(messageId);
            return this;
        }

        public Builder setPositiveButton(int textId, final DialogInterface.OnClickListener listener) {
            this.positiveText = (String) context.getText(textId);
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, final DialogInterface.OnClickListener listener) {
            this.negativeText = (String) context.getText(textId);
            this.negativeListener = listener;
            return this;
        }

        @SuppressWarnings("unused")
        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        @SuppressWarnings("unused")
        public Builder setOnKeyListener(DialogInterface.OnKeyListener listener) {
            this.keyListener = listener;
            return this;
        }
    }

    private View container;
    private TextView titleView;
    private View titlePanel;
    /**
     * Divider drawn under the title, shown together with the title text in setTitleText.
     */
    private final View quickActionLine;
    private TextView messageView;
    private FrameLayout contentPanel;
    protected TextView positiveButton;
    protected TextView negativeButton;
    private View buttonPanel;
    /**
     * Left margin of the positive button as inflated, captured in the constructor so it can be
     * restored after being zeroed when the negative button is hidden.
     */
    private int posButtonLeftMargin = 0;
    /**
     * Top margin of the content panel as inflated, restored by updateContentMargin whenever the
     * title panel is shown or the close icon is hidden.
     */
    private int contentTopMargin = 0;
    private DialogInterface.OnClickListener closeListener;
    private LoadingHiddenListener loadingListener;
    private View loadingView;
    private HomeKeyListener homeKeyListener;
    private DialogInterface.OnDismissListener dismissListener;
    /**
     * Receives ACTION_CLOSE_SYSTEM_DIALOGS and forwards only the "homekey" reason; other reasons,
     * such as recent apps, are ignored. TextUtils.equals copes with a missing reason extra.
     */
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                if (TextUtils.equals(reason, "homekey")) {
                    if (homeKeyListener != null) {
                        homeKeyListener.onHomeKeyPressed();
                    }
                }
            }
        }
    };
    private ImageView closeButton;

    /**
     * Inflates the layout before any findViewById, so every view field is bound once here and the
     * setters below can use them without null checks.
     */
    public DurecDialog(Context context) {
        super(context, AnimRes.DurecTheme_CustomDialog);

        setContentView(ResourceIds.durec_dialog);
        setCanceledOnTouchOutside(false);

        container = findViewById(ViewIds.container);
        titleView = (TextView) findViewById(ViewIds.title);
        titlePanel = findViewById(ViewIds.title_panel);
        quickActionLine = findViewById(ViewIds.dugame_quickaction_line);
        messageView = (TextView) findViewById(ViewIds.message);
        contentPanel = (FrameLayout) findViewById(ViewIds.content_panel);
        positiveButton = (TextView) findViewById(ViewIds.pos_btn);
        negativeButton = (TextView) findViewById(ViewIds.neg_btn);
        buttonPanel = findViewById(ViewIds.btn_panel);
        loadingView = findViewById(ViewIds.durec_loading_view);
        closeButton = (ImageView) findViewById(ViewIds.dialog_close);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (closeListener != null) {
                    // With a close listener set, the dialog is neither cancelled nor dismissed
                    // automatically; the listener receives 0x5 as its which argument and decides
                    // what to do.
                    closeListener.onClick(DurecDialog.this, 0x5);
                } else {
                    // default: cancel
                    cancel();
                }
            }
        });

        // Margins are read after inflation, so both saved values reflect the layout resource
        // itself.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) positiveButton.getLayoutParams();
        posButtonLeftMargin = params.leftMargin;
        params = (LinearLayout.LayoutParams) contentPanel.getLayoutParams();
        contentTopMargin = params.topMargin;
    }

    /**
     * Drops the content's top margin to 0 only when the title panel is hidden and the close icon
     * is visible; in every other combination the saved contentTopMargin is used.
     */
    private void updateContentMargin() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentPanel.getLayoutParams();
        params.topMargin = ((titlePanel.getVisibility() != View.VISIBLE && closeButton.getVisibility() == View.VISIBLE) ? 0 : contentTopMargin);
    }

    /**
     * Null-tolerant check so key and touch handling still work if the layout has no loading view.
     */
    private boolean isLoadingVisible() {
        return (loadingView != null) && (loadingView.getVisibility() == View.VISIBLE);
    }

    public void setHeight(int height) {
        if (height > 0 || height == ViewGroup.LayoutParams.MATCH_PARENT || height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            final ViewGroup.LayoutParams params = container.getLayoutParams();
            params.height = height;
        }
    }

    /**
     * Paired with unregisterHomeKeyReceiver through the attach and detach callbacks, so the
     * receiver is registered only while the dialog has a window.
     */
    private void registerHomeKeyReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        getContext().registerReceiver(homeKeyReceiver, filter);
    }

    /**
     * Failures are logged instead of thrown, so a detach without a matching registration does not
     * crash the dialog.
     */
    private void unregisterHomeKeyReceiver() {
        try {
            getContext().unregisterReceiver(homeKeyReceiver);
        } catch (Exception e) {
            RecorderLog.logInfo("ddog", "unregisterHomeKeyReceiver error:" + e.getMessage());
        }
    }

    /**
     * Assumes the container inflated from the layout is a CardView; removing elevation, corner
     * padding and radius leaves only the custom content visible.
     */
    public void makeCardTransparent() {
        CardView cardView = (CardView) container;
        cardView.setCardElevation(0);
        cardView.setPreventCornerOverlap(false);
        cardView.setRadius(0);
        cardView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Exposes the listener recorded by the setOnDismissListener override below.
     */
    public DialogInterface.OnDismissListener getDismissListener() {
        return dismissListener;
    }

    /**
     * Hides the overlay and then notifies loadingListener, if one is set.
     */
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
        if (loadingListener != null) {
            loadingListener.onLoadingHidden();
        }
    }

    /**
     * Only BUTTON_POSITIVE or BUTTON_NEGATIVE changes anything; any other value leaves both
     * buttons untouched.
     */
    public void setButtonReverseColor(int which) {
        TextView button = null;
        if (which == DialogInterface.BUTTON_POSITIVE) {
            button = positiveButton;
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            button = negativeButton;
        }
        if (button != null) {
            final Resources resources = button.getResources();
            button.setBackgroundResource(DrawableIds.durec_common_ok_btn_selector_reverse);
            button.setTextColor(resources.getColorStateList(ColorRes.durec_common_ok_btn_text_color_reverse));
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerHomeKeyReceiver();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterHomeKeyReceiver();
    }

    /**
     * While loading is visible, Back hides the overlay and consumes the event, so the dialog is
     * not cancelled; a second Back then reaches the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && isLoadingVisible()) {
            hideLoading();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Consuming ACTION_DOWN while loading bypasses Dialog's own touch handling, so an outside tap
     * cannot cancel the dialog during loading.
     */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && isLoadingVisible()) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setTitle(int titleId) {
        setTitleText(getContext().getString(titleId));
    }

    @SuppressWarnings("unused")
    public void setPositiveButton(int textId, final DialogInterface.OnClickListener listener) {
        setPositiveButton(getContext().getString(textId), listener);
    }

    public void setNegativeButton(int textId, final DialogInterface.OnClickListener listener) {
        setNegativeButton(getContext().getString(textId), listener);
    }

    /**
     * A null text hides the button and, if the negative button is also hidden, the whole panel.
     * The left margin is kept only when a negative button is beside it, so a lone positive button
     * has no leading gap. The click handler is replaced even when the text is null.
     */
    public void setPositiveButton(String text, final DialogInterface.OnClickListener listener) {
        if (text != null) {
            positiveButton.setVisibility(View.VISIBLE);
            // Text is upper-cased before display, using the default locale's rules.
            positiveButton.setText(text.toUpperCase());
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) positiveButton.getLayoutParams();
            params.leftMargin = (negativeButton.getVisibility() == View.VISIBLE ? posButtonLeftMargin : 0);
            buttonPanel.setVisibility(View.VISIBLE);
        } else {
            positiveButton.setVisibility(View.GONE);
            if (negativeButton.getVisibility() != View.VISIBLE) {
                buttonPanel.setVisibility(View.GONE);
            }
        }
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener the click dismisses rather than cancels, so any cancel
                // listener is not called.
                if (listener != null) {
                    listener.onClick(DurecDialog.this, DialogInterface.BUTTON_POSITIVE);
                } else {
                    // default: dismiss
                    dismiss();
                }
            }
        });
    }

    /**
     * Mirrors setPositiveButton and also keeps the positive button's margin correct, so the two
     * setters give the same layout whichever runs first. Example: negative hidden then positive
     * shown gives margin 0; showing negative afterwards restores posButtonLeftMargin.
     */
    public void setNegativeButton(String text, final DialogInterface.OnClickListener listener) {
        if (text != null) {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(text.toUpperCase());
            if (positiveButton.getVisibility() == View.VISIBLE) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) positiveButton.getLayoutParams();
                params.leftMargin = posButtonLeftMargin;
            }
            buttonPanel.setVisibility(View.VISIBLE);
        } else {
            negativeButton.setVisibility(View.GONE);
            if (positiveButton.getVisibility() == View.VISIBLE) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) positiveButton.getLayoutParams();
                params.leftMargin = 0;
            } else {
                buttonPanel.setVisibility(View.GONE);
            }
        }
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(DurecDialog.this, DialogInterface.BUTTON_NEGATIVE);
                } else {
                    // default: dismiss
                    dismiss();
                }
            }
        });
    }

    /**
     * Dialog has no getter for its dismiss listener, so a copy is stored for getDismissListener
     * before delegating to super.
     */
    @Override
    public void setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
        super.setOnDismissListener(listener);
    }

    /**
     * A null title hides the whole title panel, not just the text; a non-null title shows the
     * panel, the text and the divider line. Both paths recompute the content margin.
     */
    public void setTitleText(String title) {
        if (title == null) {
            titlePanel.setVisibility(View.GONE);
            updateContentMargin();
            return;
        }
        if (titlePanel.getVisibility() != View.VISIBLE) {
            titlePanel.setVisibility(View.VISIBLE);
        }
        titleView.setVisibility(View.VISIBLE);
        quickActionLine.setVisibility(View.VISIBLE);
        titleView.setText(title);
        updateContentMargin();
    }

    /**
     * Skips showing for an Activity that is finishing or destroyed, and swallows
     * BadTokenException, so calling show late in an Activity's life never throws. A non-Activity
     * context skips the lifecycle check.
     */
    @Override
    public void show() {
        Context context = getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
        }
        try {
            super.show();
        } catch (WindowManager.BadTokenException e) {
        }
    }

    public void setPositiveButtonDrawables(@DrawableRes int left, @DrawableRes int top, @DrawableRes int right, @DrawableRes int bottom) {
        positiveButton.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }

    /**
     * The size is interpreted in scaled pixels, as TextView.setTextSize(float) does.
     */
    public void setMessageTextSize(float size) {
        messageView.setTextSize(size);
    }

    public void setMessageGravity(int gravity) {
        messageView.setGravity(gravity);
    }

    public void setLineSpacing(float add, float mult) {
        messageView.setLineSpacing(add, mult);
    }

    /**
     * Each call adds another child to the content panel; nothing is removed first, and the message
     * stays hidden afterwards.
     */
    public void setCustomView(View customView) {
        if (customView != null) {
            messageView.setVisibility(View.GONE);
            contentPanel.addView(customView);
        }
    }

    /**
     * A null message hides the message view; a later non-null message makes it visible again.
     */
    public void setMessage(String message) {
        if (message == null) {
            messageView.setVisibility(View.GONE);
            return;
        }
        if (messageView.getVisibility() != View.VISIBLE) {
            messageView.setVisibility(View.VISIBLE);
        }
        messageView.setText(message);
    }

    public void setWidth(int width) {
        if (width > 0 || width == ViewGroup.LayoutParams.MATCH_PARENT || width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            final ViewGroup.LayoutParams params = container.getLayoutParams();
            params.width = width;
        }
    }

    /**
     * Changes only the label: the text is not upper-cased as in setNegativeButton, and visibility,
     * margins and the click listener are left as they were.
     */
    public void setNegativeButtonText(int sk_restore_app_dialog_btn_cancel) {
        String text = getContext().getString(sk_restore_app_dialog_btn_cancel);
        negativeButton.setText(text);
    }

    public void setWindowAnimations(@StyleRes int windowAnimations) {
        Window window = getWindow();
        if (null != window) {
            window.setWindowAnimations(windowAnimations);
        }
    }

    /**
     * Visibility changes here and in setTitlePanelVisible both feed updateContentMargin, which
     * reads the two states together.
     */
    public void setCloseButtonVisible(boolean visible) {
        closeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        updateContentMargin();
    }

    public void setTitlePanelVisible(boolean visible) {
        titlePanel.setVisibility(visible ? View.VISIBLE : View.GONE);
        updateContentMargin();
    }
}
