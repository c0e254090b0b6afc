package com.pelvorix.android.pop.app.messagebox.info;

import app.core.InfoEntry;

/**
 * Info entry whose only payload is a text string, read through getText.
 */
public class InfoMessageBoxTextEntry extends InfoEntry {
    private String text;
    
    public String getText() {
        return this.text;
    }
}
