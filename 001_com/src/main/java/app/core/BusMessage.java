/*
 * Empty marker interface: implementing it adds only the type, no methods.
 */
package app.core;

public interface BusMessage {
}
