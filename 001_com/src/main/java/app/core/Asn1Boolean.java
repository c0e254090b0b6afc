/*
 * Holds a decoded boolean together with the raw bytes it was decoded from. The nested Encoder
 * writes 1 for true and 0 for false, and the nested Decoder turns a one-byte value back into an
 * instance.
 */
package app.core;

import java.io.IOException;

public class Asn1Boolean extends Asn1Primitive<Boolean> {
    private boolean value;

    @Override
    public Boolean getValue() {
        return this.value;
    }

    private Asn1Boolean(byte[] encoded, boolean value) {
        super(com.hierynomus.asn1.types.b.f, encoded);
        this.value = value;
    }

    public static class Encoder extends com.hierynomus.asn1.d<Asn1Boolean> {
        public Encoder(Asn1Writer writer) {
            super(writer);
        }

        @Override
        public void a(Asn1Boolean object, com.hierynomus.asn1.b writer) throws IOException {
            writer.write(object.value ? 1 : 0);
        }

        @Override
        public int b(Asn1Boolean object) {
            // Constant 1, matching the single byte that a writes.
            return 1;
        }
    }

    public static class Decoder extends com.hierynomus.asn1.c<Asn1Boolean> {
        public Decoder(Asn1Reader reader) {
            super(reader);
        }

        @Override
        public Asn1Boolean a(com.hierynomus.asn1.types.b<Asn1Boolean> claz, byte[] rawEncoded) {
            Asn1Check.check(rawEncoded.length == 1, "Value of ASN1Boolean should have length 1, but was %s", rawEncoded.length);
            // Any nonzero byte decodes as true, so a raw byte 0xFF gives true and is later written
            // back as 1.
            return new Asn1Boolean(rawEncoded, rawEncoded[0] != 0);
        }
    }
}
