/*
 * Link in an SMB2 handler chain that matches each incoming packet to its outstanding request by
 * message id and logs the round trip. Interim async responses are recorded on the request instead
 * of being passed on; every other packet goes to the next handler.
 */
package app.core;

import com.hierynomus.mssmb2.SMB2Packet;
import com.hierynomus.protocol.transport.TransportException;
import com.hierynomus.smbj.connection.OutstandingRequests;
import com.hierynomus.smbj.connection.Request;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmbPacketHandler extends Smb2Handler {
    private static final Logger LOG = LoggerFactory.getLogger(SmbPacketHandler.class);
    private OutstandingRequests connection;

    public SmbPacketHandler(OutstandingRequests outstandingRequests) {
        this.connection = outstandingRequests;
    }

    @Override
    protected void handleSmb2Packet(SMB2Packet packet) throws TransportException {
        Request request = this.connection.getRequestByMessageId(packet.getHeader().getMessageId());
        LOG.trace("Send/Recv of packet {} took << {} ms >>", packet, Long.valueOf(System.currentTimeMillis() - request.getTimestamp().getTime()));
        if (packet.isIntermediateAsyncResponse()) {
            LOG.debug("Received ASYNC packet {} with AsyncId << {} >>", packet, Long.valueOf(packet.getHeader().getAsyncId()));
            request.setAsyncId(packet.getHeader().getAsyncId());
            // The final response for that request comes later with the same message id and is
            // forwarded then.
            return;
        }
        this.next.handle(packet);
    }
}
