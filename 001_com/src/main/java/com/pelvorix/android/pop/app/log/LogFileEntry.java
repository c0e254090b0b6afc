package com.pelvorix.android.pop.app.log;

import com.pelvorix.fs.BaseFileObject;
import com.pelvorix.fs.FileType;

public class LogFileEntry extends BaseFileObject {
    public boolean checked;

    public LogFileEntry(String denseId,String name, long size, String description) {
        this.displayPath = denseId;
        this.path = "log://" + denseId;
        this.name = name;
        this.length = size;
        // A size of -1 gives the FileSystems type; any other size, including 0, gives File.
        if (size == -1) {
            setFileType(FileType.FileSystems);
        } else {
            setFileType(FileType.File);
        }
    }

    public LogFileEntry(String denseId, String name, long size, String description,
                        long time) {
        // Both timed constructors run the base constructor first, then set the modified time.
        this(denseId, name, size, description);
        this.modifiedTime = time;
    }

    public LogFileEntry(String denseId, String name, long size, long time) {
        this(denseId, name, size, null);
        this.modifiedTime = time;
    }

    /** The file's own path; its log path is "log://" + it. */
    public String getAbsolutePath() {
        return displayPath;
    }

    public void setDescription(String mDescription) {
    }
}
