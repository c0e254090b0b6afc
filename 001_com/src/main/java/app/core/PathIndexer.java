/*
 * Groups analyzed files by the app category owning their path and adds each match to the inherited
 * sampler totals. onExcluded must run first: it registers each AppCategory from the global
 * category list by package name, and process drops any file whose package is not registered.
 * getItemsByHandler exposes the resulting map.
 */
package app.core;

import android.text.TextUtils;

import com.pelvorix.fs.FileObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 对文件索引分类
 */
public class PathIndexer extends CountingSampler {

    private final PathMapper mediaMapper = PathMapper.getInstance();//根据路径匹配包名
    private final ConcurrentHashMap<AppCategory, List<FileItem>> itemsByHandler
            = new ConcurrentHashMap<>();
    /**
     * Only onExcluded fills this; a later category with the same package name replaces the earlier
     * one.
     */
    private final Map<String, AppCategory> packageHandlers = new HashMap<String, AppCategory>();

    @Override
    public void process(AnalyzeTask task) {
        FileItem[] filesArray = task.getFiles();
        // Falls back to the task's full file list when no file subset is set.
        if (filesArray == null) filesArray = task.getAllFiles();

        for (FileItem fi : filesArray) {
            String path = fi.getPath();//匹配包的位置用的是PathMapper
            String handler = mediaMapper.getPackageName(path);

            if (!TextUtils.isEmpty(handler)) {
                // Packages not registered by onExcluded are skipped; ConcurrentHashMap does not
                // accept a null key.
                AppCategory appCategory = packageHandlers.get(handler);
                if (appCategory == null) continue;

                // Lists are created on first match, so a category becomes a key only once it has a
                // file.
                List<FileItem> itemList = itemsByHandler.get(appCategory);
                if (itemList == null) {
                    itemList = new ArrayList<FileItem>();
                    itemsByHandler.put(appCategory, itemList);
                }
                itemList.add(fi);
                pendingItems.add(fi);
                itemCount.incrementAndGet();
                totalSize.addAndGet(fi.getSize());
            }
        }
    }

    @Override
    public void onExcluded(List<String> mExcludedPathList) {
        List<FileObject> appCategoryList = AppCategories.getAppCategoryList();
        if (appCategoryList != null) {
            for (FileObject fileInfo : appCategoryList) {
                if (fileInfo instanceof AppCategory) {
                    AppCategory appCategory = (AppCategory) fileInfo;
                    packageHandlers.put(appCategory.appInfo.packageName, appCategory);
                }
            }
        }
    }

    /**
     * Returns the live map rather than a copy, so later process calls keep changing what the
     * caller holds.
     */
    public final Map<AppCategory, List<FileItem>> getItemsByHandler() {
        return itemsByHandler;
    }
}
