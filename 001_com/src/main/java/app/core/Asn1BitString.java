/*
 * Holds an ASN.1 BIT STRING as its content bytes plus a count of unused trailing bits, and unpacks
 * them into a cached boolean array when constructed. The nested decoder builds an instance in one
 * of two ways: it joins several segments read from the bytes, dropping each segment's leading
 * count byte, or it splits one leading count byte off a single buffer. The encoder writes the
 * count byte and then the contents. Bits are numbered from the most significant bit of each byte.
 */
package app.core;

import com.hierynomus.asn1.ASN1ParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class Asn1BitString extends Asn1Container<boolean[]> {

    public static class BitStringDecoder extends com.hierynomus.asn1.c<Asn1BitString> {
        public BitStringDecoder(Asn1Reader reader) {
            super(reader);
        }

        @Override
        public Asn1BitString a(com.hierynomus.asn1.types.b<Asn1BitString> type, byte[] bytes) {
            if (type.i()) {
                try (com.hierynomus.asn1.a asn1Parser = new com.hierynomus.asn1.a(a, bytes)) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte unusedBits = 0;
                    while (asn1Parser.available() > 0) {
                        com.hierynomus.asn1.types.b explicitTag = asn1Parser.z();
                        // Every segment's tag must match the outer type on h(); otherwise
                        // checkState raises an error with the tag in the message.
                        Asn1Checks.checkState(explicitTag.h() == type.h(), "Expected an ASN.1 BIT STRING as Constructed object, got: %s", explicitTag);
                        byte[] content = asn1Parser.B(asn1Parser.s());
                        // Skips the segment's first byte, which holds that segment's unused-bit
                        // count, so only data bytes are joined.
                        baos.write(content, 1, content.length - 1);

                        // only the last segment carries the unused bit count
                        unusedBits = (asn1Parser.available() > 0) ? unusedBits : content[0];
                    }
                    return new Asn1BitString(type, baos.toByteArray(), unusedBits);
                } catch (IOException e) {
                    throw new ASN1ParseException(e, "Unable to parse Constructed ASN.1 BIT STRING");
                }
            } else {
                // The first byte is the unused-bit count, so this branch needs at least one byte.
                byte unusedBits = bytes[0];
                byte[] contents = Arrays.copyOfRange(bytes, 1, bytes.length);
                return new Asn1BitString(type, contents, unusedBits);
            }
        }
    }

    public static class BitStringEncoder extends com.hierynomus.asn1.d<Asn1BitString> {
        public BitStringEncoder(CardMarker marker) {
            super(marker);
        }

        @Override
        public void a(Asn1BitString obj, com.hierynomus.asn1.b out) throws IOException {
            // The count byte goes first, matching the layout the single-buffer branch of the
            // decoder reads.
            out.write(obj.unusedBits);
            out.write(obj.contents);
        }

        @Override
        public int b(Asn1BitString obj) {
            // The encoded length is the data bytes plus one count byte, for example 4 for three
            // data bytes.
            return obj.contents.length + 1;
        }

    }

    private int unusedBits;
    /**
     * Filled once by the constructor from contents and unusedBits.
     */
    private boolean[] bits;

    private boolean[] unpackBits() {

        int count = bitCount();
        boolean[] result = new boolean[count];

        for (int i = 0; i < count; i++) {
            result[i] = getBit(i);
        }
        return result;
    }

    @Override
    protected String describe() {
        return Arrays.toString(bits);
    }

    @Override
    public boolean[] getBits() {
        // Returns a copy, so callers cannot change the cached array.
        return Arrays.copyOf(bits, bits.length);

    }

    /**
     * Example: index 10 reads byte 1 and bit position 7 - 2 = 5, so mask 0x20. The index is not
     * checked against bitCount, so padding bits can be read.
     */
    public boolean getBit(int index) {
        int idx = index / 8;
        byte b = contents[idx];
        int bitIndex = 7 - (index % 8);
        return (b & (1 << bitIndex)) != 0;
    }

    public int bitCount() {
        // Example: 3 content bytes with 4 unused bits give 24 - 4 = 20 bits.
        return contents.length * 8 - unusedBits;
    }

    private Asn1BitString(com.hierynomus.asn1.types.b<Asn1BitString> type, byte[] contents, int unusedBits) {
        super(type, contents);
        this.unusedBits = unusedBits;
        // unusedBits must be assigned first because unpackBits reads it through bitCount.
        this.bits = unpackBits();
    }

}
