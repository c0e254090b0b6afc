/*
 * Declares one send callback taking a Transformer, ConfigData and parameters.
 */
package app.core;

public interface TransportListener {
    void send(Transformer input, ConfigData output, com.google.android.datatransport.g parameters);
}
