/*
 * Immutable holder for two byte arrays; the arrays are stored and returned as the same references,
 * so their contents can still be changed by callers.
 */
package app.core;

final class BytePair {
    private final byte[] first;
    private final byte[] second;

    BytePair(byte[] first, byte[] second) {
        this.first = first;
        this.second = second;
    }

    public byte[] getFirst() {
        return first;
    }

    public byte[] getSecond() {
        return second;
    }
}
