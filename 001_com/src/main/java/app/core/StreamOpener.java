/*
 * DataSource that can open a ScanItemType, which may throw IOException.
 */
package app.core;

import java.io.IOException;

public interface StreamOpener extends DataSource {
    ScanItemType open() throws IOException;
}
