package app.core;

import com.pelvorix.android.util.TypedMap;
import com.pelvorix.bluetooth.parser.OBEXElement;
import com.pelvorix.fs.BaseFileObject;
import com.pelvorix.fs.FileObjectFilter;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileType;
import com.pelvorix.fs.impl.ftp.RemoteFileSystem;

import android.bluetooth.BluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * bt:// paths: "bt://" lists the paired Bluetooth devices (BluetoothSessionManager), and
 * "bt://ADDRESS/dir/" a device's folder through OBEX File Transfer (CONNECT to the folder-browsing
 * service, SETPATH from the root down, GET x-obex/folder-listing) over the device's session.
 */
public class ObexFileSystem extends RemoteFileSystem {
    private static final ObexFileSystem instance = new ObexFileSystem();

    public static ObexFileSystem getInstance() {
        return instance;
    }

    /** Whether the path's device is paired and its session answers. */
    public static boolean isAccessible(String path) {
        try {
            return instance.session(path) != null;
        } catch (IOException e) {
            return false;
        }
    }

    private static String address(String path) {
        String rest = path.substring("bt://".length());
        int slash = rest.indexOf('/');
        return slash < 0 ? rest : rest.substring(0, slash);
    }

    /** The folder names below the device's root. */
    private static List<String> folders(String path) {
        List<String> names = new ArrayList<>();
        String rest = path.substring("bt://".length());
        int slash = rest.indexOf('/');
        if (slash >= 0) {
            for (String name : rest.substring(slash + 1).split("/")) {
                if (!name.isEmpty()) {
                    names.add(name);
                }
            }
        }
        return names;
    }

    private Session session(String path) throws IOException {
        BluetoothDevice device = BluetoothSessionManager.getInstance().getDevice(address(path));
        if (device == null) {
            throw new IOException("No paired device " + address(path));
        }
        return BluetoothSessionManager.getInstance().getSession(device);
    }

    @Override
    public List<FileObject> listFiles(FileObject folder, FileObjectFilter filter, TypedMap typedMap) throws FileSystemException {
        String path = folder.getPath().endsWith("/") ? folder.getPath() : folder.getPath() + "/";
        List<FileObject> files = new ArrayList<>();
        if ("bt://".equals(path)) {
            for (BluetoothDevice device : BluetoothSessionManager.getInstance().getDevices()) {
                BaseFileObject entry = new BaseFileObject("bt://" + device.getAddress() + "/", FileType.FOLDER);
                entry.setName(device.getName() != null ? device.getName() : device.getAddress());
                files.add(entry);
            }
            return files;
        }
        try {
            for (OBEXElement element : OBEXElement.parseFolderListing(session(path).list(folders(path)))) {
                ObexFileEntry entry = new ObexFileEntry(element, path);
                if (filter == null || filter.accept(entry)) {
                    files.add(entry);
                }
            }
        } catch (Exception e) {
            BluetoothSessionManager.getInstance().close(address(path));
            throw new FileSystemException(e);
        }
        return files;
    }

    @Override
    public FileObject getFileInfo(String path) throws FileSystemException {
        String trimmed = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        int slash = trimmed.lastIndexOf('/');
        if (slash < "bt://".length()) {
            return new BaseFileObject(trimmed + "/", FileType.FOLDER);
        }
        for (FileObject file : listFiles(new BaseFileObject(trimmed.substring(0, slash + 1)), null, null)) {
            if (file.getName().equals(trimmed.substring(slash + 1))) {
                return file;
            }
        }
        return null;
    }

    @Override
    public boolean delete(String path) throws FileSystemException {
        throw new FileSystemException("Bluetooth folders are read only: " + path);
    }

    @Override
    public boolean mkdir(String path) throws FileSystemException {
        throw new FileSystemException("Bluetooth folders are read only: " + path);
    }

    @Override
    public boolean rename(String from, String to) throws FileSystemException {
        throw new FileSystemException("Bluetooth folders are read only: " + from);
    }

    @Override
    public InputStream openInputStream(String path) throws FileSystemException {
        throw new FileSystemException("Bluetooth files are only listed: " + path);
    }

    @Override
    public OutputStream openOutputStream(String path, boolean append) throws FileSystemException {
        throw new FileSystemException("Bluetooth folders are read only: " + path);
    }

    /** An OBEX client session (File Transfer) over a connected stream pair. */
    static class Session {
        private static final byte[] FOLDER_BROWSING = {(byte) 0xF9, (byte) 0xEC, 0x7B, (byte) 0xC4, (byte) 0x95, 0x3C,
                0x11, (byte) 0xD2, (byte) 0x98, 0x4E, 0x52, 0x54, 0x00, (byte) 0xDC, (byte) 0x9E, 0x09};
        private final DataInputStream in;
        private final OutputStream out;
        private byte[] connectionId;

        Session(InputStream in, OutputStream out) throws IOException {
            this.in = new DataInputStream(in);
            this.out = out;
            ByteArrayOutputStream headers = new ByteArrayOutputStream();
            headers.write(new byte[] {0x10, 0x00, (byte) 0xFF, (byte) 0xFF});
            header(headers, 0x46, FOLDER_BROWSING);
            byte[] response = request(0x80, headers.toByteArray(), 0xA0);
            for (int i = 7; i < response.length; i += headerLength(response, i)) {
                if ((response[i] & 0xFF) == 0xCB) {
                    connectionId = new byte[] {response[i + 1], response[i + 2], response[i + 3], response[i + 4]};
                }
            }
        }

        /** The length of the header at i: a byte sequence or text gives its own, a byte 2, a number 5. */
        private static int headerLength(byte[] packet, int i) {
            int kind = (packet[i] & 0xFF) >> 6;
            return kind < 2 ? ((packet[i + 1] & 0xFF) << 8) | (packet[i + 2] & 0xFF) : kind == 2 ? 2 : 5;
        }

        /** The listing document of the folder at names below the root. */
        synchronized String list(List<String> names) throws IOException {
            setPath(null);
            for (String name : names) {
                setPath(name);
            }
            ByteArrayOutputStream headers = new ByteArrayOutputStream();
            connectionHeader(headers);
            header(headers, 0x42, "x-obex/folder-listing\0".getBytes(StandardCharsets.US_ASCII));
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] response;
            int code;
            do {
                response = send(0x83, headers.toByteArray());
                code = response[0] & 0xFF;
                for (int i = 3; i < response.length; i += headerLength(response, i)) {
                    if ((response[i] & 0xFF) == 0x48 || (response[i] & 0xFF) == 0x49) {
                        body.write(response, i + 3, headerLength(response, i) - 3);
                    }
                }
                headers.reset();
                connectionHeader(headers);
            } while (code == 0x90);
            if (code != 0xA0) {
                throw new IOException("OBEX GET failed: 0x" + Integer.toHexString(code));
            }
            return body.toString("UTF-8");
        }

        /** Into the named child folder, or back to the root for null. */
        private void setPath(String name) throws IOException {
            ByteArrayOutputStream headers = new ByteArrayOutputStream();
            headers.write(new byte[] {0x02, 0x00});
            connectionHeader(headers);
            header(headers, 0x01, name == null ? new byte[0] : (name + "\0").getBytes(StandardCharsets.UTF_16BE));
            request(0x85, headers.toByteArray(), 0xA0);
        }

        private void connectionHeader(ByteArrayOutputStream headers) {
            if (connectionId != null) {
                headers.write(0xCB);
                headers.write(connectionId, 0, 4);
            }
        }

        private static void header(ByteArrayOutputStream headers, int id, byte[] value) {
            headers.write(id);
            headers.write((value.length + 3) >> 8);
            headers.write(value.length + 3);
            headers.write(value, 0, value.length);
        }

        private byte[] request(int opcode, byte[] payload, int expected) throws IOException {
            byte[] response = send(opcode, payload);
            if ((response[0] & 0xFF) != expected) {
                throw new IOException("OBEX request 0x" + Integer.toHexString(opcode) + " failed: 0x"
                        + Integer.toHexString(response[0] & 0xFF));
            }
            return response;
        }

        /** One packet out (the final bit set), its whole response packet back. */
        private byte[] send(int opcode, byte[] payload) throws IOException {
            int length = payload.length + 3;
            out.write(new byte[] {(byte) (opcode | 0x80), (byte) (length >> 8), (byte) length});
            out.write(payload);
            out.flush();
            byte[] response = new byte[3];
            in.readFully(response);
            int total = ((response[1] & 0xFF) << 8) | (response[2] & 0xFF);
            byte[] packet = new byte[total];
            System.arraycopy(response, 0, packet, 0, 3);
            in.readFully(packet, 3, total - 3);
            return packet;
        }
    }
}
