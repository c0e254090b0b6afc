/*
 * Little-endian Buffer with helpers for SMB encoding: zero padding of any length, two- or
 * four-byte zero fields, strings in SmbStrings.unicode, and a size field of twice a string's
 * length. Each helper returns the buffer so calls can be chained.
 */
package app.core;

import com.hierynomus.protocol.commons.buffer.Buffer;
import com.hierynomus.protocol.commons.buffer.Endian;

import java.util.Arrays;

public class SmbBuffer extends Buffer<SmbBuffer> {

    private static final byte[] twoZeroBytes = new byte[] { 0, 0 };
    private static final byte[] fourZeroBytes = new byte[] { 0, 0, 0, 0 };

    public SmbBuffer() {
        super(Endian.LE);
    }

    public SmbBuffer(byte[] backingArray) {
        super(backingArray, Endian.LE);
    }

    public Buffer<SmbBuffer> writeZeros(int amount) {
        byte[] nms = new byte[amount];
        Arrays.fill(nms, (byte) 0);
        o(nms);
        return this;
    }

    public Buffer<SmbBuffer> writeShortZero() {
        o(twoZeroBytes);
        return this;
    }

    public Buffer<SmbBuffer> writeIntZero() {
        o(fourZeroBytes);
        return this;
    }

    public Buffer<SmbBuffer> writeUnicodeString(String unicodeString) {
        q(unicodeString, SmbStrings.unicode);
        return this;
    }

    public Buffer<SmbBuffer> writeStringSize(String str){
        if(str == null){
            s(0);
            return this;
        }
        // Two bytes per char, so "share" writes 10; a null string writes 0.
        s(str.length() * 2);
        return this;
    }
}
