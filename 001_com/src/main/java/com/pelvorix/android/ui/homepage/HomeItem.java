/*
 * Extends TopClassifyItem with a title and passes its other constructor arguments to the
 * superclass.
 */
package com.pelvorix.android.ui.homepage;

import com.pelvorix.android.ui.topclassify.TopClassifyItem;

public class HomeItem extends TopClassifyItem {

    public String title;

    public HomeItem(String s, int resId, int index, String t) {
        super(s, resId, index);
        title = t;
    }

}
