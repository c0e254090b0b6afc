package app.core;

import android.content.Context;

import com.pelvorix.android.pop.AppPaths;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;

import java.util.ArrayList;

/**
 * The navigation group of downloads: the storage's Download folder.
 */
public class DownloadMenu extends NavGroup {

    public DownloadMenu() {
        super(R.drawable.nav_download, R.string.nav_downloads);
    }

    @Override
    public String getKey() {
        return "Download";
    }

    @Override
    public int getType() {
        return 1;
    }

    /** The group expands into its entries instead. */
    @Override
    public void execute() {
    }

    @Override
    public void initChildren() {
        Context context = FexApplication.getInstance();
        children = new ArrayList<>();
        children.add(new PathMenuEntry(context.getString(R.string.nav_downloads),
                new java.io.File(AppPaths.getStoragePath(), "Download").getPath()));
        for (MenuEntry child : children) {
            child.refreshVisibility();
        }
    }
}
