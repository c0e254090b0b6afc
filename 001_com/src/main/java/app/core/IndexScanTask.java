package app.core;

import java.io.File;
import java.util.List;

/**
 * A full scan: indexes every file under the storage roots through ScanResultStore.
 */
public class IndexScanTask {
    private final Callback callback;

    /** Told when the scan has ended. */
    public interface Callback {
        void onDone();

        void onError();
    }

    public IndexScanTask(Callback callback) {
        this.callback = callback;
    }

    public void execute(List<String> roots) {
        try {
            for (String root : roots) {
                walk(new File(root));
            }
        } catch (RuntimeException e) {
            callback.onError();
        }
        callback.onDone();
    }

    private void walk(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                walk(file);
            } else {
                ScanResultStore.getInstance().addScanned(file);
            }
        }
    }
}
