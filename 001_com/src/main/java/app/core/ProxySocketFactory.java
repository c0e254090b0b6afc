/*
 * SocketFactory that opens every socket through one java.net.Proxy with a connect timeout; the
 * default is a direct connection with 5000 ms. Each connecting createSocket variant builds a
 * target address, plus a local one when given, and hands both to connect.
 */
package app.core;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;

import javax.net.SocketFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProxySocketFactory extends SocketFactory {
    private static final Logger LOG = LoggerFactory.getLogger(ProxySocketFactory.class);
    private Proxy proxy;
    private int timeout;

    public ProxySocketFactory() {
        this(Proxy.NO_PROXY, 5000);
    }

    /**
     * Socket(Proxy) accepts only DIRECT or SOCKS proxies and throws IllegalArgumentException for
     * others when a socket is made.
     */
    public ProxySocketFactory(Proxy proxy, int timeout) {
        this.proxy = proxy;
        this.timeout = timeout;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        // Building an InetSocketAddress from a host name resolves the name here.
        return connect(new InetSocketAddress(host, port), null);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return connect(new InetSocketAddress(host, port), new InetSocketAddress(localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return connect(new InetSocketAddress(host, port), null);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return connect(new InetSocketAddress(address, port), new InetSocketAddress(localAddress, localPort));
    }

    private Socket connect(InetSocketAddress address, InetSocketAddress localAddress) throws IOException {
        Socket socket = new Socket(this.proxy);
        if (localAddress != null) {
            // Binding must happen before connect to choose the local end.
            socket.bind(localAddress);
        }
        LOG.debug("Connecting to {}", address);
        // The timeout limits only the connect, not later reads.
        socket.connect(address, this.timeout);
        return socket;
    }

    @Override
    public Socket createSocket() {
        return new Socket(this.proxy);
    }
}
