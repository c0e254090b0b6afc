/*
 * Adds BigInteger getters for a modulus and an exponent to d.
 */
package app.core;

import org.bouncycastle.crypto.d;

import java.math.BigInteger;

public interface BigIntegerParameters
        extends d {
    BigInteger getModulus();

    BigInteger getExponent();
}
