/*
 * Exposes a RandomAccessFile as a read-only InputStream that starts at a given byte offset. If
 * opening or seeking fails, the constructor swallows the error and leaves the file null. Every
 * method then behaves as at end of stream: reads return -1, and available and skip return 0. Marks
 * are not supported, and reset always rewinds to byte 0.
 */
package com.pelvorix.fs.impl.local;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class RandomAccessInputStream extends InputStream {
   
    private RandomAccessFile file;
    
    /**
     * The file size is captured once at construction, so available() does not see later growth or
     * shrinkage of the file.
     */
    long length = 0L;
    
    public RandomAccessInputStream(File file, long offset){
        try {
            this.file = new RandomAccessFile(file, "r");
            this.file.seek(offset);
            this.length = file.length();
        } catch (Exception e) {
            e.printStackTrace();
            this.file = null;
        }
    }

    /* (non-Javadoc)
     * @see java.io.InputStream#available()
     */
    @Override
    public int available() {
        if(file == null){
            return 0;
        }
        try {
            // Counts the bytes between the pointer and the saved length. For example, a 100-byte
            // file opened at offset 30 gives 70 before any read.
            return (int)(length - file.getFilePointer());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /* (non-Javadoc)
     * @see java.io.InputStream#close()
     */
    @Override
    public void close() {
        if(file != null) {
            try {
                file.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /* (non-Javadoc)
     * @see java.io.InputStream#mark(int)
     */
    @Override
    public void mark(int readlimit) {
    }

    /* (non-Javadoc)
     * @see java.io.InputStream#markSupported()
     */
    @Override
    public boolean markSupported() {
        return false;
    }

    /* (non-Javadoc)
     * @see java.io.InputStream#read()
     */
    @Override
    public int read() throws IOException {
        if(file == null){
            return -1;
        }
        
        // Unlike the array reads, this single-byte read lets an IOException reach the caller.
        return file.read();
    }

    /* (non-Javadoc)
     * @see java.io.InputStream#read(byte[], int, int)
     */
    @Override
    public int read(byte[] buf, int off, int len) {
        if(file == null){
            return -1;
        }
        
        try {
            return file.read(buf, off, len);
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return -1;
    }

    /* (non-Javadoc)
     * @see java.io.InputStream#read(byte[])
     */
    @Override
    public int read(byte[] buf) {
        if(file == null){
            return -1;
        }
        try {
            return file.read(buf);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /* (non-Javadoc)
     * @see java.io.InputStream#reset()
     */
    @Override
    public synchronized void reset() {
        if(file != null){
            try {
                // Rewinds to the start of the file, not to the offset given to the constructor.
                file.seek(0);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /* (non-Javadoc)
     * @see java.io.InputStream#skip(long)
     */
    @Override
    public long skip(long byteCount) {
        if(file != null){
            try {
                // skipBytes stops at end of file, so the returned count can be smaller than
                // requested.
                return file.skipBytes((int)byteCount);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

}
