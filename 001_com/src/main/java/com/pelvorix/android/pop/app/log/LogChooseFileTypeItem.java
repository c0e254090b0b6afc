/*
 * Serializable row model for a chooser list. Each row comes from one of three constructors: a type
 * row with an icon resource and text id, an app row with package name, label and drawable, or an
 * empty-view placeholder.
 */
package com.pelvorix.android.pop.app.log;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class LogChooseFileTypeItem implements Serializable {
    public int type;

    public int icon;
    public boolean isChecked;
    public boolean isEmptyView;
    public Drawable appIcon;
    public String textId;
    public String packageName;

    public LogChooseFileTypeItem(int type, int icon, String id, boolean checked) {
        this.type = type;
        this.icon = icon;
        this.textId = id;
        this.isChecked = checked;
    }

    /**
     * In this form textId holds the app's display name, and type stays 0.
     */
    public LogChooseFileTypeItem(String packageName, String name, Drawable icon, boolean checked) {
        this.packageName = packageName;
        this.textId = name;
        this.appIcon = icon;
        this.isChecked = checked;
    }

    public int getType() {
        return type;
    }

    public LogChooseFileTypeItem(boolean isEmptyView) {
        this.isEmptyView = isEmptyView;
    }
}
