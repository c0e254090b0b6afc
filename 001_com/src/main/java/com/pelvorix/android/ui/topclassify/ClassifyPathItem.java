package com.pelvorix.android.ui.topclassify;

import com.pelvorix.fs.NamedFile;

/**
 * One kind of received file on the transfer page (filesend://TYPE): 1 apps, 2 pictures, 3 music,
 * 4 videos, 5 others, as FileTransferManager records them.
 */
public class ClassifyPathItem extends NamedFile {
    private final int classifyType;

    public ClassifyPathItem(int classifyType, String title) {
        super("filesend://" + classifyType);
        this.classifyType = classifyType;
        setDisplayName(title);
    }

    public int getClassifyType() {
        return classifyType;
    }
}
