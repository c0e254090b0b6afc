/*
 * Pairs two byte arrays with a version of 0. c() builds a three-element structure of the version
 * and both parts, and the private constructor reads that layout back. This lets getInstance accept
 * either an existing pair or its encoded form.
 */
package app.core;

import java.math.BigInteger;

public class VersionedBytePair extends org.bouncycastle.asn1.l
{
    private final byte[] firstPart;
    private final byte[] secondPart;

    private VersionedBytePair(org.bouncycastle.asn1.r sequence)
    {
        // Element 0 must convert to BigInteger zero; any other version is rejected with
        // IllegalArgumentException before the parts are read.
        if (!org.bouncycastle.asn1.j.t(sequence.y(0)).y().equals(BigInteger.valueOf(0L)))
        {
            throw new IllegalArgumentException("unknown version of sequence");
        }

        this.firstPart = org.bouncycastle.util.a_2.e(org.bouncycastle.asn1.n.t(sequence.y(1)).v());
        this.secondPart = org.bouncycastle.util.a_2.e(org.bouncycastle.asn1.n.t(sequence.y(2)).v());
    }

    public VersionedBytePair(byte[] firstPart, byte[] secondPart)
    {
        this.firstPart = org.bouncycastle.util.a_2.e(firstPart);
        this.secondPart = org.bouncycastle.util.a_2.e(secondPart);
    }

    public static VersionedBytePair getInstance(Object obj)
    {
        // An existing pair is returned itself, null gives null, and any other object goes through
        // r.t before being parsed.
        if (obj instanceof VersionedBytePair)
        {
            return (VersionedBytePair)obj;
        }
        else if (obj != null)
        {
            return new VersionedBytePair(org.bouncycastle.asn1.r.t(obj));
        }

        return null;
    }

    @Override
    public org.bouncycastle.asn1.q c()
    {
        org.bouncycastle.asn1.f v = new org.bouncycastle.asn1.f();

        v.a(new org.bouncycastle.asn1.j(0L));    // version
        v.a(new org.bouncycastle.asn1.x0(firstPart));
        v.a(new org.bouncycastle.asn1.x0(secondPart));

        return new org.bouncycastle.asn1.b1(v);
    }

    public byte[] getFirstPart()
    {
        return org.bouncycastle.util.a_2.e(firstPart);
    }

    public byte[] getSecondPart()
    {
        return org.bouncycastle.util.a_2.e(secondPart);
    }
}
