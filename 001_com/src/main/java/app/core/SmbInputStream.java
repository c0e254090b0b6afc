package app.core;

import com.hierynomus.mssmb2.SMB2CreateDisposition;
import com.hierynomus.smbj.share.File;

import java.io.IOException;
import java.io.InputStream;

/** Reads size bytes of a file on a share from offset on. */
public class SmbInputStream extends InputStream {
    private final File file;
    private long position;
    private final long end;

    public SmbInputStream(SmbShare share, String path, long offset, long size) {
        file = share.openFile(path, true, SMB2CreateDisposition.FILE_OPEN);
        position = offset;
        end = offset + size;
    }

    @Override
    public int read() throws IOException {
        byte[] b = new byte[1];
        return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (position >= end) {
            return -1;
        }
        int n = file.read(b, position, off, (int) Math.min(len, end - position));
        if (n <= 0) {
            return -1;
        }
        position += n;
        return n;
    }

    @Override
    public void close() {
        file.close();
    }
}
