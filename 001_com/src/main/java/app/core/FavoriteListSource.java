/*
 * Extends NullFileSystem with a single static lookup that returns the FavoriteManager singleton's
 * current list of favorite files.
 */
package app.core;

import java.util.List;

import com.pelvorix.android.pop.app.favorite.FavoriteManager;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.NullFileSystem;

public class FavoriteListSource extends NullFileSystem {

    public static List<FileObject> getFavorites() {
        return FavoriteManager.getInstance().getFavorites();
    }
}
