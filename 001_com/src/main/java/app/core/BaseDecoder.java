package app.core;

/**
 * One charset's byte-sequence state machine, as TextDecoder runs it: getShiftTable gives each
 * byte's class and getDataTable the next state at (state * getStride() + class), both packed eight
 * 4-bit values to an int. State 0 is the start, 1 an error (the bytes are not this charset), 2 a
 * sequence only this charset has. isEnabled marks a two-byte-unit charset (UCS-2).
 */
public abstract class BaseDecoder {
    static final int STATE_START = 0;
    static final int STATE_ERROR = 1;
    static final int STATE_MATCH = 2;

    public abstract int[] getShiftTable();

    public abstract int[] getDataTable();

    public abstract int getStride();

    public abstract String getName();

    public abstract boolean isEnabled();

    static int nextState(BaseDecoder decoder, byte b, int state) {
        int byteClass = unpack(decoder.getShiftTable(), b & 0xFF);
        return unpack(decoder.getDataTable(), state * decoder.getStride() + byteClass);
    }

    private static int unpack(int[] table, int index) {
        return (table[index >> 3] >> ((index & 7) << 2)) & 0x0F;
    }
}
