package app.core;

import com.hierynomus.protocol.commons.buffer.Buffer;

/**
 * Implementations report their own size and position, then write themselves into the given buffer.
 */
public interface PacketHeader {

    int size();

    int position();

    void write(Buffer<?> buffer) throws Buffer.BufferException;
}
