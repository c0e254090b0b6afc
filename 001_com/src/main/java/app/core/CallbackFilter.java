/*
 * Keeps ScanListener callbacks in a copy-on-write list and forwards the path of each ScanResult to
 * all of them.
 */
package app.core;

import com.pelvorix.android.cleaner.scandisk.ScanResult;
import com.pelvorix.android.util.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CallbackFilter implements ScanJob {
    /**
     * Copy-on-write lets onScanResult iterate while other threads add listeners without a
     * ConcurrentModificationException. Each loop sees a snapshot of the list.
     */
    private CopyOnWriteArrayList<ScanListener> callbacks = new CopyOnWriteArrayList<>();

    @Override
    public void addListener(ScanListener listener) {
        // Null listeners are dropped. Duplicates are kept, so a listener added twice hears each
        // path twice.
        if (listener == null) {
            return;
        }
        callbacks.add(listener);
    }

    @Override
    public void removeListener(ScanListener listener) {

    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public int getId() {
        return 0;
    }

    @Override
    public CleanItem getResult() {
        return null;
    }

    @Override
    public List<String> getPaths() {
        return null;
    }

    @Override
    public void addCallback(ScanListener listener) {
        // Logs each added listener at error level.
        Logger.e("GenericFilter", "add callback:" + listener);
        callbacks.add(listener);
    }

    @Override
    public void onScanResult(ScanResult result) {
        // Each listener receives the result's path through onScanningPath, in the order the listeners
        // were added.
        for (ScanListener listener : callbacks) {
            listener.onScanningPath(result.path);
        }
    }
}
