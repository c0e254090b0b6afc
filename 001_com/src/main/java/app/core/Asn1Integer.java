/*
 * Holds an ASN.1 integer as both its raw content bytes and the BigInteger read from them. The
 * nested decoder builds instances from content bytes, and the nested encoder writes those same
 * stored bytes back, so an encoding round-trips unchanged.
 */
package app.core;

import com.hierynomus.asn1.ASN1OutputStream;
import com.hierynomus.asn1.ASN1Parser;
import com.hierynomus.asn1.ASN1Serializer;
import com.hierynomus.asn1.types.ASN1Tag;

import java.io.IOException;
import java.math.BigInteger;

public class Asn1Integer extends Asn1Value<BigInteger> {
    private BigInteger value;

    @Override
    public BigInteger getValue() {
        return this.value;
    }

    private Asn1Integer(byte[] bytes, BigInteger bigInteger) {
        super(ASN1Tag.g, bytes);
        this.value = bigInteger;
    }

    public static class IntegerDecoder extends ASN1Parser<Asn1Integer> {
        public IntegerDecoder(Asn1Reader asn1Reader) {
            super(asn1Reader);
        }

        @Override
        public Asn1Integer parse(ASN1Tag<Asn1Integer> tag, byte[] bytes) {
            // BigInteger(byte[]) reads big-endian two's complement, so {0xFF} gives -1 and {0x00,
            // 0xFF} gives 255. An empty array throws NumberFormatException.
            return new Asn1Integer(bytes, new BigInteger(bytes));
        }
    }

    public static class IntegerEncoder extends ASN1Serializer<Asn1Integer> {
        public IntegerEncoder(Asn1Writer asn1Writer) {
            super(asn1Writer);
        }

        @Override
        public void serialize(Asn1Integer asn1Integer, ASN1OutputStream stream) throws IOException {
            // Writes the kept bytes, not a re-encoding of the value.
            stream.write(asn1Integer.valueBytes);
        }

        @Override
        public int serializedLength(Asn1Integer asn1Integer) {
            return asn1Integer.valueBytes.length;
        }
    }
}
