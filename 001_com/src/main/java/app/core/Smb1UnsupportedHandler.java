/*
 * Chain handler that never claims a packet, because canHandle always returns false; if handle is
 * reached anyway, it throws SMB1NotSupportedException.
 */
package app.core;

import com.hierynomus.mssmb.SMB1NotSupportedException;
import com.hierynomus.protocol.transport.TransportException;

public class Smb1UnsupportedHandler extends ChainedPacketHandler {

    @Override
    protected void handle(PacketRequest<?> reply) throws TransportException {
        throw new SMB1NotSupportedException();
    }

    @Override
    public boolean canHandle(PacketRequest<?> packetReader) {
        return false;
    }

}
