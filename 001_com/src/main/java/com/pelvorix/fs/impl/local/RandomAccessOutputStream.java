/*
 * Writes into a file through RandomAccessFile, starting at a given offset. Opening with "rw"
 * creates a missing file. Bytes are overwritten in place, and whatever lies beyond the last write
 * is not truncated.
 */
package com.pelvorix.fs.impl.local;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class RandomAccessOutputStream extends OutputStream {

    private RandomAccessFile file;
    
    /**
     * Unlike the input stream, failures to open or seek are thrown to the caller.
     */
    public RandomAccessOutputStream(File file, long offset) throws IOException{
        this.file = new RandomAccessFile(file, "rw");
        this.file.seek(offset);
    }
    
    /* (non-Javadoc)
     * @see java.io.OutputStream#close()
     */
    @Override
    public void close() throws IOException {
        // Closing releases the file; this class buffers nothing, which is why flush does nothing.
        file.close();
    }

    /* (non-Javadoc)
     * @see java.io.OutputStream#flush()
     */
    @Override
    public void flush() {
    }

    /* (non-Javadoc)
     * @see java.io.OutputStream#write(byte[], int, int)
     */
    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        file.write(buffer, offset, count);
    }

    /* (non-Javadoc)
     * @see java.io.OutputStream#write(byte[])
     */
    @Override
    public void write(byte[] buffer) throws IOException {
        file.write(buffer);
    }

    /* (non-Javadoc)
     * @see java.io.OutputStream#write(int)
     */
    @Override
    public void write(int oneByte) throws IOException {
        file.write(oneByte);
    }

}
