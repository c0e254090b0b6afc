/*
 * File-kind analysis result whose subtitle is looked up with getString from titleResId each time
 * it is requested. The constructor stores order, type, reverseOrder and autoHide in the inherited
 * position, level, pinned and system fields.
 */
package app.core;

import com.pelvorix.android.pop.FexApplication;

public class SpecialFileItem extends AnalysisResult {

    int titleResId;
    public String path4;
    public long size;
    public long modifiedTime;
    public long lastModified;
    public String extension;
    public String name;
    public int sortKey;
    public String mimeType;

    public SpecialFileItem(String id, int titleResId, int order, int type, boolean reverseOrder, boolean autoHide, String path) {
        super("file", id);
        // The path becomes the description, and the item count starts at 0.
        this.setDescription(path);
        this.setItemCount(0);
        this.titleResId = titleResId;
        this.position = order;
        this.level = type;
        this.pinned = reverseOrder;
        this.system = autoHide;
    }


    @Override
    public String getSubtitle() {
        return FexApplication.getInstance().getString(titleResId);
    }

}
