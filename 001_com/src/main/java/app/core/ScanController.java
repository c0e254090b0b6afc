/*
 * Contract for controlling a scan's lifecycle and submitting ScanJob lists with a PathFilter.
 */
package app.core;

import java.util.List;

public interface ScanController {
    void cancel();

    void destroy();

    void resume();

    void scanItems(List<ScanJob> list, com.pelvorix.android.cleaner.scandisk.PathFilter pathFilter);

    void start();
}
