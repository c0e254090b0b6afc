package app.core;

import android.app.ActivityManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Debug;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.utils.AppUtils;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.impl.local.LocalFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The installed apps with the folders they keep on storage (Android/data, media and obb of each
 * storage root), and the processes and memory of a running app.
 */
public class AppCategories {
    private static final String[] APP_FOLDERS = {"Android/data/", "Android/media/", "Android/obb/"};

    /** Each installed app that is not part of the system, with its folders on storage. */
    public static Map<AppCategory, List<String>> getAppPackages() {
        Map<AppCategory, List<String>> map = new LinkedHashMap<>();
        PackageManager pm = FexApplication.getInstance().getPackageManager();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            List<String> folders = new ArrayList<>();
            List<LocalFile> children = new ArrayList<>();
            for (String root : PathUtils2.getStoragePaths()) {
                String base = root.endsWith("/") ? root : root + "/";
                for (String kind : APP_FOLDERS) {
                    String folder = base + kind + info.packageName;
                    folders.add(folder);
                    File dir = new File(folder);
                    if (dir.isDirectory()) {
                        children.add(new LocalFile(dir));
                    }
                }
            }
            map.put(new AppCategory(info, children, "app://" + info.packageName, AppUtils.getAppLabel(pm, info)), folders);
        }
        return map;
    }

    public static List<FileObject> getAppCategoryList() {
        return new ArrayList<FileObject>(getAppPackages().keySet());
    }

    /** The ids of the running processes of the package, from its processes and its services. */
    public static int[] getProcessIds(List<ActivityManager.RunningServiceInfo> services,
                                      List<ActivityManager.RunningAppProcessInfo> processes, String pkg) {
        Set<Integer> pids = new LinkedHashSet<>();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pkgList != null && Arrays.asList(process.pkgList).contains(pkg)) {
                    pids.add(process.pid);
                }
            }
        }
        if (services != null) {
            for (ActivityManager.RunningServiceInfo service : services) {
                if (service.pid != 0 && pkg.equals(service.service.getPackageName())) {
                    pids.add(service.pid);
                }
            }
        }
        int[] ids = new int[pids.size()];
        int i = 0;
        for (int pid : pids) {
            ids[i++] = pid;
        }
        return ids;
    }

    /** Bytes of memory (proportional set size) the processes use. */
    public static long getMemorySize(ActivityManager am, List<ActivityManager.RunningServiceInfo> services,
                                     List<ActivityManager.RunningAppProcessInfo> processes, String pkg, int[] pids) {
        if (pids.length == 0) {
            return 0;
        }
        long size = 0;
        for (Debug.MemoryInfo info : am.getProcessMemoryInfo(pids)) {
            size += info.getTotalPss() * 1024L;
        }
        return size;
    }
}
