package app.core;

import com.pelvorix.fs.BaseFileObject;

/**
 * A file sent to or fetched from a network location ("net://", "ftp://"), as the recent-files log
 * lists it: its remote path and the time of the transfer.
 */
public class NetTransferFile extends BaseFileObject {
    public long transferTime;

    public NetTransferFile(String path, long transferTime) {
        super(path, path);
        this.transferTime = transferTime;
        this.modifiedTime = transferTime;
    }

    public String getAbsolutePath() {
        return getPath();
    }
}
