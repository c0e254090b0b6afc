package app.core;

import java.util.ArrayList;
import java.util.Map;

/**
 * A result split by the app whose folders hold the files; the flat list holds the apps.
 */
public class GroupedFileSummary extends DupGroupResult {
    private final Map<AppCategory, DupGroupResult> groupMap;

    public GroupedFileSummary(Map<AppCategory, DupGroupResult> groupMap, int folderCount, int fileCount, long totalSize) {
        super(new ArrayList<>(groupMap.keySet()), folderCount, fileCount, totalSize);
        this.groupMap = groupMap;
    }

    public Map<AppCategory, DupGroupResult> getGroupMap() {
        return groupMap;
    }
}
