/*
 * Callback reporting bytes handled so far against the total.
 */
package app.core;

public interface ProgressListener {
    void onProgress(long bytesSoFar, long totalBytes);
}
