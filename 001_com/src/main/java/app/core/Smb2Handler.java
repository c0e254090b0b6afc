package app.core;

import com.hierynomus.protocol.transport.TransportException;

/**
 * Smb2 handler
 */
public abstract class Smb2Handler extends PacketHandler {
	/**
	 * Accepts only requests of type com.hierynomus.mssmb2.j, so the cast in handlePacket cannot
	 * fail when callers check supports first.
	 */
	@Override
	public boolean supports(PacketRequest<?> request) {
		return request instanceof com.hierynomus.mssmb2.j;
	}

	@Override
	protected void handlePacket(PacketRequest<?> request) throws TransportException {
		handleSmb2Packet((com.hierynomus.mssmb2.j) request);
	}

	/**
	 * Receives only packets that passed supports.
	 */
	protected abstract void handleSmb2Packet(com.hierynomus.mssmb2.j packet) throws TransportException;
}
