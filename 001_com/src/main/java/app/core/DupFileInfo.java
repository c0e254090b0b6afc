package app.core;

import com.pelvorix.fs.FileInfo2;

import java.util.ArrayList;
import java.util.List;

/**
 * The duplicate-file result: groups of files with the same content; the flat list holds the first
 * file of each group.
 */
public class DupFileInfo extends DupGroupResult {
    private final List<List<FileInfo2>> groups;

    public DupFileInfo(List<List<FileInfo2>> groups, int fileCount, long totalSize) {
        super(firstOfEach(groups), groups.size(), fileCount, totalSize);
        this.groups = groups;
    }

    private static List<FileInfo2> firstOfEach(List<List<FileInfo2>> groups) {
        List<FileInfo2> first = new ArrayList<>(groups.size());
        for (List<FileInfo2> group : groups) {
            first.add(group.get(0));
        }
        return first;
    }

    public List<List<FileInfo2>> getGroups() {
        return groups;
    }
}
