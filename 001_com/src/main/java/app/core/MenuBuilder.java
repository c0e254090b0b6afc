/*
 * Builds a menu as a LinearLayout of inflated item rows separated by thin image views, each row
 * wired to its ExplorerMenuItem. addItem inserts every new row at the top, so rows appear in
 * reverse of the order items were added, while the items list keeps adding order. bindItemView
 * fills a row from its item. Items without an action listener get one that shows the title as a
 * toast.
 */
package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvorix.android.pop.esclasses.ESImageView;
import com.pelvorix.android.pop.esclasses.ThemedLayoutInflater;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.ui.view.ToastUtils;

public class MenuBuilder extends MenuBase {

    private boolean showIcons = true;

    public MenuBuilder(Context ctx, boolean isStatic) {
        super(ctx, isStatic);
        contentView = new LinearLayout(context);
        ((LinearLayout) contentView).setOrientation(1);
        // Icons default to hidden on large screens. setShowIcons changes this only for rows bound
        // afterwards.
        showIcons = !ThemeManager.getInstance().isLargeScreen();
    }

    public void setShowIcons(boolean show) {
        showIcons = show;
    }

    @Override
    public void addItem(final ExplorerMenuItem item) {
        addItemView(item, false);
    }

    /**
     * With append false, adding A then B gives children [B, separator, A]: the separator goes to
     * index 0 first and the row is then placed above it. With append true, separators and rows go
     * to the end.
     */
    public void addItemView(final ExplorerMenuItem item, boolean append) {
        LayoutInflater layoutInflater = ThemedLayoutInflater.from(context);
        final View itemView = layoutInflater.inflate(2131493477, null);
        // The position passed is the item's index in items, taken before it is added.
        bindItemView(itemView, item, items.size());
        items.add(item);
        // A separator is added only when the layout already has a child, so a lone row has none.
        if (((LinearLayout) contentView).getChildCount() != 0) {
            ImageView separatingLine = new ESImageView(context);
            separatingLine.setBackgroundResource(2131233201);
            if (append) {
                ((LinearLayout) contentView).addView(separatingLine, new ViewGroup.LayoutParams(-1, 1));
            } else {
                ((LinearLayout) contentView).addView(separatingLine, 0, new ViewGroup.LayoutParams(-1, 1));
            }
        }
        if (append) {
            ((LinearLayout) contentView).addView(itemView);
        } else {
            ((LinearLayout) contentView).addView(itemView, 0);
        }
        itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabled rows and items without a click listener ignore taps.
                if (itemView.isEnabled() && item.getClickListener() != null) {
                    item.getClickListener().onMenuItemClick(item);
                }
            }
        });

        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so no click follows it.
                item.performAction();
                return true;
            }
        });
        itemView.setFocusable(true);
    }

    protected void bindItemView(final View itemView, final ExplorerMenuItem item, int position) {
        item.attachView(itemView);
        ImageView iconImg = (ImageView) itemView.findViewById(2131297717);
        iconImg.setVisibility(showIcons ? View.VISIBLE : View.GONE);
        TextView titleTv = (TextView) itemView.findViewById(2131297739);
        iconImg.setImageDrawable(item.getIcon());
        titleTv.setText(item.getTitle());
        // Title and icon are disabled and unfocusable so focus stays on the row, which addItemView
        // makes focusable.
        titleTv.setEnabled(false);
        titleTv.setFocusable(false);
        iconImg.setEnabled(false);
        iconImg.setFocusable(false);

        // Only a missing action listener is filled in; one the caller set is kept.
        if (item.getActionListener() == null) {
            item.setActionListener(new ExplorerMenuItem.ActionListener() {

                @Override
                public void onAction(ExplorerMenuItem item) {
                    ToastUtils.show(context, item.getTitle(), android.widget.Toast.LENGTH_SHORT);
                }
            });
        }
    }

}
