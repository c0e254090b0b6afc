/*
 * Holds two required big-integer values and one optional one, and converts between a parsed
 * sequence and this object. getInstance returns an existing instance unchanged, parses any other
 * non-null object and returns null for null. c() writes the values back in the order first,
 * second, optional.
 */
package app.core;

import java.math.BigInteger;
import java.util.Enumeration;

import org.bouncycastle.asn1.b1;
import org.bouncycastle.asn1.f;
import org.bouncycastle.asn1.j;
import org.bouncycastle.asn1.l;
import org.bouncycastle.asn1.q;
import org.bouncycastle.asn1.r;

public class IntegerSequence extends l
{
    j firstValue;
    j secondValue;
    j optionalValue;

    public IntegerSequence(BigInteger major, BigInteger server, int minRange)
    {
        this.firstValue = new j(major);
        this.secondValue = new j(server);

        // A minRange of 0 leaves the optional value absent, so zero can't be stored and c() then
        // writes only two values.
        this.optionalValue = (minRange != 0 ? new j(minRange) : null);
    }

    private IntegerSequence(r seq)
    {
        Enumeration e = seq.z();

        this.firstValue = j.t(e.nextElement());
        this.secondValue = j.t(e.nextElement());

        // A third element, when present, becomes the optional value; any further elements are
        // ignored.
        this.optionalValue = (e.hasMoreElements() ? (j)e.nextElement() : null);
    }

    public static IntegerSequence getInstance(Object obj)
    {
        if ((obj instanceof IntegerSequence)) {
            return (IntegerSequence)obj;
        }

        if (obj != null) {
            return new IntegerSequence(r.t(obj));
        }

        return null;
    }

    @Override
    public q c()
    {
        f v = new f();

        v.a(this.firstValue);
        v.a(this.secondValue);

        if (getOptionalValue() != null) {
            v.a(this.optionalValue);
        }

        return new b1(v);
    }

    public BigInteger getSecondValue() {
        return this.secondValue.v(); }

    public BigInteger getOptionalValue() {
        if (this.optionalValue == null) {
            return null;
        }

        return this.optionalValue.v();
    }

    public BigInteger getFirstValue() {
        return this.firstValue.v();
    }
}
