/*
 * Writes gzip-compressed bytes to a local file: the constructor opens the path through LocalFile
 * and wraps it in a buffered GZIPOutputStream, write passes bytes straight in, and close completes
 * the stream; flush and setEntryName do nothing.
 */
package app.core;

import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.impl.local.LocalFile;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

public class GzipFileWriter implements OutputSink {
    GZIPOutputStream gzipStream;

    @Override
    public void close() throws IOException {
        // finish emits the remaining compressed data and the gzip trailer before close releases
        // the file, and no write may follow.
        this.gzipStream.finish();
        this.gzipStream.close();
    }

    @Override
    public void setEntryName(String name) throws IOException {
    }

    public GzipFileWriter(String path) throws IOException, FileSystemException {
        File f = new File(path);
        OutputStream out = LocalFile.openOutputStream(path);
        this.gzipStream = new GZIPOutputStream(new BufferedOutputStream(out));
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        this.gzipStream.write(buffer, offset, length);
    }

    @Override
    public void flush() throws IOException {
    }
}
