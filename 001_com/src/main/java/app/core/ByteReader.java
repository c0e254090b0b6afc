/*
 * Reads big-endian integers, strings and raw bytes from a fixed-size byte array by moving a single
 * cursor forward. Each read starts at the current position and moves the cursor past the bytes it
 * consumed, so calls must follow the data layout in order. setPosition and skip are the only ways
 * to jump. Reads check no bounds of their own, so reading past the array end fails with
 * ArrayIndexOutOfBoundsException from the array access or System.arraycopy.
 */
package app.core;

import java.nio.charset.Charset;

public final class ByteReader {
    /**
     * The array is public and non-final, but limit is taken from its length only in the
     * constructor, so replacing the array does not change the range setPosition accepts.
     */
    public byte[] buffer;
    private int limit;
    private int position;

    public ByteReader(int size) {
        this.buffer = new byte[size];
        this.limit = this.buffer.length;
    }
    public int remaining() {
        return this.limit - this.position;
    }
    public int position() {
        return this.position;
    }
    public void readBytes(byte[] dest, int offset, int length) {
        System.arraycopy(this.buffer, this.position, dest, offset, length);
        this.position += length;
    }
    /**
     * Four bytes are assembled most significant first, so bytes 01 02 03 04 give 0x01020304
     * (16909060). The result is signed, so a first byte of 0x80 or above gives a negative value.
     */
    public int readInt() {
        byte[] buffer = this.buffer;
        int i = this.position;
        int i2 = i + 1;
        this.position = i2;
        int b1 = (buffer[i] & 0xFF) << 24;
        int i3 = i2 + 1;
        this.position = i3;
        int b2 = b1 | ((buffer[i2] & 0xFF) << 16);
        int i4 = i3 + 1;
        this.position = i4;
        int b3 = b2 | ((buffer[i3] & 0xFF) << 8);
        this.position = i4 + 1;
        return (buffer[i4] & 0xFF) | b3;
    }
    public long readLong() {
        byte[] buffer = this.buffer;
        int i = this.position;
        int i2 = i + 1;
        this.position = i2;
        long b1 = ((long) (buffer[i] & 255)) << 56;
        int i3 = i2 + 1;
        this.position = i3;
        long b2 = b1 | (((long) (buffer[i2] & 255)) << 48);
        int i4 = i3 + 1;
        this.position = i4;
        long b3 = b2 | (((long) (buffer[i3] & 255)) << 40);
        int i5 = i4 + 1;
        this.position = i5;
        long b4 = b3 | (((long) (buffer[i4] & 255)) << 32);
        int i6 = i5 + 1;
        this.position = i6;
        long b5 = b4 | (((long) (buffer[i5] & 255)) << 24);
        int i7 = i6 + 1;
        this.position = i7;
        long b6 = b5 | (((long) (buffer[i6] & 255)) << 16);
        int i8 = i7 + 1;
        this.position = i8;
        long b7 = b6 | (((long) (buffer[i7] & 255)) << 8);
        this.position = i8 + 1;
        return ((long) (buffer[i8] & 255)) | b7;
    }
    /**
     * Two bytes are read in the same big-endian order and narrowed to short: FF FE gives -2, while
     * readUnsignedShort gives 65534 for the same bytes.
     */
    public short readShort() {
        byte[] buffer = this.buffer;
        int i = this.position;
        int i2 = i + 1;
        this.position = i2;
        int value = (buffer[i] & 0xff) << 8;
        this.position = i2 + 1;
        return (short) (value | (buffer[i2] & 0xff));
    }
    public String readString(int length) {
        return readString(length, Charset.defaultCharset());
    }
    /**
     * length counts bytes, not characters, and the cursor moves by that many bytes whatever the
     * length of the decoded string.
     */
    public String readString(int length, Charset charset) {
        String string = new String(this.buffer, this.position, length, charset);
        this.position += length;
        return string;
    }
    public int readUnsignedByte() {
        byte[] buffer = this.buffer;
        int i = this.position;
        this.position = i + 1;
        return buffer[i] & 255;
    }
    // Reads an unsigned 16-bit value and then skips the two bytes that follow it.
    public int readShortUnsigned() {
        byte[] buffer = this.buffer;
        int i = this.position;
        int i2 = i + 1;
        this.position = i2;
        int b1 = (buffer[i] & 0xFF) << 8;
        int i3 = i2 + 1;
        this.position = i3;
        this.position = i3 + 2;
        return (buffer[i2] & 0xFF) | b1;
    }
    /**
     * The value is widened to long so four bytes cover 0 to 4294967295: FF FF FF FF gives
     * 4294967295 where readInt gives -1.
     */
    public long readUnsignedInt() {
        byte[] buffer = this.buffer;
        int i = this.position;
        int i2 = i + 1;
        this.position = i2;
        long b1 = ((long) (buffer[i] & 255)) << 24;
        int i3 = i2 + 1;
        this.position = i3;
        long b2 = b1 | (((long) (buffer[i2] & 255)) << 16);
        int i4 = i3 + 1;
        this.position = i4;
        long b3 = b2 | (((long) (buffer[i3] & 255)) << 8);
        this.position = i4 + 1;
        return ((long) (buffer[i4] & 255)) | b3;
    }
    /**
     * Any value with the top bit set is rejected, but the cursor has already moved past the four
     * bytes when the exception is thrown.
     */
    public int readPositiveInt() throws IllegalStateException {
        int value = readInt();
        if (value < 0) {
            throw new IllegalStateException("Top bit not zero: " + value);
        }
        return value;
    }
    public long readPositiveLong() throws IllegalStateException {
        long value = readLong();
        if (value < 0) {
            throw new IllegalStateException("Top bit not zero: " + value);
        }
        return value;
    }
    public int readUnsignedShort() {
        byte[] buffer = this.buffer;
        int i = this.position;
        this.position = i + 1;
        int b1 = (buffer[i] & 255) << 8;
        this.position = this.position + 1;
        return (buffer[this.position - 1] & 255) | b1;
    }
    /**
     * The valid range is 0 to limit inclusive; limit itself is accepted as the end position, where
     * remaining() returns 0.
     */
    public void setPosition(int newPosition) throws IllegalArgumentException {
        if (newPosition < 0 || newPosition > this.limit) {
            throw new IllegalArgumentException("The new position is neither in nor at the end of the array");
        }
        this.position = newPosition;
    }
    /**
     * A negative count moves backward. The bounds of setPosition apply, and the position is left
     * unchanged when they fail.
     */
    public void skip(int count) {
        setPosition(this.position + count);
    }
}
