package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.FileObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Which app a folder on storage belongs to: an app's own Android/data, media and obb folders,
 * and the folders the user assigned to an app, kept in preferences.
 */
public class RemnantPackageData {
    private static final String[] APP_DIRS = {"Android/data/", "Android/media/", "Android/obb/"};
    private static RemnantPackageData instance;
    private final SharedPreferences owners;
    private final Context context;

    /** A folder an app left behind; excluded ones are kept when the rest is deleted. */
    public static class RemnantFolder {
        public final String path;
        public boolean excluded;
        private Object task;

        public RemnantFolder(String path) {
            this.path = path;
        }

        public Object getTask() {
            return task;
        }

        public void setTask(Object task) {
            this.task = task;
        }
    }

    /** The app a folder is assigned to. */
    public static class RemnantInfo {
        public final String packageName;

        RemnantInfo(String packageName) {
            this.packageName = packageName;
        }
    }

    /** The app a folder belongs to by its place, and how many apps own folders there. */
    public static class RemnantDetail {
        public final String packageName;
        public final int appCount;

        RemnantDetail(String packageName, int appCount) {
            this.packageName = packageName;
            this.appCount = appCount;
        }
    }

    public interface Callback {
        void onFinished();

        void onFileAnalyzed(FileObject fileInfo);
    }

    public interface RemnantCallback {
        void onComplete();
    }

    public static synchronized RemnantPackageData getInstance() {
        if (instance == null) {
            instance = new RemnantPackageData(FexApplication.getInstance());
        }
        return instance;
    }

    private RemnantPackageData(Context context) {
        owners = context.getSharedPreferences("remnant_folders", Context.MODE_PRIVATE);
        this.context = context;
    }

    /** The app whose own folder (Android/data/<package>...) holds the path, or null. */
    static String ownerByPlace(String path) {
        for (String root : PathUtils2.getStoragePaths()) {
            for (String dir : APP_DIRS) {
                String base = PathUtils2.formatPath(root, true) + dir;
                if (path.startsWith(base) && path.length() > base.length()) {
                    String rest = path.substring(base.length());
                    int slash = rest.indexOf('/');
                    return slash < 0 ? rest : rest.substring(0, slash);
                }
            }
        }
        return null;
    }

    public RemnantInfo findRemnant(FileObject file) {
        String path = PathUtils2.normalizePath(file.getPath());
        String pkg = owners.getString(path, ownerByPlace(path));
        return pkg == null ? null : new RemnantInfo(pkg);
    }

    public RemnantDetail findRemnantDetail(FileObject file) {
        String path = PathUtils2.normalizePath(file.getPath());
        String byPlace = ownerByPlace(path);
        String assigned = owners.getString(path, null);
        int apps = (byPlace != null ? 1 : 0) + (assigned != null && !assigned.equals(byPlace) ? 1 : 0);
        return apps == 0 ? null : new RemnantDetail(byPlace != null ? byPlace : assigned, apps);
    }

    /** Assigns the folder to the app (none when pkg is null), then calls back. */
    public void startRemove(Context context, FileObject file, String pkg, boolean save, RemnantCallback callback) {
        String path = PathUtils2.normalizePath(file.getPath());
        SharedPreferences.Editor editor = owners.edit();
        if (pkg == null) {
            editor.remove(path);
        } else {
            editor.putString(path, pkg);
        }
        if (save) {
            editor.apply();
        }
        if (callback != null) {
            callback.onComplete();
        }
    }

    /** Reports each listed folder that belongs to an app. */
    public void analyze(String source, List<FileObject> files, Callback callback) {
        for (FileObject file : files) {
            if (findRemnant(file) != null) {
                callback.onFileAnalyzed(file);
            }
        }
        callback.onFinished();
    }

    /** The package file of the app while it is installed, else null. */
    public String getApkPath(String pkg) {
        try {
            return context.getPackageManager().getApplicationInfo(pkg, 0).sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The existing folders that belong to the app. */
    public List<String> getFolders(String pkg) {
        List<String> folders = new ArrayList<>();
        for (String root : PathUtils2.getStoragePaths()) {
            for (String dir : APP_DIRS) {
                File folder = new File(PathUtils2.formatPath(root, true) + dir + pkg);
                if (folder.isDirectory()) {
                    folders.add(folder.getPath());
                }
            }
        }
        for (Map.Entry<String, ?> entry : owners.getAll().entrySet()) {
            if (pkg.equals(entry.getValue()) && new File(entry.getKey()).isDirectory()
                    && !folders.contains(entry.getKey())) {
                folders.add(entry.getKey());
            }
        }
        return folders;
    }

    /** Forgets the folders assigned to the app. */
    public void forget(String pkg) {
        SharedPreferences.Editor editor = owners.edit();
        for (Map.Entry<String, ?> entry : owners.getAll().entrySet()) {
            if (pkg.equals(entry.getValue())) {
                editor.remove(entry.getKey());
            }
        }
        editor.apply();
    }
}
