package app.core;

import java.util.List;

/**
 * An analyzer that the disk scan feeds, folder by folder, between onScanStarted and stop.
 */
public interface DuplicateAnalyzerApi {
    void onScanStarted(List<String> paths);

    void onDirectoryScanned(AnalyzeTask task);

    void stop();
}
