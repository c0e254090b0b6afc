/*
 * One row of the daily list, inflated from a layout with an icon, a title, a subtitle and a value
 * text. Tinted icons and colours for both states are resolved once in init, so select and deselect
 * only swap prebuilt values and set the view's selected flag. bind fills the texts and always
 * resets the row to unselected; the owning list selects it afterwards when needed.
 */
package com.pelvorix.android.pop.app.analysis.daily.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.theme.ThemeManager;

import app.core.DailyItem;

public class DailyItemView extends RelativeLayout {

    ImageView iconView;
    TextView titleView;
    TextView subtitleView;
    TextView valueView;
    Drawable selectedIcon;
    Drawable unselectedIcon;
    int selectedTitleColor;
    int titleColor;
    int selectedSubtitleColor;
    int subtitleColor;

    public DailyItemView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // Inflates into this view itself, so the layout's children become children of the row.
        inflate(context, R.layout.new_daily_item_v, this);
        setBackgroundResource(R.drawable.daily_item_bg);
        int xPadding = getResources().getDimensionPixelOffset(R.dimen.daily_item_x_padding);
        int yPadding = getResources().getDimensionPixelOffset(R.dimen.daily_item_y_padding);
        setPadding(xPadding, yPadding, xPadding, yPadding);

        iconView = (ImageView) findViewById(R.id.item_icon_view);
        titleView = (TextView) findViewById(R.id.item_title_view);
        subtitleView = (TextView) findViewById(R.id.item_subtitle_view);
        valueView = (TextView) findViewById(R.id.item_value_view);

        // Both tinted versions of the same circle icon are built up front, so toggling the
        // selection creates no new drawables.
        selectedIcon = ThemeManager.getInstance().getTintedDrawable(R.drawable.ic_item_circle, R.color.daily_item_text_sel_color);
        unselectedIcon = ThemeManager.getInstance().getTintedDrawable(R.drawable.ic_item_circle, R.color.daily_item_text_color);
        selectedTitleColor = getResources().getColor(R.color.daily_item_title_sel_color);
        titleColor = getResources().getColor(R.color.daily_item_title_color);
        selectedSubtitleColor = getResources().getColor(R.color.daily_item_subtitle_sel_color);
        subtitleColor = getResources().getColor(R.color.daily_item_subtitle_color);
    }

    public void bind(DailyItem item) {
        // Resetting first means a freshly bound row never shows a selected look the caller did not
        // ask for.
        deselect();
        titleView.setText(item.getTitle());
        subtitleView.setText(item.subtitle);
        valueView.setText(item.getValueText());
    }

    public void select() {
        // setSelected updates the view's own selected state in addition to the manual icon and
        // colour changes.
        setSelected(true);
        iconView.setImageDrawable(selectedIcon);
        titleView.setTextColor(selectedTitleColor);
        subtitleView.setTextColor(selectedSubtitleColor);
    }

    public void deselect() {
        setSelected(false);
        iconView.setImageDrawable(unselectedIcon);
        titleView.setTextColor(titleColor);
        subtitleView.setTextColor(subtitleColor);
    }
}
