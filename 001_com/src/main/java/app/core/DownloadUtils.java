package app.core;

import android.graphics.drawable.Drawable;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.util.PathUtils2;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Storage helpers of the cleaner and the media scanner: the mounted storage roots, lists without
 * repeats, and the icon of a cleaner folder.
 */
public final class DownloadUtils {

    private DownloadUtils() {
    }

    public static List<String> getStoragePaths() {
        return PathUtils2.getAllStoragePaths();
    }

    /** The list without repeats, first occurrence kept. */
    public static List<String> distinct(List<String> paths) {
        return new ArrayList<>(new LinkedHashSet<>(paths));
    }

    public static Drawable getIcon(String path) {
        return FexApplication.getInstance().getResources().getDrawable(R.drawable.cleaner_folder);
    }
}
