package app.core;

public class HexUtils {

	/**
	 * Values above 32 bits print the high word unpadded, then the low word zero-padded to 8
	 * digits, e.g. 0x100000001 gives "1" + "00000001".
	 */
	public static String toPaddedHex(long value) {
		StringBuffer buf = new StringBuffer();
		String lower = Integer.toHexString((int) value);
		// Only values above the unsigned 32-bit range take the two-part form; the rest print just
		// the low word.
		if (value > 0xFFFFFFFFL) {
			buf.append(Integer.toHexString((int) (value >> 32)));
			for (int l = lower.length(); l < 8; l++) {
				buf.append('0');
			}
		}
		buf.append(lower);
		return buf.toString();
	}
}
