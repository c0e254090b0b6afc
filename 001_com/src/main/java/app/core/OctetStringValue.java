/*
 * Holds raw bytes as an ASN.1 value whose text form lists the bytes. getValue returns a fresh
 * copy, so callers cannot change the stored array through it. The nested Encoder writes the bytes
 * unchanged and reports their count as the length, and the Decoder builds a value directly from a
 * header and payload.
 */
package app.core;

import com.hierynomus.asn1.ASN1ParseException;

import java.io.IOException;
import java.util.Arrays;

public class OctetStringValue extends Asn1Container<byte[]> {

    /**
     * Uses a fixed tag; the other constructor takes the tag from the caller.
     */
    public OctetStringValue(byte[] value) {
        super(com.hierynomus.asn1.types.b.i, value);
    }

    @Override
    protected String describe() {
        return Arrays.toString(contents);
    }

    @Override
    public byte[] getValue() {
        return Arrays.copyOf(contents, contents.length);
    }
    public static class Encoder extends com.hierynomus.asn1.d<OctetStringValue> {
        public Encoder(CardMarker delegate) {
            super(delegate);
        }

        @Override
        public void a(OctetStringValue data, com.hierynomus.asn1.b to) throws IOException {
            to.write(data.contents);
        }

        @Override
        public int b(OctetStringValue data) throws IOException {
            return data.contents.length;
        }
    }

    public static class Decoder extends com.hierynomus.asn1.c<OctetStringValue> {
        public Decoder(Asn1Reader delegate) {
            super(delegate);
        }

        @Override
        public OctetStringValue a(com.hierynomus.asn1.types.b<OctetStringValue> header, byte[] payload) throws ASN1ParseException {
            return new OctetStringValue(header, payload);
        }
    }


    public OctetStringValue(com.hierynomus.asn1.types.b<?> tag, byte[] payload) {
        super(tag, payload);
    }
}
