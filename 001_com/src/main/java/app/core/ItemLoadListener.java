/*
 * Callback that receives a map of file objects keyed by long, plus a key.
 */
package app.core;

import java.util.HashMap;

import com.pelvorix.fs.FileObject;

public interface ItemLoadListener {
    void onItemLoaded(HashMap<Long, FileObject> folderMap, long hashKey);
}
