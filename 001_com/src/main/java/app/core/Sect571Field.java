/*
 * Static helpers for binary field elements stored as nine 64-bit words, least significant word
 * first, 576 bits in all; wide elements use 18 words.
 */
package app.core;

import java.math.BigInteger;

public abstract class Sect571Field {
  public static long[] newElement() {
    return new long[9];
  }

  public static long[] newWideElement() {
    return new long[18];
  }

  public static boolean isEqual(long[] x, long[] y) {
    for(int i = 8; i >= 0; --i) {
      if(x[i] != y[i]) {
        return false;
      }
    }
    return true;
  }

  public static long[] fromBigInteger(BigInteger x) {
    // Accepts non-negative values of up to 576 bits, so values above degree 571 also pass. Each
    // round stores the low 64 bits and shifts them out.
    if(x.signum() >= 0 && x.bitLength() <= 576) {
      long[] r = newElement();
      int xOff = 0;
      while(x.signum() != 0) {
        r[xOff++] = x.longValue();
        x = x.shiftRight(64);
      }
      return r;
    } else {
      throw new IllegalArgumentException();
    }
  }

  public static boolean isOne(long[] x) {
    if(x[0] != 1L) {
      return false;
    }
    for(int i = 1; i < 9; ++i) {
      if(x[i] != 0L) {
        return false;
      }
    }
    return true;
  }

  public static boolean isZero(long[] x) {
    for(int i = 0; i < 9; ++i) {
      if(x[i] != 0L) {
        return false;
      }
    }
    return true;
  }

  public static BigInteger toBigInteger(long[] x) {
    byte[] bs = new byte[72];
    for(int i = 0; i < 9; ++i) {
      long x_i = x[i];
      if(x_i != 0L) {
        // Subtraction binds tighter than the shift, so word i goes big-endian at byte (8 - i) * 8:
        // word 0 fills bytes 64 to 71, at the end.
        org.bouncycastle.util.Pack.longToBigEndian(x_i, bs, 8 - i << 3);
      }
    }
    return new BigInteger(1, bs);
  }

}
