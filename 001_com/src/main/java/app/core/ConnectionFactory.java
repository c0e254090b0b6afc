/*
 * Creates a PacketTransport for each new connection. It takes the socket factory and socket
 * timeout from the given ClientConfig and wraps the supplied transport layer.
 */
package app.core;

public class ConnectionFactory<D extends PacketPayload<?>, P extends NetPacket<?>> implements TransportFactory<D, P> {

    @Override
    public com.hierynomus.protocol.transport.e<P> newConnection(
            com.hierynomus.protocol.transport.b<D, P> dPTransportLayer, ClientConfig config) {
        return new PacketTransport<D, P>(config.getSocketFactory(), config.getSocketTimeout(), dPTransportLayer);
    }

}
