package app.core;

/**
 * Receives the encoding progress: the part done against the total.
 */
public interface EncodeProgressListener {
    void onProgress(int done, int total);
}
