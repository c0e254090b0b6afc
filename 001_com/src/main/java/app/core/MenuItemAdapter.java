/*
 * Shows a list of ExplorerMenuItem objects as themed button rows inside a container inflated when
 * the adapter is built. setItems resizes the set of rows through updateItemCount, reusing holders
 * kept by position, and then binds every item's icons, title and enabled state. Each row view
 * carries its position as a tag. The listeners read that tag back through getItem: a click runs
 * the item and reports firstIndex plus the position to the subclass's onItemAction.
 */
package app.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.graphics.drawable.DrawableWrapper;
import androidx.core.graphics.drawable.DrawableCompat;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.ThemedLayoutInflater;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.ui.view.ToastUtils;

import java.util.LinkedList;
import java.util.List;

public abstract class MenuItemAdapter implements ExplorerMenu.ItemsView {
    private Context context;
    private View rootView;
    /**
     * Replaced as a whole by setItems; rows read it by position.
     */
    protected List<ExplorerMenuItem> items = new LinkedList<>();
    private LinearLayout listContainer;
    /**
     * Row holders by position. Rows are hidden but never removed, so a holder built once is reused
     * whenever a later list is long enough.
     */
    private SparseArray<ItemHolder> holders = new SparseArray<ItemHolder>();
    private ThemeManager theme;
    /**
     * Added to the row position before onItemAction is called. For example, firstIndex 4 and a tap
     * on row 2 give onItemAction(6, item).
     */
    private int firstIndex;
    /**
     * The number of rows currently in use; updateItemCount compares against it to decide what to
     * hide or add.
     */
    private int itemCount;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is set in createHolder. If the list has since shrunk, getItem returns null
            // and the click is ignored.
            int itemIndex = (Integer) v.getTag();
            ExplorerMenuItem item = getItem(itemIndex);
            if (item != null) {
                item.performClick();
                onItemAction(firstIndex + itemIndex, item);
            }
        }
    };
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int itemIndex = (Integer) v.getTag();
            ExplorerMenuItem item = getItem(itemIndex);
            if (item != null) {
                // With no action listener, a long press shows the title as a toast, falling back
                // to the sort key read as a string resource. With a listener, performAction runs
                // instead. The press is consumed in every case.
                if (item.getActionListener() == null) {
                    CharSequence charSequence = item.getTitle();
                    if (charSequence == null) {
                        charSequence = context.getString(item.getSortKey());
                    }
                    ToastUtils.show(context, charSequence, Toast.LENGTH_SHORT);
                    return true;
                } else {
                    item.performAction();
                }
            }
            return true;
        }
    };

    public MenuItemAdapter(Context context, int firstIndex) {
        this.context = context;
        this.firstIndex = firstIndex;
        this.theme = ThemeManager.getInstance();
        initViews();
    }

    private void bindItem(ExplorerMenuItem item, ItemHolder holder, boolean isFirst) {
        Button button = holder.button;
        Resources res = context.getResources();
        int dimenSize = res.getDimensionPixelSize(2131165393);
        Drawable icon = item.getIcon();
        // An item without an icon takes the theme drawable for its group key, tinted and stored on
        // the item through applyIcon, so later binds go to the other branch.
        if (icon == null) {
            icon = theme.getDrawable(item.getGroupKey());
            if (icon != null) {
                icon = DensityUtils.tint(icon, theme.getColor(2131100488));
                item.applyIcon(icon);
            }
        } else {
            // DrawableWrapper icons are tinted through DrawableCompat; any other icon goes through
            // DensityUtils.tint.
            if (icon instanceof DrawableWrapper) {
                DrawableCompat.setTint(icon, theme.getColor(2131100488));
            } else {
                DensityUtils.tint(icon, theme.getColor(2131100488));
            }
        }
        if (icon != null) {
            // The left icon is a square with sides of the dimension read above.
            icon.setBounds(0, 0, dimenSize, dimenSize);
        }

        Drawable callbackDrawable = null;
        if (item.isCallbackVisible()) {
            callbackDrawable = item.getIconDrawable();
            if (callbackDrawable == null) {
                // If the resource is missing, the right drawable stays empty instead of failing
                // the bind.
                try {
                    callbackDrawable = res.getDrawable(item.getIconRes());
                    // For example, with dimenSize 36 an intrinsic 48 by 24 drawable gets bounds 72
                    // wide and 36 high. The sized drawable is cached on the item so later binds
                    // skip loading it.
                    int width = callbackDrawable.getIntrinsicWidth();
                    int height = callbackDrawable.getIntrinsicHeight();
                    // Keep the aspect ratio, scaled to the icon height
                    callbackDrawable.setBounds(0, 0, (int) (dimenSize * (width * 1.0f / height * 1.0f)), dimenSize);
                    item.setIconDrawable(callbackDrawable);
                } catch (Resources.NotFoundException e) {
                }
            }
        }
        button.setCompoundDrawables(icon, null, callbackDrawable, null);

        CharSequence charSequence = item.getTitle();
        if (charSequence == null) {
            // The sort key is passed as an int, so Button treats it as a string resource id.
            button.setText(item.getSortKey());
        } else {
            button.setText(charSequence);
        }

        holder.extraView.setVisibility(item.isCallbackEnabled() ? View.VISIBLE : View.GONE);

        // Items that are not actionable stay visible but are disabled.
        if (!item.isActionable()) {
            holder.view.setEnabled(false);
        } else {
            holder.view.setEnabled(true);
        }
        // Showing the row here also covers rows that updateItemCount left hidden.
        holder.show();
    }

    /**
     * Update the view depending on how many items we have.
     */
    private void updateItemCount(int count) {
        // Shrinking hides the surplus rows; growing shows hidden holders again or creates and
        // appends new ones. For example, going from 5 rows to 3 hides rows 3 and 4, and a later
        // count of 4 shows row 3 again without inflating.
        if (itemCount > count) {
            // To many views
            for (int i = count; i < itemCount; i++) {
                ItemHolder holder = holders.get(i);
                holder.hide();
            }
        } else {
            for (int i = itemCount; i < count; i++) {
                ItemHolder holder = holders.get(i);
                if (holder == null) {
                    // New holders are appended in increasing position, so the container's child
                    // order matches the position tags.
                    holder = createHolder(i);

                    holders.put(i, holder);
                    listContainer.addView(holder.view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(2131165429)));
                } else {
                    holder.show();
                }

            }
        }

        itemCount = count;
    }

    private void initViews() {
        rootView = ThemedLayoutInflater.from(context).inflate(2131493672, null);
        listContainer = (LinearLayout) rootView.findViewById(R.id.list_container);
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void setItems(List<ExplorerMenuItem> items) {
        this.items = items;

        int count = items.size();
        // Rows are resized only when the count changes, but every row is rebound. An empty list
        // hides all rows and binds none.
        if (count != itemCount) {
            updateItemCount(count);
        }
        for (int i = 0; i < count; i++) {
            ItemHolder holder = holders.get(i);
            bindItem(this.items.get(i), holder, i == 0);
        }
    }

    protected ItemHolder createHolder(int index) {
        // Subclasses may override this, but the listeners read an Integer tag from the view, so a
        // replacement row needs it too.
        View view = ThemedLayoutInflater.from(context).inflate(2131493367, null);
        Button button = (Button) view.findViewById(R.id.item_name);
        ItemHolder holder = new ItemHolder();
        holder.view = view;
        holder.button = button;
        holder.extraView = view.findViewById(R.id.extra_button);
        holder.view.setTag(Integer.valueOf(index));
        holder.view.setOnClickListener(clickListener);
        holder.view.setOnLongClickListener(longClickListener);
        return holder;
    }

    /**
     * Any lookup failure, such as an index past the end, gives null.
     */
    public ExplorerMenuItem getItem(int index) {
        ExplorerMenuItem item = null;
        try {
            item = items.get(index);
        } catch (Exception e) {
        }
        return item;
    }

    /**
     * Receives the row position already offset by firstIndex.
     */
    public abstract void onItemAction(int itemIndex, ExplorerMenuItem item);

    /**
     * Holds one row's view, its button and the extra view shown according to isCallbackEnabled.
     */
    public class ItemHolder {
        private View view;
        private Button button;
        private View extraView;

        public ItemHolder() {
        }

        public void hide() {
            view.setVisibility(View.GONE);
        }

        public void show() {
            view.setVisibility(View.VISIBLE);
        }
    }
}
