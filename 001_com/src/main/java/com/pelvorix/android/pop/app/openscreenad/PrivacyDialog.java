/*
 * Shows a privacy consent dialog whose message embeds an underlined, coloured, clickable
 * privacy-policy phrase that opens the policy in a browser. Back presses and outside touches never
 * close it; only its two buttons do. Cancel reports false to the listener, while confirm stores
 * the agreement in AppSettings and then reports true. show sizes the window after it is displayed.
 */
package com.pelvorix.android.pop.app.openscreenad;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fenlerex.screen.recorder.utils.PackageUtils;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.utils.ScreenUtils;
import com.pelvorix.android.ui.dialog.BaseDialog;

public class PrivacyDialog extends BaseDialog {
    public interface OnChoiceListener {
        void onChoice(boolean agree);
    }

    private TextView privacyText;

    /**
     * Told the user's choice once, after the dialog has been dismissed.
     */
    private OnChoiceListener listener;

    public PrivacyDialog(@NonNull Context context, @NonNull OnChoiceListener l) {
        super(context);
        this.listener = l;
        // These calls go through the overrides below, which pass false regardless of the argument.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_dialog_privacy);
        privacyText = findViewById(R.id.text);
        // Needed so the ClickableSpan receives taps inside the TextView.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        String privacyKey = getContext().getString(R.string.view_privacy_policy);
        String privacyContent = getContext().getString(R.string.agree_item1, privacyKey);
        SpannableString spannableString = new SpannableString(
                privacyContent
        );
        // The phrase is located in the formatted text, so agree_item1 must contain it; otherwise
        // start is -1 and the setSpan calls fail.
        int start = privacyContent.indexOf(privacyKey);
        int end = start + privacyKey.length();
        spannableString.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                String url="http://app.example/privacystatement/cn/index.htm";
                PackageUtils.openInBrowserSilently(getContext(), url);
            }
        }, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(0xFF2274E6), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        privacyText.setText(spannableString);

        this.findViewById(R.id.cancel).setOnClickListener(v-> {
            dismiss();
            listener.onChoice(false);
        });
        this.findViewById(R.id.confirm).setOnClickListener(v-> {
            dismiss();
            // The agreement is saved before the listener runs, so the listener already sees it
            // stored.
            AppSettings.getInstance().setPrivacyAgreed();
            listener.onChoice(true);
        });
    }

    /**
     * Both overrides ignore their argument, so neither back presses nor outside touches can ever
     * make the dialog cancelable.
     */
    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(false);
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        // Sizing happens after super.show, once the window exists. Width is 85% of the screen in
        // portrait and 60% in landscape, capped at 300dp; for example, a 1080px portrait screen at
        // density 3 gives 918px, which is capped to 900px.
        super.show();
        Window win = this.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        if (ScreenUtils.isPortrait(this.getContext())) {
            lp.width = (int) ((float) ScreenUtils.getScreenWidth(this.getContext()) * 0.85F);
        } else {
            lp.width = (int) ((float) ScreenUtils.getScreenWidth(this.getContext()) * 0.6F);
        }

        int max = ScreenUtils.dpToPx(300.0F);
        if (lp.width > max) {
            lp.width = max;
        }

        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        win.setAttributes(lp);
    }
}
