/*
 * Models a bookmarked location as a FileObject so it can be listed with files, persisting only its
 * title, path, virtual key and directory flag through Gson's Expose annotations. refreshIcon
 * derives the icon and the directory flag from the path, and fromShortcut builds an instance from
 * a shortcut record. open dispatches on the kind of path to the explorer activity, handing link
 * targets to CheckPathTask for a background directory check. Most FileObject members are fixed
 * stubs that ignore their input and return constant values.
 */
package com.pelvorix.android.pop.app.favorite;

import android.graphics.drawable.Drawable;

import app.core.FileIconHelper;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.shortcut.ShortcutFormat;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.utils.ShortcutUtils;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.MimeUtils;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.util.TaskExecutor;
import com.pelvorix.android.view.FileGridViewWrapper;
import com.pelvorix.android.view.WebViewWrapper;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.FileType;
import com.pelvorix.fs.impl.local.LocalFile;

public class Favorite implements FileObject {
    /**
     * Not annotated with Expose, so it is never written to the bookmark file and must be
     * recomputed by refreshIcon after loading.
     */
    private Drawable icon;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("path")
    private String path;

    @Expose
    @SerializedName("virtualKey")
    private String virtualKey;

    /**
     * Stored under the JSON key isDir and stays false until refreshIcon or setDirectory sets it.
     */
    @Expose
    @SerializedName("isDir")
    private boolean directory;

    public Favorite(Drawable icon, String title, String path) {
        this.icon = icon;
        this.title = title;
        this.path = path;
    }

    /**
     * Local paths get their icon and directory flag from the real file; every other path keeps
     * directory true and picks an icon from the form of the path alone.
     */
    public static void refreshIcon(Favorite favorite) {
        String path = favorite.getPath();
        Drawable icon;
        boolean directory = true;
        if (PathUtils2.isLocal(path)) {
            FileObject fi = LocalFile.fromPath(path);
            icon = FileIconHelper.getIconFor(fi);
            directory = fi.getFileType().isDirectory();
        } else {
            if (PathUtils2.isSpecialPath(path)) {
                icon = ThemeManager.getInstance().getDrawable(R.drawable.sort_icon);
            } else if (PathUtils2.isArchivePath(path)) {
                icon = FileIconHelper.getIconForName(FileType.SPECIAL_FOLDER.getIconKey());
            } else if (path.endsWith("/")) {
                if (!PathUtils2.isRootPath(path) && !PathUtils2.isNetworkRoot(path)) {
                    icon = FileIconHelper.getIconForName(FileType.FOLDER.getIconKey());
                } else {
                    icon = FileIconHelper.getIconForName(FileType.SPECIAL_FOLDER.getIconKey());
                }
            } else {
                // Concatenating with an empty string turns a null MIME type into the text null
                // rather than passing null on.
                icon = FileIconHelper.getIconForName(MimeUtils.getMimeType(path) + "");
            }
        }
        favorite.setIcon(icon);
        favorite.setDirectory(directory);
    }

    /**
     * The virtual key is an optional attribute; without it no shortcut icon is looked up, and
     * refreshIcon then sets the icon and directory flag from the path.
     */
    public static Favorite fromShortcut(ShortcutFormat format) {
        String path = format.targetLocation;
        String virtualKey = format.getAttribute("virtualKey");
        Drawable icon = null;
        if (virtualKey != null) {
            icon = ShortcutUtils.getIcon(virtualKey, path);
        }
        Favorite favorite = new Favorite(icon, format.shortcutName, path);
        favorite.setVirtualKey(virtualKey);
        refreshIcon(favorite);
        return favorite;
    }

    public void setVirtualKey(String virtualKey) {
        this.virtualKey = virtualKey;
    }

    @Override
    public void setName(String s) {

    }

    @Override
    public String getName() {
        return title;
    }

    @Override
    public String getDisplayPath() {
        return path;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public boolean isDirectory() {
        // Always false; the stored flag is read through getFileType and isDir.
        return false;
    }

    /**
     * Reports the stored flag as DIRECTORY or FILE, so listing code sees the kind that refreshIcon
     * recorded.
     */
    @Override
    public FileType getFileType() {
        if (directory) {
            return FileType.DIRECTORY;
        } else {
            return FileType.FILE;
        }
    }

    @Override
    public void setFileType(FileType fileType) {

    }

    @Override
    public boolean isWritable() {
        return false;
    }

    @Override
    public void setWritable(boolean b) {

    }

    @Override
    public boolean isAccessible() throws FileSystemException {
        return false;
    }

    @Override
    public long lastModified() {
        return 0;
    }

    @Override
    public long getModifiedTime() {
        return 0;
    }

    @Override
    public long getCachedModifiedTime() {
        return 0;
    }

    @Override
    public long length() {
        return 0;
    }

    @Override
    public int getSortOrder() {
        return -2;
    }

    @Override
    public void setSortOrder(int i) {

    }

    @Override
    public boolean supports(int i) {
        return false;
    }

    @Override
    public Object putExtra(String s, Object o) {
        return null;
    }

    @Override
    public Object getExtra(String s) {
        return null;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getVirtualKey() {
        return virtualKey;
    }

    public boolean isDir() {
        return directory;
    }

    /**
     * Errors of any kind, including a null activity, are caught and printed, so a failed open
     * shows nothing to the user.
     */
    public void open() {
        try {
            FileExplorerActivity activity = FileExplorerActivity.getInstance();
            // The count of open windows is read up front, because both the synchronous branch and
            // CheckPathTask compare it against the limit of 12.
            int index = activity.getWindowList().size();
            // Special paths open no new window: an existing web view wrapper for the path is
            // navigated to the default URL with the virtual key, and only if that key is valid.
            if (PathUtils2.isSpecialPath(this.path)) {
                FileGridViewWrapper wrapper = activity.findWrapper(this.path);
                if (wrapper != null && wrapper instanceof WebViewWrapper) {
                    if (ShortcutUtils.isValidKey(virtualKey)) {
                        ((WebViewWrapper) wrapper).navigate(AppSettings.getInstance().getDefaultUrl(), virtualKey);
                    }
                }
            } else {
                if (PathUtils2.isLinkPath(path)) {
                    // The resolved target replaces the stored path; the directory check runs off the main thread.
                    String target = path = PathUtils2.resolveLink(path);
                    TaskExecutor.executePooled(new CheckPathTask(this, activity, target, index));
                } else if (PathUtils2.isArchivePath(this.path)) {
                    activity.openPath(this.path);
                } else if (FileSystemManager.forContext(activity).exists(this.path)) {
                    if (!FileSystemManager.forContext(activity).isDirectory(this.path)
                            && !PathUtils2.isSystemPath(this.path)
                            && !PathUtils2.isHiddenPath(this.path)
                            && !PathUtils2.isMediaPath(this.path)
                            && !PathUtils2.isRecycleBin(this.path)) {
                        activity.openFolder(this.path);
                    } else {
                        // For example, with 12 windows already open the index is 12, so the
                        // message is shown; with 11 open the path opens.
                        if (index >= 12) {
                            activity.showMessage(R.string.exceed_long_folder);
                        } else {
                            activity.openPath(this.path);
                        }
                    }
                } else {
                    // A path that no longer exists gets an error message instead of opening.
                    activity.showMessage(R.string.open_home_error);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "Favorite{" +
                "leftDrawable=" + icon +
                ", title='" + title + '\'' +
                ", path='" + path + '\'' +
                ", virtualKey='" + virtualKey + '\'' +
                ", isDir=" + directory +
                '}';
    }

    /**
     * Only the title and path are carried over; the virtual key and directory flag are left out.
     */
    public ShortcutFormat toShortcut() {
        ShortcutFormat format = new ShortcutFormat();
        format.shortcutName = title;
        format.targetLocation = path;
        return format;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
