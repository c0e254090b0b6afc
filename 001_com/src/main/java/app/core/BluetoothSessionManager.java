package app.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The Bluetooth side of bt://: the paired devices, and one open OBEX File Transfer session per
 * device (an RFCOMM socket to its OBEX FTP service), kept until the device fails or is refreshed.
 */
public class BluetoothSessionManager {
    private static final UUID OBEX_FILE_TRANSFER = UUID.fromString("00001106-0000-1000-8000-00805f9b34fb");
    private static final BluetoothSessionManager instance = new BluetoothSessionManager();

    private final List<BluetoothDevice> devices = new ArrayList<>();
    private final Map<String, BluetoothSocket> sockets = new HashMap<>();
    private final Map<String, ObexFileSystem.Session> sessions = new HashMap<>();
    private boolean loaded;

    public static BluetoothSessionManager getInstance() {
        return instance;
    }

    /** Looks again for the paired devices; open sessions are closed. */
    public synchronized void refresh() {
        for (String address : new ArrayList<>(sockets.keySet())) {
            close(address);
        }
        devices.clear();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled()) {
            devices.addAll(adapter.getBondedDevices());
        }
        loaded = true;
    }

    public synchronized List<BluetoothDevice> getDevices() {
        if (!loaded) {
            refresh();
        }
        return new ArrayList<>(devices);
    }

    /** The paired device of that address, or null. */
    public synchronized BluetoothDevice getDevice(String address) {
        for (BluetoothDevice device : getDevices()) {
            if (device.getAddress().equalsIgnoreCase(address)) {
                return device;
            }
        }
        return null;
    }

    /** The device's OBEX session, connected now unless one is open. */
    synchronized ObexFileSystem.Session getSession(BluetoothDevice device) throws IOException {
        ObexFileSystem.Session session = sessions.get(device.getAddress());
        if (session == null) {
            BluetoothSocket socket = device.createRfcommSocketToServiceRecord(OBEX_FILE_TRANSFER);
            sockets.put(device.getAddress(), socket);
            try {
                socket.connect();
                session = new ObexFileSystem.Session(socket.getInputStream(), socket.getOutputStream());
            } catch (IOException e) {
                close(device.getAddress());
                throw e;
            }
            sessions.put(device.getAddress(), session);
        }
        return session;
    }

    /** Ends the device's session and closes its socket. */
    synchronized void close(String address) {
        sessions.remove(address);
        BluetoothSocket socket = sockets.remove(address);
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
