/*
 * Abstract value holder whose subclasses supply their value as a BigInteger.
 */
package app.core;

import java.math.BigInteger;

public abstract class BigIntegerHolder extends ValueHolder {
    public abstract BigInteger getBigInteger();
}
