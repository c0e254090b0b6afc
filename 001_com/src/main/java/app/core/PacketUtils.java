/*
 * Copies a codec's message bytes out of its buffer, turning buffer read errors into an unchecked
 * SMBRuntimeException.
 */
package app.core;

import com.hierynomus.protocol.commons.buffer.Buffer;
import com.hierynomus.smbj.common.SMBRuntimeException;

public class PacketUtils {

    public static byte[] readPacketBytes(BasePacketCodec<?, ?> basePacketCodec) {
        Buffer<?> buffer = basePacketCodec.getBuffer();
        int position = buffer.S();
        buffer.T(basePacketCodec.getMessageRange().getStart());
        // The array length is end minus start, so a range from 4 to 68 copies 64 bytes.
        byte[] bytes = new byte[basePacketCodec.getMessageRange().getEnd() - basePacketCodec.getMessageRange().getStart()];
        try {
            buffer.E(bytes);
            buffer.T(position);
            return bytes;
        } catch (Buffer.BufferException e) {
            throw new SMBRuntimeException("Cannot read packet bytes from buffer", e);
        }
    }
}
