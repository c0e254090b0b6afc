package com.pelvorix.android.pop.app.filetransfer.utils;

import android.content.Context;

import com.pelvorix.android.pop.AppFlags;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.topclassify.TopClassifyController;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.PathUtils2;

import java.util.List;

/**
 * The address bar's steps for a path of the transfer screens: each step's path and the name it
 * shows, from the transfer page (filesend://) or from the storage root that holds a folder.
 */
public class BreadcrumbHelper {

    public static void buildPaths(Context context, String path, List<String> paths, List<String> displayPaths) {
        if (path.startsWith("filesend://")) {
            paths.add("filesend://");
            displayPaths.add(context.getString(R.string.more_activity_share_with_all));
            if (!PathUtils.isFileSendRoot(path)) {
                paths.add(path);
                displayPaths.add(context.getString(TopClassifyController.TITLES[Integer.parseInt(path.substring(11))]));
            }
            return;
        }
        String root = "/";
        for (String storage : PathUtils2.getStorageRoots()) {
            if (path.startsWith(storage) && storage.length() > root.length()) {
                root = storage;
            }
        }
        paths.add(root);
        displayPaths.add(AppFlags.getPathDisplayName(root));
        String step = root.endsWith("/") ? root.substring(0, root.length() - 1) : root;
        for (String name : path.substring(root.length()).split("/")) {
            if (!name.isEmpty()) {
                step = step + "/" + name;
                paths.add(step);
                displayPaths.add(name);
            }
        }
    }
}
