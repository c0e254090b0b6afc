/*
 * Holds two required values of type m and an optional third, read by position from an r sequence
 * and written back out in the same order. fromObject returns an existing instance as it is,
 * converts any other non-null object through r.t, and returns null for null.
 */
package app.core;

import org.bouncycastle.asn1.b1;
import org.bouncycastle.asn1.f;
import org.bouncycastle.asn1.l;
import org.bouncycastle.asn1.m;
import org.bouncycastle.asn1.q;
import org.bouncycastle.asn1.r;

public class ValuePairSequence extends l {

    private m firstValue = null;
    private m secondValue = null;
    private m optionalValue = null;

    public ValuePairSequence(m firstValue, m secondValue) {
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.optionalValue = null;
    }

    public ValuePairSequence(m firstValue, m secondValue, m data) {
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.optionalValue = data;
    }

    public ValuePairSequence(r seq) {
        this.firstValue = (m) seq.y(0);
        this.secondValue = (m) seq.y(1);
        // A third element is read only when the size is above 2; any later elements are not kept.
        if (seq.size() > 2) {
            this.optionalValue = (m) seq.y(2);
        }
    }

    public static ValuePairSequence fromObject(Object obj) {
        if (obj instanceof ValuePairSequence) {
            return (ValuePairSequence) obj;
        } else if (obj != null) {
            return new ValuePairSequence(r.t(obj));
        }

        return null;
    }

    /**
     * Get the DER object, which will be {@link b1 b1}
     */
    @Override
    public q c() {
        f v = new f();

        v.a(firstValue);
        v.a(secondValue);
        // The output order of first, second, then the optional value matches the positions the
        // sequence constructor reads, so a round trip keeps each value in its place.
        if (optionalValue != null) {
            v.a(optionalValue);
        }
        return new b1(v);
    }

    public m getSecondValue() {
        return secondValue;
    }


    public m getOptionalValue() {
        return optionalValue;
    }

    public m getFirstValue() {
        return firstValue;
    }
}
