/*
 * Wraps an arbitrary-size integer as a MessagePack integer value. It packs itself with
 * packBigInteger, reports type INTEGER, and converts to long, double, BigInteger or decimal text.
 * Equality compares its BigInteger with the one obtained from the other value. hashCode gives the
 * int or long hash whenever the number fits those ranges.
 */
package app.core;

import java.io.IOException;
import java.math.BigInteger;

import org.msgpack.core.MessagePacker;
import org.msgpack.value.ValueType;

public class BigIntegerValue
        extends AbstractValue
        implements org.msgpack.value.k {
    /**
     * Inclusive bounds of Java's signed primitive types, used to test which primitive range the
     * value fits.
     */
    private static final BigInteger MIN_BYTE = BigInteger.valueOf(-128L);
    private static final BigInteger MAX_BYTE = BigInteger.valueOf(127L);
    private static final BigInteger MIN_SHORT = BigInteger.valueOf(-32768L);
    private static final BigInteger MAX_SHORT = BigInteger.valueOf(32767L);
    private static final BigInteger MIN_INT = BigInteger.valueOf(-2147483648L);
    private static final BigInteger MAX_INT = BigInteger.valueOf(2147483647L);
    private static final BigInteger MIN_LONG = BigInteger.valueOf(-9223372036854775808L);
    private static final BigInteger MAX_LONG = BigInteger.valueOf(9223372036854775807L);
    private final BigInteger value;

    public BigIntegerValue(BigInteger value) {
        this.value = value;
    }

    @Override
    public void d(MessagePacker packer)
            throws IOException {
        packer.packBigInteger(this.value);
    }

    @Override
    public ValueType m() {
        return ValueType.INTEGER;
    }

    @Override
    public org.msgpack.value.p v() {
        Q_2();
        return this;
    }

    @Override
    public boolean u() {
        // True exactly when the value lies within -2^63 to 2^63-1, so h() below returns it without
        // loss.
        return (this.value.compareTo(MIN_LONG) >= 0) && (this.value.compareTo(MAX_LONG) <= 0);
    }

    @Override
    public long h() {
        // BigInteger.longValue keeps only the low 64 bits, so out-of-range values wrap: 2^64 + 5
        // yields 5.
        return this.value.longValue();
    }

    @Override
    public double n() {
        // Large values round to the nearest double, and magnitudes beyond double range become
        // infinity.
        return this.value.doubleValue();
    }

    @Override
    public BigInteger q() {
        return this.value;
    }

    @Override
    public String e() {
        return this.value.toString();
    }

    @Override
    public org.msgpack.value.k Q_2() {
        return this;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        // An object not of type org.msgpack.value.u is unequal, and the y() check must pass before
        // v().q() is compared using BigInteger.equals.
        if (!(other instanceof org.msgpack.value.u)) {
            return false;
        }
        org.msgpack.value.u otherValue = (org.msgpack.value.u) other;
        if (!otherValue.y()) {
            return false;
        }
        org.msgpack.value.r integerValue = otherValue.v();
        return this.value.equals(integerValue.q());
    }

    @Override
    public int hashCode() {
        long l;
        // Int-range values hash to their int, e.g. 5 gives 5. Long-range values fold the high and
        // low halves like Long.hashCode, e.g. 2^40 gives (2^40 ^ 2^8) cast to int = 256. Larger
        // values use BigInteger.hashCode.
        if ((MIN_INT.compareTo(this.value) <= 0) && (this.value.compareTo(MAX_INT) <= 0)) {
            l = this.value.longValue();
        } else {
            if ((MIN_LONG.compareTo(this.value) <= 0) && (this.value.compareTo(MAX_LONG) <= 0)) {
                l = this.value.longValue();
                return (int) (l ^ l >>> 32);
            }
            return this.value.hashCode();
        }
        return (int) l;
    }

    @Override
    public String toString() {
        return e();
    }
}
