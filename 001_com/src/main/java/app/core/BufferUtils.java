package app.core;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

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

    /**
     * Moves as many bytes from src to dst as dst has room for. When dst becomes full it is flipped,
     * ready to be read, and true is returned; otherwise dst keeps collecting and false is returned.
     */
    public static boolean transfer(ByteBuffer src, ByteBuffer dst) {
        int count = Math.min(src.remaining(), dst.remaining());
        if (count > 0) {
            ByteBuffer slice = src.duplicate();
            slice.limit(slice.position() + count);
            dst.put(slice);
            src.position(src.position() + count);
        }
        if (dst.remaining() == 0) {
            dst.flip();
            return true;
        }
        return false;
    }

    /**
     * Takes the remaining 16-bit little-endian frames of src (consumed) and returns them with
     * outChannels channels: mono is duplicated into both sides, stereo is averaged down to mono.
     * With equal counts src itself is returned unconsumed.
     */
    public static ByteBuffer convertChannels(ByteBuffer src, int inChannels, int outChannels) {
        if (inChannels == outChannels || inChannels <= 0 || outChannels <= 0) {
            return src;
        }
        ByteBuffer in = src.slice().order(ByteOrder.LITTLE_ENDIAN);
        int frames = src.remaining() / (2 * inChannels);
        ByteBuffer out = ByteBuffer.allocate(frames * 2 * outChannels).order(ByteOrder.LITTLE_ENDIAN);
        for (int f = 0; f < frames; f++) {
            int sum = 0;
            for (int c = 0; c < inChannels; c++) {
                sum += in.getShort((f * inChannels + c) * 2);
            }
            for (int c = 0; c < outChannels; c++) {
                int sample = outChannels < inChannels ? sum / inChannels : in.getShort((f * inChannels + Math.min(c, inChannels - 1)) * 2);
                out.putShort((short) sample);
            }
        }
        src.position(src.limit());
        out.flip();
        return out;
    }

    /**
     * Scales length bytes of 16-bit little-endian samples, read from src at its position plus
     * offset, by volume into dst at the same place (clipped to the 16-bit range). dst may be src.
     */
    public static void adjustVolume(ByteBuffer src, ByteBuffer dst, float volume, int offset, int length, int bitsPerSample) {
        if (bitsPerSample != 16) {
            throw new IllegalArgumentException("only 16-bit samples: " + bitsPerSample);
        }
        ByteBuffer in = src.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer out = dst.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        int start = src.position() + offset;
        int outStart = dst.position() + offset;
        for (int i = 0; i + 1 < length; i += 2) {
            out.putShort(outStart + i, clip(in.getShort(start + i) * volume));
        }
    }

    /**
     * Adds the 16-bit little-endian samples of every input, from each one's position, into out
     * from its position (clipped to the 16-bit range; out may be one of the inputs). Returns the
     * number of bytes mixed, the shortest input's length.
     */
    public static int mixBuffers(ByteBuffer[] inputs, ByteBuffer out) {
        int length = out.remaining();
        for (ByteBuffer input : inputs) {
            length = Math.min(length, input.remaining());
        }
        length &= ~1;
        ByteBuffer[] ins = new ByteBuffer[inputs.length];
        for (int k = 0; k < inputs.length; k++) {
            ins[k] = inputs[k].slice().order(ByteOrder.LITTLE_ENDIAN);
        }
        ByteBuffer dst = out.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < length; i += 2) {
            float sum = 0;
            for (ByteBuffer in : ins) {
                sum += in.getShort(i);
            }
            dst.putShort(out.position() + i, clip(sum));
        }
        return length;
    }

    private static short clip(float sample) {
        return (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(sample)));
    }
}
