/*
 * Contract for objects exported as bytes and filled from bytes at an offset.
 */
package app.core;

public interface ByteBuffer2 {
    byte[] getBytes();

    void putBytes(byte[] bytes, int offset);
}
