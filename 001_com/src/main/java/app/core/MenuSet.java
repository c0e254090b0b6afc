/*
 * Holds an ordered array of menu item ids and a map from id to ExplorerMenuItem, and derives
 * filtered id arrays and item lists from them. Subclasses fill both fields and can build the id
 * array with insertItem, removeItem and replaceItem. insertItem and replaceItem always return a
 * new array, and removeItem does too whenever it finds the item; the source array is left
 * unchanged.
 */
package app.core;

import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class MenuSet {
    protected String[] itemIds;
    protected Map<String, ExplorerMenuItem> menuItems;

    public String[] getItemIds() {
        return itemIds;
    }

    /**
     * Every id in itemIds must have an entry in menuItems, or get returns null and isEnabled
     * throws. Disabled ids are collected first and then removed one at a time, and the remaining
     * ids keep their order.
     */
    public String[] getEnabledIds() {

        if (itemIds == null || menuItems == null) {
            return itemIds;
        }

        ArrayList<String> disabledItems = new ArrayList<String>();

        for (String item : itemIds) {
            if (!menuItems.get(item).isEnabled()) {
                disabledItems.add(item);
            }
        }

        String[] array = itemIds;
        for (String item : disabledItems) {
            array = removeItem(array, item);
        }

        return array;
    }

    public Map<String, ExplorerMenuItem> getItems() {
        return menuItems;
    }

    /**
     * An index equal to source.length appends, and so does any negative index. For source {a,b}
     * with x at index 1, the result is {a,x,b}.
     */
    protected String[] insertItem(String[] source, String item, int index) {

        if (index > source.length)
            throw new IllegalStateException(
                    "Error occurred when making a new MenuSet. Illegal index!");

        String[] fixed = new String[source.length + 1];
        // 负数索引表示追加到末尾
        if (index < 0) {
            index = fixed.length - 1;
        }
        int ii = 0;
        for (int jj = 0; jj < fixed.length; jj++) {
            if (jj == index) {
                fixed[jj] = item;
            } else {
                fixed[jj] = source[ii];
                ii++;
            }
        }

        return fixed;
    }

    public List<ExplorerMenuItem> getMenuItems(String[] filter) {
        ArrayList<ExplorerMenuItem> itemsEntities = new ArrayList<ExplorerMenuItem>();

        if (filter == null) {
            return itemsEntities;
        }

        for (String item : filter) {
            ExplorerMenuItem itemEntity = menuItems.get(item);
            if (itemEntity != null) {
                itemsEntities.add(itemEntity);
            }
        }

        return itemsEntities;
    }

    public String[] removeItem(String[] source, String item) {
        // Only the first occurrence is removed; if the item is absent, the same array is returned
        // instead of a copy.
        int index = -1;
        for (int ii = 0; ii < source.length; ii++) {
            if (source[ii].equals(item)) {
                index = ii;
                break;
            }
        }

        if (index == -1) {
            return source;
        }

        String[] fixed = new String[source.length - 1];

        int jj = 0;
        for (int ii = 0; ii < source.length; ii++) {
            if (ii == index) {
                continue;
            }
            fixed[jj] = source[ii];
            jj++;
        }

        return fixed;
    }

    /**
     * Every occurrence is replaced; source entries must not be null, since equals is called on
     * them.
     */
    protected String[] replaceItem(String[] source, String oldItem, String newItem) {
        String[] fixed = new String[source.length];

        for (int ii = 0; ii < source.length; ii++) {
            if (source[ii].equals(oldItem)) {
                fixed[ii] = newItem;
            } else {
                fixed[ii] = source[ii];
            }
        }

        return fixed;
    }

    public void disableItems(String... items) {
        setItemsEnabled(false, items);
    }

    /**
     * Ids missing from the map are skipped; each item found is used through the MenuItem
     * interface.
     */
    public void setItemsEnabled(boolean enabled, String... items) {
        for (int i = 0; i < items.length; i++) {
            String item = items[i];
            MenuItem it = menuItems.get(item);
            if (it != null) {
                it.setEnabled(enabled);
            }
        }
    }
}
