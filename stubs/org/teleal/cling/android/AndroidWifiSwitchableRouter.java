/* Replacement for the Cling 1.x UPnP stack (org.teleal.cling, served by no registry): the members the DLNA code calls, handing the work on to jUPnP (org.jupnp). */
package org.teleal.cling.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import org.jupnp.transport.RouterException;
import org.teleal.cling.UpnpServiceConfiguration;
import org.teleal.cling.model.message.OutgoingDatagramMessage;
import org.teleal.cling.model.message.StreamRequestMessage;
import org.teleal.cling.model.message.StreamResponseMessage;
import org.teleal.cling.protocol.ProtocolFactory;
import org.teleal.cling.transport.Router;

/**
 * jUPnP's router; its sends go through the Cling-typed send methods so that a subclass sees them,
 * and a connectivity change restarts it on the new network.
 */
public class AndroidWifiSwitchableRouter extends org.jupnp.transport.RouterImpl implements Router {

    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            disable();
            enable();
        }
    };

    public AndroidWifiSwitchableRouter(UpnpServiceConfiguration configuration, ProtocolFactory protocolFactory,
            WifiManager wifiManager, ConnectivityManager connectivityManager) {
        super(configuration.jupnp(), protocolFactory);
    }

    public BroadcastReceiver getBroadcastReceiver() {
        return broadcastReceiver;
    }

    @Override
    public boolean enable() {
        try {
            return super.enable();
        } catch (RouterException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean disable() {
        try {
            return super.disable();
        } catch (RouterException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void send(org.jupnp.model.message.OutgoingDatagramMessage msg) {
        send(new OutgoingDatagramMessage(msg));
    }

    @Override
    public org.jupnp.model.message.StreamResponseMessage send(org.jupnp.model.message.StreamRequestMessage msg) {
        StreamResponseMessage response = send(new StreamRequestMessage(msg));
        return response == null ? null : response.message;
    }

    public void send(OutgoingDatagramMessage msg) {
        try {
            super.send(msg.message);
        } catch (RouterException e) {
            throw new IllegalStateException(e);
        }
    }

    public StreamResponseMessage send(StreamRequestMessage msg) {
        try {
            org.jupnp.model.message.StreamResponseMessage response = super.send(msg.message);
            return response == null ? null : new StreamResponseMessage(response);
        } catch (RouterException e) {
            throw new IllegalStateException(e);
        }
    }
}
