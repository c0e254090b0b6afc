package app.core;

import java.util.HashMap;

import com.pelvorix.fs.FileInfo2;

public interface ItemLoadListener {
    /**
     * hashKey identifies the entry in folderMap that was loaded.
     */
    void onItemLoaded(HashMap<Long, FileInfo2> folderMap, long hashKey);
}
