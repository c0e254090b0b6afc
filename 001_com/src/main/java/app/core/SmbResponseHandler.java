/*
 * Sits in a packet handler chain and passes every packet on to nextHandler. A packet goes through
 * unchanged when the connection's c() accepts its sequence number or its h() returns true.
 * Otherwise an error is logged and a replacement packet is forwarded in its place.
 */
package app.core;

import com.hierynomus.protocol.transport.TransportException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmbResponseHandler extends Smb2Handler {

    private static final Logger log = LoggerFactory.getLogger(SmbResponseHandler.class);

    private com.hierynomus.smbj.connection.d connection;

    public SmbResponseHandler(com.hierynomus.smbj.connection.d connection) {
        this.connection = connection;
    }

    @Override
    protected void handleSmb2Packet(com.hierynomus.mssmb2.j packet)
            throws TransportException {
        long sequenceNumber = packet.d();
        if (connection.c(sequenceNumber) || packet.h()) {
            nextHandler.handle(packet);
            return;
        } else {
            log.error("Received response with unknown sequence number << {} >>", Long.valueOf(sequenceNumber));

            // Packets with an unknown sequence number are passed on wrapped around their header only
            nextHandler.handle(new com.hierynomus.mssmb2.a_2(packet.b()));
        }
    }
}
