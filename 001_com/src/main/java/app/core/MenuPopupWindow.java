package app.core;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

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
        // one row per item (MenuItemAdapter); a tap runs the item and closes the menu
        MenuItemAdapter adapter = new MenuItemAdapter(context, 0) {
            @Override
            public void onItemAction(int itemIndex, ExplorerMenuItem item) {
                popup.dismiss();
            }
        };
        adapter.setItems(items);
        int width = portrait ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        popup = new PopupWindow(adapter.getView(), width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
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
