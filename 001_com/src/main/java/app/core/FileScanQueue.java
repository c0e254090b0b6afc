package app.core;

import android.media.MediaScannerConnection;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.util.TaskExecutor;
import com.pelvorix.fs.FileObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands files that a task wrote to the media scanner, so the gallery and the categories see them;
 * files on servers are not scanned.
 */
public class FileScanQueue {
    private static final FileScanQueue instance = new FileScanQueue();

    public static FileScanQueue getInstance() {
        return instance;
    }

    /** Queues the files for the scanner on a worker. */
    public void enqueue(List<FileObject> files, int priority) {
        List<String> paths = new ArrayList<>();
        for (FileObject file : files) {
            if (PathUtils2.isLocalPath(file.getPath())) {
                paths.add(file.getPath());
            }
        }
        if (paths.isEmpty()) {
            return;
        }
        TaskExecutor.executePooled(() -> MediaScannerConnection.scanFile(FexApplication.getInstance(),
                paths.toArray(new String[0]), null, null));
    }
}
