/*
 * Callback for tagged file events and flush requests from the watchers.
 */
package com.pelvorix.android.scanner.service;

public interface ScanListener {

    void onEvent(int sourceId, int operate, String filePath, int pathType);

    void onFlush();
}
