/*
 * Callback that receives a message's header bytes and payload bytes through separate methods.
 */
package app.core;

public interface ByteCallback {
    void handleHeader(byte[] header);

    void handlePayload(byte[] payload);
}
