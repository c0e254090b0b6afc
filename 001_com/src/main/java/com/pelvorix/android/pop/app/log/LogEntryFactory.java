/*
 * Sorts scanned files into LogEntry groups, first by how long ago each file changed, then by type
 * code, parent folder and resolved title. createTimedGroup starts a bucket: the file's age rounded
 * down to whole days, hours or minutes, paired with a list holding one group. needsRefresh tests
 * later files against such a cached bucket. When a file's age falls in the bucket, it is added to
 * a matching group or a new group is appended, so that call changes the cached list. Titles come
 * from MimeTypeResolver and are optionally mapped by the caller's PathMapper.
 */
package com.pelvorix.android.pop.app.log;

import android.util.Pair;

import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.FileObject;

import app.core.FileTypeRegistry;
import app.core.MimeTypeResolver;
import app.core.ScanIndex;

import java.util.ArrayList;
import java.util.List;

public class LogEntryFactory {

    /**
     * True when the file's age falls in the bucket's time window and a group in the bucket's list
     * absorbed the file or was created for it.
     */
    private static boolean matchesCachedGroup(FileObject file, Pair<Long, List<LogEntry>> entry, long now, ScanIndex.PathMapper pathMapper) {
        long timeGroup = entry.first;
        List<LogEntry> logs = entry.second;
        long timeDiff = now - file.lastModified();
        if (!isWithinRange(timeDiff, timeGroup)) {
            return false;
        }

        return findOrAddGroup(logs, file, pathMapper) != null;
    }

    /**
     * Appends the file to logEntry when type code, parent folder and title all match, then
     * refreshes count. A file whose title resolves to null returns true without being added, so
     * findOrAddGroup treats it as handled at the first group it tries.
     */
    private static boolean addToGroup(LogEntry logEntry, FileObject file, ScanIndex.PathMapper pathMapper) {
        String path = file.getDisplayPath();
        String parentPath = PathUtils2.getParentPath(path);
        int fileType = getFileType(path);
        String mimeType = resolveTitle(path, pathMapper);

        if (mimeType == null) {
            return true;
        }

        if (fileType == logEntry.typeCode
                && parentPath.equals(logEntry.parentPath)
                && mimeType.equals(logEntry.mimeType)) {
            logEntry.items.add(new LogFileEntry(path, file.getName(), file.length(), mimeType, file.lastModified()));
            logEntry.count = logEntry.items.size();
            return true;
        }
        return false;
    }

    /**
     * Starts a one-file group. It returns null when the type code is 100 or 7 or when no title
     * resolves, and such files join no group.
     */
    public static LogEntry createGroup(FileObject file, ScanIndex.PathMapper pathMapper) {
        LogEntry logEntry = new LogEntry();
        String path = file.getDisplayPath();
        int fileType = getFileType(path);

        if (fileType == 100 || fileType == 7) {
            return null;
        }

        String mimeType = resolveTitle(path, pathMapper);
        if (mimeType == null) {
            return null;
        }

        logEntry.typeCode = fileType;
        logEntry.parentPath = PathUtils2.getParentPath(path);
        logEntry.mimeType = mimeType;
        logEntry.items.add(new LogFileEntry(path, file.getName(), file.length(), mimeType, file.lastModified()));
        logEntry.count = logEntry.items.size();
        return logEntry;
    }

    /**
     * Example: a file changed 3 h 20 min before now gets bucket 10,800,000 ms (3 hours) and a list
     * holding just its group. The result is null when createGroup rejects the file.
     */
    public static Pair createTimedGroup(FileObject file, long now, ScanIndex.PathMapper pathMapper) {
        LogEntry logEntry = createGroup(file, pathMapper);
        if (logEntry == null) {
            return null;
        }
        long timeGroup = roundToTimeUnit(now - file.lastModified());
        List<LogEntry> logs = new ArrayList<>();
        logs.add(logEntry);
        return new Pair<>(timeGroup, logs);
    }

    /**
     * Tries the primary title lookup, then the fallback; the mapper runs only on a non-null title,
     * so a null from both lookups stays null.
     */
    private static String resolveTitle(String path, ScanIndex.PathMapper pathMapper) {
        String title = MimeTypeResolver.getInstance().findTitle(path);
        if (title == null) {
            title = MimeTypeResolver.getInstance().findFallbackTitle(path);
        }
        if (pathMapper != null && title != null) {
            title = pathMapper.map(title);
        }
        return title;
    }

    private static int getFileType(String path) {
        String ext = PathUtils2.getExtension(path);
        int fileType = FileTypeRegistry.resolveType(path, ext);
        return fileType;
    }

    // Rounds down to whole days, else whole hours, else whole minutes (milliseconds)
    private static long roundToTimeUnit(long timeDiff) {
        // Example: 190,800,000 ms (2 days 5 hours) gives dayGroup 2 and returns 172,800,000.
        // 12,000,000 ms (3 h 20 min) gives 0 days and 3 hours and returns 10,800,000. 45,000 ms
        // returns 0.
        int dayGroup = (int) Math.floor(timeDiff / 86400000L);
        int hourGroup = (int) Math.floor((timeDiff - dayGroup * 86400000L) / 3600000L);
        int minuteGroup = (int) Math.floor((timeDiff - dayGroup * 86400000L - hourGroup * 3600000L) / 60000L);

        if (dayGroup > 0) {
            return dayGroup * 86400000L;
        } else if (hourGroup > 0) {
            return hourGroup * 3600000L;
        } else {
            return minuteGroup * 60000L;
        }
    }

    /**
     * Splits the bucket value the same way and accepts ages in the half-open span of one unit that
     * starts at it. For bucket 172,800,000 (2 days), ages from 172,800,000 up to but excluding
     * 259,200,000 match; for bucket 0, only ages under 60,000 ms match.
     */
    private static boolean isWithinRange(long timeDiff, long timeGroup) {
        int dayGroup = (int) Math.floor(timeGroup / 86400000L);
        int hourGroup = (int) Math.floor((timeGroup - dayGroup * 86400000L) / 3600000L);
        int minuteGroup = (int) Math.floor((timeGroup - dayGroup * 86400000L - hourGroup * 3600000L) / 60000L);

        if (dayGroup > 0) {
            if (timeDiff >= 86400000L * (dayGroup + 1) || timeDiff < dayGroup * 86400000L) {
                return false;
            }
        } else if (hourGroup > 0) {
            if (timeDiff >= 3600000L * (hourGroup + 1) || timeDiff < hourGroup * 3600000L) {
                return false;
            }
        } else {
            if (timeDiff >= (minuteGroup + 1) * 60000L || timeDiff < minuteGroup * 60000L) {
                return false;
            }
        }
        return true;
    }

    /**
     * Groups are tried in list order and the first that accepts the file wins. Otherwise a new
     * group is appended to logs. The result is null only when no group takes the file and
     * createGroup rejects it.
     */
    private static LogEntry findOrAddGroup(List<LogEntry> logs, FileObject file, ScanIndex.PathMapper pathMapper) {
        // Try to add to existing group
        for (LogEntry entry : logs) {
            if (addToGroup(entry, file, pathMapper)) {
                return entry;
            }
        }
        // Create new group
        LogEntry newEntry = createGroup(file, pathMapper);
        if (newEntry != null) {
            logs.add(newEntry);
            return newEntry;
        }
        return null;
    }

    /**
     * Directories, files dated after now and files older than 29 days return true at once. Any
     * other file returns false when there is no cached entry. With a cached entry, the result
     * comes from matchesCachedGroup, which adds the file to that entry's groups when it matches.
     */
    public static boolean needsRefresh(Pair<Long, List<LogEntry>> cachedEntry,
                                       FileObject file, long now, ScanIndex.PathMapper pathMapper) {
        if (file.getFileType().isDirectory()) {
            return true;
        }
        // 2505600000 ms = 29 days
        if (file.lastModified() > now || now - file.lastModified() > 2505600000L) {
            return true;
        }
        return cachedEntry != null && matchesCachedGroup(file, cachedEntry, now, pathMapper);
    }
}
