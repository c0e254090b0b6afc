/*
 * Control point that keeps failures inside the UPnP stack. Action and subscription execute calls
 * print any Throwable instead of passing it to the caller. search runs the sending-search protocol
 * on the asynchronous executor under the same guard.
 */
package com.pelvorix.dlna.core;

import java.util.logging.Logger;

import org.teleal.cling.UpnpServiceConfiguration;
import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.ControlPointImpl;
import org.teleal.cling.controlpoint.SubscriptionCallback;
import org.teleal.cling.model.message.header.UpnpHeader;
import org.teleal.cling.protocol.ProtocolFactory;
import org.teleal.cling.registry.Registry;

public class SafeControlPoint extends ControlPointImpl {

	private static Logger logger = Logger.getLogger(SafeControlPoint.class
			.getName());

	public SafeControlPoint(UpnpServiceConfiguration configuration,
			ProtocolFactory protocolFactory, Registry registry) {
		super(configuration, protocolFactory, registry);
	}

	@Override
	public void execute(ActionCallback callback) {
		try {
			super.execute(callback);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void search(final UpnpHeader searchType, final int mxSeconds) {
		logger.fine("Sending asynchronous search for: "
				+ searchType.getString());
		// The protocol object is created on the caller's thread, so only failures while it runs
		// are caught; a failure while creating it still reaches the caller.
		final Runnable sendingSearch = getProtocolFactory().createSendingSearch(
				searchType, mxSeconds);
		Runnable searchAction = new Runnable() {

			public void run() {
				try {
					sendingSearch.run();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		};

		getConfiguration().getAsyncProtocolExecutor().execute(searchAction);
	}

	@Override
	public void execute(SubscriptionCallback callback) {
		try {
			super.execute(callback);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
