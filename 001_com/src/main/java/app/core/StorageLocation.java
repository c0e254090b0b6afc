/*
 * A storage location given by an identifier string and a directory.
 */
package app.core;

import java.io.File;

public interface StorageLocation {
    String getIdentifier();

    File getDirectory();
}
