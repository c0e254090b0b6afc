/*
 * Shows a dialog card as its own full-screen overlay window, added and removed straight through
 * the WindowManager rather than by an Activity. The constructor builds the window parameters,
 * inflates the layout into this FrameLayout and looks up the child views, so every setter can work
 * before or after show(). show() and dismiss() add and remove the view, guarded by the showing
 * flag, and setters that change the window parameters push them through updateLayout(), which acts
 * only while showing. Attaching to the window registers a receiver that can cancel on the home
 * key, and detaching unregisters it. Builder gathers options and applies them in a fixed order to
 * a new dialog in create().
 */
package com.fenlerex.screen.recorder.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StyleRes;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import com.fenlerex.screen.recorder.utils.RecorderLog;

import app.core.AnimRes;
import app.core.DimenRes;
import app.core.ResourceIds;
import app.core.VendorChannelProvider;
import app.core.ViewIds;

/**
 * The FrameLayout is itself the window root, so touches on the dimmed area around the centred card
 * reach onTouchEvent, while the card consumes its own touches.
 */
public class RecorderDialog extends FrameLayout {
    /**
     * Looked up once in initViews; if the layout lacks one of these ids the field stays null and
     * the first setter that uses it throws.
     */
    private View container, loadingView, closeButton, titlePanel, buttonPanel, quickActionLine;
    private TextView title;
    private TextView message;
    private FrameLayout contentPanel;
    private TextView positiveButton;
    private TextView negativeButton;

    /**
     * Shared by show(), updateLayout() and the setters: changes made before show() take effect at
     * addView, later ones through updateViewLayout.
     */
    private WindowManager.LayoutParams layoutParams;
    private boolean cancelWhenHomeKeyDown;
    private boolean canceledOnTouchOutside;
    private OnCancelListener cancelListener;
    private OnDismissListener dismissListener;
    private OnHideListener hideListener;
    private OnButtonClickListener closeListener;

    protected final WindowManager windowManager;
    /**
     * Set in show() and cleared in dismiss(), so a second show() or dismiss() does nothing.
     */
    private boolean showing = false;
    /**
     * The positive button's left margin as read from the layout, restored whenever both buttons
     * are visible.
     */
    private int buttonMargin = 0;

    public interface OnCancelListener {
        void onCancel(RecorderDialog dialog);
    }

    public interface OnDismissListener {
        void onDismiss(RecorderDialog dialog);
    }

    public interface OnHideListener {
        void onHide();
    }

    /**
     * which is 5 for the close button, DialogInterface.BUTTON_POSITIVE (-1) or
     * DialogInterface.BUTTON_NEGATIVE (-2).
     */
    public interface OnButtonClickListener {
        void onButtonClick(RecorderDialog dialog, int which);
    }

    /**
     * setContentView must run before initViews, because findViewById only searches views already
     * added as children.
     */
    public RecorderDialog(Context context) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        initWindowParams();
        setContentView(ResourceIds.durec_dialog);
        initViews();
    }

    private void initViews() {
        container = findViewById(ViewIds.container);

        title = findViewById(ViewIds.title);
        titlePanel = findViewById(ViewIds.title_panel);
        loadingView = findViewById(ViewIds.durec_loading_view);

        closeButton = findViewById(ViewIds.dialog_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a close listener the close button cancels, so the cancel listener runs
                // and then the dialog is dismissed.
                if (closeListener != null) closeListener.onButtonClick(RecorderDialog.this, 5);
                else cancel();
            }
        });

        message = findViewById(ViewIds.message);

        contentPanel = findViewById(ViewIds.content_panel);

        positiveButton = findViewById(ViewIds.pos_btn);
        negativeButton = findViewById(ViewIds.neg_btn);
        buttonPanel = findViewById(ViewIds.btn_panel);

        quickActionLine = findViewById(ViewIds.dugame_quickaction_line);

        // The cast needs the positive button's parent in the layout to be a LinearLayout; any
        // other parent throws ClassCastException here.
        buttonMargin = ((LinearLayout.LayoutParams) positiveButton.getLayoutParams()).leftMargin;
    }

    private void initWindowParams() {
        // A MATCH_PARENT window receives every touch on the screen; FLAG_DIM_BEHIND with dimAmount
        // 0.5 darkens whatever is behind it by half.
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                getWindowType(),
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                PixelFormat.RGBA_8888);
        layoutParams.dimAmount = 0.5f;
        layoutParams.windowAnimations = AnimRes.durec_common_dialog_anim;
        layoutParams.gravity = Gravity.CENTER;
    }

    private boolean isLoadingVisible() {
        return loadingView != null && loadingView.getVisibility() == View.VISIBLE;
    }

    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter below matches only this action, so the action is never null here.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                // Only the "homekey" reason cancels; any other reason for closing system dialogs
                // is ignored, as is every reason while cancelWhenHomeKeyDown is false.
                if (cancelWhenHomeKeyDown && TextUtils.equals(reason, "homekey")) {
                    cancel();
                }
            }
        }
    };

    private void registerHomeKeyReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Called on each attach and paired with the unregister on detach, so each registration is
        // matched by one removal.
        getContext().registerReceiver(homeKeyReceiver, filter);
    }

    private void unregisterHomeKeyReceiver() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the error is logged and otherwise ignored.
        try {
            getContext().unregisterReceiver(homeKeyReceiver);
        } catch (Exception e) {
            RecorderLog.logInfo("dpdg", "unregisterHomeKeyReceiver error:" + e.getMessage());
        }
    }

    private void setContentView(int layoutResId) {
        // Inflating with this as parent but without attaching gives the root
        // FrameLayout.LayoutParams from its XML attributes before it is added below.
        setContentView(((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutResId, this, false));
    }

    private void setContentView(View content) {
        LayoutParams lp = (LayoutParams) content.getLayoutParams();
        // Only a view with no layout parameters gets this fallback: wrap content with the same
        // outer margin on the left and right.
        if (lp == null) {
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.setMargins(getResources().getDimensionPixelSize(DimenRes.durec_common_dialog_out_margin), 0, getResources().getDimensionPixelSize(DimenRes.durec_common_dialog_out_margin), 0);
        }

        // keep the content view centered
        lp.gravity = Gravity.CENTER;
        // The card consumes all its touches so they never bubble up to this frame's onTouchEvent,
        // which would otherwise treat a tap on the card as a tap outside it.
        content.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        addView(content, lp);
    }

    /**
     * The cancel listener runs before dismiss(), so it is called before the dismiss listener.
     */
    public void cancel() {
        if (cancelListener != null) cancelListener.onCancel(this);
        dismiss();
    }

    /**
     * The layout's container must be a CardView; this removes its elevation, rounded corners and
     * background so the content draws without a card.
     */
    public void flattenCard() {
        CardView cardView = (CardView) container;
        cardView.setCardElevation(0);
        cardView.setPreventCornerOverlap(false);
        cardView.setRadius(0);
        cardView.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // With the loading view on screen the back key only hides it and the dialog stays open.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && isLoadingVisible()) {
            // back key to hide loading view
            hideLoadingView();
            return true;
        } else {
            // Back cancels only when canceledOnTouchOutside is set; otherwise the event goes on to
            // the children and the dialog stays open unless one of them handles it.
            if (canceledOnTouchOutside) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    cancel();
                    return true;
                }
            }

            return super.dispatchKeyEvent(event);
        }
    }

    public void dismiss() {
        // showing is cleared before removeView, so a repeated call is a no-op; if removeView
        // throws, the listeners are skipped. Removal detaches the view, which unregisters the home
        // key receiver.
        if (showing) {
            showing = false;
            try {
                windowManager.removeView(this);
                if (dismissListener != null) dismissListener.onDismiss(this);
                if (hideListener != null) {
                    hideListener.onHide();
                }
            } catch (Exception ignored) {}
        }
    }

    public void hideLoadingView() {
        // loadingView is not null-checked here, unlike in isLoadingVisible().
        loadingView.setVisibility(View.GONE);
        if (hideListener != null) hideListener.onHide();
    }

    protected int getWindowType() {
        // Called from the constructor, so an override runs before the subclass's own field
        // initialisers.
        return VendorChannelProvider.getChannel().getOverlayWindowType(getContext());
    }


    @UiThread
    public void updateLayout() {
        // While not showing this does nothing; the changed parameters are applied at the next
        // addView instead.
        if (showing) {
            try {
                windowManager.updateViewLayout(this, layoutParams);
            } catch (Exception e) {
                RecorderLog.logWarning("dpdg", "refresh failed: " + e.getMessage());
            }
        }
    }

    /**
     * Example: with the positive button visible, text gives it buttonMargin as a gap next to the
     * negative button, while null sets its margin to 0 so it sits alone; with both buttons gone
     * the panel is hidden. A null listener makes a click dismiss without calling the cancel
     * listener.
     */
    public void setNegativeButton(String text, final OnButtonClickListener listener) {
        if (text != null) {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(text);
            if (positiveButton.getVisibility() == View.VISIBLE) {
                ((LinearLayout.LayoutParams) positiveButton.getLayoutParams()).leftMargin = buttonMargin;
            }
            buttonPanel.setVisibility(View.VISIBLE);
        } else {
            negativeButton.setVisibility(View.GONE);
            if (positiveButton.getVisibility() == View.VISIBLE) {
                ((LinearLayout.LayoutParams) positiveButton.getLayoutParams()).leftMargin = 0;
            } else {
                buttonPanel.setVisibility(View.GONE);
            }
        }
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onButtonClick(RecorderDialog.this, DialogInterface.BUTTON_NEGATIVE);
                } else {
                    dismiss();
                }
            }
        });
    }

    public void setPositiveButton(String text, final OnButtonClickListener listener) {
        if (text != null) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(text);
            ((LinearLayout.LayoutParams) positiveButton.getLayoutParams()).leftMargin = negativeButton.getVisibility() == View.VISIBLE ? buttonMargin : 0;
            buttonPanel.setVisibility(View.VISIBLE);
        } else {
            positiveButton.setVisibility(View.GONE);
            if (negativeButton.getVisibility() != View.VISIBLE) {
                buttonPanel.setVisibility(View.GONE);
            }
        }
        // A null listener leaves any earlier click handler on the positive button in place.
        if (listener != null) {
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onButtonClick(RecorderDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
            });
        }
    }

    public synchronized void show() {
        // showing is set before addView and cleared again if addView fails, so a later show()
        // can try again.
        if (!showing) {
            showing = true;
            try {
                // A successful addView attaches the view, which registers the home key receiver.
                windowManager.addView(this, layoutParams);
            } catch (Exception e) {
                showing = false;
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While loading, a touch is consumed without cancelling.
        if (event.getAction() == MotionEvent.ACTION_DOWN && isLoadingVisible()) {
            return true;
        }
        // Only ACTION_DOWN cancels; returning true for every event keeps the rest of each gesture
        // coming to this view.
        if (canceledOnTouchOutside && event.getAction() == MotionEvent.ACTION_DOWN) {
            cancel();
        }
        return true;
    }

    public void setCancelWhenHomeKeyDown(boolean cancelWhenHomeKeyDown) {
        this.cancelWhenHomeKeyDown = cancelWhenHomeKeyDown;
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    public void setDimAmount(float dimAmount) {
        // Values of 0 or below are ignored, so dimming cannot be turned off here and the 0.5
        // default stays.
        if (dimAmount > 0) {
            layoutParams.dimAmount = dimAmount;
            updateLayout();
        }
    }

    public void setGravity(int gravity) {
        layoutParams.gravity = gravity;
        updateLayout();
    }

    public void setCloseButtonVisible(boolean visible) {
        closeButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setHeight(int height) {
        // Accepts positive pixel sizes, MATCH_PARENT (-1) or WRAP_CONTENT (-2); zero and other
        // negative values are ignored. It sizes the card container, not the window.
        if (height > 0 || height == LayoutParams.MATCH_PARENT || height == LayoutParams.WRAP_CONTENT) {
            container.getLayoutParams().height = height;
        }
    }

    public void setMessage(int messageRes) {
        setMessage(getContext().getString(messageRes));
    }

    public void setOnCancelListener(OnCancelListener listener) {
        cancelListener = listener;
    }

    public void setOnCloseListener(OnButtonClickListener listener) {
        closeListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        dismissListener = listener;
    }

    public void setTitle(String input) {
        // null hides the whole title panel; text also shows the quick action line under the title.
        if (input == null) {
            titlePanel.setVisibility(View.GONE);
        } else {
            if (titlePanel.getVisibility() != View.VISIBLE) {
                titlePanel.setVisibility(View.VISIBLE);
            }
            title.setVisibility(View.VISIBLE);
            quickActionLine.setVisibility(View.VISIBLE);
            title.setText(input);
        }
    }

    public void setView(View view) {
        // The message is hidden and the view appended, so repeated calls stack views in the
        // content panel; a view that already has a parent makes addView throw
        // IllegalStateException.
        if (view != null) {
            message.setVisibility(View.GONE);
            contentPanel.addView(view);
        }
    }

    public void setWidth(int width) {
        if (width > 0 || width == LayoutParams.MATCH_PARENT || width == LayoutParams.WRAP_CONTENT) {
            container.getLayoutParams().width = width;
        }
    }

    public void setWindowAnimations(@StyleRes int windowAnimations) {
        layoutParams.windowAnimations = windowAnimations;
        updateLayout();
    }

    public void setWindowType(int windowType) {
        // Values of 0 or below are ignored, keeping the type from getWindowType().
        if (windowType > 0) {
            layoutParams.type = windowType;
            updateLayout();
        }
    }

    public void setMessage(String input) {
        // null hides the message; set text shows it again.
        if (input == null) {
            message.setVisibility(View.GONE);
        } else {
            if (message.getVisibility() != View.VISIBLE) {
                message.setVisibility(View.VISIBLE);
            }
            message.setText(input);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerHomeKeyReceiver();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterHomeKeyReceiver();
    }

    /**
     * Collects options and applies them to a new dialog in create(); options left at their
     * sentinel values are skipped there.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private boolean closeButtonVisible;
        private OnButtonClickListener positiveListener;
        private OnButtonClickListener negativeListener;
        private int windowType;
        private float dimAmount;
        private int windowAnimations;
        private int gravity;
        private View contentView;
        private boolean cancelWhenHomeKeyDown;
        private boolean canceledOnTouchOutside;
        private OnCancelListener cancelListener;
        private OnDismissListener dismissListener;
        private int width;
        private int height;
        private boolean flattenCardStyle;

        public Builder(Context context) {
            this.context = context;
            canceledOnTouchOutside = false;
            // -100 marks the size as unset, because -1 and -2 are already MATCH_PARENT and
            // WRAP_CONTENT.
            width = -100;
            height = -100;
            // -1 marks these as unset; create() applies them only when positive, or, for gravity,
            // when 0 or above.
            windowType = -1;
            dimAmount = -1;
            gravity = -1;
            windowAnimations = -1;
            flattenCardStyle = false;
            cancelWhenHomeKeyDown = false;
        }

        public RecorderDialog create() {
            return create(context);
        }

        public RecorderDialog create(Context context) {
            // The positive button is set before the negative one: with both texts, the positive
            // first gets margin 0 because the negative is still gone, then setNegativeButton finds
            // it visible and restores buttonMargin.
            RecorderDialog dialog = new RecorderDialog(context);
            if (message != null) dialog.setMessage(message);
            if (title != null) dialog.setTitle(title);
            if (positiveText != null) dialog.setPositiveButton(positiveText, positiveListener);
            if (negativeText != null) dialog.setNegativeButton(negativeText, negativeListener);
            if (contentView != null) dialog.setView(contentView);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            if (cancelListener != null) dialog.setOnCancelListener(cancelListener);
            if (dismissListener != null) dialog.setOnDismissListener(dismissListener);
            dialog.setCloseButtonVisible(closeButtonVisible);
            if (width > 0 || width == LayoutParams.MATCH_PARENT || width == LayoutParams.WRAP_CONTENT) dialog.setWidth(width);
            if (height > 0 || height == LayoutParams.MATCH_PARENT || height == LayoutParams.WRAP_CONTENT) dialog.setHeight(height);
            if (windowType > 0) dialog.setWindowType(windowType);
            if (dimAmount > 0) dialog.setDimAmount(dimAmount);
            // 0 (Gravity.NO_GRAVITY) passes this test and is applied, while the -1 default is
            // skipped.
            if (gravity >= 0) dialog.setGravity(gravity);
            if (windowAnimations > 0) dialog.setWindowAnimations(windowAnimations);
            if (flattenCardStyle) dialog.flattenCard();
            dialog.setCancelWhenHomeKeyDown(cancelWhenHomeKeyDown);
            return dialog;
        }

        public Builder setCancelWhenHomeKeyDown(boolean val) {
            cancelWhenHomeKeyDown = val;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean val) {
            canceledOnTouchOutside = val;
            return this;
        }

        public Builder setNegativeButton(int textId, OnButtonClickListener listener) {
            // getText returns a CharSequence; the cast works only for a plain string resource, and
            // a styled one throws ClassCastException.
            negativeText = (String) context.getText(textId);
            negativeListener = listener;
            return this;
        }

        public Builder setOnCancelListener(OnCancelListener listener) {
            cancelListener = listener;
            return this;
        }

        public Builder setPositiveButton(int textId, OnButtonClickListener listener) {
            // The same plain string resource rule applies to the positive text.
            positiveText = (String) context.getText(textId);
            positiveListener = listener;
            return this;
        }

        public Builder setView(View view) {
            contentView = view;
            return this;
        }

        public RecorderDialog show() {
            RecorderDialog dialog = create();
            // show() swallows its own addView failures, so the dialog is returned whether or not
            // it was added.
            try {
                dialog.show();
            } catch (WindowManager.BadTokenException ignored) {}
            return dialog;
        }

        public Builder setCloseButtonVisible(boolean closeButtonVisible) {
            this.closeButtonVisible = closeButtonVisible;
            return this;
        }
    }
}
