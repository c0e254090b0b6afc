/*
 * Holds either an integer id or a name; each constructor sets one and leaves the other at 0 or
 * null.
 */
package com.pelvorix.android.pop.app.finder.data;

public class FinderBaseData {
    public int itemId;
    public String name;

    public FinderBaseData(int itemId) {
        this.itemId = itemId;
    }

    public FinderBaseData(String name) {
        this.name = name;
    }
}
