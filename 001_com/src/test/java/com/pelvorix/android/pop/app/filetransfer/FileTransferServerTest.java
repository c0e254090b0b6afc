package com.pelvorix.android.pop.app.filetransfer;

import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.button;
import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.filetransfer.utils.DeviceDiscovery;
import com.pelvorix.android.pop.app.filetransfer.utils.FileTransferManager;
import com.pelvorix.android.ui.dialog.AppDialog;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemManager;

import app.core.FileTransferInfo;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The receiving phone's screen runs the transfer server on a free port and announces
 * itself on loopback; the sending phone's screen finds it, sends a folder and a file, and both
 * sides record the history. This phone's Wi-Fi (Robolectric's) has the address 127.0.0.2.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelvorix.android.pop.FexApplication.class)
public class FileTransferServerTest {

    private final List<ActivityController<?>> opened = new ArrayList<>();
    private File sendDir;
    private File receiveDir;

    @Before
    public void setUp() throws Exception {
        try (ServerSocket probe = new ServerSocket(0)) {
            FileTransferServer.port = probe.getLocalPort();
        }
        DeviceDiscovery.groupHost = "127.0.0.1";
        File root = RuntimeEnvironment.getApplication().getCacheDir();
        sendDir = new File(root, "outbox");
        receiveDir = new File(root, "inbox");
        new File(sendDir, "trip/pics").mkdirs();
        receiveDir.mkdirs();
        Files.write(new File(sendDir, "trip/a.txt").toPath(), "alpha".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(sendDir, "trip/pics/b.jpg").toPath(), bytes(100000));
        Files.write(new File(sendDir, "note.txt").toPath(), "remember".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(sendDir, "gone.txt").toPath(), "soon gone".getBytes(StandardCharsets.UTF_8));
        AppSettings.getInstance().putString("device_name", "Alice");
        AppSettings.getInstance().setReceiveSavePath(receiveDir.getPath());
        joinWifi("AndroidShare_1042", "127.0.0.2");
    }

    /** This phone's Wi-Fi connection: the network's name and the address it got there. */
    private static void joinWifi(String ssid, String ip) throws Exception {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setInetAddress(InetAddress.getByName(ip));
        shadowOf(wifi).setConnectionInfo(info);
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        FileTransferServer.stop();
        FileTransferServer.bindAddress = null;
        DeviceDiscovery.groupHost = "224.0.0.1";
    }

    private static byte[] bytes(int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            b[i] = (byte) (i * 31);
        }
        return b;
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // the manifest names the screen the intent opens
        assertTrue(intent.toString(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0) != null);
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    private static List<FileObject> files(File... files) throws Exception {
        List<FileObject> list = new ArrayList<>();
        for (File f : files) {
            list.add(FileSystemManager.getInstance().getFileObject(f.getPath()));
        }
        return list;
    }

    /** The receive screen after the first-time dialog is answered as it stands (the folder set above). */
    private FileTransferReceiveActivity openReceiver(boolean sameWifi) {
        AppSettings.getInstance().putBoolean("hotspot_mode", sameWifi);
        FileTransferReceiveActivity receiver = open(FileTransferReceiveActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FileTransferReceiveActivity.class));
        button(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return receiver;
    }

    /** The sending phone picks the files, waits for the receiver to show up and taps it. */
    private FileTransferProcessActivity sendTo(Activity from, List<FileObject> files) throws Exception {
        FileTransferSendActivity.startSending(from, files);
        FileTransferSendActivity send = open(FileTransferSendActivity.class, shadowOf(from).getNextStartedActivity());
        ListView devices = send.findViewById(R.id.send_devices);
        waitFor(() -> devices.getAdapter().getCount() > 0);
        assertEquals("Alice", devices.getAdapter().getItem(0));
        shadowOf(devices).performItemClick(0);
        return open(FileTransferProcessActivity.class, shadowOf(send).getNextStartedActivity());
    }

    /** The size line of the row at the position, once the list is laid out. */
    private static String rowSize(RecyclerView rows, int position) {
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(position);
        return row == null ? "" : ((TextView) row.itemView.findViewById(R.id.size)).getText().toString();
    }

    private static List<String> tree(File dir) throws Exception {
        TreeSet<String> names = new TreeSet<>();
        Files.walk(dir.toPath()).filter(p -> p.toFile().isFile())
                .forEach(p -> names.add(dir.toPath().relativize(p) + "=" + p.toFile().length()));
        return new ArrayList<>(names);
    }

    @Test
    public void sendsAFolderAndAFileToTheReceivingPhone() throws Exception {
        ShadowStatFs.registerStats(receiveDir, 100000, 100000, 100000);
        // same Wi-Fi: the receiver announces its address on the network, where its server listens
        FileTransferServer.bindAddress = InetAddress.getByName(com.pelvorix.android.util.ConnectionUtils.getLocalIpAddress());
        FileTransferReceiveActivity receiver = openReceiver(true);
        // a file picked and then deleted before the sending starts is left out
        List<FileObject> picked = files(new File(sendDir, "trip"), new File(sendDir, "gone.txt"), new File(sendDir, "note.txt"));
        new File(sendDir, "gone.txt").delete();
        FileTransferProcessActivity sending = sendTo(receiver, picked);

        // the receiving phone's server takes the request and opens its progress screen
        waitFor(() -> shadowOf(sending).peekNextStartedActivity() != null);
        FileTransferProcessActivity receiving = open(FileTransferProcessActivity.class,
                shadowOf(sending).getNextStartedActivity());
        List<String> expected = Arrays.asList("note.txt=8", "trip/a.txt=5", "trip/pics/b.jpg=100000");
        waitFor(() -> tree(receiveDir).equals(expected) && FileTransferManager.getInstance().getGroupedRecords().size() > 0
                && records().size() == 4);
        assertEquals(expected, tree(receiveDir));
        assertArrayEquals(bytes(100000), Files.readAllBytes(new File(receiveDir, "trip/pics/b.jpg").toPath()));
        assertTrue(new File(receiveDir, "trip/pics").isDirectory());

        // history: each item once sent (0) and once received (1), under the session's date
        List<String> records = records();
        assertEquals(records.toString(), 4, records.size());
        assertTrue(records.toString(), records.contains("0 " + new File(sendDir, "trip").getPath()));
        assertTrue(records.toString(), records.contains("0 " + new File(sendDir, "note.txt").getPath()));
        assertTrue(records.toString(), records.contains("1 " + new File(receiveDir, "trip").getPath()));
        assertTrue(records.toString(), records.contains("1 " + new File(receiveDir, "note.txt").getPath()));
        // the progress screens: a head line naming the peer, then one row an item
        RecyclerView rows = receiving.findViewById(R.id.process_list);
        assertEquals(3, rows.getAdapter().getItemCount());
        // the finished folder's row shows its size on both phones
        RecyclerView sent = sending.findViewById(R.id.process_list);
        waitFor(() -> rowSize(sent, 1).equals("97.66 KB"));
        assertEquals("97.66 KB", rowSize(sent, 1));
        assertEquals("97.66 KB", rowSize(rows, 1));
    }

    @Test
    public void findsTheReceiverOnItsHotspotInTheDefaultMode() throws Exception {
        // the receiving phone makes its hotspot, whose owner this phone's Wi-Fi reaches at 127.0.0.1
        FileTransferServer.bindAddress = InetAddress.getByName("127.0.0.1");
        ShadowStatFs.registerStats(receiveDir, 100000, 100000, 100000);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        FileTransferReceiveActivity receiver = openReceiver(false);
        // the hotspot needs location: while it is off, Next leaves the dialog open; once it is on, Next goes on
        android.app.Dialog location = ShadowDialog.getLatestDialog();
        assertEquals("Turn on location", ((AppDialog) location).getTitle().toString());
        button(location, DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(location.isShowing());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        button(location, DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(location.isShowing());
        // the send page finds the receiver by probing the network it joined
        sendTo(receiver, files(new File(sendDir, "note.txt")));
    }

    @Test
    public void aHotspotThatFailsToStartAsksForSettingsAndOkGoesOnWithTheSetup() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        FileTransferReceiveActivity receiver = openReceiver(false);
        receiver.onConfigChanged(null);
        android.app.Dialog settings = ShadowDialog.getLatestDialog();
        assertEquals("Allow changing system settings", ((AppDialog) settings).getTitle().toString());
        button(settings, DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(settings.isShowing());
        android.app.Dialog location = ShadowDialog.getLatestDialog();
        assertEquals("Turn on location", ((AppDialog) location).getTitle().toString());
        assertTrue(location.isShowing());
    }

    @Test
    public void joinsAHotspotFoundInTheScan() throws Exception {
        // this phone is on another network; the scan finds a share hotspot, whose owner is Alice
        FileTransferServer.bindAddress = InetAddress.getByName("127.0.0.1");
        joinWifi("home", "127.0.1.2");
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        ScanResult hotspot = new ScanResult();
        hotspot.SSID = "LWFi_QWxpY2U=";
        shadowOf(wifi).setScanResults(Arrays.asList(hotspot));
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f;
        shadowOf(wifi).setDhcpInfo(dhcp);
        ShadowStatFs.registerStats(receiveDir, 100000, 100000, 100000);
        FileTransferReceiveActivity receiver = openReceiver(false);
        FileTransferSendActivity.startSending(receiver, files(new File(sendDir, "note.txt")));
        FileTransferSendActivity send = open(FileTransferSendActivity.class, shadowOf(receiver).getNextStartedActivity());
        ListView devices = send.findViewById(R.id.send_devices);
        waitFor(() -> devices.getAdapter().getCount() > 0);
        assertEquals("Alice", devices.getAdapter().getItem(0));

        // the tap joins the hotspot; once Wi-Fi says connected, the page sends to its owner
        shadowOf(devices).performItemClick(0);
        waitFor(() -> !wifi.getConfiguredNetworks().isEmpty());
        assertEquals("\"LWFi_QWxpY2U=\"", wifi.getConfiguredNetworks().get(0).SSID);
        joinWifi("LWFi_QWxpY2U=", "127.0.0.2");
        Intent connected = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        connected.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(connected);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals("127.0.0.1", shadowOf(send).getNextStartedActivity().getStringExtra("host"));
    }

    /** A peer's request on a new connection to the server; the lines it gets back until the server closes. */
    private static List<String> ask(String... lines) throws Exception {
        try (java.net.Socket s = new java.net.Socket("127.0.0.1", FileTransferServer.port)) {
            s.setSoTimeout(60000);
            java.io.OutputStream out = s.getOutputStream();
            java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(s.getInputStream()));
            List<String> got = new ArrayList<>();
            for (String line : lines) {
                out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                if (line.contains("reqConnect")) {
                    // the JSON handshake answers the connect request before the sender goes on
                    got.add(in.readLine());
                }
            }
            for (String reply; (reply = in.readLine()) != null; ) {
                got.add(reply);
            }
            return got;
        }
    }

    private static String tasks(String name, long length) {
        return "{\"msg\":\"reqTasksInfo\",\"data\":{\"reqID\":\"1\",\"tasks\":[{\"taskID\":\"t1\",\"name\":\"" + name
                + "\",\"length\":" + length + ",\"type\":\"file\",\"itemsCount\":1}]}}";
    }

    private static final String CONNECT = "{\"msg\":\"reqConnect\",\"data\":{\"device\":\"Android\",\"name\":\"Bob\",\"version\":1}}";
    private static final String CONFIRM = "{\"msg\":\"confirmConnect\",\"code\":200}";

    @Test
    public void serverAnswersNamesAndRefusesWhatItCannotTake() throws Exception {
        ShadowStatFs.registerStats(receiveDir, 100, 10, 10);
        FileTransferServer.getInstance();
        open(com.pelvorix.android.pop.view.FileExplorerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.pelvorix.android.pop.view.FileExplorerActivity.class));

        List<String> name = ask("GET /hostname HTTP/1.1", "Content-Length: 0", "");
        assertEquals("HTTP/1.1 200 OK", name.get(0));
        assertEquals("Alice", name.get(name.size() - 1));
        assertEquals("HTTP/1.1 404 Not Found", ask("GET /files HTTP/1.1", "").get(0));

        // a name that climbs out of the receive folder: the handshake ends without an answer
        List<String> escape = ask(CONNECT, CONFIRM, tasks("../../evil.txt", 5));
        assertEquals(1, escape.size());
        assertTrue(escape.get(0).contains("resConnect"));
        assertTrue(!new File(receiveDir.getParentFile().getParentFile(), "evil.txt").exists());

        // more than the folder holds (10 blocks of 4 kB): refused with code 10000 and a toast
        List<String> big = ask(CONNECT, CONFIRM, tasks("film.mp4", 1L << 30));
        assertTrue(big.toString(), big.get(big.size() - 1).contains("\"code\":10000"));
        waitFor(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);
        assertEquals("Not enough storage space", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // a photo offered with a thumbnail of no pixels: the connection ends without an answer or a dialog
        assertEquals(new ArrayList<String>(), ask("MYPOST /photo.jpg HTTP/1.1", "Content-Type: image/jpeg", "Content-Length: 5",
                "Sender-Name: Bob", "Append-Data: thumbnail-image", "Image-Width: 0", "Image-Height: 0", ""));

        // while the user browses files, an offer asks first; declining answers 404
        java.util.concurrent.Future<List<String>> offer = java.util.concurrent.Executors.newSingleThreadExecutor()
                .submit(() -> ask(CONNECT, CONFIRM, tasks("song.mp3", 3)));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.message) != null);
        android.app.Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("Bob wants to send you song.mp3",
                ((android.widget.TextView) prompt.findViewById(R.id.message)).getText().toString());
        button(prompt, DialogInterface.BUTTON_NEGATIVE).performClick();
        List<String> declined = offer.get(60, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("HTTP/1.1 404 Not Found", declined.get(1));
    }

    private static List<String> records() {
        List<String> list = new ArrayList<>();
        for (List<FileTransferInfo> group : FileTransferManager.getInstance().getGroupedRecords().values()) {
            for (FileTransferInfo info : group) {
                list.add(info.transferFlag + " " + info.filePath);
            }
        }
        return list;
    }
}
