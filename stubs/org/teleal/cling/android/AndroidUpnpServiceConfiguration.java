/* Replacement for the Cling 1.x UPnP stack (org.teleal.cling, served by no registry): the members the DLNA code calls, handing the work on to jUPnP (org.jupnp). */
package org.teleal.cling.android;

import android.net.wifi.WifiManager;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.Executors;

import org.jupnp.DefaultUpnpServiceConfiguration;
import org.jupnp.model.message.Connection;
import org.jupnp.transport.impl.DatagramIOConfigurationImpl;
import org.jupnp.transport.impl.DatagramIOImpl;
import org.jupnp.transport.impl.HttpExchangeUpnpStream;
import org.jupnp.transport.impl.MulticastReceiverConfigurationImpl;
import org.jupnp.transport.impl.MulticastReceiverImpl;
import org.jupnp.transport.impl.jetty.JettyStreamClientImpl;
import org.jupnp.transport.impl.jetty.StreamClientConfigurationImpl;
import org.jupnp.transport.spi.DatagramIO;
import org.jupnp.transport.spi.DatagramProcessor;
import org.jupnp.transport.spi.InitializationException;
import org.jupnp.transport.spi.MulticastReceiver;
import org.jupnp.transport.spi.MulticastReceiverConfiguration;
import org.jupnp.transport.spi.StreamClient;
import org.jupnp.transport.spi.StreamServer;
import org.jupnp.transport.spi.StreamServerConfiguration;
import org.teleal.cling.UpnpServiceConfiguration;
import org.teleal.cling.transport.spi.NetworkAddressFactory;

/**
 * The stack on the phone's Wi-Fi address: SSDP on that address and HTTP (descriptions, control,
 * events) on a free port of it. The settings below are read when a configuration is made:
 * bindAddress (null: the Wi-Fi address) and the SSDP address and port, the standard multicast
 * group by default. A unicast SSDP address is a peer on this machine: searches and
 * announcements go there, and the stack takes SSDP datagrams on its own address at that port.
 */
public class AndroidUpnpServiceConfiguration implements UpnpServiceConfiguration {
    private static final String STANDARD_GROUP = "239.255.255.250";

    public static String bindAddress = null;
    public static String ssdpAddress = STANDARD_GROUP;
    public static int ssdpPort = 1900;

    private final InetAddress bind;
    private final InetAddress ssdp;
    private final int port;
    private final DefaultUpnpServiceConfiguration configuration;

    public AndroidUpnpServiceConfiguration(WifiManager wifiManager) {
        try {
            bind = InetAddress.getByName(bindAddress != null ? bindAddress : wifiAddress(wifiManager));
            ssdp = InetAddress.getByName(ssdpAddress);
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException(e);
        }
        port = ssdpPort;
        configuration = new DefaultUpnpServiceConfiguration(0, 0, false) {
            @Override
            protected org.jupnp.transport.spi.NetworkAddressFactory createNetworkAddressFactory(int streamPort, int responsePort) {
                return new AddressFactory();
            }

            @Override
            public StreamClient createStreamClient() {
                try {
                    return new JettyStreamClientImpl(new StreamClientConfigurationImpl(getSyncProtocolExecutorService()));
                } catch (InitializationException e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public StreamServer createStreamServer(org.jupnp.transport.spi.NetworkAddressFactory factory) {
                return new HttpStreamServer();
            }

            @Override
            public DatagramIO createDatagramIO(org.jupnp.transport.spi.NetworkAddressFactory factory) {
                return new DatagramIOImpl(new DatagramIOConfigurationImpl()) {
                    @Override
                    public synchronized void send(DatagramPacket packet) {
                        // jUPnP sends SSDP to the standard group; it goes to the configured address
                        if (STANDARD_GROUP.equals(packet.getAddress().getHostAddress())) {
                            packet.setAddress(ssdp);
                            packet.setPort(port);
                        }
                        super.send(packet);
                    }
                };
            }

            @Override
            public MulticastReceiver createMulticastReceiver(org.jupnp.transport.spi.NetworkAddressFactory factory) {
                if (ssdp.isMulticastAddress()) {
                    return new MulticastReceiverImpl(new MulticastReceiverConfigurationImpl(ssdp, port));
                }
                return new UnicastReceiver();
            }
        };
    }

    private static String wifiAddress(WifiManager wifiManager) {
        int ip = wifiManager == null || wifiManager.getConnectionInfo() == null ? 0 : wifiManager.getConnectionInfo().getIpAddress();
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }

    public NetworkAddressFactory createNetworkAddressFactory() {
        return new NetworkAddressFactory(configuration.createNetworkAddressFactory());
    }

    public org.jupnp.UpnpServiceConfiguration jupnp() {
        return configuration;
    }

    private NetworkInterface bindInterface() {
        try {
            NetworkInterface iface = NetworkInterface.getByInetAddress(bind);
            return iface != null || !bind.isLoopbackAddress() ? iface : NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress());
        } catch (SocketException e) {
            return null;
        }
    }

    /** The one address the stack binds to, and the SSDP address and port. */
    private class AddressFactory implements org.jupnp.transport.spi.NetworkAddressFactory {
        public InetAddress getMulticastGroup() {
            return ssdp;
        }

        public int getMulticastPort() {
            return port;
        }

        public int getMulticastResponsePort() {
            return 0;
        }

        public int getStreamListenPort() {
            return 0;
        }

        public Iterator<NetworkInterface> getNetworkInterfaces() {
            NetworkInterface iface = bindInterface();
            return iface == null ? Collections.<NetworkInterface>emptyIterator() : Collections.singletonList(iface).iterator();
        }

        public Iterator<InetAddress> getBindAddresses() {
            return Collections.singletonList(bind).iterator();
        }

        public boolean hasUsableNetwork() {
            return !bind.isAnyLocalAddress();
        }

        public Short getAddressNetworkPrefixLength(InetAddress address) {
            return null;
        }

        public byte[] getHardwareAddress(InetAddress address) {
            return null;
        }

        public InetAddress getBroadcastAddress(InetAddress address) {
            return null;
        }

        public InetAddress getLocalAddress(NetworkInterface iface, boolean ipv6, InetAddress remoteAddress) {
            return bind;
        }

        public void logInterfaceInformation() {
        }
    }

    /** Takes SSDP datagrams sent to this stack's own address at the SSDP port. */
    private class UnicastReceiver implements MulticastReceiver<MulticastReceiverConfiguration> {
        private final MulticastReceiverConfigurationImpl receiverConfiguration = new MulticastReceiverConfigurationImpl(ssdp, port);
        private org.jupnp.transport.Router router;
        private DatagramProcessor processor;
        private DatagramSocket socket;

        public void init(NetworkInterface iface, org.jupnp.transport.Router router, org.jupnp.transport.spi.NetworkAddressFactory factory,
                DatagramProcessor processor) throws InitializationException {
            this.router = router;
            this.processor = processor;
            try {
                socket = new DatagramSocket(null);
                socket.setReuseAddress(true);
                socket.bind(new InetSocketAddress(bind, port));
            } catch (IOException e) {
                throw new InitializationException("SSDP port " + port + " on " + bind, e);
            }
        }

        public void run() {
            byte[] buf = new byte[receiverConfiguration.getMaxDatagramBytes()];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    socket.receive(packet);
                    router.received(processor.read(bind, packet));
                } catch (Exception e) {
                    if (socket.isClosed()) {
                        return;
                    }
                }
            }
        }

        public void stop() {
            socket.close();
        }

        public MulticastReceiverConfiguration getConfiguration() {
            return receiverConfiguration;
        }
    }

    /** Description, control and event requests over the JDK's HTTP server. */
    private class HttpStreamServer implements StreamServer<StreamServerConfiguration> {
        private HttpServer server;

        public void init(final InetAddress address, final org.jupnp.transport.Router router) throws InitializationException {
            try {
                server = HttpServer.create(new InetSocketAddress(address, 0), 16);
            } catch (IOException e) {
                throw new InitializationException("HTTP server on " + address, e);
            }
            server.setExecutor(Executors.newCachedThreadPool());
            server.createContext("/", exchange -> new HttpExchangeUpnpStream(router.getProtocolFactory(), exchange) {
                @Override
                protected Connection createConnection() {
                    return new Connection() {
                        public boolean isOpen() {
                            return true;
                        }

                        public InetAddress getRemoteAddress() {
                            return exchange.getRemoteAddress().getAddress();
                        }

                        public InetAddress getLocalAddress() {
                            return exchange.getLocalAddress().getAddress();
                        }
                    };
                }
            }.run());
        }

        public int getPort() {
            return server.getAddress().getPort();
        }

        public void run() {
            server.start();
        }

        public void stop() {
            server.stop(0);
        }

        public StreamServerConfiguration getConfiguration() {
            return () -> 0;
        }
    }
}
