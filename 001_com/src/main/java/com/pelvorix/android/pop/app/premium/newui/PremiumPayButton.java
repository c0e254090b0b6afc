/*
 * Pay button made of an inflated layout with a title and an icon. XML attributes style both, and
 * the enabled state is passed on to the inner root view.
 */
package com.pelvorix.android.pop.app.premium.newui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.pelvorix.android.pop.R;

public class PremiumPayButton extends FrameLayout {

    private int textColor = Color.WHITE;

    private View button;
    private TextView titleView;
    private ImageView iconView;

    public PremiumPayButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PremiumPayButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(context, 2131493554, this);
        button = findViewById(R.id.root);
        titleView = findViewById(2131299388);
        iconView = findViewById(2131297620);

        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.PremiumButton);
        // Index 3 is read twice: once as a resource id for string references and once as raw text
        // for literal values.
        textColor = ta.getColor(4, textColor);
        int resId = ta.getResourceId(3, 0);
        CharSequence text = ta.getText(3);
        boolean icon = ta.getBoolean(2, true);
        ta.recycle();
        // Title order of precedence: the default premium title is set first, then replaced by the
        // attribute's string resource if one was given, otherwise by its literal text if that is
        // non-empty.
        titleView.setText(PremiumStrings.getPremiumTitleRes());
        titleView.setTextColor(textColor);
        // The icon's drawable is cleared; only its visibility follows the attribute, which is
        // visible by default.
        iconView.setImageDrawable(null);
        iconView.setVisibility(icon ? VISIBLE : GONE);
        if (resId != 0) {
            titleView.setText(resId);
        } else if (!TextUtils.isEmpty(text)) {
            titleView.setText(text);
        }
    }

    /**
     * Only the inner root changes state; this FrameLayout's own enabled flag is left unchanged
     * because super is not called.
     */
    @Override
    public void setEnabled(boolean enabled) {
        button.setEnabled(enabled);
    }

    public void setIconVisibility(int visibility) {
        iconView.setVisibility(visibility);
    }

    public void setText(@StringRes int title) {
        titleView.setText(title);
    }

    public void setText(CharSequence title) {
        titleView.setText(title);
    }

}
