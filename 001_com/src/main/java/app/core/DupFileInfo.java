package app.core;

import com.pelvorix.fs.FileObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The duplicate-file result: groups of files with the same content; the flat list holds the first
 * file of each group.
 */
public class DupFileInfo extends DupGroupResult {
    private final List<List<FileObject>> groups;

    public DupFileInfo(List<List<FileObject>> groups, int fileCount, long totalSize) {
        super(firstOfEach(groups), groups.size(), fileCount, totalSize);
        this.groups = groups;
    }

    private static List<FileObject> firstOfEach(List<List<FileObject>> groups) {
        List<FileObject> first = new ArrayList<>(groups.size());
        for (List<FileObject> group : groups) {
            first.add(group.get(0));
        }
        return first;
    }

    public List<List<FileObject>> getGroups() {
        return groups;
    }
}
