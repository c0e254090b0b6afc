/*
 * Contract for a scan job: listener and callback registration, start and stop, delivery of a
 * ScanResult, and access to the result item, the job id and the scanned paths.
 */
package app.core;

import com.pelvorix.android.cleaner.scandisk.ScanResult;

import java.util.List;

public interface ScanJob {

    CleanItem getResult();
    void addListener(ScanListener scan);
    void removeListener(ScanListener scan);
    void addCallback(ScanListener scan);
    void start();
    void stop();
    void onScanResult(ScanResult scan);
    int getId();
    List<String> getPaths();
}
