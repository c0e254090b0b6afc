package app.core;

import android.database.DatabaseUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * What to look up in the file index: the file categories and a time range of creation; for the
 * storage analysis, the type tables, the folder, size and time ranges, extensions and the order,
 * given as the where and order clauses of AnalysisDatabase's views.
 */
public class SearchCriteria {
    /** A size or time range the search dialog builds; -1 leaves that end open. */
    public static class Range {
        public long min = -1;
        public long max = -1;
    }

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

    private final List<Integer> types = new ArrayList<>();
    private final List<String> extensions = new ArrayList<>();
    private String basePath;
    private boolean includeHidden = true;
    private boolean appFilesOnly;
    private Long minSize;
    private Long maxSize;
    private Long minModified;
    private Long maxModified;
    private int sortType;

    /** A type table of AnalysisDatabase (1 image, 2 audio, 3 video, 4 text, 5 zip, 6 apk, 7 encrypted, 100 other). */
    public void addType(int type) {
        types.add(type);
    }

    public List<Integer> getTypes() {
        return types;
    }

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    public void setIncludeHidden(boolean includeHidden) {
        this.includeHidden = includeHidden;
    }

    /** Only files in the apps' folders (Android/data, media, obb). */
    public void setAppFilesOnly(boolean appFilesOnly) {
        this.appFilesOnly = appFilesOnly;
    }

    /** Sizes from min (included) to max (left out); null leaves that end open. */
    public void setSizeRange(Long min, Long max) {
        this.minSize = min;
        this.maxSize = max;
    }

    public void setModifiedTimeRange(Long min, Long max) {
        this.minModified = min;
        this.maxModified = max;
    }

    /** Files whose names end with the extension (".tmp"); several extensions are alternatives. */
    public void addExtension(String extension) {
        extensions.add(extension);
    }

    /** 1 largest first, 2 newest first. */
    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public String getWhere() {
        List<String> terms = new ArrayList<>();
        if (basePath != null) {
            terms.add(AnalysisDatabase.buildPathWhere(basePath));
        }
        if (!includeHidden) {
            terms.add("name NOT LIKE '.%' AND path NOT LIKE '%/.%'");
        }
        if (appFilesOnly) {
            terms.add("(path LIKE '%/Android/data/%' OR path LIKE '%/Android/media/%' OR path LIKE '%/Android/obb/%')");
        }
        if (minSize != null) {
            terms.add("size >= " + minSize);
        }
        if (maxSize != null) {
            terms.add("size < " + maxSize);
        }
        if (minModified != null) {
            terms.add("lastmodified >= " + minModified);
        }
        if (maxModified != null) {
            terms.add("lastmodified < " + maxModified);
        }
        if (!extensions.isEmpty()) {
            List<String> names = new ArrayList<>();
            for (String extension : extensions) {
                names.add("name LIKE " + DatabaseUtils.sqlEscapeString("%" + extension));
            }
            terms.add("(" + android.text.TextUtils.join(" OR ", names) + ")");
        }
        return terms.isEmpty() ? null : android.text.TextUtils.join(" AND ", terms);
    }

    public String getOrderBy() {
        if (sortType == 1) {
            return "size DESC";
        } else if (sortType == 2) {
            return "lastmodified DESC";
        }
        return null;
    }

    public String getGroupBy() {
        return null;
    }
}
