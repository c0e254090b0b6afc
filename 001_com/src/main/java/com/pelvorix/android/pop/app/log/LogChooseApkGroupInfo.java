/*
 * Serializable group record: a name, a count and its list of child items.
 */
package com.pelvorix.android.pop.app.log;

import java.io.Serializable;
import java.util.List;

public class LogChooseApkGroupInfo implements Serializable {
    public int count;
    public List<LogChooseFileTypeItem> children;
    public String name;
}
