/*
 * Integer value of the msgpack value model, held in one immutable long. d() writes it with
 * packLong, and h(), n(), q() and e() return it as a long, a double, a BigInteger and decimal
 * text. m() reports ValueType.INTEGER.
 */
package app.core;

import java.io.IOException;
import java.math.BigInteger;

import org.msgpack.core.MessagePacker;
import org.msgpack.value.ValueType;

public class IntegerValue
        extends AbstractValue
        implements org.msgpack.value.k {
    private final long value;

    public IntegerValue(long value) {
        this.value = value;
    }

    @Override
    public void d(MessagePacker packer)
            throws IOException {
        packer.packLong(value);
    }

    @Override
    public boolean u() {
        return true;
    }

    @Override
    public long h() {
        return value;
    }

    @Override
    public double n() {
        // Magnitudes above 2^53 are rounded, so for example 2^53 + 1 comes back as 2^53.
        return (double) value;
    }

    @Override
    public BigInteger q() {
        return BigInteger.valueOf(value);
    }

    @Override
    public String e() {
        return Long.toString(value);
    }

    @Override
    public String toString() {
        return e();
    }

    @Override
    public int hashCode() {
        // Values in int range hash to themselves, so 42 gives 42. Wider values fold the high 32
        // bits into the low, so 2^32 gives 1.
        if (Integer.MIN_VALUE <= value && value <= Integer.MAX_VALUE) {
            return (int) value;
        } else {
            return (int) (value ^ (value >>> 32));
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof org.msgpack.value.u)) {
            return false;
        }
        org.msgpack.value.u ov = (org.msgpack.value.u) o;
        // Equality is by value, not by class: any other value that passes its y() and u() checks
        // and whose h() returns the same long counts as equal.
        if (!ov.y()) {
            return false;
        }
        org.msgpack.value.p niv = ov.v();
        if (!niv.u()) {
            return false;
        }
        return value == niv.h() ? true : false;
    }

    @Override
    public ValueType m() {
        return ValueType.INTEGER;
    }

    @Override
    public org.msgpack.value.k Q_2() {
        return this;
    }

    @Override
    public org.msgpack.value.p v() {
        Q_2();
        return this;
    }
}
