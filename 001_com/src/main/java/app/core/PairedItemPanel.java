/*
 * Shows a list of menu items as buttons in two columns. Item i goes to the left column when i is
 * even and to the right when it is odd. Each slot has an ItemHolder that is created on first need
 * and stored by slot index. Growing the list reuses stored holders, and shrinking only hides them.
 * Clicks and long clicks on a button find the item through the button's tag. The constructor
 * inflates the root view, and setItems then fills it.
 */
package app.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.graphics.drawable.DrawableWrapper;
import androidx.browser.R;
import androidx.core.graphics.drawable.DrawableCompat;

import com.pelvorix.android.pop.esclasses.ThemedLayoutInflater;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.ui.view.ToastUtils;

import java.util.LinkedList;
import java.util.List;

public abstract class PairedItemPanel implements ActionTab.ItemPanel {
    private View rootView;
    private LinearLayout leftColumn, rightColumn;
    protected List<ExplorerMenuItem> items = new LinkedList<ExplorerMenuItem>();
    /**
     * Offset added to a slot index before it is passed to onItemClick, so several panels can
     * report one running numbering.
     */
    private int indexBase;
    /**
     * Number of rows built and shown; each row owns slots 2*row and 2*row+1.
     */
    private int pairCount;
    private Context context;
    private ThemeManager theme;
    /**
     * Keyed by slot index; entries are never removed, so a shrink followed by a grow reuses the
     * same views.
     */
    private SparseArray<ItemHolder> holders = new SparseArray<ItemHolder>();

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag is the slot index set in createHolder, which is also the item's position in
            // items.
            int index = (Integer) v.getTag();
            ExplorerMenuItem item = getItem(index);
            if (item != null) {
                item.performClick();
                // For example, with indexBase 8, a click on slot 3 calls onItemClick(11, item).
                onItemClick(indexBase + index, item);
            }
        }
    };

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            if (v != null) {
                Object tag = v.getTag();
                if (tag != null) {
                    int index = (Integer) tag;
                    ExplorerMenuItem item = getItem(index);
                    if (item != null) {
                        if (context != null) {
                            if (item.getActionListener() == null) {
                                CharSequence text = item.getTitle();
                                if (text == null) {
                                    // With no title, the sort key is used as a string resource id.
                                    text = context.getString(item.getSortKey());
                                }
                                ToastUtils.show(context, text, Toast.LENGTH_SHORT);
                            } else {
                                item.performAction();
                            }
                        }
                    }
                }
            }
            // Returns true on every path, so the long click is consumed even when nothing happens.
            return true;
        }
    };

    public PairedItemPanel(Context context, int indexBase) {
        this.context = context;
        this.indexBase = indexBase;
        this.theme = ThemeManager.getInstance();
        initViews();
    }

    private void bindItem(ExplorerMenuItem item, ItemHolder holder, boolean isLast) {
        Button button = holder.button;
        Drawable drawable = item.getIcon();
        // An item without its own icon gets a themed drawable chosen by its group key, tinted and
        // handed back through applyIcon.
        if (drawable == null) {
            drawable = theme.getDrawable(item.getGroupKey());
            int tintColor = theme.getColor(2131100488);
            drawable = DensityUtils.applyTint(drawable, tintColor);
            item.applyIcon(drawable);
        } else {
            // A DrawableWrapper is tinted directly; any other drawable is replaced by the result
            // of DensityUtils.applyTint.
            if (drawable instanceof DrawableWrapper) {
                int tintColor = theme.getColor(2131100488);
                DrawableCompat.setTint(drawable, tintColor);
            } else {
                int tintColor = theme.getColor(2131100488);
                drawable = DensityUtils.applyTint(drawable, tintColor);
            }
        }
        // setCompoundDrawables uses the drawable's current bounds, so a square size must be set
        // first or the icon may not draw.
        int size = context.getResources().getDimensionPixelSize(2131165393);
        drawable.setBounds(0, 0, size, size);
        button.setCompoundDrawables(drawable, null, null, null);
        CharSequence title = item.getTitle();
        if (title == null) {
            // Same fallback as the long-click toast: the sort key is taken as a string resource
            // id.
            button.setText(item.getSortKey());
        } else {
            button.setText(title);
        }
        holder.show();
    }

    /**
     * Moves the shown slot range from 2*pairCount to 2*count. For example, going from 1 row to 3
     * rows touches slots 2 to 5: slots 2 and 4 go to the left column, 3 and 5 to the right. The
     * shrink branch assumes that every slot below 2*pairCount already exists, which holds because
     * pairCount starts at 0 and only the grow branch creates slots.
     */
    private void setPairCount(int count) {
        if (count > pairCount) {
            for (int i = pairCount * 2; i < 2 * count; i++) {
                ItemHolder holder = holders.get(i);
                if (holder == null) {
                    holder = createHolder(i);
                    holders.put(i, holder);
                    if (i % 2 == 0) {
                        leftColumn.addView(holder.view);
                    } else {
                        rightColumn.addView(holder.view);
                    }
                }
                // Reused holders are also cleared and made visible, so an old icon or label does
                // not show until bindItem runs.
                holder.reset();
            }
        } else if (count < pairCount) {
            for (int i = count * 2; i < pairCount * 2; i++) {
                ItemHolder holder = holders.get(i);
                holder.hide();
            }
        }
        this.pairCount = count;
    }

    private void initViews() {
        rootView = ThemedLayoutInflater.from(context).inflate(2131493139, null);
        leftColumn = (LinearLayout) rootView.findViewById(R.id.left);
        rightColumn = (LinearLayout) rootView.findViewById(R.id.right);
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void setItems(List<ExplorerMenuItem> _items) {
        this.items = _items;
        int itemCount = items.size();
        // Rounds up, so 5 items need 3 rows and 6 slots, which leaves slot 5 spare.
        int pairCount = (itemCount + 1) / 2;
        if (pairCount != this.pairCount) {
            setPairCount(pairCount);
        }

        for (int i = 0; i < itemCount; i++) {
            ExplorerMenuItem item = items.get(i);
            ItemHolder holder = holders.get(i);
            // True for the items in the final row; with 5 items, i = 4 gives 4/2+1 = 3, which
            // equals pairCount.
            boolean isLast = ((i / 2) + 1 == this.pairCount);
            bindItem(item, holder, isLast);
        }
        // the free slot of an odd last row gets real content to keep its size, then is hidden
        if (itemCount % 2 == 1) {
            // holders.get(itemCount) is the spare slot, for example slot 5 when there are 5 items.
            // An empty list never reaches here because 0 is even, so items.get(0) always exists.
            ItemHolder holder = holders.get(itemCount);
            if (holder != null) {
                ExplorerMenuItem item = items.get(0);
                bindItem(item, holder, false);
                holder.view.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Each button's tag is its slot index, and the two listeners are shared by all buttons.
     * Subclasses may override this to build a different row view.
     */
    protected ItemHolder createHolder(int index) {
        LinearLayout itemView = (LinearLayout) ThemedLayoutInflater.from(context).inflate(2131493347, null);
        Button button = (Button) itemView.findViewById(2131296718);
        View padding = itemView.findViewById(2131297088);
        ItemHolder holder = new ItemHolder();
        holder.view = itemView;
        holder.button = button;
        holder.button.setTag(index);
        holder.button.setOnClickListener(clickListener);
        holder.button.setOnLongClickListener(longClickListener);
        return holder;
    }

    /**
     * Returns null instead of throwing when the index is outside the current list, and both
     * listeners check for that null.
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
     * The index already includes indexBase.
     */
    public abstract void onItemClick(int index, ExplorerMenuItem item);

    public class ItemHolder {
        private Button button;
        private View view;

        /**
         * GONE removes the slot from layout, unlike the INVISIBLE spare slot, which keeps its
         * space.
         */
        public void hide() {
            view.setVisibility(View.GONE);
        }

        public void reset() {
            view.setVisibility(View.VISIBLE);
            button.setCompoundDrawables(null, null, null, null);
            button.setText(null);
        }

        public void show() {
            view.setVisibility(View.VISIBLE);
        }
    }
}
