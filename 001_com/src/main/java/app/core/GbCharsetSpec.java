/*
 * Fixed configuration object for BaseDecoder: the constructor fills two static int tables, a
 * version number and a charset name, and each override returns those shared values. Because the
 * fields are static, every instance shares them, and each construction replaces the arrays with
 * new ones holding the same values. Reading the fields before any instance exists gives nulls and
 * zero.
 */
package app.core;

public class GbCharsetSpec extends BaseDecoder {

    /**
     * Holds 32 entries and is returned by getShiftTable.
     */
    static int[] keyTable;
    /**
     * Holds 6 entries and is returned by getDataTable.
     */
    static int[] ivTable;
    static int version;
    static String charsetName;

    public GbCharsetSpec() {
        keyTable = new int[32];
        keyTable[0] = 0x11111111;
        keyTable[1] = 0x00111111;
        keyTable[2] = 0x11111111;
        keyTable[3] = 0x11110111;
        keyTable[4] = 0x11111111;
        keyTable[5] = 0x11111111;
        keyTable[6] = 0x33333333;
        keyTable[7] = 0x11111133;
        keyTable[8] = 0x22222222;
        keyTable[9] = 0x22222222;
        keyTable[10] = 0x22222222;
        keyTable[11] = 0x22222222;
        keyTable[12] = 0x22222222;
        keyTable[13] = 0x22222222;
        keyTable[14] = 0x22222222;
        keyTable[15] = 0x42222222;
        keyTable[16] = 0x66666665;
        keyTable[17] = 0x66666666;
        keyTable[18] = 0x66666666;
        keyTable[19] = 0x66666666;
        keyTable[20] = 0x66666666;
        keyTable[21] = 0x66666666;
        keyTable[22] = 0x66666666;
        keyTable[23] = 0x66666666;
        keyTable[24] = 0x66666666;
        keyTable[25] = 0x66666666;
        keyTable[26] = 0x66666666;
        keyTable[27] = 0x66666666;
        keyTable[28] = 0x66666666;
        keyTable[29] = 0x66666666;
        keyTable[30] = 0x66666666;
        keyTable[31] = 0x06666666;
        ivTable = new int[6];
        ivTable[0] = 0x13000001;
        ivTable[1] = 0x22111111;
        ivTable[2] = 0x01122222;
        ivTable[3] = 0x11110014;
        ivTable[4] = 0x12111511;
        ivTable[5] = 0x00000011;

        version = 0x07;
        charsetName = "GB18030";
    }

    /**
     * Reports false whatever the tables hold.
     */
    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public int[] getShiftTable() {
        return keyTable;
    }

    /**
     * The stride is the stored version value, 7.
     */
    @Override
    public int getStride() {
        return version;
    }

    @Override
    public int[] getDataTable() {
        return ivTable;
    }

    @Override
    public String getName() {
        return charsetName;
    }
}
