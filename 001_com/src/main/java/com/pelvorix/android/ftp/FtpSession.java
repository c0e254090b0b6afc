package com.pelvorix.android.ftp;

import com.pelvorix.fs.util.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One FTP control connection of {@link FtpServer}: logs the client in (anonymous when the server
 * has no user and password), keeps its working folder inside the server's root and answers the
 * commands a PC's client sends, moving data over a passive connection.
 */
public class FtpSession extends Thread {
    private final Socket socket;
    private final FtpServer server;
    private String encoding = "UTF-8";
    private BufferedReader in;
    private PrintWriter out;
    private String user = null;
    private boolean loggedIn = false;
    /** The working folder as the client sees it, always starting with "/". */
    private String cwd = "/";
    private String renameFrom = null;
    private ServerSocket passive = null;

    public FtpSession(Socket socket, FtpServer server) {
        this.socket = socket;
        this.server = server;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    @Override
    public void run() {
        server.incrementClients();
        try {
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), encoding));
            out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), encoding), true);
            reply("220 FTP server ready");
            String line;
            while ((line = in.readLine()) != null) {
                int space = line.indexOf(' ');
                String cmd = (space < 0 ? line : line.substring(0, space)).toUpperCase(Locale.ROOT);
                String arg = space < 0 ? "" : line.substring(space + 1);
                if ("QUIT".equals(cmd)) {
                    reply("221 Goodbye");
                    break;
                }
                handle(cmd, arg);
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            FileUtils.closeServerSocket(passive);
            FileUtils.closeSocket(socket);
            server.decrementClients();
        }
    }

    private void reply(String s) {
        out.print(s + "\r\n");
        out.flush();
    }

    private void handle(String cmd, String arg) throws IOException {
        if ("USER".equals(cmd)) {
            user = arg;
            loggedIn = false;
            reply("331 Password required for " + arg);
            return;
        }
        if ("PASS".equals(cmd)) {
            if (server.anonymous || (user != null && user.equals(server.username) && arg.equals(server.password))) {
                loggedIn = true;
                reply("230 Logged in");
            } else {
                reply("530 Login incorrect");
            }
            return;
        }
        if (!loggedIn && !server.anonymous) {
            reply("530 Please login with USER and PASS");
            return;
        }
        File f;
        switch (cmd) {
            case "SYST":
                reply("215 UNIX Type: L8");
                break;
            case "FEAT":
                reply("211-Features:\r\n UTF8\r\n SIZE\r\n211 End");
                break;
            case "OPTS":
            case "TYPE":
            case "MODE":
            case "STRU":
            case "NOOP":
                reply("200 OK");
                break;
            case "PWD":
            case "XPWD":
                reply("257 \"" + cwd + "\" is current directory");
                break;
            case "CWD":
            case "XCWD":
            case "CDUP":
                String target = "CDUP".equals(cmd) ? ".." : arg;
                f = file(target);
                if (f != null && f.isDirectory()) {
                    cwd = virtualPath(target);
                    reply("250 Directory changed to " + cwd);
                } else {
                    reply("550 No such directory");
                }
                break;
            case "PASV":
                FileUtils.closeServerSocket(passive);
                passive = new ServerSocket(0, 1, socket.getLocalAddress());
                InetAddress a = socket.getLocalAddress();
                int p = passive.getLocalPort();
                reply("227 Entering Passive Mode (" + a.getHostAddress().replace('.', ',') + "," + (p >> 8) + "," + (p & 0xff) + ")");
                break;
            case "LIST":
            case "NLST":
                f = file(arg.startsWith("-") ? "" : arg);
                if (f == null || !f.exists()) {
                    reply("550 No such file or directory");
                    break;
                }
                File[] children = f.isDirectory() ? f.listFiles() : new File[] {f};
                StringBuilder sb = new StringBuilder();
                for (File c : children == null ? new File[0] : children) {
                    sb.append("NLST".equals(cmd) ? c.getName() : listLine(c)).append("\r\n");
                }
                sendData(sb.toString().getBytes(encoding));
                break;
            case "SIZE":
                f = file(arg);
                reply(f != null && f.isFile() ? "213 " + f.length() : "550 No such file");
                break;
            case "RETR":
                f = file(arg);
                if (f == null || !f.isFile()) {
                    reply("550 No such file");
                    break;
                }
                retrieve(f);
                break;
            case "STOR":
                f = file(arg);
                if (f == null || f.isDirectory()) {
                    reply("553 Not allowed");
                    break;
                }
                store(f);
                break;
            case "DELE":
                f = file(arg);
                reply(f != null && f.isFile() && f.delete() ? "250 Deleted" : "550 Delete failed");
                break;
            case "MKD":
            case "XMKD":
                f = file(arg);
                reply(f != null && f.mkdir() ? "257 \"" + virtualPath(arg) + "\" created" : "550 Create failed");
                break;
            case "RMD":
            case "XRMD":
                f = file(arg);
                reply(f != null && f.isDirectory() && f.delete() ? "250 Removed" : "550 Remove failed");
                break;
            case "RNFR":
                f = file(arg);
                if (f != null && f.exists()) {
                    renameFrom = arg;
                    reply("350 Ready for RNTO");
                } else {
                    reply("550 No such file");
                }
                break;
            case "RNTO":
                File from = renameFrom == null ? null : file(renameFrom);
                f = file(arg);
                renameFrom = null;
                reply(from != null && f != null && !f.exists() && from.renameTo(f) ? "250 Renamed" : "553 Rename failed");
                break;
            default:
                reply("502 Command not implemented");
        }
    }

    /** The client's path made absolute and normalised, so ".." never climbs above "/". */
    private String virtualPath(String path) {
        String full = path.startsWith("/") ? path : cwd + "/" + path;
        StringBuilder sb = new StringBuilder();
        java.util.ArrayList<String> parts = new java.util.ArrayList<>();
        for (String s : full.split("/")) {
            if (s.isEmpty() || ".".equals(s)) {
                continue;
            }
            if ("..".equals(s)) {
                if (!parts.isEmpty()) {
                    parts.remove(parts.size() - 1);
                }
            } else {
                parts.add(s);
            }
        }
        for (String s : parts) {
            sb.append('/').append(s);
        }
        return sb.length() == 0 ? "/" : sb.toString();
    }

    /** The local file of a client path, under the server's root. */
    private File file(String path) {
        String v = virtualPath(path);
        return new File(server.rootDir + ("/".equals(v) ? "/" : v));
    }

    private static String listLine(File f) {
        String date = new SimpleDateFormat("MMM dd HH:mm", Locale.US).format(new Date(f.lastModified()));
        return (f.isDirectory() ? "drwxr-xr-x" : "-rw-r--r--") + " 1 owner group " + f.length() + " " + date + " " + f.getName();
    }

    private Socket openData() throws IOException {
        if (passive == null) {
            reply("425 Use PASV first");
            return null;
        }
        reply("150 Opening data connection");
        try {
            return passive.accept();
        } finally {
            FileUtils.closeServerSocket(passive);
            passive = null;
        }
    }

    private void sendData(byte[] data) throws IOException {
        Socket s = openData();
        if (s == null) {
            return;
        }
        try {
            s.getOutputStream().write(data);
        } finally {
            FileUtils.closeSocket(s);
        }
        reply("226 Transfer complete");
    }

    private void retrieve(File f) throws IOException {
        Socket s = openData();
        if (s == null) {
            return;
        }
        server.incrementTransfer();
        try (InputStream is = new FileInputStream(f); OutputStream os = s.getOutputStream()) {
            copy(is, os, true);
        } catch (IOException e) {
            reply("451 Transfer failed");
            return;
        } finally {
            FileUtils.closeSocket(s);
            server.decrementTransfer();
        }
        reply("226 Transfer complete");
    }

    private void store(File f) throws IOException {
        Socket s = openData();
        if (s == null) {
            return;
        }
        server.incrementTransfer();
        try (InputStream is = s.getInputStream(); OutputStream os = new FileOutputStream(f)) {
            copy(is, os, false);
        } catch (IOException e) {
            reply("451 Transfer failed");
            return;
        } finally {
            FileUtils.closeSocket(s);
            server.decrementTransfer();
        }
        reply("226 Transfer complete");
    }

    private void copy(InputStream is, OutputStream os, boolean up) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = is.read(buf)) > 0) {
            os.write(buf, 0, n);
            if (up) {
                server.addBytesUp(n);
            } else {
                server.addBytesDown(n);
            }
        }
    }
}
