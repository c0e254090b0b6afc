package app.core;

import java.nio.ByteBuffer;

/**
 * PCM buffer helpers for the recorder's audio path.
 */
public class BufferUtils {

    /**
     * Widens length bytes of unsigned 8-bit PCM, read from src at offset, into signed 16-bit
     * little-endian samples in dst, which is left flipped: its remaining bytes are the result.
     */
    public static void convert(ByteBuffer src, ByteBuffer dst, int offset, int length) {
        dst.clear();
        for (int i = 0; i < length; i++) {
            int sample = ((src.get(offset + i) & 0xff) - 128) << 8;
            dst.put((byte) sample);
            dst.put((byte) (sample >> 8));
        }
        dst.flip();
    }
}
