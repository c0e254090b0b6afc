/*
 * Mutable holder for a timeout, a buffer size and an enabled flag.
 */
package app.core;

public class TransferConfig {
    public int timeoutMs = 120000;
    public int bufferSize = 16384;
    public boolean enabled;
}
