/*
 * Connection whose input and output streams can each be fetched only once. Both getters call
 * ensureOpen first, and a second call to either one throws IOException.
 */
package app.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class StreamConnection extends AbstractStreamConnection {

    StreamConnection(ConnectionSession session, RequestHeaders headers) throws IOException {
        super(session, (char) 2, headers);
    }

    @Override
    public InputStream getInputStream() throws IOException {
        ensureOpen();
        if (this.inputStreamOpened) {
            throw new IOException("input stream already open");
        }
        DebugLog.debug("openInputStream");
        this.inputStreamOpened = true;
        return this.inputStream;
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        ensureOpen();
        if (this.outputStreamOpened) {
            throw new IOException("output already open");
        }
        this.outputStreamOpened = true;
        // The output stream is created new on the first request and is given the session's maximum
        // packet length. Input, by contrast, returns the stream the base class holds.
        this.outputStream = new RsaBlockOutputStream(session.maxPacketLength, this);
        return this.outputStream;
    }
}
