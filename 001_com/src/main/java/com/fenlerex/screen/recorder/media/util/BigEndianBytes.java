/*
 * Writes a long or an int into a byte array at an offset, most significant byte first, and throws
 * IllegalArgumentException when fewer than 8 or 4 bytes remain after that offset.
 */
package com.fenlerex.screen.recorder.media.util;

public class BigEndianBytes {

  public static void writeLong(long l, byte[] data, int startIndex) {
    if (data.length - startIndex < 8) {
      throw new IllegalArgumentException("data.length < 8");
    }

    data[startIndex + 0] = (byte) ((l >>> 56) & 0XFF);
    data[startIndex + 1] = (byte) ((l >>> 48) & 0XFF);
    data[startIndex + 2] = (byte) ((l >>> 40) & 0XFF);
    data[startIndex + 3] = (byte) ((l >>> 32) & 0XFF);
    data[startIndex + 4] = (byte) ((l >>> 24) & 0XFF);
    data[startIndex + 5] = (byte) ((l >>> 16) & 0XFF);
    data[startIndex + 6] = (byte) ((l >>> 8) & 0XFF);
    data[startIndex + 7] = (byte) ((l >>> 0) & 0XFF);
  }

  public static void writeInt(int value, byte[] data, int startIndex) {
    if (data.length - startIndex < 4) {
      throw new IllegalArgumentException("data.length < 4");
    }

    // For example, writeInt(0x01020304, data, 0) leaves data[0..3] as 01 02 03 04.
    data[startIndex + 0] = (byte) ((value >>> 24) & 0XFF);
    data[startIndex + 1] = (byte) ((value >>> 16) & 0XFF);
    data[startIndex + 2] = (byte) ((value >>> 8) & 0XFF);
    data[startIndex + 3] = (byte) ((value >>> 0) & 0XFF);
  }

}
