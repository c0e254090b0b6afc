/*
 * Base for ASN.1 values that keep their raw content bytes and can be iterated. When b_3.f()
 * reports a constructed encoding, the bytes are decoded with an Asn1DecodingVisitor into an
 * Asn1Sequence and its iterator is returned; any other encoding yields an iterator over just this
 * object.
 */
package app.core;

import com.hierynomus.asn1.types.ASN1Encoding;

import java.util.Collections;
import java.util.Iterator;

public abstract class Asn1Container<T>
        extends com.hierynomus.asn1.types.a_2<T>
        implements Iterable
{
    protected byte[] contents;

    public Asn1Container(com.hierynomus.asn1.types.b<?> tag, byte[] contents)
    {
        super(tag);
        this.contents = contents;
    }

    @Override
    public Iterator<com.hierynomus.asn1.types.a_2> iterator()
    {
        // constructed encodings are parsed as a sequence of nested objects
        if (b_3.f() == ASN1Encoding.CONSTRUCTED) {
            return ((Asn1Sequence)com.hierynomus.asn1.types.b.n.j(new Asn1DecodingVisitor()).a(com.hierynomus.asn1.types.b.n, this.contents)).iterator();
        }
        return Collections.singletonList(this).iterator();
    }
}
