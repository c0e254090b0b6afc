package app.core;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

/**
 * Publishes this phone's transfer service on the local network (DNS-SD through the system's
 * NsdManager), so that nearby phones see it by name.
 */
public class Actions {
    public static final String SERVICE_TYPE = "_fileshare._tcp.";

    private final NsdManager nsd;
    private final int mediaType;
    private NsdManager.RegistrationListener registration;

    /** mediaType: the network the service is announced for (1 Wi-Fi, 3 the hotspot). */
    public Actions(Context context, int mediaType) {
        this.nsd = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
        this.mediaType = mediaType;
    }

    public void register(String serviceType, String name, int port) {
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceType(serviceType);
        info.setServiceName(name);
        info.setPort(port);
        info.setAttribute("media", String.valueOf(mediaType));
        registration = new NsdManager.RegistrationListener() {
            @Override
            public void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
                registration = null;
            }

            @Override
            public void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
            }

            @Override
            public void onServiceRegistered(NsdServiceInfo serviceInfo) {
            }

            @Override
            public void onServiceUnregistered(NsdServiceInfo serviceInfo) {
            }
        };
        nsd.registerService(info, NsdManager.PROTOCOL_DNS_SD, registration);
    }

    public void unregister() {
        if (registration != null) {
            try {
                nsd.unregisterService(registration);
            } catch (IllegalArgumentException e) {
                // never registered
            }
        }
    }

    /** Forgets the registration; the service stays announced until unregister(). */
    public void release() {
        registration = null;
    }
}
