package com.pelvorix.android.pop.esclasses;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.theme.ThemeManager;

import app.core.ActivityCallbacks;

/**
 * Applies the current skin to a freshly inflated layout: the root takes the skin's window
 * background and every text the skin's text colour.
 */
public class PathChooser {

    public PathChooser(ActivityCallbacks host) {
    }

    public void applyLayoutTheme(int layoutRes, View view) {
        ThemeManager tm = ThemeManager.getInstance();
        if (view.getParent() == null) {
            view.setBackgroundColor(tm.getColor(R.color.window_bg_color_white));
        }
        applyText(view, tm.getColor(R.color.window_txt_color_b66));
    }

    private void applyText(View view, int color) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyText(group.getChildAt(i), color);
            }
        }
    }
}
