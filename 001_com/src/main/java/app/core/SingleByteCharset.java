/*
 * Base class for charsets that map each byte to exactly one char through a table that subclasses
 * store in the table field. The decoder looks up each byte in that table. The encoder builds a
 * reverse char-to-byte array once, when it is created. Both read the table when newDecoder or
 * newEncoder is called, so a subclass must set it before either is called. contains accepts only
 * charsets of the same concrete class.
 */
package app.core;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;

abstract class SingleByteCharset extends Charset {
    /**
     * The decoder indexes this table with byte values 0 to 255, so it needs at least 256 entries.
     */
    protected char[] table;

    SingleByteCharset(String canonicalName, String[] aliases) {
        super(canonicalName, aliases);
    }

    char[] getTable() {
        return this.table;
    }

    @Override
    public boolean contains(Charset charset) {
        // Only the same concrete class counts as contained, even if another charset covers the
        // same chars.
        return getClass() == charset.getClass();
    }

    @Override
    public CharsetDecoder newDecoder() {
        return new TableDecoder(this);
    }
    @Override
    public CharsetEncoder newEncoder() {
        return new TableEncoder(this);
    }

    private static final class TableDecoder extends CharsetDecoder {

        /**
         * Holds the charset's own array, read when the decoder is created.
         */
        private char[] table;
        TableDecoder(SingleByteCharset charset) {
            super(charset, 1.0F, 1.0F);
            this.table = charset.getTable();
        }

        @Override
        protected CoderResult decodeLoop(ByteBuffer in, CharBuffer out) {
            while(in.hasRemaining()) {
                byte value = in.get();
                // When the output is full, the byte just read is pushed back so the next call
                // starts with it.
                if(!out.hasRemaining()) {
                    ((Buffer) in).position(in.position() - 1);
                    return CoderResult.OVERFLOW;
                }

                // Masking with 255 turns the signed byte into an index from 0 to 255. For example,
                // byte -1 reads entry 255.
                out.put(this.table[value & 255]);
            }

            return CoderResult.UNDERFLOW;
        }
    }

    private static final class TableEncoder extends CharsetEncoder {
        // reverse lookup table: char -> byte, 0 means unmappable
        private  byte[] codes;

        TableEncoder(SingleByteCharset charset) {
            super(charset, 1.0F, 1.0F);
            char[] chars = charset.getTable();
            // The reverse array is sized by the largest table char below U+FFFD, plus one. If the
            // largest char is 0xFF, for example, the array has 256 entries. Chars at U+FFFD or
            // above are left out and can't be encoded.
            int maxChar = 0;

            for(int index = 0; index < chars.length; ++index) {
                char ch = chars[index];
                if(ch > maxChar && ch < '\uFFFD') {
                    maxChar = ch;
                }
            }

            ++maxChar;
            this.codes = new byte[maxChar];

            for(int index = 0; index < chars.length; ++index) {
                char ch = chars[index];
                // Char 0 is not stored, so a 0 in codes means no mapping. If two indices hold the
                // same char, the later index wins.
                if(ch != 0 && ch < '\uFFFD') {
                    this.codes[ch] = (byte)index;
                }
            }
        }

        @Override
        protected CoderResult encodeLoop(CharBuffer in, ByteBuffer out) {
            while(in.hasRemaining()) {
                char ch = in.get();
                if(!out.hasRemaining()) {
                    ((Buffer) in).position(in.position() - 1);
                    return CoderResult.OVERFLOW;
                }

                // A char past the end of the reverse array gets 0, so it is treated like a char
                // with no mapping.
                byte code = ch < this.codes.length?this.codes[ch]:0;
                // Only char 0 may encode as byte 0. Any other char that gets 0 is pushed back and
                // reported as unmappable with a length of one char.
                if(code == 0 && ch != 0) {
                    ((Buffer) in).position(in.position() - 1);
                    return CoderResult.unmappableForLength(1);
                }

                out.put(code);
            }

            return CoderResult.UNDERFLOW;
        }
    }
}
