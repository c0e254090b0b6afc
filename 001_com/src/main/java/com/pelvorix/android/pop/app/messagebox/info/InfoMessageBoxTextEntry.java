/*
 * Item carrying one text string; this class never assigns it.
 */
package com.pelvorix.android.pop.app.messagebox.info;

import app.core.BaseItem;

public class InfoMessageBoxTextEntry extends BaseItem {
    private String text;
    
    public String getText() {
        return this.text;
    }
}
