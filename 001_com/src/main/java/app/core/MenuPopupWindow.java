package app.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.ESActivity;

import java.util.List;

/**
 * A popup menu over the bottom of the screen: one row per visible item, a tap runs the item and
 * closes the menu.
 */
public abstract class MenuPopupWindow {
    private final Context context;
    private final boolean portrait;
    private final int bottomOffset;
    private PopupWindow popup;

    public MenuPopupWindow(Context context, boolean portrait, int bottomOffset) {
        this.context = context;
        this.portrait = portrait;
        this.bottomOffset = bottomOffset;
    }

    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    public void show(List<ExplorerMenuItem> items) {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundResource(R.drawable.menu_item_bg);
        for (final ExplorerMenuItem item : items) {
            // As MenuItemAdapter: an item without an icon or title of its own gives their
            // resource ids as its group and sort keys; the callback's icon trails a visible item.
            TextView row = new TextView(context);
            row.setText(item.getTitle() != null ? item.getTitle() : context.getString(item.getSortKey()));
            Drawable icon = item.getIcon() != null || item.getGroupKey() == 0 ? item.getIcon()
                    : context.getResources().getDrawable(item.getGroupKey());
            Drawable trailing = item.isCallbackVisible() ? context.getResources().getDrawable(item.getIconRes()) : null;
            row.setCompoundDrawablesWithIntrinsicBounds(icon, null, trailing, null);
            row.setCompoundDrawablePadding(24);
            row.setPadding(32, 24, 32, 24);
            row.setEnabled(item.isActionable());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                    item.performClick();
                }
            });
            list.addView(row);
        }
        int width = portrait ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        popup = new PopupWindow(list, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                onDismissed();
            }
        });
        View anchor = ((ESActivity) context).getWindow().getDecorView();
        popup.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, bottomOffset);
    }

    public abstract void onDismissed();
}
