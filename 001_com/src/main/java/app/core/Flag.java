package app.core;

/**
 * A boolean flag.
 */
public class Flag {

    /**
     * The flag.
     */
    public boolean enabled;
}
