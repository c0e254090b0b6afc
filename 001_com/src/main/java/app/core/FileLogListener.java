package app.core;

/**
 * Told by ScanResultStore of each file that appeared or changed on storage.
 */
public interface FileLogListener {
    void onFileCreated(FileEntity file);

    void onFileModified(FileEntity file);
}
