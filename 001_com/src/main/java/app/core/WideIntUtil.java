/*
 * Stores non-negative integers of up to 320 bits as five 64-bit words, least significant at index
 * 0, and converts them to and from BigInteger; newWideElement gives a ten-word array.
 */
package app.core;

import java.math.BigInteger;

import org.bouncycastle.util.Pack;

public abstract class WideIntUtil {

	public static long[] newElement() {
		return new long[5];
	}

	public static long[] newWideElement() {
		return new long[10];
	}

	public static boolean equals(long[] x, long[] y) {
		for (int i = 4; i >= 0; i--) {
			if (x[i] != y[i]) {
				return false;
			}
		}
		return true;
	}

	public static long[] fromBigInteger(BigInteger bigInteger) {
		// Rejects negatives and values over 320 bits, which cannot fit in five words.
		if (bigInteger.signum() < 0 || bigInteger.bitLength() > 320) {
			throw new IllegalArgumentException();
		}
		long[] z = newElement();
		int i = 0;
		while (bigInteger.signum() != 0) {
			z[i] = bigInteger.longValue();
			bigInteger = bigInteger.shiftRight(64);
			i++;
		}
		return z;
	}

	public static boolean isOne(long[] x) {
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

	public static boolean isZero(long[] x) {
		for (int i = 0; i < 5; i++) {
			if (x[i] != 0) {
				return false;
			}
		}
		return true;
	}

	public static BigInteger toBigInteger(long[] x) {
		byte[] bytes = new byte[40];
		for (int i = 0; i < 5; i++) {
			long word = x[i];
			if (word != 0) {
				// Offset (4 - i) << 3 puts word 0 at byte 32 and word 4 at byte 0, so higher words
				// fill the earlier bytes that BigInteger(1, bytes) reads as the most significant;
				// zero words are skipped because the array already holds zeros.
				Pack.j(word, bytes, (4 - i) << 3);
			}
		}
		return new BigInteger(1, bytes);
	}
}
