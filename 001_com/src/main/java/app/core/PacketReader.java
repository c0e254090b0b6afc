/*
 * Reads length-prefixed packets from a stream: each packet is a 4-byte length followed by that
 * many bytes, which the PacketFactory turns into a packet. receive() runs the two reads in that
 * order and reports every failure to the base reader as a TransportException.
 */
package app.core;

import com.hierynomus.protocol.commons.buffer.Buffer;
import com.hierynomus.protocol.commons.buffer.Endian;
import com.hierynomus.protocol.transport.PacketFactory;
import com.hierynomus.protocol.transport.TransportException;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class PacketReader<D extends TransportPacket<?>> extends AbstractPacketReader<D> {
    private final PacketFactory<D> decoder;

    public PacketReader(String name, InputStream stream, PacketFactory<D> packetFactory,
            com.hierynomus.protocol.transport.c<D> receiver) {
        super(name, stream, receiver);
        this.decoder = packetFactory;
    }

    /**
     * Loops because InputStream.read may return fewer bytes than asked. If the stream ends before
     * the array is full it throws, so a partial packet never reaches the decoder.
     */
    private void readFully(byte[] bytes) throws IOException {
        int length = bytes.length;
        int offset = 0;
        while (length > 0) {
            int read = inputStream.read(bytes, offset, length);
            if (read == -1) {
                throw new TransportException(new EOFException("EOF while reading packet"));
            }
            length -= read;
            offset += read;
        }
    }

    private D readPacket(int length) throws IOException, Buffer.BufferException {
        byte[] bytes = new byte[length];
        readFully(bytes);
        return this.decoder.read(bytes);
    }

    /**
     * The 4 prefix bytes give the length passed to readPacket. For example, a prefix decoding to
     * 64 makes it read exactly 64 more bytes.
     */
    private int readPacketLength() throws IOException, Buffer.BufferException {
        byte[] bytes = new byte[4];
        readFully(bytes);
        Buffer<Buffer.PlainBuffer> buffer = new Buffer.PlainBuffer(bytes, Endian.c);
        buffer.z();
        return buffer.L();
    }

    @Override
    protected D receive() throws TransportException {
        try {
            return readPacket(readPacketLength());
        } catch (TransportException e) {
            throw e;
        } catch (IOException | Buffer.BufferException e) {
            throw new TransportException(e);
        }
    }
}
