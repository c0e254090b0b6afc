package com.pelvorix.android.pop.multicopy;

import java.io.File;

/**
 * A copy split into segments that run side by side; it keeps what each segment has done in a
 * temp file beside the target, so that a broken copy can go on later.
 */
public class MultiThreadCopy {

    /** The file beside path where a segmented copy keeps its segments' progress. */
    public static File getTempFile(String path) {
        return new File(path + ".tmp");
    }
}
