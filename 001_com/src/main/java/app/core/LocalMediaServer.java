package app.core;

import com.pelvorix.android.util.MimeUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The media server: a small HTTP server on the phone's DLNA address (port 8191, or a free one when
 * that is taken) that answers GET and HEAD for a local file path it built a URL for, with one byte range if asked,
 * as TVs seek. While the callback says it is disabled, it answers 403.
 */
public class LocalMediaServer implements MediaServer {
    static final int PORT = 8191;
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    private final MediaServerCallback callback;
    private final Set<String> sharedPaths = Collections.synchronizedSet(new HashSet<String>());
    private ServerSocket serverSocket;

    public LocalMediaServer() {
        this(null);
    }

    public LocalMediaServer(MediaServerCallback callback) {
        this.callback = callback;
    }

    @Override
    public synchronized void start() throws IOException {
        if (serverSocket != null && !serverSocket.isClosed()) {
            return;
        }
        InetAddress address = InetAddress.getByName(com.pelvorix.dlna.core.DlnaController.getInstance().getIpAddress());
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        try {
            socket.bind(new InetSocketAddress(address, PORT));
        } catch (IOException e) {
            socket.bind(new InetSocketAddress(address, 0));
        }
        serverSocket = socket;
        Thread thread = new Thread(this::acceptLoop, "dlnaMediaServer");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public String buildUrl(String ipAddress, String path) {
        sharedPaths.add(path);
        int port = serverSocket != null ? serverSocket.getLocalPort() : PORT;
        return "http://" + ipAddress + ":" + port + path;
    }

    private void acceptLoop() {
        ServerSocket socket = serverSocket;
        while (!socket.isClosed()) {
            try {
                final Socket client = socket.accept();
                new Thread(() -> serve(client), "dlnaMediaClient").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try (Socket s = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String[] request = String.valueOf(in.readLine()).split(" ");
            String range = null;
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                if (line.toLowerCase().startsWith("range:")) {
                    range = line.substring(6).trim();
                }
            }
            OutputStream out = s.getOutputStream();
            if (request.length < 2 || !("GET".equals(request[0]) || "HEAD".equals(request[0]))) {
                respond(out, "400 Bad Request", null, 0, null);
                return;
            }
            if (callback != null && !callback.isEnabled()) {
                respond(out, "403 Forbidden", null, 0, null);
                return;
            }
            String path = URLDecoder.decode(request[1], "UTF-8");
            File file = new File(path);
            if (!sharedPaths.contains(path) || !file.isFile()) {
                respond(out, "404 Not Found", null, 0, null);
                return;
            }
            long length = file.length();
            long start = 0;
            long end = length - 1;
            String status = "200 OK";
            String contentRange = null;
            Matcher m = range == null ? null : RANGE.matcher(range);
            if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
                if (m.group(1).isEmpty()) {
                    start = Math.max(0, length - Long.parseLong(m.group(2)));
                } else {
                    start = Long.parseLong(m.group(1));
                    end = m.group(2).isEmpty() ? end : Math.min(end, Long.parseLong(m.group(2)));
                }
                if (start > end) {
                    respond(out, "416 Range Not Satisfiable", "Content-Range: bytes */" + length, 0, null);
                    return;
                }
                status = "206 Partial Content";
                contentRange = "Content-Range: bytes " + start + "-" + end + "/" + length;
            }
            String type = MimeUtils.getMimeType(file.getName());
            String headers = "Content-Type: " + (type == null ? "application/octet-stream" : type) + "\r\nAccept-Ranges: bytes"
                    + (contentRange == null ? "" : "\r\n" + contentRange);
            if ("HEAD".equals(request[0])) {
                respond(out, status, headers, end - start + 1, null);
                return;
            }
            try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
                raf.seek(start);
                respond(out, status, headers, end - start + 1, new FileInputStream(raf.getFD()));
            }
        } catch (IOException e) {
            DlnaLog.error("media server: " + e);
        }
    }

    private static void respond(OutputStream out, String status, String headers, long length, InputStream body) throws IOException {
        String head = "HTTP/1.1 " + status + "\r\n" + (headers == null ? "" : headers + "\r\n") + "Content-Length: " + length
                + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        byte[] buf = new byte[64 * 1024];
        for (long left = body == null ? 0 : length; left > 0; ) {
            int n = body.read(buf, 0, (int) Math.min(buf.length, left));
            if (n < 0) {
                break;
            }
            out.write(buf, 0, n);
            left -= n;
        }
        out.flush();
    }
}
