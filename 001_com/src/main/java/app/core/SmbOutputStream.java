package app.core;

import com.hierynomus.mssmb2.SMB2CreateDisposition;
import com.hierynomus.smbj.share.File;

import java.io.OutputStream;

/** Writes a file on a share from offset on; from offset 0 the file is written anew. */
public class SmbOutputStream extends OutputStream {
    private final File file;
    private long position;

    public SmbOutputStream(SmbShare share, String path, long offset) {
        file = share.openFile(path, false, offset == 0 ? SMB2CreateDisposition.FILE_OVERWRITE_IF : SMB2CreateDisposition.FILE_OPEN_IF);
        position = offset;
    }

    @Override
    public void write(int b) {
        write(new byte[]{(byte) b}, 0, 1);
    }

    @Override
    public void write(byte[] b, int off, int len) {
        position += file.write(b, position, off, len);
    }

    @Override
    public void close() {
        file.close();
    }
}
