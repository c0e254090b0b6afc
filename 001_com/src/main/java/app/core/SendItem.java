package app.core;

import com.pelvorix.fs.FileObject;

/**
 * A file or folder this phone sends.
 */
public class SendItem extends TransferItem {
    public FileObject file;
}
