/*
 * Read-only item holding a priority, title, message and link, exposed through getters. Nothing in
 * this class assigns the fields, so they keep their defaults unless filled elsewhere.
 */
package com.pelvorix.android.pop.app.messagebox.info;

import app.core.BaseItem;

public class InfoMessageBoxDataEntry extends BaseItem {
    private int priority;
    private String title;
    private String message;
    private String link;
    
    public String getTitle() {
        return this.title;
    }
    
    public String getMessage() {
        return this.message;
    }
    
    public int getPriority() {
        return this.priority;
    }
    
    public String getLink() {
        return this.link;
    }
}
