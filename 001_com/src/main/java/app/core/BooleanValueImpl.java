/*
 * A MessagePack boolean value held in one of two shared constants, TRUE and FALSE; the constructor
 * is private, so no other instances exist. It writes itself with packBoolean, prints as "true" or
 * "false", and returns itself from J() and N_2().
 */
package app.core;

import java.io.IOException;

import org.msgpack.core.MessagePacker;
import org.msgpack.value.ValueType;

public class BooleanValueImpl
    extends AbstractValue
    implements org.msgpack.value.h
{
    public static final org.msgpack.value.h TRUE = new BooleanValueImpl(true);
    public static final org.msgpack.value.h FALSE = new BooleanValueImpl(false);

    private final boolean value;

    private BooleanValueImpl(boolean value)
    {
        this.value = value;
    }

    @Override
    public org.msgpack.value.c J()
    {
        N_2();
        return this;
    }

    @Override
    public void d(MessagePacker packer)
            throws IOException
    {
        packer.packBoolean(value);
    }

    @Override
    public String e()
    {
        return Boolean.toString(value);
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == this) {
            return true;
        }
        if (!(o instanceof org.msgpack.value.u)) {
            return false;
        }

        org.msgpack.value.u obj = (org.msgpack.value.u) o;

        if (!obj.F()) {
            return false;
        }

        // Equal to any other value whose F() is true and whose J().r() matches this flag, so
        // equality does not depend on the other object's class.
        return value == obj.J().r();
    }

    @Override
    public int hashCode()
    {
        // The same constants Boolean.hashCode uses, so hashes agree with a java.lang.Boolean of
        // the same value.
        return value ? 1231 : 1237;
    }

    @Override
    public ValueType m()
    {
        return ValueType.BOOLEAN;
    }

    @Override
    public boolean r()
    {
        return value;
    }

    public String toString()
    {
        return e();
    }

    @Override
    public org.msgpack.value.h N_2()
    {
        return this;
    }

}
