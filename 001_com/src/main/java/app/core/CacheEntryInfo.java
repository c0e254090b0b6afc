/*
 * Holds a long and a completeness flag that the package-private constructor sets from its size and
 * isComplete arguments; the getters only read them.
 */
package app.core;

public class CacheEntryInfo implements Asn1Element {
    private long lastModified;
    private boolean complete;

    CacheEntryInfo(long startPos, long size, long objectClass, boolean isComplete, boolean isConstructed) {
        lastModified = size;
        complete = isComplete;
    }

    public long getLastModified() {
        return lastModified;
    }

    public boolean isComplete() {
        return complete;
    }
}
