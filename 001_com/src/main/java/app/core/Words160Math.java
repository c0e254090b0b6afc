/*
 * Fixed-size helpers for 160-bit values. They cover addition and subtraction that return the carry
 * or borrow, full products and squares into 10-word arrays, multiply-accumulate steps at an
 * offset, comparisons, bit tests, and conversion to and from BigInteger. Words are read as
 * unsigned through a 0xFFFFFFFFL mask. A carry running past the fixed words is handed to
 * LimbOps.incrementAt.
 */
package app.core;

import java.math.BigInteger;

import org.bouncycastle.util.Pack;

/**
 * Arithmetic on 160-bit unsigned integers held as five 32-bit words, least significant word first.
 */
public abstract class Words160Math
{
    /**
     * Sets z = x + y and returns the carry out of the top word, 0 or 1. Each word is read before
     * z's word is written, so z may be the same array as x or y.
     */
    public static int addInto(int[] x, int[] y, int[] z) {
        // The long holds the 33-bit sum; its low 32 bits are stored, and the unsigned shift leaves
        // only the carry.
        long c = (x[0] & 0xFFFFFFFFL) + (y[0] & 0xFFFFFFFFL) + 0L;
        z[0] = (int)c;
        c >>>= 32L;
        c += (x[1] & 0xFFFFFFFFL) + (y[1] & 0xFFFFFFFFL);
        z[1] = (int)c;
        c >>>= 32L;
        c += (x[2] & 0xFFFFFFFFL) + (y[2] & 0xFFFFFFFFL);
        z[2] = (int)c;
        c >>>= 32L;
        c += (x[3] & 0xFFFFFFFFL) + (y[3] & 0xFFFFFFFFL);
        z[3] = (int)c;
        c >>>= 32L;
        c += (x[4] & 0xFFFFFFFFL) + (y[4] & 0xFFFFFFFFL);
        z[4] = (int)c;
        return (int)(c >>> 32L);
    }

    /**
     * In place, z = x + y + z. The carry can reach 2, because three words plus a carry sum to at
     * most 3·2^32 − 1.
     */
    public static int addThree(int[] x, int[] y, int[] z) {
        long c = (x[0] & 0xFFFFFFFFL) + (y[0] & 0xFFFFFFFFL) + (z[0] & 0xFFFFFFFFL);
        z[0] = (int)c;
        c >>>= 32L;
        c += (x[1] & 0xFFFFFFFFL) + (y[1] & 0xFFFFFFFFL) + (z[1] & 0xFFFFFFFFL);
        z[1] = (int)c;
        c >>>= 32L;
        c += (x[2] & 0xFFFFFFFFL) + (y[2] & 0xFFFFFFFFL) + (z[2] & 0xFFFFFFFFL);
        z[2] = (int)c;
        c >>>= 32L;
        c += (x[3] & 0xFFFFFFFFL) + (y[3] & 0xFFFFFFFFL) + (z[3] & 0xFFFFFFFFL);
        z[3] = (int)c;
        c >>>= 32L;
        c += (x[4] & 0xFFFFFFFFL) + (y[4] & 0xFFFFFFFFL) + (z[4] & 0xFFFFFFFFL);
        z[4] = (int)c;
        return (int)(c >>> 32L);
    }

    public static int[] newElement() {
        return new int[5];
    }

    public static int[] newWideElement() {
        return new int[10];
    }

    public static boolean isEqual(int[] x, int[] y) {
        for (int i = 4; i >= 0; i--) {
            if (x[i] != y[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Rejects negative values and values over 160 bits. Each pass, intValue takes the low 32 bits;
     * for example, 2^32 + 5 yields words[0] = 5 and words[1] = 1, and zero leaves every word zero.
     */
    public static int[] fromBigInteger(BigInteger value) {
        if ((value.signum() < 0) || (value.bitLength() > 160)) {
            throw new IllegalArgumentException();
        }
        int[] words = newElement();
        for (int i = 0; value.signum() != 0; i++) {
            words[i] = value.intValue();
            value = value.shiftRight(32);
        }
        return words;
    }

    /**
     * Returns bit number bit as 0 or 1. Example: bit 37 reads word 37 >> 5 = 1, shifted right by
     * 37 & 31 = 5. A negative index, or one of 160 or more, returns 0.
     */
    public static int testBit(int[] x, int bit) {
        int word;
        if (bit == 0) {
            word = x[0];
        } else {
            int index = bit >> 5;
            if ((index < 0) || (index >= 5)) {
                return 0;
            }
            word = x[index] >>> (bit & 0x1F);
        }
        return word & 0x1;
    }

    public static boolean isGreaterOrEqual(int[] x, int[] y) {
        for (int i = 4; i >= 0; i--) {
            // Flipping the sign bit maps unsigned order onto signed order. 0xFFFFFFFF becomes
            // 0x7FFFFFFF and 1 becomes 0x80000001, so the larger unsigned word also compares
            // larger.
            int xi = x[i] ^ 0x80000000;
            int yi = y[i] ^ 0x80000000;
            if (xi < yi) {
                return false;
            }
            if (xi > yi) {
                return true;
            }
        }
        return true;
    }

    public static boolean isOne(int[] x) {
        if (x[0] != 1) {
            return false;
        }
        for (int i = 1; i < 5; i++) {
            if (x[i] != 0) {
                return false;
            }
        }
        return true;
    }

    public static boolean isZero(int[] x) {
        for (int i = 0; i < 5; i++) {
            if (x[i] != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Schoolbook product zz = x · y. Row 0 overwrites zz[0..5], so zz needs no clearing. Each
     * later row j adds x[j]·y into zz[j..j+4] and writes its carry fresh into zz[j+5], which no
     * earlier row has touched.
     */
    public static void multiply(int[] x, int[] y, int[] zz) {
        long y0 = y[0] & 0xFFFFFFFFL;
        long y1 = y[1] & 0xFFFFFFFFL;
        long y2 = y[2] & 0xFFFFFFFFL;
        long y3 = y[3] & 0xFFFFFFFFL;
        long y4 = y[4] & 0xFFFFFFFFL;

        long xi = x[0] & 0xFFFFFFFFL;
        long c = xi * y0 + 0L;
        zz[0] = (int)c;
        c >>>= 32L;
        c += xi * y1;
        zz[1] = (int)c;
        c >>>= 32L;
        c += xi * y2;
        zz[2] = (int)c;
        c >>>= 32L;
        c += xi * y3;
        zz[3] = (int)c;
        c >>>= 32L;
        c += xi * y4;
        zz[4] = ((int)c);
        zz[5] = ((int)(c >>> 32));
        for (int j = 1; j < 5; j++)
        {
            xi = x[j] & 0xFFFFFFFFL;
            int k = j + 0;
            c = xi * y0 + (zz[k] & 0xFFFFFFFFL) + 0L;
            zz[k] = ((int)c);
            k = j + 1;
            c >>>= 32L;
            c += xi * y1 + (zz[k] & 0xFFFFFFFFL);
            zz[k] = ((int)c);
            k = j + 2;
            c >>>= 32L;
            c += xi * y2 + (zz[k] & 0xFFFFFFFFL);
            zz[k] = ((int)c);
            k = j + 3;
            c >>>= 32L;
            c += xi * y3 + (zz[k] & 0xFFFFFFFFL);
            zz[k] = ((int)c);
            k = j + 4;
            c >>>= 32L;
            c += xi * y4 + (zz[k] & 0xFFFFFFFFL);
            zz[k] = ((int)c);
            c >>>= 32L;
            zz[(j + 5)] = ((int)c);
        }
    }

    /**
     * Adds (2^32 + multiplier) · x to y, reading both at their offsets, stores the low five words
     * in z and returns the rest. The 2^32 term is each x word added one word up; for example, word
     * 1 gets m·x1 + x0 + y1. x4 is the part of that term lying above word 4.
     */
    public static long mulWordAdd(int multiplier, int[] x, int xOff, int[] y, int yOff, int[] z, int zOff) {
        long m = multiplier & 0xFFFFFFFFL;
        long x0 = x[(xOff + 0)] & 0xFFFFFFFFL;
        long c = m * x0 + (y[(yOff + 0)] & 0xFFFFFFFFL) + 0L;
        z[(zOff + 0)] = ((int)c);
        c >>>= 32L;
        long x1 = x[(xOff + 1)] & 0xFFFFFFFFL;
        c += m * x1 + x0 + (y[(yOff + 1)] & 0xFFFFFFFFL);
        z[(zOff + 1)] = ((int)c);
        c >>>= 32L;
        long x2 = x[(xOff + 2)] & 0xFFFFFFFFL;
        c += m * x2 + x1 + (y[(yOff + 2)] & 0xFFFFFFFFL);
        z[(zOff + 2)] = ((int)c);
        c >>>= 32L;
        long x3 = x[(xOff + 3)] & 0xFFFFFFFFL;
        c += m * x3 + x2 + (y[(yOff + 3)] & 0xFFFFFFFFL);
        z[(zOff + 3)] = ((int)c);
        c >>>= 32L;
        long x4 = x[(xOff + 4)] & 0xFFFFFFFFL;
        c += m * x4 + x3 + (y[(yOff + 4)] & 0xFFFFFFFFL);
        z[(zOff + 4)] = ((int)c);
        c >>>= 32L;

        return x4 + c;
    }

    /**
     * Adds (2^32 + multiplier) · value into words 0 to 3 at zOff. low and high are value's 32-bit
     * halves, and each half reappears one word higher for the 2^32 term. A carry past word 3 goes
     * to LimbOps.incrementAt from word 4; otherwise 0 is returned.
     */
    public static int mulAddLong(int multiplier, long value, int[] z, int zOff) {
        long m = multiplier & 0xFFFFFFFFL;
        long low = value & 0xFFFFFFFFL;
        long c = m * low + (z[(zOff + 0)] & 0xFFFFFFFFL) + 0L;
        z[(zOff + 0)] = ((int)c);
        c >>>= 32L;
        long high = value >>> 32L;
        c += m * high + low + (z[(zOff + 1)] & 0xFFFFFFFFL);
        z[(zOff + 1)] = ((int)c);
        c >>>= 32L;
        c += high + (z[(zOff + 2)] & 0xFFFFFFFFL);
        z[(zOff + 2)] = ((int)c);
        c >>>= 32L;
        c += (z[(zOff + 3)] & 0xFFFFFFFFL);
        z[(zOff + 3)] = (int)c;
        return c >>> 32L == 0L ? 0 : LimbOps.incrementAt(5, z, zOff, 4);
    }

    /**
     * Adds (2^32 + x) · y into three words at zOff, the lone y in word 1 being the 2^32 part. A
     * carry past word 2 goes to LimbOps.incrementAt from word 3; otherwise 0 is returned.
     */
    public static int mulAddWords3(int x, int y, int[] z, int zOff) {
        long yVal = y & 0xFFFFFFFFL;
        long c = (x & 0xFFFFFFFFL) * yVal + (z[(zOff + 0)] & 0xFFFFFFFFL) + 0L;
        z[(zOff + 0)] = ((int)c);
        c >>>= 32L;
        c += yVal + (z[(zOff + 1)] & 0xFFFFFFFFL);
        z[(zOff + 1)] = ((int)c);
        c >>>= 32L;
        c += (z[(zOff + 2)] & 0xFFFFFFFFL);
        z[(zOff + 2)] = (int)c;
        return c >>> 32L == 0L ? 0 : LimbOps.incrementAt(5, z, zOff, 3);
    }

    /**
     * Accumulates zz += x · y and returns the carry out of zz[9]. Unlike multiply, every row adds
     * into the existing zz words. Row i's top carry is held in carry, added at zz[i+6] by the next
     * row, and the last one is returned.
     */
    public static int multiplyAdd(int[] x, int[] y, int[] zz) {
        long y0 = y[0] & 0xFFFFFFFFL;
        long y1 = y[1] & 0xFFFFFFFFL;
        long y2 = y[2] & 0xFFFFFFFFL;
        long y3 = y[3] & 0xFFFFFFFFL;
        long y4 = y[4] & 0xFFFFFFFFL;
        long carry = 0L;
        for (int i = 0; i < 5; i++)
        {
            long xi = x[i] & 0xFFFFFFFFL;
            int j = i + 0;
            long c = xi * y0 + (zz[j] & 0xFFFFFFFFL) + 0L;
            zz[j] = ((int)c);
            j = i + 1;
            c >>>= 32L;
            c += xi * y1 + (zz[j] & 0xFFFFFFFFL);
            zz[j] = ((int)c);
            j = i + 2;
            c >>>= 32L;
            c += xi * y2 + (zz[j] & 0xFFFFFFFFL);
            zz[j] = ((int)c);
            j = i + 3;
            c >>>= 32L;
            c += xi * y3 + (zz[j] & 0xFFFFFFFFL);
            zz[j] = ((int)c);
            j = i + 4;
            c >>>= 32L;
            c += xi * y4 + (zz[j] & 0xFFFFFFFFL);
            zz[j] = ((int)c);
            j = i + 5;
            c >>>= 32L;
            c += carry + (zz[j] & 0xFFFFFFFFL);
            zz[j] = ((int)c);
            carry = c >>> 32L;
        }
        return (int)carry;
    }

    /**
     * Adds the 64-bit product x · y into words zOff and zOff+1. A carry past those goes to
     * LimbOps.incrementAt from word 2; otherwise 0 is returned.
     */
    public static int mulAddWords2(int x, int y, int[] z, int zOff) {
        long c = (y & 0xFFFFFFFFL) * (x & 0xFFFFFFFFL) + (z[(zOff + 0)] & 0xFFFFFFFFL) + 0L;
        z[(zOff + 0)] = ((int)c);
        c >>>= 32L;
        c += (z[(zOff + 1)] & 0xFFFFFFFFL);
        z[(zOff + 1)] = ((int)c);
        return c >>> 32L == 0L ? 0 : LimbOps.incrementAt(5, z, zOff, 2);
    }

    /**
     * Computes zz = x² as the squares of the words plus twice the cross products. The squares are
     * laid down shifted right one bit, the cross products are added once, and the final left shift
     * both doubles the cross products and restores the squares. Every zz word is written before it
     * is read, so earlier contents do not matter.
     */
    public static void square(int[] x, int[] zz) {
        long x0 = x[0] & 0xFFFFFFFFL;
        int j = 10;
        int k = 0;
        int m = 4;
        // squares of words 4..1, stored pre-shifted right by one bit
        do
        {
            long xVal = x[m] & 0xFFFFFFFFL;
            long p = xVal * xVal;
            // k is the low half of the square one word higher; its lowest bit drops into the top
            // of this word as the whole run shifts right.
            zz[(--j)] = (k << 31 | (int)(p >>> 33));
            zz[(--j)] = ((int)(p >>> 1));
            k = (int)p;
            m--;
        } while (m > 0);
        long p0 = x0 * x0;
        zz[0] = ((int)p0);

        // add the cross products and shift the whole result left by one bit
        long x1 = x[1] & 0xFFFFFFFFL;
        long zz2 = zz[2] & 0xFFFFFFFFL;
        long c1 = ((k << 31) & 0xFFFFFFFFL | p0 >>> 33) + x1 * x0;
        int w1 = (int)c1;
        // Bit 32 of x0², which the right shift dropped, comes back as the new low bit.
        zz[1] = (w1 << 1 | (int)(p0 >>> 32) & 0x1);
        long x2 = x[2] & 0xFFFFFFFFL;
        int zz3 = zz[3];
        int zz4 = zz[4];
        long c2 = zz2 + (c1 >>> 32) + x2 * x0;
        int w2 = (int)c2;
        zz[2] = (w2 << 1 | w1 >>> 31);
        long c3 = (zz3 & 0xFFFFFFFFL) + ((c2 >>> 32) + x2 * x1);
        long c4 = (zz4 & 0xFFFFFFFFL) + (c3 >>> 32);
        long x3 = x[3] & 0xFFFFFFFFL;
        long c5 = (zz[5] & 0xFFFFFFFFL) + (c4 >>> 32);
        int zz6 = zz[6];
        long s3 = (c3 & 0xFFFFFFFFL) + x3 * x0;
        int w3 = (int)s3;
        zz[3] = (w3 << 1 | w2 >>> 31);
        long s4 = (c4 & 0xFFFFFFFFL) + ((s3 >>> 32) + x3 * x1);
        long s5 = (c5 & 0xFFFFFFFFL) + ((s4 >>> 32) + x3 * x2);
        long c6 = (zz6 & 0xFFFFFFFFL) + (c5 >>> 32) + (s5 >>> 32);
        long x4 = x[4] & 0xFFFFFFFFL;
        long c7 = (zz[7] & 0xFFFFFFFFL) + (c6 >>> 32);
        int zz8 = zz[8];
        long t4 = (s4 & 0xFFFFFFFFL) + x4 * x0;
        int w4 = (int)t4;
        zz[4] = (w3 >>> 31 | w4 << 1);
        long t5 = (s5 & 0xFFFFFFFFL) + ((t4 >>> 32) + x1 * x4);
        long t6 = (c6 & 0xFFFFFFFFL) + ((t5 >>> 32) + x4 * x2);
        long t7 = (c7 & 0xFFFFFFFFL) + ((t6 >>> 32) + x4 * x3);
        long t8 = (zz8 & 0xFFFFFFFFL) + (c7 >>> 32) + (t7 >>> 32);
        int w5 = (int)t5;
        zz[5] = (w4 >>> 31 | w5 << 1);
        int w6 = (int)t6;
        zz[6] = (w6 << 1 | w5 >>> 31);
        int w7 = (int)t7;
        zz[7] = (w6 >>> 31 | w7 << 1);
        int w8 = (int)t8;
        zz[8] = (w7 >>> 31 | w8 << 1);
        zz[9] = (w8 >>> 31 | (zz[9] + (int)(t8 >>> 32)) << 1);
    }

    /**
     * Sets z = x − y and returns 0, or −1 when y > x. The signed shift keeps a borrow as −1 in c,
     * so it is taken from the next word.
     */
    public static int subtract(int[] x, int[] y, int[] z) {
        long c = (x[0] & 0xFFFFFFFFL) - (y[0] & 0xFFFFFFFFL) + 0L;
        z[0] = (int)c;
        c >>= 32L;
        c += (x[1] & 0xFFFFFFFFL) - (y[1] & 0xFFFFFFFFL);
        z[1] = (int)c;
        c >>= 32L;
        c += (x[2] & 0xFFFFFFFFL) - (y[2] & 0xFFFFFFFFL);
        z[2] = (int)c;
        c >>= 32L;
        c += (x[3] & 0xFFFFFFFFL) - (y[3] & 0xFFFFFFFFL);
        z[3] = (int)c;
        c >>= 32L;
        c += (x[4] & 0xFFFFFFFFL) - (y[4] & 0xFFFFFFFFL);
        z[4] = (int)c;
        return (int)(c >> 32L);
    }

    /**
     * In place, z = z − x, returning 0 or −1 for a borrow as in subtract.
     */
    public static int subtractReverse(int[] x, int[] z) {
        long c = (z[0] & 0xFFFFFFFFL) - (x[0] & 0xFFFFFFFFL) + 0L;
        z[0] = (int)c;
        c >>= 32L;
        c += (z[1] & 0xFFFFFFFFL) - (x[1] & 0xFFFFFFFFL);
        z[1] = (int)c;
        c >>= 32L;
        c += (z[2] & 0xFFFFFFFFL) - (x[2] & 0xFFFFFFFFL);
        z[2] = (int)c;
        c >>= 32L;
        c += (z[3] & 0xFFFFFFFFL) - (x[3] & 0xFFFFFFFFL);
        z[3] = (int)c;
        c >>= 32L;
        c += (z[4] & 0xFFFFFFFFL) - (x[4] & 0xFFFFFFFFL);
        z[4] = (int)c;
        return (int)(c >> 32L);
    }

    /**
     * Word i goes big-endian at byte offset (4 − i) · 4, because the shift binds looser than the
     * minus; word 0 lands in bytes 16 to 19. Zero words are skipped since the array starts zeroed,
     * and signum 1 keeps the result non-negative.
     */
    public static BigInteger toBigInteger(int[] x) {
        byte[] bytes = new byte[20];
        for (int i = 0; i < 5; i++) {
            int word = x[i];
            if (word != 0) {
                Pack.intToBigEndian(word, bytes, 4 - i << 2);
            }
        }
        return new BigInteger(1, bytes);
    }

    public static void clear(int[] x) {
        x[0] = 0;
        x[1] = 0;
        x[2] = 0;
        x[3] = 0;
        x[4] = 0;
    }
}
