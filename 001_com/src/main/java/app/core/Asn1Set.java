/*
 * Holds the elements of an ASN.1 SET as an unordered set, together with the content bytes they
 * were decoded from or last encoded to. The Decoder reads each element out of the content bytes
 * and keeps those same bytes on the new object. The Encoder writes the cached bytes verbatim when
 * they exist, and otherwise writes each element in set iteration order. serializedLength fills the
 * cache by encoding into a buffer, so a later serialize call writes exactly the bytes that were
 * measured.
 */
package app.core;

import com.hierynomus.asn1.ASN1InputStream;
import com.hierynomus.asn1.ASN1OutputStream;
import com.hierynomus.asn1.ASN1ParseException;
import com.hierynomus.asn1.ASN1Parser;
import com.hierynomus.asn1.ASN1Serializer;
import com.hierynomus.asn1.types.ASN1Object;
import com.hierynomus.asn1.types.ASN1Tag;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class Asn1Set extends ASN1Object<Set<ASN1Object>> implements Iterable {
    private final Set<ASN1Object> elements;
    /**
     * Cached content bytes, set either by Decoder.parse (the source bytes) or by
     * Encoder.ensureEncoded. Once set, they are never cleared, and they take precedence over the
     * elements when serializing.
     */
    private byte[] encoded;

    @Override
    public Iterator<ASN1Object> iterator() {
        // Iterates over a copy, so removing through the iterator leaves the stored elements
        // untouched; HashSet order is unspecified and need not match the decoded order.
        return new HashSet(this.elements).iterator();
    }

    @Override
    public Set<ASN1Object> getValue() {
        // Returns a fresh copy each call, so callers cannot change the stored elements through it.
        return new HashSet(this.elements);
    }

    private Asn1Set(Set<ASN1Object> elements, byte[] encoded) {
        super(ASN1Tag.SET);
        this.elements = elements;
        this.encoded = encoded;
    }

    public static class Encoder extends ASN1Serializer<Asn1Set> {
        public Encoder(EncodingRulesEncoder encodingRulesRegistry) {
            super(encodingRulesRegistry);
        }

        /**
         * Encodes every element into a memory buffer and stores the result on the passed value,
         * mutating it so that later length and serialize calls reuse these bytes.
         */
        private void ensureEncoded(Asn1Set type) throws IOException {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ASN1OutputStream generator = new ASN1OutputStream(this.encoder, baos);
            Iterator it = type.iterator();
            while (it.hasNext()) {
                generator.writeObject((ASN1Object) it.next());
            }
            type.encoded = baos.toByteArray();
        }

        @Override
        public void serialize(Asn1Set value, ASN1OutputStream generator) throws IOException {
            // Cached bytes win over the elements, so a decoded set is written back byte for byte
            // as it was read.
            if (value.encoded != null) {
                generator.write(value.encoded);
                return;
            }
            Iterator it = value.iterator();
            while (it.hasNext()) {
                generator.writeObject((ASN1Object) it.next());
            }
        }

        @Override
        public int serializedLength(Asn1Set value) throws IOException {
            // Encoding happens here on first use; after this call, serialize takes the cached
            // branch and writes the same number of bytes this method returned.
            if (value.encoded == null) {
                ensureEncoded(value);
            }
            return value.encoded.length;
        }
    }

    public static class Decoder extends ASN1Parser<Asn1Set> {
        public Decoder(EncodingRulesDecoder rules) {
            super(rules);
        }

        @Override
        public Asn1Set parse(ASN1Tag<Asn1Set> containerType, byte[] src) throws ASN1ParseException {
            // Elements that are equal by equals collapse to one entry, so duplicate encoded
            // elements are kept only once.
            Set<ASN1Object> elements = new HashSet();
            try (ASN1InputStream reader = new ASN1InputStream(this.decoder, src)) {
                for (ASN1Object element : reader) {
                    elements.add(element);
                }
            } catch (IOException e) {
                throw new ASN1ParseException(e, "Could not parse ASN.1 SET contents.");
            }
            // The raw content bytes are stored as the cache, so re-encoding reproduces the input.
            return new Asn1Set(elements, src);
        }
    }
}
