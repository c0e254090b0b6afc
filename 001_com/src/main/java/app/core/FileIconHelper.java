package app.core;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.MimeUtils;
import com.pelvorix.fs.FileObject;

import java.util.HashMap;
import java.util.Map;

/**
 * File icons by type key: a folder key (FileType names such as "folder", "root") or a MimeUtils type
 * code as text; and which files get a picture thumbnail instead, through the IconProviders
 * registered for their type (pictures and videos, APKs).
 */
public class FileIconHelper {

    private static FileIconHelper instance;
    private static Context context;

    private final Map<String, IconProvider> providerMap = new HashMap<>();

    private FileIconHelper(Context context) {
        register(new MediaThumbnailLoader(context));
        register(new ApkIconLoader(context));
    }

    private void register(IconProvider provider) {
        for (String type : provider.getSupportedTypes()) {
            providerMap.put(type, provider);
        }
    }

    public static synchronized FileIconHelper getInstance(Context ctx) {
        if (instance == null) {
            instance = new FileIconHelper(ctx.getApplicationContext());
        }
        return instance;
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static void setContext(Context ctx) {
        init(ctx);
    }

    private static Context context() {
        return context != null ? context : FexApplication.getInstance();
    }

    public Map<String, IconProvider> getProviderMap() {
        return providerMap;
    }

    /** The type key of a file: "folder" for a folder, else its MimeUtils type code. */
    public static String getIconKey(FileObject file) {
        if (file.isDirectory() || file.getFileType().isDirectory()) {
            return file.getFileType().isDirectory() ? file.getFileType().getIconKey() : "folder";
        }
        return String.valueOf(MimeUtils.getFileType(file.getName()));
    }

    public static int getIconType(FileObject file) {
        return file.isDirectory() ? -1 : MimeUtils.getFileType(file.getName());
    }

    /** The drawable resource for a type key. */
    public static int getIconResId(String key) {
        int type;
        try {
            type = Integer.parseInt(key);
        } catch (NumberFormatException e) {
            return key != null && (key.contains("folder") || key.equals("root")) ? R.drawable.common_folder_color
                    : R.drawable.common_file_color;
        }
        if (MimeUtils.isImage(type)) {
            return R.drawable.file_icon_image;
        } else if (MimeUtils.isVideo(type)) {
            return R.drawable.file_icon_video;
        } else if (MimeUtils.isAudio(type)) {
            return R.drawable.file_icon_audio;
        } else if (MimeUtils.isText(type) || MimeUtils.isWebPage(type)) {
            return R.drawable.file_icon_text;
        } else if (MimeUtils.isArchive(type)) {
            return R.drawable.file_icon_archive;
        } else if (MimeUtils.isApk(type)) {
            return R.drawable.file_icon_apk;
        } else if (MimeUtils.isDocument(type) || MimeUtils.isEbook(type)) {
            return R.drawable.file_icon_document;
        }
        return type == -1 ? R.drawable.common_folder_color : R.drawable.common_file_color;
    }

    public static int getIconResId(FileObject file) {
        return getIconResId(getIconKey(file));
    }

    public static Drawable getIcon(String key) {
        return ThemeManager.getInstance().getDrawable(getIconResId(key));
    }

    public static Drawable getIcon(FileObject file) {
        return getIconFor(file);
    }

    public static Drawable getIconForName(String key) {
        return getIcon(key);
    }

    public static Drawable getDrawableById(String key) {
        return getIcon(key);
    }

    public static Drawable getIconForType(String key) {
        return getIcon(key);
    }

    public static Drawable getFileTypeIcon(String key) {
        return getIcon(key);
    }

    public static Drawable getIconFor(FileObject file) {
        return getIcon(getIconKey(file));
    }

    public static Drawable getFileIcon(FileObject file) {
        return file == null ? getIcon("file") : getIconFor(file);
    }

    /** Whether a provider makes a picture for files of this file's type. */
    public static boolean supportsThumbnail(FileObject file) {
        return !file.isDirectory() && getInstance(context()).providerMap.containsKey(getIconKey(file));
    }

    /** Whether the provider for the file's type has an icon made for it. */
    public static boolean hasIcon(FileObject file) {
        IconProvider provider = getInstance(context()).providerMap.get(getIconKey(file));
        return provider != null && provider.hasIcon(file);
    }

    public static boolean isThumbnailType(FileObject file) {
        return supportsThumbnail(file);
    }

    public static boolean hasThumbnail(FileObject file) {
        return isShowThumbnailEnabled() && supportsThumbnail(file);
    }

    public static boolean isShowThumbnailEnabled() {
        return com.pelvorix.android.pop.AppSettings.getInstance().getBoolean("show_thumbnail", true);
    }

    public static int getIconSize() {
        return (int) (48 * context().getResources().getDisplayMetrics().density);
    }

    public static int getThumbnailSize(FileObject file) {
        return getIconSize() * 2;
    }

    /** Cache names are built from path and modified time (getCacheFileName) for every file. */
    public static boolean usesNewCacheName(FileObject file) {
        return true;
    }

    public static String getCacheFileName(FileObject file) {
        return Integer.toHexString(file.getDisplayPath().hashCode()) + "_" + file.lastModified() + ".png";
    }
}
