package com.pelvorix.android.view;

import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor;
import static com.pelvorix.android.view.FileTransferPageViewTest.rows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.AppFlags;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.PopVideoPlayer;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.dlna.activity.DlnaDeviceFileSelectActivity;
import com.pelvorix.dlna.core.DlnaUpnpService;
import com.pelvorix.dlna.render.AVTransportService;
import com.pelvorix.dlna.render.player.DlnaMediaPlayer;
import com.pelvorix.dlna.render.player.MediaPlayers;
import com.pelvorix.dlna.render.player.PlaybackListener;
import com.pelvorix.dlna.render.player.PlayerProxy;
import com.pelvorix.fs.FileSystemManagerTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.teleal.cling.UpnpServiceImpl;
import org.teleal.cling.android.AndroidUpnpServiceConfiguration;
import org.teleal.cling.binding.annotations.AnnotationLocalServiceBinder;
import org.teleal.cling.model.DefaultServiceManager;
import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.DeviceIdentity;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.LocalService;
import org.teleal.cling.model.meta.ManufacturerDetails;
import org.teleal.cling.model.meta.ModelDetails;
import org.teleal.cling.model.types.UDADeviceType;
import org.teleal.cling.model.types.UDN;
import org.teleal.cling.support.avtransport.lastchange.AVTransportLastChangeParser;
import org.teleal.cling.support.lastchange.LastChange;
import org.teleal.cling.support.renderingcontrol.lastchange.RenderingControlLastChangeParser;

/**
 * dlna_device:// finds the TV by an SSDP search, a tap casts a local video to it through the
 * file picker (SetAVTransportURI with the media server's URL, Play), the TV fetches the file, the
 * cast notification shows, and Stop ends it; the video player's cast button casts through the
 * device dialog. The TV is a second UPnP stack on 127.0.0.2 whose
 * AVTransport is the app's own renderer service; the phone's Wi-Fi address is 127.0.0.1, and
 * each points its SSDP at the other on a free port.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FexApplication.class)
public class DlnaDeviceGridViewTest {

    /** A TV: its stack, and what its player was given and told. */
    public static class Tv {
        public UpnpServiceImpl stack;
        public final List<String> uris = new CopyOnWriteArrayList<>();
        public final List<String> calls = new CopyOnWriteArrayList<>();
    }

    private final List<UpnpServiceImpl> stacks = new ArrayList<>();
    private int ssdpPort;

    /** A renderer named name on 127.0.0.2; without a player, it refuses every AVTransport action. */
    public static Tv startTv(String name, boolean withPlayer, int ssdpPort) throws Exception {
        AndroidUpnpServiceConfiguration.bindAddress = "127.0.0.2";
        AndroidUpnpServiceConfiguration.ssdpAddress = "127.0.0.1";
        AndroidUpnpServiceConfiguration.ssdpPort = ssdpPort;
        final Tv tv = new Tv();
        tv.stack = new UpnpServiceImpl(new AndroidUpnpServiceConfiguration(null));
        final LastChange lastChange = new LastChange(new AVTransportLastChangeParser());
        final MediaPlayers players = new MediaPlayers() {
            @Override
            public void onPlayerStart(DlnaMediaPlayer player) {
                tv.uris.add(player.getCurrentUri());
                registerPlayerProxy(new PlayerProxy() {
                    private boolean active = true;

                    public void play() {
                        tv.calls.add("play");
                    }

                    public void pause() {
                    }

                    public void stop() {
                        active = false;
                        tv.calls.add("stop");
                    }

                    public void seekTo(long whereTo) {
                    }

                    public float getVolume() {
                        return 0.5f;
                    }

                    public void setVolume(float volume) {
                    }

                    public long getCurrentPosition() {
                        return 0;
                    }

                    public long getDuration() {
                        return 0;
                    }

                    public PlaybackListener getPlaybackListener() {
                        return null;
                    }

                    public boolean isActive() {
                        return active;
                    }
                });
                confirmPlay();
            }
        };
        if (withPlayer) {
            players.initPlayers(lastChange, new LastChange(new RenderingControlLastChangeParser()));
        }
        LocalService service = new AnnotationLocalServiceBinder().read(AVTransportService.class);
        service.setManager(new DefaultServiceManager<AVTransportService>(service) {
            @Override
            protected AVTransportService createServiceInstance() {
                return new AVTransportService(lastChange, players);
            }
        });
        tv.stack.getRegistry().addDevice(new LocalDevice(new DeviceIdentity(new UDN(UUID.randomUUID().toString())),
                new UDADeviceType("MediaRenderer", 1),
                new DeviceDetails(name, new ManufacturerDetails("Test", "http://localhost/"), new ModelDetails("TV", "TV", "1", "http://localhost/")),
                null, new LocalService[] {service}));
        return tv;
    }

    /** A free UDP port on loopback for SSDP. */
    public static int freePort() throws Exception {
        try (DatagramSocket s = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0))) {
            return s.getLocalPort();
        }
    }

    /**
     * The phone on Wi-Fi address 127.0.0.1, SSDP pointed at the TV, with the bound DLNA service
     * the system would give; the app's start (privacy accepted) starts the cast control point.
     */
    public static DlnaUpnpService startPhone(int ssdpPort) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        AndroidUpnpServiceConfiguration.bindAddress = null;
        AndroidUpnpServiceConfiguration.ssdpAddress = "127.0.0.2";
        AndroidUpnpServiceConfiguration.ssdpPort = ssdpPort;
        DlnaUpnpService service = Robolectric.buildService(DlnaUpnpService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DlnaUpnpService.class), service.onBind(null));
        AppSettings.getInstance().setPrivacyAgreed();
        ((FexApplication) app).onPrivacyAccepted();
        return service;
    }

    /** Ends what a test started: the system drops the service connection, the stacks stop. */
    public static void stopAll(List<UpnpServiceImpl> stacks) {
        Application app = RuntimeEnvironment.getApplication();
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            connection.onServiceDisconnected(new ComponentName(app, DlnaUpnpService.class));
        }
        for (UpnpServiceImpl stack : stacks) {
            stack.shutdown();
        }
        AndroidUpnpServiceConfiguration.bindAddress = null;
        AndroidUpnpServiceConfiguration.ssdpAddress = "239.255.255.250";
        AndroidUpnpServiceConfiguration.ssdpPort = 1900;
    }

    private static List<String> rowNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (View row : rows(list)) {
            TextView name = row.findViewById(R.id.device_tv_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    private static View row(RecyclerView list, int id, String text) {
        for (View row : rows(list)) {
            TextView t = row.findViewById(id);
            if (t != null && text.equals(t.getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    @Before
    public void setUp() throws Exception {
        ssdpPort = freePort();
    }

    @After
    public void tearDown() {
        stopAll(stacks);
    }

    /** The page's list of TVs and the picker for one: the explorer opens the page, the search fills it. */
    private RecyclerView openPage(String tvName) throws Exception {
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        explorer.openPath("dlna_device://");
        assertTrue(explorer.getCurrentFileGrid() instanceof DlnaDeviceGridView);
        RecyclerView devices = explorer.findViewById(R.id.device_list);
        waitFor(() -> rowNames(devices).contains(tvName));
        assertEquals(List.of(tvName), rowNames(devices));
        return devices;
    }

    /** A tap on the TV, then on "Cast a file" in its details, opens the file picker for it. */
    private DlnaDeviceFileSelectActivity openPicker(RecyclerView devices, String tvName) {
        row(devices, R.id.device_tv_name, tvName).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        RecyclerView detailList = details.findViewById(R.id.dlna_detail_list);
        row(detailList, R.id.dialog_home_device_function_name, RuntimeEnvironment.getApplication().getString(R.string.dlna_device_cast)).performClick();
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DlnaDeviceFileSelectActivity.class.getName(), picker.getComponent().getClassName());
        return Robolectric.buildActivity(DlnaDeviceFileSelectActivity.class, picker).setup().get();
    }

    private static File video(String name, byte[] bytes) throws Exception {
        File clip = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), name);
        Files.write(clip.toPath(), bytes);
        FileSystemManagerTest.Media.files = new String[] {clip.getPath()};
        Robolectric.setupContentProvider(FileSystemManagerTest.Media.class, MediaStore.AUTHORITY);
        return clip;
    }

    private static byte[] fetch(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    @Test
    public void searchFindsTheTvAndACastPlaysTheServedFileThenStops() throws Exception {
        byte[] bytes = "a short clip's bytes".getBytes();
        File clip = video("holiday clip.mp4", bytes);
        Tv tv = startTv("Living room TV", true, ssdpPort);
        stacks.add(tv.stack);
        startPhone(ssdpPort);

        RecyclerView devices = openPage("Living room TV");
        DlnaDeviceFileSelectActivity picker = openPicker(devices, "Living room TV");
        RecyclerView files = picker.findViewById(R.id.dlna_file_list);
        waitFor(() -> files.getAdapter().getItemCount() == 1);
        row(files, R.id.id_7f0905d0, "holiday clip.mp4").performClick();

        waitFor(() -> tv.calls.contains("play"));
        assertEquals(1, tv.uris.size());
        String url = tv.uris.get(0);
        assertTrue(url, url.startsWith("http://127.0.0.1:"));
        assertTrue(url, url.endsWith("/holiday%20clip.mp4"));
        assertArrayEquals(bytes, fetch(url));
        // the cast notification, which opens the cast page
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(nm).getNotification(R.layout.notification_dlna) != null);
        Intent open = shadowOf(shadowOf(nm).getNotification(R.layout.notification_dlna).contentIntent).getSavedIntent();
        assertEquals("com.pelvorix.fenlerex.explorer.action.OPEN_DLNA_DEVICE_PAGE", open.getAction());
        FileExplorerActivity fromNotification = Robolectric.buildActivity(FileExplorerActivity.class, open).setup().get();
        assertTrue(fromNotification.getCurrentFileGrid() instanceof DlnaDeviceGridView);

        picker.findViewById(R.id.dlna_stop_cast).performClick();
        waitFor(() -> tv.calls.contains("stop"));
        assertEquals(List.of("play", "stop"), tv.calls);
        waitFor(() -> shadowOf(nm).getNotification(R.layout.notification_dlna) == null);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void aRefusedCastAndAGoneTvFailWithTheToast() throws Exception {
        video("clip.mp4", new byte[] {1, 2, 3});
        Tv refusing = startTv("Old TV", false, ssdpPort);
        stacks.add(refusing.stack);
        startPhone(ssdpPort);

        RecyclerView devices = openPage("Old TV");
        DlnaDeviceFileSelectActivity picker = openPicker(devices, "Old TV");
        RecyclerView files = picker.findViewById(R.id.dlna_file_list);
        waitFor(() -> files.getAdapter().getItemCount() == 1);
        // the TV answers SetAVTransportURI with an error (it has no player for instance 0)
        row(files, R.id.id_7f0905d0, "clip.mp4").performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dlna_cast_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(refusing.uris.isEmpty());

        // the TV goes away: it leaves the page's list, and a cast to it gets no answer
        ShadowToast.reset();
        refusing.stack.shutdown();
        stacks.remove(refusing.stack);
        waitFor(() -> rowNames(devices).isEmpty());
        assertTrue(rowNames(devices).isEmpty());
        row(files, R.id.id_7f0905d0, "clip.mp4").performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dlna_cast_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(com.pelvorix.dlna.core.DlnaController.getInstance().getDevices().size() > 0);
    }

    @Test
    public void thePlayersCastButtonCastsToAPickedTvWhereNoChromecastCanBeHad() throws Exception {
        File clip = video("trip.mp4", "the trip".getBytes());
        Tv tv = startTv("Bedroom TV", true, ssdpPort);
        stacks.add(tv.stack);
        startPhone(ssdpPort);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(65000, 0));
        AppFlags.isRestricted = true;
        try {
            PopVideoPlayer player = Robolectric.buildActivity(PopVideoPlayer.class, new Intent().setData(Uri.fromFile(clip))).setup().get();
            player.findViewById(R.id.more).performClick();
            RecyclerView tvs = ShadowDialog.getLatestDialog().findViewById(R.id.dlna_select_list);
            waitFor(() -> tvs.getAdapter().getItemCount() == 1);
            row(tvs, R.id.choose_device_name_value, "Bedroom TV").performClick();
            waitFor(() -> tv.calls.contains("play"));
            assertTrue(tv.uris.get(0), tv.uris.get(0).endsWith("/trip.mp4"));
            assertArrayEquals("the trip".getBytes(), fetch(tv.uris.get(0)));
        } finally {
            AppFlags.isRestricted = false;
        }
    }
}
