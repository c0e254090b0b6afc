/*
 * Scroll view that hosts a lazily created MenuPanel and loads a menu item's entries into it along
 * with a click listener. The panel is built on the first showMenu call, using the icon setting and
 * panel view id current at that moment. closeMenu dismisses and drops the panel, so the next
 * showMenu builds and attaches a new one.
 */
package com.pelvorix.android.pop.esclasses;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.pelvorix.android.pop.R;

import app.core.ExplorerMenuItem;
import app.core.MenuPanel;

public class ESScrollMenuView extends ESScrollView {
    MenuPanel menu;
    private int panelViewId = R.id.menuLayout;
    private boolean showIcon;
    private Context context;

    public ESScrollMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void showMenu(ExplorerMenuItem item, MenuItem.OnMenuItemClickListener listener) {
        // showIcon and panelViewId take effect only here, so changing them while a panel exists
        // does nothing until closeMenu is called.
        if (menu == null) {
            menu = new MenuPanel(context, true);
            menu.setShowIcon(showIcon);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Prefer the panel layout inside this view; fall back to adding the menu directly
            View panelView = findViewById(panelViewId);
            if (panelView != null) {
                ((LinearLayout)panelView).addView(menu.getContentView(), params);
            } else {
                addView(menu.getContentView(), params);
            }
        }
        item.setClickListener(listener);
        menu.loadMenu(item, true);
    }

    public void closeMenu() {
        if (menu != null) {
            menu.dismiss();
        }
        menu = null;
    }

    public void setPanelViewId(int id) {
        this.panelViewId = id;
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }
}
