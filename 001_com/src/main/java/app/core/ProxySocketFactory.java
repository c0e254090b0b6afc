package app.core;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;

import javax.net.SocketFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SocketFactory that routes every socket through one Proxy and applies a connect timeout in
 * milliseconds.
 */
public class ProxySocketFactory extends SocketFactory {
    private static final Logger LOG = LoggerFactory.getLogger(ProxySocketFactory.class);
    private Proxy proxy;
    private int timeout;

    public ProxySocketFactory() {
        // By default the connection is direct, with a 5000 ms timeout.
        this(Proxy.NO_PROXY, 5000);
    }

    public ProxySocketFactory(Proxy proxy, int i) {
        this.proxy = proxy;
        this.timeout = i;
    }

    @Override
    public Socket createSocket(String str, int i) throws IOException {
        return connect(new InetSocketAddress(str, i), null);
    }

    @Override
    public Socket createSocket(String str, int i, InetAddress inetAddress, int i2) throws IOException {
        return connect(new InetSocketAddress(str, i), new InetSocketAddress(inetAddress, i2));
    }

    @Override
    public Socket createSocket(InetAddress inetAddress, int i) throws IOException {
        return connect(new InetSocketAddress(inetAddress, i), null);
    }

    @Override
    public Socket createSocket(InetAddress inetAddress, int i, InetAddress inetAddress2, int i2) throws IOException {
        return connect(new InetSocketAddress(inetAddress, i), new InetSocketAddress(inetAddress2, i2));
    }

    /**
     * A local address, when given, is bound first, because Socket.bind must come before connect.
     */
    private Socket connect(InetSocketAddress inetSocketAddress, InetSocketAddress inetSocketAddress2) throws IOException {
        Socket socket = new Socket(this.proxy);
        if (inetSocketAddress2 != null) {
            socket.bind(inetSocketAddress2);
        }
        LOG.debug("Connecting to {}", inetSocketAddress);
        // A timeout of 0 waits without limit, as java.net.Socket defines it.
        socket.connect(inetSocketAddress, this.timeout);
        return socket;
    }

    @Override
    public Socket createSocket() {
        // The returned socket is unconnected. The caller connects it, and this factory's timeout
        // does not apply.
        return new Socket(this.proxy);
    }
}
