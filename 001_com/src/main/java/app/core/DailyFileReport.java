/*
 * Builds a report of files added during the previous day and delivers it through a callback on the
 * main thread. load posts onStart, then on a pooled thread queries the scan index for a fixed set
 * of categories within the previous day's time range. It sums sizes per group, sorts the groups,
 * keeps the first five and folds the rest into one "other" item. It then computes each item's
 * percentage of the new-file total, or, when there are no items, the used and free percentages of
 * internal storage. Finally it posts onResult with the report.
 */
package app.core;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.AppPaths;
import com.pelvorix.android.util.CommonUtils;
import com.pelvorix.android.util.Logger;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.util.TaskExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 新增文件日报：统计前一天新增文件按目录分组的大小及占比
public class DailyFileReport {


    /**
     * Adds size to the group's running item, creating it on first sight. An empty group name falls
     * back to the name of the file's parent folder, so files in the same folder with no group
     * share one item.
     */
    private DailyItem accumulateGroup(String path, String groupName, long size, Map<String, DailyItem> subGroupName) {
        if (TextUtils.isEmpty(groupName)) {
            String parent = PathUtils2.getParentPath(path);
            groupName = PathUtils2.getFileName(parent);
        }

        DailyItem item;
        // An existing group only grows; its label is resolved once, when the group is first
        // created.
        if (subGroupName.containsKey(groupName)) {
            item = subGroupName.get(groupName);
            item.size += size;
        } else {
            item = new DailyItem();
            item.label = folderLabel(groupName);
            item.size = size;

            subGroupName.put(groupName, item);
        }

        return item;
    }

    /**
     * Fixed folder names map to localized strings. Any other name is tried as an installed package
     * name and shown as that app's label. If that lookup throws, for example because no package
     * has the name, the failure is logged and the raw name is returned.
     */
    private String folderLabel(String name) {
        if ("DCIM".equals(name)) {
            return getString(R.string.image);
        }

        if ("Screenshots".equals(name)) {
            return getString(R.string.screenshot);
        }

        if ("Download".equals(name)) {
            return getString(R.string.download);
        }

        if ("Backups".equals(name)) {
            return getString(R.string.cat_back_up);
        }

        if ("SDCards".equals(name)) {
            return getString(R.string.sdcard);
        }

        try {
            PackageManager pm = FexApplication.getAppContext().getPackageManager();
            return pm.getPackageInfo(name, 0).applicationInfo.loadLabel(pm).toString();
        } catch (Exception e) {
            Logger.debug("newFileDaily", e.toString());
        }

        return name;
    }

    private String otherLabel() {
        return getString(R.string.other);
    }

    private String getString(int resId) {
        return FexApplication.getAppContext().getString(resId);
    }

    /**
     * Runs on the main thread; a null callback is allowed and simply receives nothing.
     */
    private void notifyResult(final DailyReport report, final LoadCallback callback) {
        CommonUtils.postToMain(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResult(report);
                }
            }
        });
    }

    private void notifyStart(final LoadCallback callback) {
        CommonUtils.postToMain(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
    }

    public void load(final DailyFileReport.LoadCallback callback) {
        // onStart is posted before the background task is submitted; onResult is posted from that
        // task when it finishes.
        notifyStart(callback);

        TaskExecutor.executePooled(new Runnable() {
            @Override
            public void run() {
            Calendar endCal = Calendar.getInstance();
            // Moves back one day and sets the hour to 0, giving the start of the range on the
            // previous day.
            endCal.add(Calendar.DAY_OF_MONTH, -1);
            endCal.set(Calendar.HOUR_OF_DAY, 0);
            long startTime = endCal.getTimeInMillis();

            // Setting hour 24 rolls the lenient calendar to hour 0 of the following day, so the
            // range spans 24 hours.
            endCal.set(Calendar.HOUR_OF_DAY, 24);
            long endTime = endCal.getTimeInMillis();

                SearchCriteria criteria = new SearchCriteria();
                criteria.addCategory(1);
                criteria.addCategory(2);
                criteria.addCategory(3);
                criteria.addCategory(4);
                criteria.addCategory(6);
                criteria.addCategory(5);
                criteria.addCategory(7);
                criteria.addCategory(100);

                criteria.setTimeRange(startTime, endTime);
                // Returns the files in the added categories whose times fall within the range;
                // their count becomes fileCount.
                List<FileEntity> files = ScanIndex.getInstance().query(criteria);

                Logger.debug("newFileDaily", "all files size = " + files.size());

                Map<String, DailyItem> allGroups = new HashMap<>();
                for (FileEntity file : files) {
                    accumulateGroup(file.getPath(), file.getGroupName(), file.getSize(), allGroups);
                }

                List<DailyItem> allGroupList = new ArrayList<>();
                allGroupList.addAll(allGroups.values());

                // Sorts by DailyItem's own natural order; the positions after sorting decide which
                // five groups are shown on their own.
                Collections.sort(allGroupList);

                Logger.debug("newFileDaily", "all groups size = " + allGroupList.size());

                List<DailyItem> itemlist = new ArrayList<>();
                DailyItem otherItem = null;

                long totalNewSize = 0;
                // Every group adds to totalNewSize, but only the first five get their own entry,
                // with index 0 to 4. For example, seven groups give five entries plus one "other"
                // entry holding the sizes of groups six and seven, with index 5.
                for (int i = 0; i < allGroupList.size(); i++) {
                    DailyItem item = allGroupList.get(i);

                    totalNewSize += item.size;
                    if (i < 5) {
                        item.index = i;
                        itemlist.add(item);
                    } else {
                        if (otherItem == null) {
                            otherItem = new DailyItem();
                            otherItem.size = 0;
                            otherItem.label = otherLabel();
                        }

                        otherItem.size += item.size;
                    }
                }

                if (otherItem != null) {
                    otherItem.index = itemlist.size();
                    itemlist.add(otherItem);
                }

                Logger.debug("newFileDaily", "result size = " + itemlist.size());
                Logger.debug("newFileDaily", "new file total size = " + totalNewSize);




                List<String> paths = PathUtils2.getStoragePaths();
                final String intFilePath = AppPaths.getInternalStoragePath();
                final File intFile= new File(intFilePath);
                final long totalSize = intFile.getTotalSpace();
                final long restSize = intFile.getUsableSpace();

                long sdTotalSize = 0;
                // Totals the capacity of every storage path other than internal storage into
                // sdTotalSize.
                for (String path : paths) {
                    if (PathUtils2.isSamePath(path, intFilePath)) {
                        continue;
                    }

                    final File sdFile = new File(path);
                    sdTotalSize += sdFile.getTotalSpace();
                    sdFile.getUsableSpace();
                }



                DailyReport report = new DailyReport();
                report.newFileSize = totalNewSize;
                report.fileCount = files.size();
                report.sdTotalSize = sdTotalSize;
                report.setItems(itemlist);

                float[] usagePercent;
                // With no new files, the two percentages describe internal storage instead. For
                // example, 64 GB total with 16 GB usable gives 25 free and 75 used.
                if (itemlist.isEmpty()) {
                    report.hasNewFiles = false;
                    usagePercent = new float[2];

                    float a = (float)restSize * 100 / totalSize;

                    usagePercent[0] = 100 - a;
                    usagePercent[1] = a;

                } else {
                    report.hasNewFiles = true;
                    usagePercent = new float[itemlist.size()];
                    for (int i = 0; i < itemlist.size(); i++) {
                        DailyItem item = itemlist.get(i);

                        // Each share is taken of the new-file total, and the cast to float before
                        // multiplying keeps fractions. For example, 300 MB out of 1200 MB gives
                        // 25.0. Percents follow itemlist order, "other" last.
                        usagePercent[i] = (float)item.size * 100 / totalNewSize;
                    }
                }

                report.percents = usagePercent;

                notifyResult(report, callback);
                }
        });

    }

    public void release() {

    }


    /**
     * Both methods are invoked on the main thread through postToMain.
     */
    public interface LoadCallback {
        void onStart();
        void onResult(DailyReport report);
    }

}
