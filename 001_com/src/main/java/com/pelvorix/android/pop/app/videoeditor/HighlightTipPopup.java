/*
 * Shows a full-screen tip overlay for the video editor with three lines, each starting with a
 * shared prefix and coloring the text after it. showPopup checks network, a feature flag, emulator
 * and orientation, then posts inflation and display to the decor view. The popup reports display
 * and dismissal through PopupCallback and records that the tip was shown. A tap anywhere on the
 * overlay, or dismissPopup, closes it, and the overridden dismiss clears popupWindow so a later
 * show starts afresh.
 */
package com.pelvorix.android.pop.app.videoeditor;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.utils.NetworkUtils;
import com.pelvorix.android.pop.utils.ScreenUtils;
import com.pelvorix.android.util.CommonUtils;

public class HighlightTipPopup {


    /**
     * onPopupShown runs right after the popup is placed on screen; onDismiss runs after each
     * dismissal of that popup, whether by tap or by dismissPopup.
     */
    public interface PopupCallback {
        void onPopupShown();
        void onDismiss();
    }

    private TextView primaryText;
    private TextView secondaryText;
    private TextView tertiaryText;
    private PopupWindow popupWindow;
    private Activity activity;
    /**
     * Length of the shared prefix; setupTexts sets it before any highlightText call uses it as the
     * span start.
     */
    private int highlightStart;

    /**
     * False when no popup has been built yet, or after it was dismissed and cleared.
     */
    private boolean isPopupShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * All four conditions must hold: a network connection, the feature flag on, not an emulator,
     * and portrait orientation. The first failing check returns false.
     */
    private boolean canShowPopup(Context context) {
        if (!NetworkUtils.isNetworkConnected(context)) {
            return false;
        }
        if (!FeatureSettings.getInstance().isVideoEditorTipEnabled()) {
            return false;
        }
        if (CommonUtils.isEmulator()) {
            return false;
        }

        return !ScreenUtils.isLandscape(context);
    }

    /**
     * Colors from highlightStart to the end, leaving the prefix in its normal color. For example,
     * a 4-character prefix with a 10-character tail gives indices 4 to 14 in colorPrimary. Needs
     * activity set, since the color is read from its resources.
     */
    private void highlightText(TextView textView, String text) {
        SpannableString spannableString = new SpannableString(text);
        ForegroundColorSpan mForegroundColorSpan =
                new ForegroundColorSpan(activity.getResources().getColor(R.color.colorPrimary));
        spannableString.setSpan(mForegroundColorSpan, highlightStart, text.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }

    /**
     * Each line is the prefix followed by its own string, so all three share the same highlight
     * start.
     */
    private void setupTexts() {
        String highlight = activity.getString(R.string.video_editor_tip_highlight);
        highlightStart = highlight.length();
        String primary =
                String.format("%s%s", highlight, activity.getString(R.string.video_editor_tip_primary));
        String secondary =
                String.format("%s%s", highlight, activity.getString(R.string.video_editor_tip_secondary));
        String tertiary =
                String.format("%s%s", highlight, activity.getString(R.string.video_editor_tip_tertiary));

        highlightText(primaryText, primary);
        highlightText(secondaryText, secondary);
        highlightText(tertiaryText, tertiary);
    }

    /**
     * Returns true only when a showing popup was closed, which also fires the callback's onDismiss
     * through the overridden dismiss.
     */
    public boolean dismissPopup() {
        if (!isPopupShowing()) {
            return false;
        }
        popupWindow.dismiss();
        popupWindow = null;
        return true;
    }

    public void showPopup(final Activity activity, @NonNull final PopupCallback callback) {
        // When any check fails nothing happens, and neither callback method is called.
        if(!canShowPopup(activity)) return;
        this.activity = activity;
        final View decorView = activity.getWindow().getDecorView();
        // Posting queues the work on the UI thread behind pending messages, so the decor view is
        // attached and has a window token when showAtLocation runs.
        decorView.post(new Runnable() {
            @Override
            public void run() {
                View contentView =
                        LayoutInflater.from(activity).inflate(R.layout.video_editor_tip_view, null);
                primaryText = (TextView) contentView.findViewById(R.id.primary_text);
                secondaryText = (TextView) contentView.findViewById(R.id.secondary_text);
                tertiaryText = (TextView) contentView.findViewById(R.id.tertiary_text);
                // Runs only after the three lookups above, since it writes into those views.
                setupTexts();
                // Fills the whole window, so the overlay covers the screen and catches taps
                // anywhere.
                popupWindow =
                        new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT) {
                            @Override
                            public void dismiss() {
                                super.dismiss();
                                callback.onDismiss();
                                popupWindow = null;
                            }
                        };
                // Tapping anywhere on the overlay closes it; the null check skips the call once
                // the popup is already gone.
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(popupWindow != null) {
                            popupWindow.dismiss();
                        }
                    }
                });
                popupWindow.showAtLocation(decorView, Gravity.CENTER, 0, 0);
                callback.onPopupShown();
                // The shown mark is recorded only after the popup actually appears, not when
                // showPopup is called.
                FeatureSettings.getInstance().markVideoEditorTipShown();
            }
        });


    }
}
