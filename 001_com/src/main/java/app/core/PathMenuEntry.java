package app.core;

import com.pelvorix.android.pop.view.FileExplorerActivity;

/**
 * A navigation entry that opens a path in the explorer; the path is also its key.
 */
public class PathMenuEntry extends MenuEntry {

    public PathMenuEntry(String label, String path) {
        super(null, label, path);
    }

    public PathMenuEntry(int iconRes, String label, String path) {
        super(loadTintedIcon(iconRes), label, path);
    }

    @Override
    public String getPath() {
        return key;
    }

    @Override
    public void onClick() {
        FileExplorerActivity.getInstance().openPath(key);
    }
}
