/*
 * Menu entry that, when clicked, asks the file explorer activity's shared instance to open the
 * path stored as this entry's key.
 */
package app.core;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.view.FileExplorerActivity;

public class OpenInExplorerAction extends MenuEntry {
    public OpenInExplorerAction(String key) {
        super(null, key, AppSettings.getInstance().getDefaultValue());
    }

    @Override
    public void onClick() {
        FileExplorerActivity.getInstance().openPath(getKey());
    }
}
