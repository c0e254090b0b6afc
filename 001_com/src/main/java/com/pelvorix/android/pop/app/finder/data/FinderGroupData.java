/*
 * Models one filter group: a type, a column count and an ordered set of items keyed by either an
 * integer id or a string label. Items are created on demand through the getOrCreate methods and
 * read back in insertion order for layout. toggleItem flips them, which makes Size and Time groups
 * single-choice, while other types allow several checked items.
 */
package com.pelvorix.android.pop.app.finder.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FinderGroupData extends FinderBaseData {
    public enum GroupType {
        Additional,
        Size,
        Time,
        Type,
        AppCreated
    }

    public int columns = 1;
    public GroupType type;
    /**
     * Keys are boxed Integer ids or String labels, so id 5 and label "5" are separate entries;
     * LinkedHashMap keeps insertion order, which becomes the cell order.
     */
    private Map<Object, FinderItemData> itemMap;

    public FinderGroupData(int itemId, GroupType type) {
        super(itemId);
        this.type = type;
        this.itemMap = new LinkedHashMap<>();
    }

    public static FinderGroupData forType(GroupType type) {
        // Additional has no case below, so it keeps this starting id.
        int id = 2131821677;
        switch (type) {
            case Size:
                id = 2131821687;
                break;
            case Time:
                id = 2131821689;
                break;
            case Type:
                id = 2131821690;
                break;
            case AppCreated:
                id = 2131821678;
                break;
        }
        return new FinderGroupData(id, type);
    }

    public FinderItemData getOrCreateItem(int itemId) {
        FinderItemData itemData;
        if (!itemMap.containsKey(itemId)) {
            itemData = new FinderItemData(itemId);
            itemMap.put(itemId, itemData);
        } else {
            itemData = itemMap.get(itemId);
        }
        return itemData;
    }

    public FinderItemData getOrCreateNamedItem(String label) {
        FinderItemData itemData;
        if (!itemMap.containsKey(label)) {
            itemData = new FinderItemData(label);
            itemMap.put(label, itemData);
        } else {
            itemData = itemMap.get(label);
        }
        return itemData;
    }

    public FinderItemData findItem(int itemId) {
        if (!itemMap.containsKey(itemId)) {
            return null;
        } else {
            return itemMap.get(itemId);
        }
    }

    public Collection<FinderItemData> getItems() {
        // Returns the map's live values view, not a copy.
        return itemMap.values();
    }

    public List<FinderItemData> getVisibleItems() {
        List<FinderItemData> items = new ArrayList<>();
        for (FinderItemData itemData : itemMap.values()) {
            if (itemData.isVisible()) {
                items.add(itemData);
            }
        }
        return items;
    }

    public void toggleItem(FinderItemData data) {
        data.setChecked(!data.isChecked());
        // Only when the flipped item is in this map and is now checked do Size and Time groups
        // uncheck every other item. With A checked, toggling B leaves only B checked, and toggling
        // B again leaves none checked.
        if (itemMap.containsKey(data.getKey()) && data.isChecked() && (type == GroupType.Size || type == GroupType.Time)) {
            for (FinderItemData itemData : itemMap.values()) {
                if (itemData != data && itemData.isChecked()) {
                    itemData.setChecked(false);
                }
            }
        }

    }
}
