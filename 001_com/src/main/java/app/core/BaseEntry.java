package app.core;

public abstract class BaseEntry implements Asn1Type {

    /**
     * Constructor
     *
     * @param nameType the time value of the entry
     * @param name     the original name
     */
    BaseEntry(long nameType, long nameLength, String name) {
        // The first argument is stored as the time value; nameLength is accepted but never stored.
        this.time = nameType;
        this.name = name;
    }

    /**
     * Each entry is initialized with a name
     */
    private final String name;

    /**
     * Get the name
     */
    public String getName() {
        return name;
    }

    /**
     * The time value of the entry
     */
    private long time;

    /**
     * Get the time value of the entry
     */
    public long getTime() {
        return this.time;
    }
}
