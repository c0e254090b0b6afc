package com.pelvorix.fs.impl.adb;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A plain stand-in for an Android device reached over ADB (a device can't be had here): it speaks
 * the ADB wire protocol on a loopback port, with no key check, and serves a local folder as the
 * device's storage. Services: "sync:" (LIST, STAT, RECV, SEND, QUIT) and "shell,v2,raw:" with the
 * commands echo, rm -r, mv and mkdir -p. Paths on the device are paths under the folder.
 */
public class LocalAdbDevice implements AutoCloseable {
    private static final int CNXN = 0x4e584e43, OPEN = 0x4e45504f, OKAY = 0x59414b4f, WRTE = 0x45545257, CLSE = 0x45534c43;
    private static final int MAX_DATA = 256 * 1024;

    private final File root;
    private final ServerSocket server;

    public LocalAdbDevice(File root) throws IOException {
        this.root = root;
        server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> serve(socket), "adb-device").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "adb-device-accept");
        accept.setDaemon(true);
        accept.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    /** A stream the host opened: its ids, what waits to be sent, and the sync bytes not yet read. */
    private static class Stream {
        int local;
        int remote;
        boolean sync;
        boolean canSend = true;
        final ArrayDeque<byte[]> pending = new ArrayDeque<>();
        final ByteArrayOutputStream in = new ByteArrayOutputStream();
        String sendPath;
        final ByteArrayOutputStream sendData = new ByteArrayOutputStream();
    }

    private void serve(Socket socket) {
        Map<Integer, Stream> streams = new HashMap<>();
        int nextId = 1;
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                byte[] header = new byte[24];
                in.readFully(header);
                ByteBuffer h = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
                int command = h.getInt(), arg0 = h.getInt(), arg1 = h.getInt(), length = h.getInt();
                byte[] data = new byte[length];
                in.readFully(data);
                if (command == CNXN) {
                    send(out, CNXN, 0x01000000, MAX_DATA, "device::ro.product.name=local;ro.product.model=local;features=shell_v2\0".getBytes(StandardCharsets.UTF_8));
                } else if (command == OPEN) {
                    Stream stream = new Stream();
                    stream.local = nextId++;
                    stream.remote = arg0;
                    String destination = new String(data, StandardCharsets.UTF_8).replace("\0", "");
                    streams.put(stream.local, stream);
                    send(out, OKAY, stream.local, stream.remote, new byte[0]);
                    if (destination.startsWith("sync:")) {
                        stream.sync = true;
                    } else if (destination.startsWith("shell,v2,raw:")) {
                        int exit = shell(destination.substring("shell,v2,raw:".length()));
                        queue(out, stream, shellPacket(3, new byte[]{(byte) exit}));
                    } else {
                        streams.remove(stream.local);
                        send(out, CLSE, 0, stream.remote, new byte[0]);
                    }
                } else if (command == WRTE) {
                    Stream stream = streams.get(arg1);
                    if (stream == null) {
                        continue;
                    }
                    send(out, OKAY, stream.local, stream.remote, new byte[0]);
                    stream.in.write(data);
                    if (!sync(out, stream)) {
                        streams.remove(stream.local);
                        send(out, CLSE, stream.local, stream.remote, new byte[0]);
                    }
                } else if (command == OKAY) {
                    Stream stream = streams.get(arg1);
                    if (stream != null) {
                        stream.canSend = true;
                        flush(out, stream);
                    }
                } else if (command == CLSE) {
                    Stream stream = streams.remove(arg1);
                    if (stream != null) {
                        send(out, CLSE, stream.local, stream.remote, new byte[0]);
                    }
                }
            }
        } catch (IOException e) {
            // the host went away
        }
    }

    private static void send(OutputStream out, int command, int arg0, int arg1, byte[] data) throws IOException {
        int sum = 0;
        for (byte b : data) {
            sum += b & 0xff;
        }
        ByteBuffer h = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
        h.putInt(command).putInt(arg0).putInt(arg1).putInt(data.length).putInt(sum).putInt(~command);
        synchronized (out) {
            out.write(h.array());
            out.write(data);
            out.flush();
        }
    }

    /** Sends WRTE packets one at a time, each after the host's OKAY for the one before. */
    private static void queue(OutputStream out, Stream stream, byte[] data) throws IOException {
        for (int off = 0; off < data.length; off += MAX_DATA) {
            byte[] chunk = new byte[Math.min(MAX_DATA, data.length - off)];
            System.arraycopy(data, off, chunk, 0, chunk.length);
            stream.pending.add(chunk);
        }
        flush(out, stream);
    }

    private static void flush(OutputStream out, Stream stream) throws IOException {
        if (stream.canSend && !stream.pending.isEmpty()) {
            stream.canSend = false;
            send(out, WRTE, stream.local, stream.remote, stream.pending.poll());
        }
    }

    private static byte[] shellPacket(int id, byte[] data) {
        return ByteBuffer.allocate(5 + data.length).order(ByteOrder.LITTLE_ENDIAN).put((byte) id).putInt(data.length).put(data).array();
    }

    private File file(String path) {
        return new File(root, path.startsWith("/") ? path.substring(1) : path);
    }

    /** Runs a command over the folder; its exit code. */
    private int shell(String command) {
        List<String> words = new ArrayList<>();
        StringBuilder word = null;
        boolean quoted = false;
        for (char c : command.toCharArray()) {
            if (c == '\'') {
                quoted = !quoted;
                word = word == null ? new StringBuilder() : word;
            } else if (c == ' ' && !quoted) {
                if (word != null) {
                    words.add(word.toString());
                    word = null;
                }
            } else {
                word = (word == null ? new StringBuilder() : word).append(c);
            }
        }
        if (word != null) {
            words.add(word.toString());
        }
        String name = words.isEmpty() ? "" : words.get(0);
        String last = words.isEmpty() ? "" : words.get(words.size() - 1);
        if ("echo".equals(name)) {
            return 0;
        } else if ("rm".equals(name)) {
            return delete(file(last)) ? 0 : 1;
        } else if ("mkdir".equals(name)) {
            return file(last).mkdirs() || file(last).isDirectory() ? 0 : 1;
        } else if ("mv".equals(name) && words.size() == 3) {
            return file(words.get(1)).renameTo(file(last)) ? 0 : 1;
        }
        return 127;
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    private static int mode(File file) {
        return !file.exists() ? 0 : file.isDirectory() ? 0040755 : 0100644;
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** Answers the complete sync requests read so far; false when the host quits. */
    private boolean sync(OutputStream out, Stream stream) throws IOException {
        if (!stream.sync) {
            return true;
        }
        while (true) {
            byte[] buffered = stream.in.toByteArray();
            if (buffered.length < 8) {
                return true;
            }
            ByteBuffer b = ByteBuffer.wrap(buffered).order(ByteOrder.LITTLE_ENDIAN);
            String id = new String(buffered, 0, 4, StandardCharsets.US_ASCII);
            b.position(4);
            int length = b.getInt();
            boolean data = "DATA".equals(id);
            boolean done = "DONE".equals(id);
            int size = 8 + (done ? 0 : length);
            if (buffered.length < size) {
                return true;
            }
            String arg = new String(buffered, 8, done ? 0 : length, StandardCharsets.UTF_8);
            stream.in.reset();
            stream.in.write(buffered, size, buffered.length - size);
            if ("QUIT".equals(id)) {
                return false;
            } else if ("LIST".equals(id)) {
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                File[] children = file(arg).listFiles();
                for (File child : children == null ? new File[0] : children) {
                    byte[] name = child.getName().getBytes(StandardCharsets.UTF_8);
                    reply.write(le(20).put("DENT".getBytes(StandardCharsets.US_ASCII)).putInt(mode(child))
                            .putInt((int) child.length()).putInt((int) (child.lastModified() / 1000)).putInt(name.length).array());
                    reply.write(name);
                }
                reply.write(le(20).put("DONE".getBytes(StandardCharsets.US_ASCII)).array());
                queue(out, stream, reply.toByteArray());
            } else if ("STAT".equals(id)) {
                File f = file(arg);
                queue(out, stream, le(16).put("STAT".getBytes(StandardCharsets.US_ASCII)).putInt(mode(f))
                        .putInt((int) f.length()).putInt((int) (f.lastModified() / 1000)).array());
            } else if ("RECV".equals(id)) {
                File f = file(arg);
                if (!f.isFile()) {
                    byte[] message = "No such file".getBytes(StandardCharsets.UTF_8);
                    queue(out, stream, le(8 + message.length).put("FAIL".getBytes(StandardCharsets.US_ASCII)).putInt(message.length).put(message).array());
                } else {
                    byte[] content = Files.readAllBytes(f.toPath());
                    ByteArrayOutputStream reply = new ByteArrayOutputStream();
                    for (int off = 0; off < content.length; off += 64 * 1024) {
                        int n = Math.min(64 * 1024, content.length - off);
                        reply.write(le(8).put("DATA".getBytes(StandardCharsets.US_ASCII)).putInt(n).array());
                        reply.write(content, off, n);
                    }
                    reply.write(le(8).put("DONE".getBytes(StandardCharsets.US_ASCII)).array());
                    queue(out, stream, reply.toByteArray());
                }
            } else if ("SEND".equals(id)) {
                int comma = arg.lastIndexOf(',');
                stream.sendPath = comma < 0 ? arg : arg.substring(0, comma);
                stream.sendData.reset();
            } else if (data) {
                stream.sendData.write(buffered, 8, length);
            } else if (done && stream.sendPath != null) {
                Files.write(file(stream.sendPath).toPath(), stream.sendData.toByteArray());
                stream.sendPath = null;
                queue(out, stream, le(8).put("OKAY".getBytes(StandardCharsets.US_ASCII)).array());
            }
        }
    }
}
