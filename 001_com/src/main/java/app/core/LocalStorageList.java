/*
 * Builds the children of the local storage menu in a fixed order: a home entry, a market shortcut,
 * an entry for the root path "/", an open-in-explorer action, and then one entry for each storage
 * root. Every child goes through addChildIfVisible, so any of them may be left out of the final
 * list.
 */
package app.core;

import android.content.Context;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.StorageConfig;
import com.pelvorix.android.pop.StorageNames;
import com.pelvorix.android.util.PathUtils2;

import java.util.ArrayList;
import java.util.List;

public class LocalStorageList extends LabeledListItem {

    public LocalStorageList() {
        super(2131233194, 1);
    }


    @Override
    public String getTag() {
        return "LocalSdcard";
    }


    @Override
    public void initChildren() {
        Context ctx = FexApplication.getInstance().getApplicationContext();
        // A new list replaces the old one, so calling initChildren again rebuilds the menu instead
        // of appending to it.
        this.children = new ArrayList<>();
        String label = ctx.getString(2131822102);
        addChildIfVisible(new PathMenuEntry(label, "#home_page#"));

        MarketShortcut marketShortcut = new MarketShortcut();
        
        addChildIfVisible(marketShortcut);
        String label1 = ctx.getString(2131822095);
        PathMenuEntry openSdcardPage = new PathMenuEntry(label1, "/");
        addChildIfVisible(openSdcardPage);

        String label2 = ctx.getString(2131820612);
        addChildIfVisible(new OpenInExplorerAction(label2));
        List<String> roots = PathUtils2.getAllStoragePaths();


        String defSdcardPath = StorageConfig.getDefaultSdcardPath();
        // remove returns true only when the default path is among the roots, so it moves to the
        // front only in that case; for example [A, B, D] with D as the default becomes [D, A, B].
        // This needs a modifiable list.
        if (roots.remove(defSdcardPath)) {
            roots.add(0, defSdcardPath);
        }


        for (String rootPath : roots) {
            // The display name is derived from each root path and reuses the label variable.
            label = StorageNames.getDisplayName(rootPath);
            PathMenuEntry sdcardPath = new PathMenuEntry(label, rootPath);
            addChildIfVisible(sdcardPath);
        }
    }

}
