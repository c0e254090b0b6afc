/*
 * Arithmetic modulo a multi-limb integer stored as int arrays, least significant 32-bit word
 * first. modInverse finds an inverse by a binary extended Euclid loop, and randomElement draws a
 * random value below the modulus. Accumulators keep their sign in a separate carry word, which
 * assignOrReduce folds back into range.
 */
package app.core;

import java.util.Random;

public abstract class BinaryFieldInverse
{

    /**
     * value must be nonzero or the loop never ends; reduceAndAccumulate removes whole zero words
     * first.
     */
    private static int countTrailingZeros(int value)
    {
        int count = 0;
        while ((value & 1) == 0)
        {
            value >>>= 1;
            count++;
        }
        return count;
    }

    private static void assignOrReduce(int[] modulus, int carry, int[] accum, int[] result)
    {
        // A negative carry means accum holds a negative value, so one modulus is added; otherwise
        // accum is copied as is.
        if (carry < 0)
        {
            LimbOps.add(modulus.length, accum, modulus, result);
        }
        else
        {
            System.arraycopy(accum, 0, result, 0, modulus.length);
        }
    }

    /**
     * Divides value by 2 until it is odd, and divides accum by 2 as many times modulo the modulus.
     * An odd accum is first made even by adding or subtracting the modulus, chosen by the carry's
     * sign, then shifted down with the carry filling the top. This relies on an odd modulus.
     */
    private static int reduceAndAccumulate(int[] modulus, int[] value, int n, int[] accum, int carry)
    {
        int size = modulus.length;
        int shift = 0;

        while (value[0] == 0)
        {
            LimbOps.shiftDownWord(n, value, 0);
            shift += 32;
        }

        int trailing = countTrailingZeros(value[0]);
        if (trailing > 0)
        {
            LimbOps.shiftDownBits(n, value, trailing, 0);
            shift += trailing;
        }

        for (int i = 0; i < shift; i++)
        {
            if ((accum[0] & 1) != 0)
            {
                if (carry < 0)
                {
                    carry += LimbOps.addTo(size, modulus, accum);
                }
                else
                {
                    carry += LimbOps.subFrom(size, modulus, accum);
                }
            }
            LimbOps.shiftDownBit(size, accum, carry);
        }

        return carry;
    }


    /**
     * Keeps a ≡ u·x and b ≡ v·x, starting from a = x, u = 1, b = modulus, v = 0. Each step
     * subtracts the smaller from the larger, does the same to their accumulators and halves out
     * factors of two until one side is 1. Example: modulus 7, x 2: a halves to 1 while u becomes
     * (1 − 7)/2 = −3, and assignOrReduce adds 7 to give 4.
     */
    public static void modInverse(int[] modulus, int[] x, int[] result)
    {
        int size = modulus.length;
        if (LimbOps.isZero(size, x))
            throw new IllegalArgumentException("'x' cannot be 0");
        if (LimbOps.isOne(size, x))
        {
            System.arraycopy(x, 0, result, 0, size);
            return;
        }

        int[] a = LimbOps.copy(size, x);
        int[] u = LimbOps.create(size);
        u[0] = 1;
        int aCarry = 0;
        if ((a[0] & 1) == 0)
        {
            aCarry = reduceAndAccumulate(modulus, a, size, u, aCarry);
        }
        if (LimbOps.isOne(size, a))
        {
            assignOrReduce(modulus, aCarry, u, result);
            return;
        }

        int[] b = LimbOps.copy(size, modulus);
        int[] v = LimbOps.create(size);
        int bCarry = 0;
        int len = size;

        for (; ; )
        {
            // Limbs that are zero at the top of both a and b are left out of later comparisons and
            // subtractions.
            while (a[len - 1] == 0 && b[len - 1] == 0)
            {
                len--;
            }

            if (LimbOps.gte(len, a, b))
            {
                LimbOps.subFrom(len, b, a);

                aCarry = reduceAndAccumulate(modulus, a, len, u,
                        aCarry + (LimbOps.subFrom(size, v, u) - bCarry));
                if (LimbOps.isOne(len, a))
                {
                    assignOrReduce(modulus, aCarry, u, result);
                    return;
                }
            }
            else
            {
                LimbOps.subFrom(len, a, b);

                bCarry = reduceAndAccumulate(modulus, b, len, v,
                        bCarry + (LimbOps.subFrom(size, u, v) - aCarry));
                if (LimbOps.isOne(len, b))
                {
                    assignOrReduce(modulus, bCarry, v, result);
                    return;
                }
            }
        }
    }

    /**
     * Sets every bit below the top limb's highest set bit, then draws random limbs and masks the
     * top one, retrying until the value is below the modulus. Example: top limb 0x00050000 gives
     * mask 0x0007FFFF.
     */
    public static int[] randomElement(int[] modulus)
    {
        int size = modulus.length;
        Random rand = new Random();
        int[] result = LimbOps.create(size);
        int lastIdx = size - 1;

        int highBit = modulus[lastIdx];
        highBit |= highBit >>> 1;
        highBit |= highBit >>> 2;
        highBit |= highBit >>> 4;
        highBit |= highBit >>> 8;
        highBit |= highBit >>> 16;

        do
        {
            for (int i = 0; i != size; i++)
            {
                result[i] = rand.nextInt();
            }
            result[lastIdx] &= highBit; //执行高位的andi 操作
        }
        while (LimbOps.gte(size, result, modulus));

        return result;
    }
}
