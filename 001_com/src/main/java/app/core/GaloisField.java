/*
 * Creates finite field objects: shared instances for characteristics 2 and 3, a new element for
 * any larger characteristic, and a polynomial extension of GF(2) built from an exponent list.
 */
package app.core;

import java.math.BigInteger;

public abstract class GaloisField
{
    static final FiniteField GF2 = new BigIntFieldElement(BigInteger.valueOf(2));
    static final FiniteField GF3 = new BigIntFieldElement(BigInteger.valueOf(3));

    public static StateProvider createIrreducible(int[] exponents)
    {
        // Exponents must start at 0 and strictly increase, as in {0, 1, 3}; {1, 3} or {0, 3, 3}
        // throw, and an empty array fails on reading index 0.
        if (exponents[0] != 0)
        {
            throw new IllegalArgumentException("Irreducible polynomials in GF(2) must have constant term");
        }
        for (int i = 1; i < exponents.length; ++i)
        {
            if (exponents[i] <= exponents[(i - 1)])
            {
                throw new IllegalArgumentException("Polynomial exponents must be montonically increasing");
            }
        }
        return new PolynomialExtensionField(GF2, new IntArrayHolder2(exponents));
    }

    public static FiniteField createField(BigInteger characteristic)
    {
        // signum rejects negatives and bitLength < 2 rejects 0 and 1; bitLength below 3 leaves
        // only 2 and 3, which get the shared instances, and no primality check is made here.
        int i = characteristic.bitLength();
        if ((characteristic.signum() <= 0) || (i < 2))
        {
            throw new IllegalArgumentException("'characteristic' must be >= 2");
        }
        if (i < 3)
        {
            int j = characteristic.intValue();
            if (j == 2)
            {
                return GF2;
            }
            if (j == 3)
            {
                return GF3;
            }
        }
        return new BigIntFieldElement(characteristic);
    }
}
