/*
 * Represents an entry built from file information, passing only the access time, write time and
 * path to BaseEntry; the constructor does not keep its other arguments.
 */
package app.core;

import com.hierynomus.msdtyp.FileTime;

public class FileInfoEntry extends BaseEntry {
    FileInfoEntry(long accessTime, long writeTime, String path, FileTime owner, FileTime group, FileTime sacl, FileTime dacl, long creationTime, long modifiedTime, long attributes, long accessMask, byte[] fileNameInformation) {
        super(accessTime, writeTime, path);
    }
}
