/*
 * Writes to an open SMB file through a tree connection, sending one write request per loop pass
 * until the stream reader reports end of stream.
 */
package app.core;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmbFileWriter {

    private static final Logger log = LoggerFactory.getLogger(SmbFileWriter.class);

    private final com.hierynomus.mssmb2.e fileHandle;

    private final SmbTree treeConnect;

    private final String path;

    public SmbFileWriter(SmbTree treeConnect, com.hierynomus.mssmb2.e fileHandle, String path) {
        this.treeConnect = treeConnect;
        this.fileHandle = fileHandle;
        this.path = path;
    }

    /**
     * Returns the sum of each response's o() value; a reader already at end of stream returns 0
     * without sending a request. A listener, when given, receives that value and the reader's
     * running getBytesTransferred after each write.
     */
    public int writeChunks(SmbStreamReader smbStreamReader, ProgressListener listener) {
        int bytesWritten = 0;
        while (!smbStreamReader.isEndOfStream()) {
            log.debug("Writing to {} from offset {}", this.path, Long.valueOf(smbStreamReader.getBytesTransferred()));

            com.hierynomus.mssmb2.messages.w response = this.treeConnect.write(this.fileHandle, smbStreamReader);

            bytesWritten += response.o();

            if (listener != null) {
                listener.onProgress(response.o(), smbStreamReader.getBytesTransferred());
            }
        }

        return bytesWritten;
    }

    /**
     * Wraps the given byte range as a stream reader that starts at startOffset and writes it with
     * no listener.
     */
    public int writeBytes(byte[] bytes, long startOffset, int byteOffset, int bytesToWrite) {
        SmbStreamReader smbStreamReader = new ByteArrayStream(bytes, byteOffset, bytesToWrite, startOffset);

        return writeChunks(smbStreamReader, null);
    }
}
