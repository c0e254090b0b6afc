/*
 * Menu entry with the given title that passes "l_f_hidelist" to MenuEntry. When clicked, it opens
 * HideListActivity from the current FileExplorerActivity instance.
 */
package app.core;

import com.pelvorix.android.pop.app.HideListActivity;
import com.pelvorix.android.pop.view.FileExplorerActivity;

public class HideListCard extends MenuEntry {

    public HideListCard(String title) {
        super(null, title, "l_f_hidelist");
    }

    @Override
    public void onClick() {
        HideListActivity.launch(FileExplorerActivity.getInstance());
    }

}
