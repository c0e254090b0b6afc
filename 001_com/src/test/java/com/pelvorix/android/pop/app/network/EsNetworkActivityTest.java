package com.pelvorix.android.pop.app.network;

import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.button;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.ESNetSettingActivity;
import com.pelvorix.android.pop.app.LocalFileSharingActivity;
import com.pelvorix.android.pop.app.filetransfer.FileTransferServer;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.dialog.WifiDetailDialog;

import app.core.FileServer;
import app.core.OpenNetworkAction;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The Wi-Fi sharing screen makes a hotspot under the app's name, turns Wi-Fi on with the
 * transfer server, lists the networks a scan finds and joins one; files queued go on to
 * LocalFileSharingActivity once the hotspot is up or a network joined.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelvorix.android.pop.FexApplication.class)
public class EsNetworkActivityTest {

    private Application app;
    private WifiManager wifi;

    @Before
    public void setUp() throws Exception {
        try (ServerSocket probe = new ServerSocket(0)) {
            FileTransferServer.port = probe.getLocalPort();
        }
        app = RuntimeEnvironment.getApplication();
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    }

    @After
    public void tearDown() throws Exception {
        FileTransferServer.stop();
    }

    /**
     * Opens the screen from the explorer: with files as a share does, without from the drawer's
     * network manager entry (which NetworkLocations adds below API 25).
     */
    private EsNetworkActivity open(ArrayList<String> files) {
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        if (files == null) {
            new OpenNetworkAction(null, explorer.getString(R.string.app_net_manager), "l_net_manager").onClick();
        } else {
            EsNetworkActivity.launch(explorer, files, false);
        }
        return Robolectric.buildActivity(EsNetworkActivity.class, shadowOf(explorer).getNextStartedActivity()).setup().get();
    }

    /** The system tells of a change. */
    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ScanResult network(String ssid, String capabilities) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.capabilities = capabilities;
        result.level = -50;
        return result;
    }

    private static String text(EsNetworkActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void hotspotUnderTheAppsNameHandsTheQueuedFilesOn() throws Exception {
        File song = new File(app.getCacheDir(), "song.mp3");
        song.createNewFile();
        ArrayList<String> files = new ArrayList<>(List.of(song.getPath()));
        EsNetworkActivity screen = open(files);

        screen.findViewById(R.id.enable_ap).performClick();
        WifiConfiguration asked = wifi.getWifiApConfiguration();
        assertTrue(asked.SSID, asked.SSID.matches(FileServer.SSID_PREFIX + "\\d{4}"));
        assertEquals(10, asked.preSharedKey.length());
        broadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", 13));

        assertEquals(screen.getString(R.string.hotspot_share_name) + asked.SSID, text(screen, R.id.id_7f090129));
        assertEquals(screen.getString(R.string.hotspot_share_password) + asked.preSharedKey, text(screen, R.id.id_7f090128));
        assertTrue(screen.isFinishing());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LocalFileSharingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(List.of(Uri.fromFile(song)), next.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void wifiWithTheServerListsTheNetworksAndJoinsOne() throws Exception {
        EsNetworkActivity screen = open(null);
        screen.findViewById(R.id.enable_wifi).performClick();
        assertTrue(wifi.isWifiEnabled());
        assertEquals(screen.getString(R.string.wifi_turning_on), text(screen, R.id.id_7f090d62));
        // the transfer server answers a phone on loopback that says its name
        try (Socket peer = new Socket("127.0.0.1", FileTransferServer.port)) {
            OutputStream out = peer.getOutputStream();
            out.write("GET /hostname HTTP/1.1\r\ncontent-length: 4\r\n\r\nBob\n".getBytes(StandardCharsets.UTF_8));
            out.flush();
            BufferedReader in = new BufferedReader(new InputStreamReader(peer.getInputStream(), StandardCharsets.UTF_8));
            assertEquals("HTTP/1.1 200 OK", in.readLine());
        }

        shadowOf(wifi).setScanResults(List.of(network(FileServer.SSID_PREFIX + "4821", "[WPA2-PSK-CCMP][ESS]"), network("Cafe", "[ESS]")));
        broadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        ListView list = screen.findViewById(R.id.id_7f0906af);
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        WifiDetailDialog dialog = (WifiDetailDialog) ShadowDialog.getLatestDialog();
        Button connect = button(dialog, DialogInterface.BUTTON_POSITIVE);
        EditText password = dialog.findViewById(R.id.id_7f0908b7);
        // a WPA key shorter than 8 characters can't be sent
        password.setText("secret");
        assertFalse(connect.isEnabled());
        password.setText("secret123");
        connect.performClick();
        WifiConfiguration joined = shadowOf(wifi).getWifiConfiguration(shadowOf(wifi).getLastEnabledNetwork().first);
        assertEquals("\"" + FileServer.SSID_PREFIX + "4821\"", joined.SSID);
        assertEquals("\"secret123\"", joined.preSharedKey);

        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(FileServer.SSID_PREFIX + "4821");
        shadowOf(wifi).setConnectionInfo(info);
        broadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)));
        assertEquals(screen.getString(R.string.wifi_share_connected_to) + FileServer.SSID_PREFIX + "4821", text(screen, R.id.id_7f090d62));
        assertEquals(screen.getString(R.string.wifi_connected_state), text(screen, R.id.id_7f090d61));
        TextView first = list.getAdapter().getView(1, null, list).findViewById(R.id.id_7f090b3f);
        assertEquals(screen.getString(R.string.wifi_state_connected), first.getText().toString());

        // the menu's hotspot settings
        android.view.Menu menu = shadowOf(screen).getOptionsMenu();
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        assertEquals(ESNetSettingActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNetworkWhoseSecurityItCantSendJoinsNothing() throws Exception {
        EsNetworkActivity screen = open(null);
        screen.findViewById(R.id.enable_wifi).performClick();
        shadowOf(wifi).setScanResults(List.of(network("Old", "[WEP][ESS]")));
        broadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        ListView list = screen.findViewById(R.id.id_7f0906af);
        // the header row opens nothing
        list.performItemClick(null, 0, 0);
        assertNull(ShadowDialog.getLatestDialog());
        list.performItemClick(null, 1, 1);
        WifiDetailDialog dialog = (WifiDetailDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.id_7f0908b7)).setText("secret123");
        button(dialog, DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(screen.getString(R.string.wifi_security_unsupported), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(wifi).getLastEnabledNetwork());
    }
}
