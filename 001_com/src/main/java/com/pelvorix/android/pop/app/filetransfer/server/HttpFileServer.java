package com.pelvorix.android.pop.app.filetransfer.server;

import com.pelvorix.fs.util.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Serves one file over HTTP to any browser that asks (GET of any path), so that a phone on the
 * hotspot downloads it; other methods get 405.
 */
public class HttpFileServer {
    private final File file;
    private final int port;
    private ServerSocket serverSocket;

    public HttpFileServer(String path, int port) {
        this.file = new File(path);
        this.port = port;
    }

    public void start() throws IOException {
        serverSocket = new ServerSocket(port);
        Thread thread = new Thread("HttpFileServer") {
            @Override
            public void run() {
                while (true) {
                    Socket client;
                    try {
                        client = serverSocket.accept();
                    } catch (IOException e) {
                        return;
                    }
                    try {
                        answer(client);
                    } catch (IOException e) {
                        // the browser went away
                    } finally {
                        IoUtils.closeSocket(client);
                    }
                }
            }
        };
        thread.start();
    }

    private void answer(Socket client) throws IOException {
        InputStream in = client.getInputStream();
        StringBuilder request = new StringBuilder();
        int c;
        // the request line and headers end with an empty line
        while (request.indexOf("\r\n\r\n") < 0 && request.indexOf("\n\n") < 0 && (c = in.read()) != -1) {
            request.append((char) c);
        }
        OutputStream out = client.getOutputStream();
        if (!request.toString().startsWith("GET ")) {
            out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes());
            return;
        }
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/vnd.android.package-archive\r\n"
                + "Content-Disposition: attachment; filename=\"" + file.getName() + "\"\r\n"
                + "Content-Length: " + file.length() + "\r\nConnection: close\r\n\r\n").getBytes());
        try (InputStream data = new FileInputStream(file)) {
            byte[] buffer = new byte[32768];
            int n;
            while ((n = data.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        out.flush();
    }

    public void stop() {
        IoUtils.closeServerSocket(serverSocket);
    }
}
