package app.core;

/**
 * Contract for binary payload providers.
 */
public abstract class BinaryPayload {
    /**
     * Subclasses define what payload and signature hold and whether null is allowed.
     */
    public abstract byte[] getPayload();
    public abstract byte[] getSignature();
}
