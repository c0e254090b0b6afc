package com.rennenia.editor.v2.common;

/**
 * Told when FileLoadTask starts and ends reading a document.
 */
public interface FileLoadListener {
    void onStart();

    /** The text read (null on error), the charset it was read in, the error, its line count. */
    void onLoaded(StringBuilder text, String encoding, Throwable error, int lineCount);
}
