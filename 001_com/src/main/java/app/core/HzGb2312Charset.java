/*
 * Supplies BaseDecoder with a charset name, a stride and two int tables. The constructor writes
 * the tables into static fields, so all instances share them. getShiftTable returns escapeTable
 * and getDataTable returns shiftTable; isEnabled always reports false.
 */
package app.core;

public class HzGb2312Charset extends BaseDecoder {
   static int[] escapeTable;
   static int[] shiftTable;
   static String charsetName;
   static int shiftCount;

   public HzGb2312Charset() {
      escapeTable = new int[]{1, 0, 0, 4096, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 38813696, 286331153, 286331153, 286331153, 286331153, 286331153, 286331153, 286331153, 286331153, 286331153, 286331153, 286331153, 286331153, 286331153, 286331153, 286331153, 286331153};
      shiftTable = new int[]{285213456, 572657937, 335548706, 341120533, 336872468, 36};
      charsetName = "HZ-GB-2312";
      shiftCount = 6;
   }

   @Override
   public int[] getShiftTable() {
      // Returns escapeTable, not shiftTable; the static fields stay null until the first instance
      // is built.
      return escapeTable;
   }

   @Override
   public String getName() {
      return charsetName;
   }

   @Override
   public boolean isEnabled() {
      return false;
   }

   @Override
   public int getStride() {
      // Returns shiftCount, set to 6 by the constructor.
      return shiftCount;
   }

   @Override
   public int[] getDataTable() {
      return shiftTable;
   }
}
