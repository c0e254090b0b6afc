package app.core;

import org.apache.http.HttpHost;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * webdavs:// sockets for sardine from the platform's own TLS and host name check. httpclient's
 * SSLConnectionSocketFactory can't load on Android, whose framework keeps older classes of its
 * package (org.apache.http.conn.ssl) without the fields it reads.
 */
class PlatformSslSocketFactory implements LayeredConnectionSocketFactory {
    private final SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();

    @Override
    public Socket createSocket(HttpContext context) throws IOException {
        return new Socket();
    }

    @Override
    public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
            InetSocketAddress localAddress, HttpContext context) throws IOException {
        Socket sock = socket != null ? socket : createSocket(context);
        if (localAddress != null) {
            sock.bind(localAddress);
        }
        sock.connect(remoteAddress, connectTimeout);
        return createLayeredSocket(sock, host.getHostName(), remoteAddress.getPort(), context);
    }

    @Override
    public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
        SSLSocket ssl = (SSLSocket) factory.createSocket(socket, target, port, true);
        ssl.startHandshake();
        if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(target, ssl.getSession())) {
            ssl.close();
            throw new SSLPeerUnverifiedException("Certificate doesn't match " + target);
        }
        return ssl;
    }
}
