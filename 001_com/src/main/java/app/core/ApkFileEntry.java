package app.core;

import android.content.pm.ApplicationInfo;

import com.pelvorix.fs.FileType;
import com.pelvorix.fs.impl.local.LocalFile;

import java.io.File;

/**
 * An installed app's package file, listed under the app's name.
 */
public class ApkFileEntry extends LocalFile {

    private final ApplicationInfo appInfo;

    public ApkFileEntry(String path, FileType type, String label, ApplicationInfo appInfo) {
        super(new File(path));
        this.appInfo = appInfo;
        this.fileType = type;
        this.name = label;
    }

    public ApplicationInfo getAppInfo() {
        return appInfo;
    }

    public String getPackageName() {
        return appInfo.packageName;
    }
}
