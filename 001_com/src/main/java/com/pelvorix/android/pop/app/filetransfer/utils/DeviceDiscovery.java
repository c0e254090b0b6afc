/*
 * Finds peers on the local network over UDP and announces this device to them. The constructor
 * joins the multicast group on port 6343. startReceiving then reads announcements on that socket,
 * reports each new sender once through the listener, and answers it with an "OK" datagram on port
 * 6123. startAnnouncing repeats this device's own announcement to the same group and port every
 * 3000 ms, while a second thread waits on port 6123 for a peer's "OK" and then ends the
 * announcing. stop() clears the receive flag, ends announcing and closes both sockets, which
 * unblocks any thread waiting in receive.
 */
package com.pelvorix.android.pop.app.filetransfer.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.filetransfer.FileTransferServer;
import com.pelvorix.android.util.ConnectionUtils;

import app.core.DeviceInfo;
import app.core.DiscoveryMessage;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.HashMap;
import java.util.Map;

public class DeviceDiscovery {

    /**
     * Called on the receiving thread, not the main thread, once for each newly seen address.
     */
    public interface DeviceListener {
        void onDeviceFound(DeviceInfo deviceInfo);
    }

    /**
     * Loops until stop() sets receiveThread to null. When the socket is closed, a blocked receive
     * throws; the catch prints the exception and the thread ends.
     */
    class ReceiveThread extends Thread {
        public void run() {
            try {
                byte[] buf = new byte[8192];
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                while (receiveThread != null) {
                    // receive shrinks the packet length to the size of the last datagram, so the
                    // length is reset before each read; otherwise a longer message would be cut.
                    packet.setLength(buf.length);
                    multicastSocket.receive(packet);
                    // Checked again after the blocking call, so a datagram that arrives just after
                    // stop() is dropped.
                    if (receiveThread == null) {
                        return;
                    }
                    String mipStr = new String(buf, 0, packet.getLength());
                    // Skip our own announcements
                    if (!deviceName.equals(packet.getAddress().getHostAddress())) {
                        DiscoveryMessage mipBean = new DiscoveryMessage(mipStr);
                        // Only "receive" announcements with a non-empty address are taken, and an
                        // address already in discoveredDevices is ignored. A peer that announces
                        // every 3 s therefore produces one callback and one ack.
                        if (mipBean.action.equals("receive") && !TextUtils.isEmpty(mipBean.address) && !discoveredDevices.containsKey(mipBean.address)) {
                            DeviceInfo device = new DeviceInfo();
                            device.ip = mipBean.address;
                            device.name = mipBean.name;
                            device.isAp = false;
                            device.port = FileTransferServer.port;
                            device.deviceType = 2;
                            // True when the peer sent any version text; announcements from
                            // startAnnouncing always carry one.
                            device.isNewTransfer = !TextUtils.isEmpty(mipBean.version);
                            discoveredDevices.put(mipBean.address, device);
                            // listener is used without a null check, so setListener must be called
                            // before startReceiving meets a peer.
                            listener.onDeviceFound(device);
                            // Tells the peer to stop announcing; its AckThread listens on port
                            // 6123.
                            sendAck(device);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Waits for a single acknowledgement, then stops announcing
    class AckThread extends Thread {
        public void run() {
            // The socket is stored in ackSocket so that stop() can close it and end the blocking
            // receive below.
            try (DatagramSocket socket2 = new DatagramSocket(6123)) {
                ackSocket = socket2;
                byte[] buf2 = new byte[1024];
                DatagramPacket packet2 = new DatagramPacket(buf2, buf2.length);
                // Reads only one datagram. If it is anything other than "OK", the thread ends and
                // announcing continues until stop().
                socket2.receive(packet2);
                if ("OK".equals(new String(packet2.getData(), 0, packet2.getLength()))) {
                    stopAnnouncing();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private ReceiveThread receiveThread = null;
    private AckThread ackThread = null;
    /**
     * Keyed by peer IP and only ever added to, so each peer is reported at most once per instance.
     */
    private Map<String, DeviceInfo> discoveredDevices = new HashMap<>();
    private Thread announceThread = null;
    /**
     * Written by other threads and read by the announce loop, hence volatile.
     */
    private volatile boolean stopped = false;
    private volatile DatagramSocket ackSocket;
    private String deviceName;
    private DeviceListener listener;
    private volatile MulticastSocket multicastSocket;
    private volatile InetAddress groupAddress;
    /** Where announcements go: the multicast group, or one host (a run on this machine sets loopback). */
    public static String groupHost = "224.0.0.1";

    public DeviceDiscovery() {
        try {
            // deviceName holds this device's IP. It is the address sent in announcements and is
            // used to recognise this device's own datagrams.
            this.deviceName = ConnectionUtils.getLocalIpAddress();
            FexApplication application = FexApplication.getInstance();
            WifiManager wifi = (WifiManager) application.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifi.getDhcpInfo();
            // If this throws, multicastSocket stays null and the announce loop skips each send.
            joinMulticastGroup();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void closeSocket() {
        if (multicastSocket != null) {
            try {
                try {
                    // leaveGroup is tried only for a multicast address. An Error from it is caught
                    // on its own, so close() still runs.
                    if (groupAddress.isMulticastAddress()) {
                        multicastSocket.leaveGroup(groupAddress);
                    }
                } catch (Error error) {
                    error.printStackTrace();
                }
                multicastSocket.close();
            } catch (Throwable th) {
                th.printStackTrace();
            }
            multicastSocket = null;
            // Cleared so that the next join resolves groupHost again.
            groupAddress = null;
        }
    }

    private void stopAnnouncing() {
        this.stopped = true;
        this.announceThread = null;
    }

    private void joinMulticastGroup() throws IOException {
        // Resolved once and reused until closeSocket clears it.
        if (groupAddress == null) {
            groupAddress = InetAddress.getByName(groupHost);
        }
        if (multicastSocket != null) {
            closeSocket();
        }
        int port = 6343;
        multicastSocket = new MulticastSocket(port);
        // With a unicast groupHost such as loopback, no group is joined and datagrams go straight
        // to that host.
        if (groupAddress.isMulticastAddress()) {
            multicastSocket.joinGroup(groupAddress);
        }
    }

    public void stop() {
        receiveThread = null;
        stopAnnouncing();
        if (ackSocket != null) {
            ackSocket.close();
        }
        closeSocket();
    }

    /**
     * Binds local port 6123 and sends "OK" to port 6123 on the peer. A bind or send failure is
     * only printed.
     */
    public void sendAck(DeviceInfo device) {
        try (DatagramSocket socket1 = new DatagramSocket(6123)) {
            InetAddress receiverAddress1 = InetAddress.getByName(device.ip);
            int port1 = 6123;
            byte[] buf1 = "OK".getBytes();
            socket1.send(new DatagramPacket(buf1, buf1.length, receiverAddress1, port1));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void startAnnouncing(final String name) {

        // Started first, so it is already bound when the first announcement goes out.
        ackThread = new AckThread();
        ackThread.start();

        announceThread = new Thread() {
            @Override
            public void run() {
                try {
                    int port = 6343;
                    // Announces every 3000 ms until an "OK" acknowledgement arrives or stop() is
                    // called.
                    while (!stopped) {
                        // The message is rebuilt each round with this device's IP and the given
                        // name; "receive" is the action that ReceiveThread accepts.
                        DiscoveryMessage announcementBean = new DiscoveryMessage();
                        announcementBean.name = name;
                        announcementBean.address = deviceName;
                        announcementBean.action = "receive";
                        announcementBean.version = "version";
                        byte[] buf = announcementBean.serialize().getBytes();
                        DatagramPacket sendPacket = new DatagramPacket(buf, buf.length, groupAddress, port);
                        // If the socket is missing or closed, this round's send is skipped, but
                        // the loop keeps sleeping until stopped is set.
                        if (multicastSocket != null && !multicastSocket.isClosed()) {
                            multicastSocket.send(sendPacket);
                        }
                        // An interrupt during the sleep throws, which ends the loop through the
                        // catch.
                        Thread.sleep(3000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        announceThread.start();
    }

    public void setListener(DeviceListener l) {
        this.listener = l;
    }

    public void startReceiving() {
        receiveThread = new ReceiveThread();
        receiveThread.start();
    }
}
