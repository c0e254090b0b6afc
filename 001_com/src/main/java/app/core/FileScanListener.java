/*
 * Receives each file found by a scan, plus done/total progress counts.
 */
package app.core;

import java.io.File;

public interface FileScanListener {

    /**
     * 扫描回调
     *
     * @param file             文件
     */
    boolean onFile(File file);

    void onProgress(long done, long total);
}
