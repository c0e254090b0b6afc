package app.core;

import java.util.ArrayList;
import java.util.List;

/**
 * What to look up in the file index: the file categories and a time range of creation.
 */
public class SearchCriteria {
    final List<Integer> categories = new ArrayList<>();
    long startTime;
    long endTime = Long.MAX_VALUE;

    public void addCategory(int category) {
        categories.add(category);
    }

    public void setTimeRange(long start, long end) {
        this.startTime = start;
        this.endTime = end;
    }
}
