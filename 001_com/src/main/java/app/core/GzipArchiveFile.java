/*
 * Wraps one gzip file as a non-directory entry. Each openInputStream call opens the local file at
 * path with the application instance and decompresses it through GZIPInputStream. GZIPInputStream
 * reads the gzip header while it is constructed, so a file that is not gzip fails there with an
 * IOException. Closing the returned stream also closes the underlying file stream.
 */
package app.core;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.impl.local.LocalFile;
import com.pelvorix.io.archive.compressor.BasePage;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class GzipArchiveFile extends BasePage {
    public GzipArchiveFile(String path) {
        super(path);
    }

    @Override
    public boolean isDirectory() {
        return false;
    }

    @Override
    public InputStream openInputStream() throws IOException, FileSystemException {
        return new GZIPInputStream(LocalFile.getInputStream(
                FexApplication.getInstance(),
                path
                ));
    }
}
