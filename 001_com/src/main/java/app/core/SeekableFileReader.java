package app.core;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Read-only file adapter for SeekableStream.
 */
public class SeekableFileReader extends RandomAccessFile implements SeekableStream {
    
    public SeekableFileReader(File file) throws FileNotFoundException {
        super(file, "r");
    }
    
    @Override
    public int readInto(byte[] buf, int len) throws IOException {
        // Either fills all len bytes or throws, so the return is always len.
        readFully(buf, 0, len);
        return len;
    }
    
    @Override
    public void seekTo(long position) throws IOException {
        seek(position);
    }
    
    @Override
    public long getPosition() throws IOException {
        return getFilePointer();
    }
}
