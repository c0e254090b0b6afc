package app.core;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Observable;

/**
 * Probes one host for each scan type: a type whose port takes a TCP connection within the timeout
 * is told to the observers as a ProbeResult (status 0) naming the server's address.
 */
public class HostProber extends Observable implements Runnable {
    private static final int TIMEOUT = 800;
    private final InetAddress address;
    private final ArrayList<ScanType> targets;

    public HostProber(InetAddress address, ArrayList<ScanType> targets) {
        this.address = address;
        this.targets = targets;
    }

    @Override
    public void run() {
        for (int i = 0; i < targets.size(); i++) {
            ScanType type = targets.get(i);
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(address, type.getPort()), TIMEOUT);
            } catch (Exception e) {
                continue;
            }
            setChanged();
            notifyObservers(new ProbeResult(address.getHostAddress(), type.addressOf(address.getHostAddress()), type, i, 0));
        }
    }
}
