package app.core;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import java.net.Inet4Address;
import java.util.List;

/**
 * Publishes this phone's services on the local network and finds the peers that publish the same
 * type (DNS-SD through the system's NsdManager).
 */
public class Actions {

    /** A handler of the services' events. */
    public interface HwAction {
    }

    /** Told when a peer's service appears or goes. */
    public interface ActionEvent extends HwAction {
        void onServiceFound(ActionSource source);

        void onServiceLost(ActionSource source);
    }

    /** A peer's service: its IPv4 address, port, host name, the name and attributes it published. */
    public static class ActionSource {
        public Inet4Address address;
        public String name;
        public int port;
        public String hostName;
        private java.util.Map<String, byte[]> attributes;

        public String getAttribute(String key) {
            byte[] value = attributes == null ? null : attributes.get(key);
            return value == null ? null : new String(value, java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    public static final String SERVICE_TYPE = "_fileshare._tcp.";

    private final NsdManager nsd;
    private final int mediaType;
    private NsdManager.RegistrationListener registration;
    private NsdManager.DiscoveryListener discovery;
    private ActionEvent discoveryEvent;
    private final java.util.Map<String, Inet4Address> resolved = new java.util.concurrent.ConcurrentHashMap<>();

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

    public void registerService(String serviceType, String name, int port) {
        register(serviceType, name, port);
    }

    /** Looks for the peers of the type; each one found is resolved to its address first. */
    public void discoverServices(String serviceType, ActionEvent event) {
        discoveryEvent = event;
        discovery = new NsdManager.DiscoveryListener() {
            @Override
            public void onStartDiscoveryFailed(String type, int errorCode) {
            }

            @Override
            public void onStopDiscoveryFailed(String type, int errorCode) {
            }

            @Override
            public void onDiscoveryStarted(String type) {
            }

            @Override
            public void onDiscoveryStopped(String type) {
            }

            @Override
            public void onServiceFound(NsdServiceInfo info) {
                nsd.resolveService(info, new NsdManager.ResolveListener() {
                    @Override
                    public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
                    }

                    @Override
                    public void onServiceResolved(NsdServiceInfo serviceInfo) {
                        if (serviceInfo.getHost() instanceof Inet4Address) {
                            resolved.put(serviceInfo.getServiceName(), (Inet4Address) serviceInfo.getHost());
                            event.onServiceFound(source(serviceInfo));
                        }
                    }
                });
            }

            @Override
            public void onServiceLost(NsdServiceInfo info) {
                Inet4Address host = resolved.remove(info.getServiceName());
                if (host != null) {
                    info.setHost(host);
                    event.onServiceLost(source(info));
                }
            }
        };
        nsd.discoverServices(serviceType, NsdManager.PROTOCOL_DNS_SD, discovery);
    }

    private static ActionSource source(NsdServiceInfo info) {
        ActionSource source = new ActionSource();
        source.address = (Inet4Address) info.getHost();
        source.name = info.getServiceName();
        source.port = info.getPort();
        source.hostName = info.getHostname() != null ? info.getHostname() : info.getHost().getHostAddress();
        source.attributes = info.getAttributes();
        return source;
    }

    /** Asks again for the peers: the discovery of the first type listed restarts. */
    public void queryServices(List<String> serviceTypes, int flags) {
        if (discoveryEvent != null && !serviceTypes.isEmpty()) {
            stopDiscovery();
            discoverServices(serviceTypes.get(0), discoveryEvent);
        }
    }

    private void stopDiscovery() {
        if (discovery != null) {
            try {
                nsd.stopServiceDiscovery(discovery);
            } catch (IllegalArgumentException e) {
                // not discovering
            }
            discovery = null;
        }
    }

    /** Stops looking for peers and withdraws this phone's service. */
    public void close() {
        stopDiscovery();
        unregister();
        release();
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
