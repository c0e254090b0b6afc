/*
 * Directory entry from an SMB listing. Only the DOS attributes, Unix attributes and name are
 * passed to SmbQueryableInfo.
 */
package app.core;

import com.hierynomus.msdtyp.FileTime;

public class SmbDirectoryInfo extends SmbQueryableInfo {
    SmbDirectoryInfo(long dosAttr, long unixAttr, String name, FileTime creationTime, FileTime lastAccessTime, FileTime lastWriteTime, FileTime changeTime, long allocationSize, long endOfFile, long inode) {
        super(dosAttr, unixAttr, name);
    }
}
