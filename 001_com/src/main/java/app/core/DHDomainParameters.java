/*
 * Parses and re-encodes a structure of three to five elements: three required entries read in
 * order, an optional fourth of the same type, then an optional trailing entry converted to a
 * PairSequence. getInstance is the entry point, and c() writes the elements back in the order the
 * constructor reads them, leaving out the optional ones that are absent.
 */
package app.core;

import java.util.Enumeration;

public class DHDomainParameters
    extends org.bouncycastle.asn1.l
{
    private org.bouncycastle.asn1.j p;
    private org.bouncycastle.asn1.j g;
    private org.bouncycastle.asn1.j j;
    private org.bouncycastle.asn1.j m;
    private PairSequence pairSequence;

    public static DHDomainParameters getInstance(
        Object obj)
    {
        // A null argument comes back as null, and an existing instance is returned as is, not
        // rebuilt.
        if (obj == null || obj instanceof DHDomainParameters)
        {
            return (DHDomainParameters)obj;
        }

        if (obj instanceof org.bouncycastle.asn1.r)
        {
            return new DHDomainParameters((org.bouncycastle.asn1.r)obj);
        }

        throw new IllegalArgumentException("Invalid DHDomainParameters: " + obj.getClass().getName());
    }

    private DHDomainParameters(
        org.bouncycastle.asn1.r seq)
    {
        // Three required entries plus at most two optional ones gives the allowed size range of 3
        // to 5.
        if (seq.size() < 3 || seq.size() > 5)
        {
            throw new IllegalArgumentException("Bad sequence size: " + seq.size());
        }

        Enumeration e = seq.z();
        p = org.bouncycastle.asn1.j.t(e.nextElement());
        g = org.bouncycastle.asn1.j.t(e.nextElement());
        j = org.bouncycastle.asn1.j.t(e.nextElement());

        // The fourth element is taken as m only if it has the same type as the first three;
        // otherwise it is kept as the candidate for the trailing pair entry. For example, with
        // four elements where the fourth is of another type, m stays null and that element becomes
        // pairSequence.
        org.bouncycastle.asn1.e obj = readOptional(e);
        if (obj != null && obj instanceof org.bouncycastle.asn1.j)
        {
            m = org.bouncycastle.asn1.j.t(obj);
            obj = readOptional(e);
        }

        if (obj != null)
        {
            pairSequence = PairSequence.getInstance(obj.c());
        }
    }

    /**
     * Returns null once the elements run out, which is how both optional entries are detected as
     * absent.
     */
    private static org.bouncycastle.asn1.e readOptional(Enumeration e)
    {
        return e.hasMoreElements() ? (org.bouncycastle.asn1.e)e.nextElement() : null;
    }

    /**
     * The output order must match the constructor's read order, so parsing the output yields the
     * same fields.
     */
    @Override
    public org.bouncycastle.asn1.q c()
    {
        org.bouncycastle.asn1.f v = new org.bouncycastle.asn1.f();

        v.a(p);
        v.a(g);
        v.a(j);
        if (m != null)
        {
            v.a(m);
        }
        if (pairSequence != null)
        {
            v.a(pairSequence);
        }

        return new org.bouncycastle.asn1.b1(v);
    }

    public org.bouncycastle.asn1.j getGenerator()
    {
        return g;
    }

    public org.bouncycastle.asn1.j getPrime()
    {
        return p;
    }
}
