/*
 * Fills in the BaseDecoder contract with a fixed charset name, a stride value and two int tables,
 * and reports itself as not enabled.
 */
package app.core;

public class Iso2022KrCodec extends BaseDecoder {
    /**
     * All four fields are static, so every construction refills the tables, and all instances
     * share them.
     */
    static int[] paramWords;

    static int charsetIndex;

    static int[] modulusWords;

    static String charsetName;

    public Iso2022KrCodec() {
        // Entries not assigned here stay zero; entries 16 through 31 all hold the same value.
        paramWords = new int[32];
        paramWords[0] = 2;
        paramWords[5] = 64;
        paramWords[8] = 20480;
        paramWords[3] = 4096;
        paramWords[4] = 196608;
        for (int i = 16; i < 32; i++) {
            int[] iArr = paramWords;
            iArr[i] = 572662306;
        }
        charsetName = "ISO-2022-KR";

        modulusWords = new int[5];
        modulusWords[0] = 285212976;
        modulusWords[1] = 572657937;
        modulusWords[2] = 289476898;
        modulusWords[3] = 286593297;
        modulusWords[4] = 8465;
        charsetIndex = 6;
    }

    @Override // app.core.BaseDecoder
    public int[] getShiftTable() {
        return paramWords;
    }

    @Override // app.core.BaseDecoder
    public String getName() {
        return charsetName;
    }

    @Override // app.core.BaseDecoder
    public int getStride() {
        return charsetIndex;
    }

    @Override // app.core.BaseDecoder
    public boolean isEnabled() {
        return false;
    }

    @Override // app.core.BaseDecoder
    public int[] getDataTable() {
        return modulusWords;
    }
}
