/*
 * Abstract base with four public long timestamps and no behaviour of its own.
 */
package app.core;

public abstract class TimingInfo {
    public long decodeTimeUs;
    public long endTimeUs;
    public long presentationTimeUs;
    public long startTimeUs;
}
