/*
 * Holds one long time value that is set at construction and never changed afterwards.
 */
package app.core;

public class TimeValue implements ManagedResource {
    private long timeUs;

    public TimeValue(long timeUs) {
        this.timeUs = timeUs;
    }

    public long getTimeUs() {
        return this.timeUs;
    }
}
