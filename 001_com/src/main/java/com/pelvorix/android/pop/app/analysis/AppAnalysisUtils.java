/*
 * Gathers per-app figures and permission descriptions for the analysis screens. analyzeAppAsync
 * can first rescan the app, then runs analyzeApp on a background thread and passes the cache size,
 * process count and memory size to a callback on the main thread, or an uninstalled flag when the
 * result is null. Permission text comes from a locale-chosen asset loaded by loadPermissionsJson,
 * which parsePermissionInfo reads one permission at a time, with getPermissionIcon mapping each
 * type to a drawable.
 */
package com.pelvorix.android.pop.app.analysis;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.LocaleHelper;
import com.pelvorix.android.pop.utils.DeviceUtils;
import com.pelvorix.android.util.Logger;
import com.pelvorix.fs.util.IoUtils;

import app.core.AppCategories;
import app.core.AppItem;
import app.core.FileGroup;
import app.core.ScanEngine;

import java.io.InputStream;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class AppAnalysisUtils {

    public static class AppAnalysisResult {
        public long cacheSize;
        public int processCount;
        public long memorySize;
    }

    /**
     * Returns null when the package name is empty or when any step throws, including the lookup
     * for a package that is not installed. analyzeAppAsync reports that null as uninstalled.
     */
    public static AppAnalysisResult analyzeApp(Context context, AppItem bAppItem) {
        AppAnalysisResult result = null;
        try {
            String pkgName = bAppItem.packageName;
            if (TextUtils.isEmpty(pkgName)) {
                return null;
            }
            PackageManager packageManager = context.getPackageManager();
            // Throws if the package is no longer installed
            packageManager.getApplicationInfo(pkgName, PackageManager.GET_SHARED_LIBRARY_FILES
                    | PackageManager.GET_META_DATA);

            ActivityManager mActivityManager = (ActivityManager) (context.getSystemService(Context.ACTIVITY_SERVICE));

            List<ActivityManager.RunningServiceInfo> runningServices = mActivityManager.getRunningServices(Integer.MAX_VALUE);
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = mActivityManager.getRunningAppProcesses();

            // The ids found from both running services and running processes give processCount,
            // and the same ids feed the memory lookup.
            int[] procIds = AppCategories.getProcessIds(runningServices, runningAppProcesses, pkgName);
            int processCount = procIds.length;

            long memorySize = AppCategories.getMemorySize(mActivityManager, runningServices, runningAppProcesses, pkgName, procIds);

            AppAnalysisResult analysisResult = new AppAnalysisResult();
            analysisResult.cacheSize = 0;
            analysisResult.processCount = processCount;
            analysisResult.memorySize = memorySize;

            List<FileGroup> groupInfos = bAppItem.getFileGroups();
            if (null != groupInfos) {
                // Only cache groups count. With a 3 MB cache group and a 2 MB non-cache group,
                // cacheSize ends at 3 MB, and a null list or null entries are skipped.
                for (FileGroup groupInfo : groupInfos) {
                    if (null != groupInfo) {
                        if (groupInfo.isCache()) {
                            analysisResult.cacheSize += groupInfo.length();
                        }
                    }
                }
            }
            result = analysisResult;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * A null info or a type outside 1 to 4 maps to the undetailed icon, so an info left with the
     * default type 0 gets it too.
     */
    public static int getPermissionIcon(PermissionInfo permissionInfo) {
        if (null == permissionInfo) {
            return R.drawable.ic_app_permission_undetail;
        }
        switch (permissionInfo.type) {
            case 1:
                return R.drawable.ic_app_permission_basic;
            case 2:
                return R.drawable.ic_app_permission_private;
            case 3:
                return R.drawable.ic_app_permission_money_charge;
            case 4:
                return R.drawable.ic_app_permission_dangerous;
            default:
                return R.drawable.ic_app_permission_undetail;
        }
    }


    /**
     * Picks the asset by LocaleHelper.currentLanguage, or by the default locale's country when
     * that is null. cn and tw, in any case, pick their own files, and anything else picks English.
     * Any read or parse failure returns null, and the stream is closed in every case.
     */
    public static JSONObject loadPermissionsJson() {
        String country = LocaleHelper.currentLanguage;
        if (null == country) {
            country = Locale.getDefault().getCountry();
        }
        Logger.log("country = " + country + ",curr_lang = " + LocaleHelper.currentLanguage);
        // The isChina value is only logged and plays no part in choosing the file.
        Logger.log("isChina = " + DeviceUtils.isChina());

        InputStream inputStream = null;
        try {
            String name;
            if (country.equalsIgnoreCase("cn")) {
                name = "app_permissions_cn.txt";
            } else if (country.equalsIgnoreCase("tw")) {
                name = "app_permissions_zh-Hant.txt";
            } else {
                name = "app_permissions_en.txt";
            }
            AssetManager assetManager = FexApplication.getInstance().getResources().getAssets();
            inputStream = assetManager.open(name);
            String data = IoUtils.readString(inputStream, "utf8");
            return new JSONObject(data);
        } catch (Exception e) {
            return null;
        } finally {
            if (null != inputStream) {
                IoUtils.closeQuietly(inputStream);
            }
        }
    }

    /**
     * Returns true only when getPackageInfo succeeds. Its exception for a missing package, or any
     * other, is logged and gives false.
     */
    static public boolean isPackageInstalled(Context cx, String pkgName) {
        try {
            cx.getPackageManager().getPackageInfo(pkgName, 0);
            return true;
        } catch (Exception e) {
            Logger.logError(e.toString());
        }
        return false;
    }

    public static class PermissionInfo {
        public String key;
        public String cusDes;
        public String des;
        public String level;
        public int type;
        public int iconRes;
    }

    /**
     * Never returns null. A null object gives an empty info whose iconRes is 0, and a missing
     * entry or field keeps the fields read so far and sets the undetailed icon.
     */
    public static PermissionInfo parsePermissionInfo(JSONObject jsonObject, String permisionName) {
        PermissionInfo permissionInfo = new PermissionInfo();
        if (null == jsonObject) {
            return permissionInfo;
        }
        try {
            JSONObject obj = jsonObject.getJSONObject(permisionName);
            permissionInfo.key = obj.getString("key");
            permissionInfo.cusDes = obj.getString("cus_des");
            permissionInfo.des = obj.getString("des");
            permissionInfo.level = obj.getString("level");
            permissionInfo.type = obj.getInt("type");
            // Runs only after every field parsed, so a failure above skips it and the catch
            // supplies the icon.
            permissionInfo.iconRes = getPermissionIcon(permissionInfo);
        } catch (Exception e) {
            permissionInfo.iconRes = R.drawable.ic_app_permission_undetail;
        }
        return permissionInfo;
    }

    @SuppressLint("InlinedApi")
    public static void analyzeAppAsync(final Context context, AppItem appItem, final AnalysisCallback callback, final boolean lastInstalled) {
        final AppItem bAppItem = appItem;

        AsyncTask<Void, Void, AppAnalysisResult> asyncTask = new AsyncTask<Void, Void, AppAnalysisResult>() {
            @Override
            protected AppAnalysisResult doInBackground(Void... params) {

                // Rescans the app first unless lastInstalled is true, so analyzeApp reads the file
                // groups present after the scan.
                if (!lastInstalled) {
                    ScanEngine.getInstance().scanApp(bAppItem);
                }
                return analyzeApp(context, bAppItem);
            }

            @Override
            protected void onPostExecute(final AppAnalysisResult result) {
                if (null != callback) {

                    boolean isUninstalled = false;
                    long cacheSize = 0;
                    long memorySize = 0;
                    int processCount = 0;

                    // A null result, from an empty package name or any failure in analyzeApp, is
                    // reported as uninstalled with every figure at 0.
                    if (result == null) {
                        isUninstalled = true;
                    } else {
                        processCount = result.processCount;
                        cacheSize = result.cacheSize;
                        memorySize = result.memorySize;
                    }
                    Logger.logTagged("appInfo", "isUninstalled = " + isUninstalled + " , processCount = " + processCount + " , cacheSize = " + cacheSize + ", memorySize = " + memorySize);
                    callback.onResult(isUninstalled, processCount, cacheSize, memorySize);
                }

            }
        };
        if (null != callback) callback.onStart();

        // From Honeycomb on, the thread pool executor lets several analyses run in parallel, and
        // older releases use plain execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
        } else {
            asyncTask.execute(new Void[]{});
        }
    }

    public interface AnalysisCallback {
        void onStart();

        /**
         * When isUninstalled is true, the other three arguments are always 0.
         */
        void onResult(boolean isUninstalled, int processCount, long cacheSize, long memorySize);
    }
}
