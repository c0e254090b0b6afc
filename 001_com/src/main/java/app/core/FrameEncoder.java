package app.core;

import android.graphics.Bitmap;

import com.fenlerex.screen.recorder.gif.encoder.utils.CancelledException;

import java.io.ByteArrayOutputStream;

/**
 * Encodes one GIF frame: a graphic control block with the frame's delay, an image descriptor with
 * a local 256-colour table, and the LZW-compressed indices. The table holds the most frequent
 * colours (at 5 bits a channel) of every quality-th pixel; each pixel takes the nearest entry.
 */
public class FrameEncoder {
    private final int quality;
    private final int width;
    private final int height;
    private volatile boolean cancelled;
    private FrameTask current;

    public FrameEncoder(int quality, int width, int height) {
        this.quality = Math.max(1, quality);
        this.width = width;
        this.height = height;
    }

    public void cancel() throws CancelledException {
        cancelled = true;
        if (current != null) {
            current.cancelled.set(true);
        }
    }

    /**
     * Encodes the task's bitmap into the task and marks it ready. The end marker (no bitmap) only
     * becomes ready. Returns false when cancelled.
     */
    public boolean encode(FrameTask task) {
        current = task;
        if (task.bitmap == null) {
            task.complete(new byte[0]);
            return true;
        }
        int[] pixels = new int[width * height];
        task.bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] palette = buildPalette(pixels);
        byte[] indices = mapPixels(pixels, palette);
        if (cancelled) {
            task.cancelled.set(true);
            return false;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(indices.length / 2 + 1024);
        int delayCs = (int) Math.max(0, task.timestampUs / 10000);
        out.write(0x21);
        out.write(0xf9);
        out.write(4);
        out.write(0);
        out.write(delayCs & 0xff);
        out.write((delayCs >> 8) & 0xff);
        out.write(0);
        out.write(0);
        out.write(0x2c);
        writeShort(out, 0);
        writeShort(out, 0);
        writeShort(out, width);
        writeShort(out, height);
        out.write(0x80 | 7);
        for (int color : palette) {
            out.write((color >> 16) & 0xff);
            out.write((color >> 8) & 0xff);
            out.write(color & 0xff);
        }
        out.write(8);
        new Lzw(out).compress(indices);
        if (cancelled) {
            task.cancelled.set(true);
            return false;
        }
        task.complete(out.toByteArray());
        return true;
    }

    private static void writeShort(ByteArrayOutputStream out, int value) {
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }

    private static int bin(int argb) {
        return ((argb >> 9) & 0x7c00) | ((argb >> 6) & 0x3e0) | ((argb >> 3) & 0x1f);
    }

    private int[] buildPalette(int[] pixels) {
        int[] counts = new int[32768];
        for (int i = 0; i < pixels.length; i += quality) {
            counts[bin(pixels[i])]++;
        }
        int[] palette = new int[256];
        for (int slot = 0; slot < 256; slot++) {
            int best = -1;
            for (int b = 0; b < counts.length; b++) {
                if (counts[b] > 0 && (best < 0 || counts[b] > counts[best])) {
                    best = b;
                }
            }
            if (best < 0) {
                break;
            }
            counts[best] = 0;
            // the bin's centre, as 8-bit channels
            palette[slot] = ((best >> 10) << 19 | 0x40000) | (((best >> 5) & 0x1f) << 11 | 0x400)
                    | ((best & 0x1f) << 3 | 0x4);
        }
        return palette;
    }

    private byte[] mapPixels(int[] pixels, int[] palette) {
        int[] cache = new int[32768];
        java.util.Arrays.fill(cache, -1);
        byte[] indices = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int b = bin(pixels[i]);
            if (cache[b] < 0) {
                int r = (pixels[i] >> 16) & 0xff;
                int g = (pixels[i] >> 8) & 0xff;
                int bl = pixels[i] & 0xff;
                int bestIndex = 0;
                int bestDistance = Integer.MAX_VALUE;
                for (int p = 0; p < palette.length; p++) {
                    int dr = r - ((palette[p] >> 16) & 0xff);
                    int dg = g - ((palette[p] >> 8) & 0xff);
                    int db = bl - (palette[p] & 0xff);
                    int distance = dr * dr + dg * dg + db * db;
                    if (distance < bestDistance) {
                        bestDistance = distance;
                        bestIndex = p;
                    }
                }
                cache[b] = bestIndex;
            }
            indices[i] = (byte) cache[b];
        }
        return indices;
    }

    /**
     * GIF's variable-length LZW over 8-bit indices, packed LSB first into 255-byte sub-blocks.
     */
    private static final class Lzw {
        private final ByteArrayOutputStream out;
        private final byte[] block = new byte[256];
        private int blockSize;
        private int bitBuffer;
        private int bitCount;

        Lzw(ByteArrayOutputStream out) {
            this.out = out;
        }

        private void emit(int code, int codeSize) {
            bitBuffer |= code << bitCount;
            bitCount += codeSize;
            while (bitCount >= 8) {
                addByte(bitBuffer & 0xff);
                bitBuffer >>>= 8;
                bitCount -= 8;
            }
        }

        private void addByte(int value) {
            block[blockSize++] = (byte) value;
            if (blockSize == 255) {
                flushBlock();
            }
        }

        private void flushBlock() {
            if (blockSize > 0) {
                out.write(blockSize);
                out.write(block, 0, blockSize);
                blockSize = 0;
            }
        }

        void compress(byte[] indices) {
            final int clear = 256;
            final int end = 257;
            java.util.HashMap<Integer, Integer> table = new java.util.HashMap<>();
            int next = 258;
            int codeSize = 9;
            emit(clear, codeSize);
            int prefix = -1;
            for (byte index : indices) {
                int k = index & 0xff;
                if (prefix < 0) {
                    prefix = k;
                    continue;
                }
                Integer code = table.get(prefix << 8 | k);
                if (code != null) {
                    prefix = code;
                    continue;
                }
                emit(prefix, codeSize);
                if (next < 4096) {
                    table.put(prefix << 8 | k, next++);
                    if (next > (1 << codeSize) && codeSize < 12) {
                        codeSize++;
                    }
                } else {
                    emit(clear, codeSize);
                    table.clear();
                    next = 258;
                    codeSize = 9;
                }
                prefix = k;
            }
            if (prefix >= 0) {
                emit(prefix, codeSize);
                // the decoder adds its last entry on reading that code, and may widen before end
                if (next >= (1 << codeSize) && codeSize < 12) {
                    codeSize++;
                }
            }
            emit(end, codeSize);
            if (bitCount > 0) {
                addByte(bitBuffer & 0xff);
                bitBuffer = 0;
                bitCount = 0;
            }
            flushBlock();
            out.write(0);
        }
    }
}
