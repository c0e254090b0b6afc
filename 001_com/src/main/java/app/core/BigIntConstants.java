/*
 * Gives implementing classes shared BigInteger values 0 to 4. The initialized flag is set when the
 * interface initializes, by initialize(), which builds a value of 8, discards it and returns true.
 */
package app.core;

import java.math.BigInteger;

public abstract interface BigIntConstants
{
  public static final BigInteger ZERO = BigInteger.valueOf(0L);
  public static final BigInteger ONE = BigInteger.valueOf(1L);
  public static final BigInteger TWO = BigInteger.valueOf(2L);
  public static final BigInteger THREE = BigInteger.valueOf(3L);
  public static final BigInteger FOUR = BigInteger.valueOf(4L);
  public static final boolean initialized = initialize();
  
  static boolean initialize()
  {
    BigInteger.valueOf(8L);
    return true;
  }
}
