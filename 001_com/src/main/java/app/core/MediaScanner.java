/*
 * Pushes stored file groups to registered listeners on a new background thread for each scan call.
 * The thread first reports the storage roots, then reads groups from the store in pages of 100 and
 * forwards each group, then sends stop to every listener. Listeners sit in a copy-on-write list,
 * so they can be added or removed while the thread is iterating.
 */
package app.core;

import com.pelvorix.android.util.Logger;
import com.pelvorix.android.util.PathUtils2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MediaScanner {
    private final static String TAG = "de";
    private final List<DuplicateAnalyzerApi> listeners;
    private final FileAnalysisReader store;
    private volatile boolean cancelled = false;
    public void addListener(DuplicateAnalyzerApi listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(DuplicateAnalyzerApi listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public MediaScanner() {
       store = new FileAnalysisReader();
        listeners = new CopyOnWriteArrayList<>();
    }

    public void scan(String path) {
        // An invalid path returns at once, without starting a thread or notifying any listener.
        if (!PathUtils2.isValidPath(path)) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> roots = MediaPathUtils.getStorageRoots();
                // 通知扫描参数（路径信息）
                for (DuplicateAnalyzerApi listener : listeners) {
                    listener.onScanStarted(roots);
                }
                 int viewType = store.getFileViewType(path);
                 int offset = 0;
                 while (!cancelled) {
                     // The offset advances by the size of the page actually returned; for example
                     // 230 groups come back as 100, 100 and 30, and then the empty page at offset
                     // 230 ends the loop.
                     List<AnalyzeTask> files = store.getFileGroups(viewType, offset, 100);
                     if(files.isEmpty()) {
                         Logger.e(TAG, "finish getMediaFiles!");
                         break;
                     }
                     for(AnalyzeTask group : files) {
                         // Leaving this inner loop still advances the offset, and the while
                         // condition then ends the scan.
                         if (cancelled) {
                             break;
                         }
                         for (DuplicateAnalyzerApi listener : listeners) {
                             listener.onDirectoryScanned(group);
                         }
                     }
                    offset += files.size();
                 }
                // 通知扫描结束
                for (DuplicateAnalyzerApi listener : listeners) {
                    // stop is sent to every listener whether the loop ended on an empty page or on
                    // cancellation.
                    listener.stop();
                }
            }
        }).start();

    }
}
