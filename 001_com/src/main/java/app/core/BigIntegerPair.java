/*
 * Holds two BigInteger values in final fields, assigned once by the constructor and never
 * reassigned.
 */
package app.core;

import java.math.BigInteger;

class BigIntegerPair {
    public final BigInteger first;
    public final BigInteger second;

    public BigIntegerPair(BigInteger first, BigInteger second) {
        this.first = first;
        this.second = second;
    }
}
