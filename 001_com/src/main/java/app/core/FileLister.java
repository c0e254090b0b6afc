package app.core;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fs.FileObjectFilter;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.impl.local.LocalFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the folders apps keep on storage: "appfolder://" holds one AppCategory per installed app
 * that has a folder under Android/data, Android/obb or Android/media of a storage volume; an
 * AppCategory holds those folders, and a folder its files.
 */
public class FileLister {
    private static final String[] APP_DIRS = {"Android/data/", "Android/obb/", "Android/media/"};

    public List<FileObject> listFiles(FileObject dir, FileObjectFilter filter, TypedMap extra) throws FileSystemException {
        List<FileObject> result = new ArrayList<>();
        if (dir instanceof AppCategory) {
            for (LocalFile folder : ((AppCategory) dir).children) {
                if (filter == null || filter.accept(folder)) {
                    result.add(folder);
                }
            }
        } else if ("appfolder://".equals(dir.getPath())) {
            PackageManager pm = FexApplication.getInstance().getPackageManager();
            for (ApplicationInfo app : pm.getInstalledApplications(0)) {
                List<LocalFile> folders = new ArrayList<>();
                for (String root : PathUtils2.getStoragePaths()) {
                    for (String appDir : APP_DIRS) {
                        File folder = new File(root, appDir + app.packageName);
                        if (folder.isDirectory()) {
                            folders.add(new LocalFile(folder));
                        }
                    }
                }
                if (!folders.isEmpty()) {
                    AppCategory category = new AppCategory(app, folders, "appfolder://" + app.packageName,
                            app.loadLabel(pm).toString());
                    if (filter == null || filter.accept(category)) {
                        result.add(category);
                    }
                }
            }
        } else {
            result.addAll(LocalFile.listFiles(dir.getDisplayPath() != null ? dir.getDisplayPath() : dir.getPath(), filter));
        }
        return result;
    }
}
