/*
 * Links packet receivers into a chain in which each handler either processes a request itself or
 * forwards it to next. setNext must be called before a request reaches a handler that cannot
 * process it, or forwarding goes to a null receiver.
 */
package app.core;

import com.hierynomus.protocol.transport.TransportException;

public abstract class ChainedPacketHandler implements PacketReceiver {
    protected PacketReceiver next;

    protected abstract boolean canHandle(PacketRequest<?> packetRequest);

    protected abstract void handle(PacketRequest<?> packetRequest) throws TransportException;

    // Handles the request here if possible, otherwise passes it to the next receiver.
    @Override
    public void receive(PacketRequest<?> packetRequest) throws TransportException {
        if (canHandle(packetRequest)) {
            handle(packetRequest);
        } else {
            this.next.receive(packetRequest);
        }
    }

    /**
     * Returns this handler, not the receiver passed in.
     */
    public PacketReceiver setNext(PacketReceiver next) {
        this.next = next;
        return this;
    }
}
