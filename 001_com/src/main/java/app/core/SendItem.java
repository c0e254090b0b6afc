package app.core;

import com.pelvorix.fs.FileInfo2;

/**
 * A file or folder this phone sends.
 */
public class SendItem extends TransferItem {
    public FileInfo2 file;
}
