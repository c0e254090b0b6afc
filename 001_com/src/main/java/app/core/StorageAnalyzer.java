/*
 * Runs a storage analysis of one root path by submitting separate pooled tasks, each filling one
 * result field and reporting a stage number to the callback. The same getters serve those tasks
 * and later callers. With no special paths registered, they return the stored field or a quick
 * FileAnalysisReader query. Once addSpecialPaths has run, they clear the field and filter a full
 * query, dropping special and missing files. Totals come from StatisticsReader, and cancelAnalysis
 * closes both readers.
 */
package app.core;

import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.util.Pair;

import com.pelvorix.android.util.Logger;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.util.TaskExecutor;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.NamedFile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StorageAnalyzer {
    private static final String TAG = "ce";

    /**
     * Written by the startAnalysis tasks. getMediaFiles never reads its field. The other getters
     * return theirs when set, and those for big, new, redundant and in-app files do so only while
     * no special paths exist.
     */
    private DupGroupResult bigFiles;
    private DupGroupResult newFiles;
    private DupGroupResult redundantFiles;
    private DupGroupResult summary;
    private DupGroupResult mediaFiles;
    private DupGroupResult appInnerFiles;
    private Map<String, DupGroupResult> occupancyMap;

    /**
     * Analysis root used by every task; the redundant-file methods test this, not their argument,
     * to decide whether the non-category entries apply.
     */
    private final String path;
    /**
     * Display paths kept out of results; once non-empty, the getters stop returning stored fields
     * and filter every query.
     */
    private final Set<String> specialPaths;
    private final ScanEngine.AnalyzeCallback listener;

    private final FileAnalysisReader cache;
    private final StatisticsReader sizeCalculator;

    public StorageAnalyzer(String path, ScanEngine.AnalyzeCallback listener) {
        this.path = path;
        this.listener = listener;
        cache = new FileAnalysisReader();
        sizeCalculator = new StatisticsReader();
        specialPaths = new HashSet<>();
    }

    // 从 list 中取文件放入 files，最多两个
    private void addUpToTwo(List<FileObject> list, List<FileObject> files) {
        // Items already in files count toward the cap: with one present and three in list, only
        // the first of list is added.
        for (FileObject item : list) {
            if (files.size() >= 2) {
                break;
            }

            files.add(item);
        }
    }

    // 在路径中获取带查询文件的 WhereClause
    private String buildWhereClause(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        String url = PathUtils2.normalizePath(path);
        if (PathUtils2.isAllStoragePath(url)) {
            return null;
        }

        String location = url;
        if (!url.startsWith("/")) {
            if (url.startsWith("file://")) {
                location = PathUtils2.toLocalPath(url);
            } else {
                location = null;
            }
        }
        if (!TextUtils.isEmpty(location)) {
            if (!location.endsWith("/")) {
                location += "/";
            }

            // Builds a range test on the path column: "/sdcard/Music" gives path>='/sdcard/Music/'
            // AND path<'/sdcard/Music0'. This holds for paths under that folder because '0'
            // follows '/' in character order, and it excludes a sibling such as "/sdcard/Musicx".
            StringBuilder builder = new StringBuilder();
            builder.append("path");
            builder.append(">=");
            // sqlEscapeString wraps the value in single quotes and doubles any quote inside it, so
            // the path is read as a literal.
            builder.append(DatabaseUtils.sqlEscapeString(location));
            builder.append(" AND ");

            builder.append("path");
            builder.append("<");
            // 末尾的 '/' 换成 '0'，作为该目录下所有路径的上界
            location = location.substring(0, location.length() - 1) + '0';
            builder.append(DatabaseUtils.sqlEscapeString(location));
            location = builder.toString();
        } else {
            location = null;
        }
        Logger.debug(TAG, "buildWhere: " + location);
        return location;
    }

    /**
     * False for null, an empty display path, a registered special path, or a path with no file on
     * disk.
     */
    private boolean isDeletable(FileObject info) {
        if (info == null) {
            return false;
        }

        String path = info.getDisplayPath();
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        if (specialPaths.contains(path)) {
            return false;
        }

        return new File(path).exists();
    }

    /**
     * Returns the result untouched when its list is empty. Otherwise it removes entries with a
     * special path or no file on disk from the list and recounts the totals. NamedFile entries
     * count as groups; any other entry counts as one file, with its size read from disk by
     * File.length rather than from the record.
     */
    private DupGroupResult excludeSpecial(DupGroupResult result) {
        List<FileObject> files = result.getFiles();
        if (files.isEmpty()) {
            return result;
        }

        List<FileObject> specials = new ArrayList<>(specialPaths.size());
        int groups = 0, count = 0;
        long size = 0;
        for (FileObject info : files) {
            String path = info.getDisplayPath();
            if (TextUtils.isEmpty(path)) {
                continue;
            }

            if (specialPaths.contains(path)) {
                Logger.debug(TAG, "skip special file: " + path);
                specials.add(info);
                continue;
            }

            File file = new File(path);
            if (!file.exists()) {
                Logger.debug(TAG, "skip noexist file: " + info.getDisplayPath());
                specials.add(info);
                continue;
            }

            if (info instanceof NamedFile) {
                groups++;
            } else {
                count++;
                size += file.length();
            }
        }

        files.removeAll(specials);
        return new DupGroupResult(files, groups, count, size);
    }

    // 在缓存中获取文件
    public DupGroupResult getCachedFilesOfPath(String path) {
        return cache.getUnmodifiedFiles(path);
    }

    public DupGroupResult getCachedFilesOfFolder(String folder) {
        return cache.getUnmodifiedFilesQuickly(folder);
    }

    /**
     * Returns the summary field once startAnalysis has set it, and an empty path gives a zero-size
     * result. Otherwise the first PathUtils2 test that matches picks the StatisticsReader query:
     * music, image or gallery, video, book, document, or else the generic totals.
     */
    public DupGroupResult getOverviewSummary(String path) {
        // 返回分析器报告的摘要
        if (summary != null) {
            return summary;
        }

        if (TextUtils.isEmpty(path)) {
            return new DupGroupResult(0L);
        }

        Pair<Integer, Long> stats;

        if (PathUtils2.isMusicPath(path)) {
            stats = sizeCalculator.getStatsForType(2);
        } else if (PathUtils2.isImagePath(path) || PathUtils2.isGalleryPath(path)) {
            stats = sizeCalculator.getStatsForType(1);
        } else if (PathUtils2.isVideoPath(path)) {
            stats = sizeCalculator.getStatsForType(3);
        } else if (PathUtils2.isBookPath(path)) {
            stats = sizeCalculator.getStatsForType(4);
        } else if (PathUtils2.isDocumentPath(path)) {
            stats = sizeCalculator.getStatsForType(6);
        } else {
            stats = sizeCalculator.getGenericStats();
        }

        return new DupGroupResult(0, stats.first, stats.second);
    }

    /**
     * A null or empty list is ignored and duplicates collapse in the set; every later getter call
     * filters instead of reusing stored fields.
     */
    public void addSpecialPaths(List<FileObject> files) {
        if (files == null || files.isEmpty()) {
            return;
        }

        for (FileObject info : files) {
            specialPaths.add(info.getDisplayPath());
        }
    }

    // 全部或指定路径的扫描分析，都会得到结果
    public synchronized void startAnalysis() {
        Logger.info(TAG, "start...");
        // Captured once before any task is submitted, so each logged time runs from the start of
        // the whole analysis rather than from that task's start.
        final long begin = System.currentTimeMillis();
        // 大文件
        TaskExecutor.executePooled(new Runnable() {
            @Override
            public void run() {
                bigFiles = getBigFiles(path);
                if (listener != null) {
                    listener.onProgress(path, 1, false);
                }
                long end = System.currentTimeMillis();
                Logger.debug(TAG, "大文件分析完毕！耗时 ms: " + (end - begin));
            }
        });

        // 新文件
        TaskExecutor.executePooled(new Runnable() {
            @Override
            public void run() {
                newFiles = getNewFiles(path);
                if (listener != null) {
                    listener.onProgress(path, 2, false);
                }
                long end = System.currentTimeMillis();
                Logger.debug(TAG, "新文件分析完毕！耗时 ms: " + (end - begin));
            }
        });

        // 冗余文件
        TaskExecutor.executePooled(new Runnable() {
            @Override
            public void run() {
                redundantFiles = getRedundantFiles(path);
                if (listener != null) {
                    listener.onProgress(path, 3, false);
                }
                long end = System.currentTimeMillis();
                Logger.debug(TAG, "冗余分析完毕！耗时 ms: " + (end - begin));
            }
        });

        // Category roots get a summary task plus media and in-app tasks; any other root gets the
        // occupancy overview instead.
        if (PathUtils2.isCategoryPath(path)) {
            TaskExecutor.executePooled(new Runnable() {
                @Override
                public void run() {
                    if (PathUtils2.isImagePath(path) || PathUtils2.isGalleryPath(path)) {
                        Pair<Integer, Long> stats = MediaStats.getOverviewStats();
                        summary = new DupGroupResult(0, stats.first, stats.second);
                    } else {
                        summary = getOverviewSummary(path);
                    }
                    if (listener != null) {
                        listener.onProgress(path, 0, false);
                    }

                    long end = System.currentTimeMillis();
                    Logger.debug(TAG, "概要分析完毕！耗时ms: " + (end - begin));
                }
            });

            // Image and gallery roots stop after the summary, so mediaFiles and appInnerFiles keep
            // whatever values they already had.
            if (PathUtils2.isImagePath(path) || PathUtils2.isGalleryPath(path)) {
                return;
            }

            // 媒体文件
            TaskExecutor.executePooled(new Runnable() {
                @Override
                public void run() {
                    mediaFiles = getMediaFiles(path);
                    if (listener != null) {
                        listener.onProgress(path, 4, false);
                    }

                    long end = System.currentTimeMillis();
                    Logger.debug(TAG, "全部媒体分析完毕！耗时ms: " + (end - begin));
                }
            });

            // APP应用内分析
            TaskExecutor.executePooled(new Runnable() {
                @Override
                public void run() {
                    appInnerFiles = getAppInnerFiles(path);
                    if (listener != null) {
                        listener.onProgress(path, 5, false);
                    }
                    long end = System.currentTimeMillis();
                    Logger.debug(TAG, "应用内文件分析完毕！耗时 ms: " + (end - begin));
                }
            });
        } else {
            TaskExecutor.executePooled(new Runnable() {
                @Override
                public void run() {
                    occupancyMap = getOccupancyOverview(path);
                    if (listener != null) {
                        listener.onProgress(path, 0, false);
                    }

                    long end = System.currentTimeMillis();
                    Logger.debug(TAG, "概要分析完毕！耗时ms: " + (end - begin));
                }
            });
        }
    }

    /**
     * Closes both readers used by the analysis; stored result fields and special paths are left as
     * they are.
     */
    public synchronized void cancelAnalysis() {
        Logger.info(TAG, "cancel...");
        cache.close();
        sizeCalculator.close();
    }

    public final DupGroupResult getFilteredAppFiles(String path) {
        if (specialPaths.isEmpty()) {
            return cache.getAllFiles(path);
        } else {
            return excludeSpecial(cache.getAllFiles(path));
        }
    }

    /**
     * Without special paths, returns the stored field or the quick query. With them, it nulls the
     * field and returns the filtered full query; getBigFiles and getNewFiles follow the same
     * pattern.
     */
    public final DupGroupResult getAppInnerFiles(String path) {
        if (specialPaths.isEmpty()) {
            if (appInnerFiles != null) {
                return appInnerFiles;
            }
            return cache.getAllFilesQuickly(path);
        } else {
            appInnerFiles = null;
            return excludeSpecial(getFilteredAppFiles(path));
        }
    }

    public Map<String, DupGroupResult> getOccupancyOverview(String mountPoint) {
        if (occupancyMap != null) {
            return occupancyMap;
        }

        long begin = System.currentTimeMillis();
        Map<String, DupGroupResult> groupSizeMap = new HashMap<>();
        long mediaSize = 0;
        Map<String, Pair<Integer, Long>> map = sizeCalculator.getAllMediaStats(buildWhereClause(mountPoint));
        for (Map.Entry<String, Pair<Integer, Long>> entry : map.entrySet()) {
            String folder = entry.getKey();
            Pair<Integer, Long> groups = entry.getValue();
            if (folder.equals("file://") || folder.equals("cmpn://") || folder.equals("encrypt://")) {
                continue;
            }

            mediaSize += groups.second;

            groupSizeMap.put(folder, new DupGroupResult(0, groups.first, groups.second));
            Logger.debug(TAG, "getAllOccupancyOverview: " + folder + ", size|" + groups.second);
        }

        long occupancy;
        // Occupied bytes come from the mount point itself or, for the all-storage path, from the
        // sum over each storage root.
        if (!PathUtils2.isAllStoragePath(mountPoint)) {
            occupancy = StatisticsReader.getOccupancy(mountPoint);
            Logger.debug(TAG, "getAllOccupancyOverview: mediaSize|" + mediaSize + ", occupancy|" + occupancy);
        } else {
            occupancy = 0;
            for (String root : MediaPathUtils.getStorageRoots()) {
                occupancy += StatisticsReader.getOccupancy(root);
                Logger.debug(TAG, "getAllOccupancyOverview: mediaSize|" + mediaSize + ", occupancy|" + occupancy);
            }
        }

        long size = occupancy == 0 ? 0 : (occupancy - mediaSize);
        groupSizeMap.put("file://", new DupGroupResult(size));
        // With fewer than six keys, each of the five listed keys that is absent gets a zero-size
        // result; at six or more keys none are added.
        if (groupSizeMap.size() < 6) {
            String[] emptys = new String[]{"pic://", "video://", "music://", "book://", "apk://"};
            for (String empty : emptys) {
                if (groupSizeMap.get(empty) == null) {
                    groupSizeMap.put(empty, new DupGroupResult(0L));
                }
            }
        }

        long end = System.currentTimeMillis();
        Logger.debug(TAG, "getAllOccupancyOverview: " + (end - begin) + " ms");
        return groupSizeMap;
    }

    //查找指定文件夹里的大文件
    public DupGroupResult getFilteredBigFiles(String folder) {
        if (specialPaths.isEmpty()) {
            return cache.getBigFiles(folder);
        } else {
            return excludeSpecial(cache.getBigFiles(folder));
        }
    }

    //查找大文件
    public DupGroupResult getBigFiles(String path) {
        // Before startAnalysis stores bigFiles, a caller without special paths gets the quick
        // query; with special paths the field is nulled and the full query is filtered.
        if (specialPaths.isEmpty()) {
            if (bigFiles != null) {
                return bigFiles;
            }
            return cache.getBigFilesQuickly(path);
        } else {
            bigFiles = null;
            return getFilteredBigFiles(path);
        }
    }

    /**
     * Each AppCategory keeps only files passing isDeletable, with its own count and summed record
     * length; categories left empty are omitted. Grand totals add every category's count and size,
     * and the group count stays 0.
     */
    public final GroupedFileSummary groupMediaFiles(String path) {
        Map<AppCategory, List<FileObject>> map = cache.getFilesInApp(path);

        Map<AppCategory, DupGroupResult> result = new HashMap<>();
        int groups = 0, count = 0;
        long size = 0;
        for (AppCategory category : map.keySet()) {
            List<FileObject> list = map.get(category);
            List<FileObject> files = new ArrayList<>(list.size());

            //  已过滤特殊文件路径
            int subCount = 0;
            long subSize = 0;
            for (FileObject info : list) {
                if (isDeletable(info)) {
                    subCount++;
                    subSize += info.length();
                    files.add(info);
                } else {
                    Logger.debug(TAG, "skip deleting file: " + path);
                }
            }

            if (!files.isEmpty()) {
                result.put(category, new DupGroupResult(files, 0, subCount, subSize));
            }

            count += subCount;
            size += subSize;
        }

        return new GroupedFileSummary(result, groups, count, size);
    }

    /**
     * Flattens the grouping into a list of the AppCategory keys themselves, used as FileObjects,
     * with the grand totals; the per-category file lists are dropped.
     */
    public final DupGroupResult getMediaFiles(String path) {
        GroupedFileSummary summary = groupMediaFiles(path);
        Map<AppCategory, DupGroupResult> map = summary.getGroupMap();
        List<FileObject> infoList = new ArrayList<>(map.size());
        for (Map.Entry<AppCategory, DupGroupResult> entry : map.entrySet()) {
            infoList.add(entry.getKey());
        }
        return new DupGroupResult(infoList, summary.getFolderCount(), summary.getFileCount(), summary.getTotalSize());
    }

    public DupGroupResult getFilteredNewFiles(String path) {
        if (specialPaths.isEmpty()) {
            return cache.getNewFiles(path);
        } else {
            return excludeSpecial(cache.getNewFiles(path));
        }
    }

    public DupGroupResult getNewFiles(String path) {
        if (specialPaths.isEmpty()) {
            if (newFiles != null) {
                return newFiles;
            }
            return cache.getNewFilesQuickly(path);
        } else {
            newFiles = null;
            return getFilteredNewFiles(path);
        }
    }

    //冗余文件详情：空文件，非分类路径时还有临时文件、日志文件和空文件夹
    public CategorizedSummary getRedundantDetails(String path) {
        DupGroupResult result;
        if (specialPaths.isEmpty()) {
            result = cache.getEmptyFiles(path);
        } else {
            result = excludeSpecial(cache.getEmptyFiles(path));
        }

        Map<String, List<FileObject>> map = new HashMap<>();
        map.put("emptyfile://", result.getFiles());
        int count = result.getFileCount();
        // size sums only the .tmp and .log totals; the empty-file result adds just its count.
        long size = 0;

        int folders = 0;
        if (!PathUtils2.isCategoryPath(this.path)) {
            if (specialPaths.isEmpty()) {
                result = cache.getRedundantFiles(path, ".tmp");
            } else {
                result = excludeSpecial(cache.getRedundantFiles(path, ".tmp"));
            }
            count += result.getFileCount();
            size += result.getTotalSize();
            map.put("tmp://", result.getFiles());

            if (specialPaths.isEmpty()) {
                result = cache.getRedundantFiles(path, ".log");
            } else {
                result = excludeSpecial(cache.getRedundantFiles(path, ".log"));
            }
            count += result.getFileCount();
            size += result.getTotalSize();
            map.put("log://", result.getFiles());

            // Empty folders are not filtered for special paths and add to the folder count, not
            // the file count.
            result = cache.getEmptyFolders(path);
            folders = result.getFolderCount();
            map.put("emptyfolder://", result.getFiles());
        }

        return new CategorizedSummary(map, folders, count, size);
    }

    /**
     * With special paths, totals come from getRedundantDetails. Its preview of at most two files
     * is taken from a HashMap, whose iteration order is not defined. Without special paths, it
     * returns the stored field or builds the result from quick queries.
     */
    public DupGroupResult getRedundantFiles(String path) {
        if (!specialPaths.isEmpty()) {
            redundantFiles = null;
            CategorizedSummary summary = getRedundantDetails(path);
            int groups = summary.getFolderCount(), count = summary.getFileCount();
            long size = summary.getTotalSize();

            Map<String, List<FileObject>> map = summary.getGroupMap();
            List<FileObject> infoList = new ArrayList<>(2);
            for (Map.Entry<String, List<FileObject>> entry : map.entrySet()) {
                if (infoList.size() >= 2) {
                    break;
                }
                addUpToTwo(entry.getValue(), infoList);
            }

            return new DupGroupResult(infoList, groups, count, size);
        }

        if (redundantFiles != null) {
            return redundantFiles;
        }
        // The preview fills in query order: redundant, then empty files, then empty folders; one
        // redundant file and three empty files give one of each.
        List<FileObject> files = new ArrayList<>(2);
        int groups = 0, count;
        long size;

        DupGroupResult result = cache.getRedundantFilesQuickly(path);
        count = result.getFileCount();
        size = result.getTotalSize();
        addUpToTwo(result.getFiles(), files);

        result = cache.getEmptyFilesQuickly(path);
        count += result.getFileCount();
        size += result.getTotalSize();
        if (files.size() < 2) {
            addUpToTwo(result.getFiles(), files);
        }

        // Empty folders count only for non-category roots and are queried on the analysis root,
        // whatever path was passed.
        if (!PathUtils2.isCategoryPath(this.path)) {
            result = cache.getEmptyFoldersQuickly(this.path);
            groups += result.getFolderCount();
            if (files.size() < 2) {
                addUpToTwo(result.getFiles(), files);
            }
        }

        return new DupGroupResult(files, groups, count, size);
    }
}
