/*
 * Represents an ASN.1 INTEGER whose value is a BigInteger. The nested decoder turns the raw
 * content bytes into an instance and passes those bytes to the parent. The nested encoder writes
 * the value's bytes and reports their length, computing them lazily into valueBytes.
 */
package app.core;

import com.hierynomus.asn1.ASN1OutputStream;
import com.hierynomus.asn1.ASN1ParseException;
import com.hierynomus.asn1.ASN1Parser;
import com.hierynomus.asn1.ASN1Serializer;
import com.hierynomus.asn1.types.ASN1Tag;

import java.io.IOException;
import java.math.BigInteger;

public class Asn1BigInteger extends Asn1PrimitiveValue<BigInteger> {

    public static class BigIntegerDecoder extends ASN1Parser<Asn1BigInteger> {
        public BigIntegerDecoder(Asn1Decoder delegate) {
            super(delegate);
        }

        @Override
        public Asn1BigInteger parse(ASN1Tag<Asn1BigInteger> tag, byte[] encoded) throws ASN1ParseException {
            // BigInteger(byte[]) reads big-endian two's complement, so content FF decodes to -1
            // while 00 FF decodes to 255.
            BigInteger integer = new BigInteger(encoded);
            return new Asn1BigInteger(integer, encoded);
        }
    }

    public Asn1BigInteger(BigInteger value) {
        super(ASN1Tag.INTEGER);
        this.value = value;
    }

    private Asn1BigInteger(BigInteger value, byte[] encoded) {
        super(ASN1Tag.INTEGER, encoded);
        this.value = value;
    }

    @Override
    public BigInteger getValue() {
        return this.value;
    }

    public static class BigIntegerEncoder extends ASN1Serializer<Asn1BigInteger> {

        public BigIntegerEncoder(Asn1Encoder delegate) {
            super(delegate);
        }

        /**
         * toByteArray gives the minimal two's complement form; for example 255 yields the two
         * bytes 00 FF, since a single FF would read back as -1.
         */
        private void cacheBytes(Asn1BigInteger entity) {
            entity.valueBytes = entity.value.toByteArray();
        }

        @Override
        public void serialize(Asn1BigInteger entity, ASN1OutputStream buffer) throws IOException {
            // Both serialize and serializedLength fill the cache when it is empty, so either may
            // be called first and both see the same bytes.
            if (entity.valueBytes == null) {
                cacheBytes(entity);
            }
            buffer.write(entity.valueBytes);
        }

        @Override
        public int serializedLength(Asn1BigInteger entity) {
            if (entity.valueBytes == null) {
                cacheBytes(entity);
            }
            return entity.valueBytes.length;
        }
    }

    private final BigInteger value;
}
