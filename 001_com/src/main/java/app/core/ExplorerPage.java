package app.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.view.FileGridViewWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * One window (tab) of the explorer: the page view that shows it and the path it shows.
 */
public class ExplorerPage {

    private static int nextId;

    private final String pageId;
    private final FileGridViewWrapper wrapper;
    private List<String> displayPaths = new ArrayList<>();

    public ExplorerPage(FileGridViewWrapper wrapper) {
        this.wrapper = wrapper;
        this.pageId = "page" + (++nextId);
    }

    public FileGridViewWrapper getWrapper() {
        return wrapper;
    }

    /** The path the page shows. */
    public String getPath() {
        return wrapper.getCurrentPath();
    }

    public String getPageId() {
        return pageId;
    }

    /** The home page's name, a search's, a page's own (video://: Video), else the last part of the path. */
    public String getTitle(Context context) {
        String path = getPath();
        if (path == null && wrapper.getPageUrl() != null) {
            // a page that keeps its own place (du://) names it by its address
            return PathUtils2.getFileName(wrapper.getPageUrl());
        }
        if (path == null || "#home_page#".equals(path)) {
            return context.getString(R.string.home_page);
        }
        if (path.startsWith("search://")) {
            return context.getString(R.string.action_search);
        }
        if (PathUtils2.isSpecialPath(path)) {
            return PathUtils2.getDisplayName(path);
        }
        // a server's root by its host (and port), not its user and password
        String name = PathUtils2.getDefaultName(path);
        return name == null || name.isEmpty() ? path : name;
    }

    /** The tab's icon: the app's for the home page, a folder for the others. */
    public Drawable getIcon(Activity activity) {
        if ("#home_page#".equals(getPath())) {
            return activity.getApplicationInfo().loadIcon(activity.getPackageManager());
        }
        return activity.getResources().getDrawable(R.drawable.common_folder_color, activity.getTheme());
    }

    /** The parts of the path as the address bar shows them. */
    public void setDisplayPaths(List<String> paths) {
        displayPaths = paths;
    }
}
