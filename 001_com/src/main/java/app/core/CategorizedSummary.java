package app.core;

import com.pelvorix.fs.FileObject;

import java.util.List;
import java.util.Map;

/**
 * A result split into named groups (for the redundant files: "emptyfile://", "tmp://", "log://",
 * "emptyfolder://").
 */
public class CategorizedSummary extends DupGroupResult {
    private final Map<String, List<FileObject>> groupMap;

    public CategorizedSummary(Map<String, List<FileObject>> groupMap, int folderCount, int fileCount, long totalSize) {
        super(folderCount, fileCount, totalSize);
        this.groupMap = groupMap;
    }

    public Map<String, List<FileObject>> getGroupMap() {
        return groupMap;
    }
}
