/*
 * Random-access byte input: seek to a position, query it, and read single bytes or ranges into
 * buffers.
 */
package app.core;

import java.io.IOException;

public interface SeekableStream {

    int readInto(byte[] buffer, int offSet) throws IOException;

    void close() throws IOException;

    void seekTo(long position) throws IOException;

    long getPosition() throws IOException;

    int read() throws IOException;

    int read(byte[] buffer, int offset, int length) throws IOException;
}
