/*
 * Supplies default behavior for a value type: each type test asks the object returned by m()
 * whether it is of the matching kind, and each conversion accessor throws
 * MessageTypeCastException. Interface accessors such as D(), j(), I() and A() delegate to an
 * underscored method (M_2(), L_2(), S_2(), P_2() and so on). A subclass overrides only the
 * underscored method for its own kind, and both names then return it while every other conversion
 * keeps failing.
 */
package app.core;

import org.msgpack.core.MessageTypeCastException;

abstract class AbstractValue implements org.msgpack.value.o {
    @Override
    public boolean B() {
        return m().isNilType();
    }

    @Override
    public boolean F() {
        return m().isBooleanType();
    }

    @Override
    public boolean K() {
        return m().isFloatType();
    }

    @Override
    public boolean y() {
        return m().isIntegerType();
    }

    @Override
    public boolean G() {
        return m().isStringType();
    }

    @Override
    public boolean k() {
        return m().isRawType();
    }

    @Override
    public boolean c() {
        return m().isBinaryType();
    }

    @Override
    public boolean E() {
        return m().isArrayType();
    }

    @Override
    public boolean z() {
        return m().isMapType();
    }

    @Override
    public boolean t() {
        return m().isExtensionType();
    }

    /**
     * Default for any value not of the matching kind; A() returns this method's result, so
     * overriding it here also changes A().
     */
    public org.msgpack.value.j P_2() {
        throw new MessageTypeCastException();
    }

    public org.msgpack.value.i O_2() {
        throw new MessageTypeCastException();
    }

    @Override
    public org.msgpack.value.b D() {
        return M_2();
    }

    public org.msgpack.value.g M_2() {
        throw new MessageTypeCastException();
    }

    @Override
    public org.msgpack.value.a_2 j() {
        return L_2();
    }

    public org.msgpack.value.f L_2() {
        throw new MessageTypeCastException();
    }

    @Override
    public org.msgpack.value.t I() {
        return S_2();
    }

    public org.msgpack.value.n S_2() {
        throw new MessageTypeCastException();
    }

    @Override
    public org.msgpack.value.c J() {
        return N_2();
    }

    public org.msgpack.value.h N_2() {
        throw new MessageTypeCastException();
    }

    @Override
    public org.msgpack.value.e A() {
        return P_2();
    }

    @Override
    public org.msgpack.value.d C() {
        return O_2();
    }

    @Override
    public org.msgpack.value.q p() {
        return R_2();
    }

    public org.msgpack.value.l R_2() {
        throw new MessageTypeCastException();
    }

    @Override
    public org.msgpack.value.p v() {
        return Q_2();
    }

    public org.msgpack.value.k Q_2() {
        throw new MessageTypeCastException();
    }
}
