package com.pelvorix.dlna.render;

import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.widget.TextView;

import com.pelvorix.android.dlna.CastManager;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.AudioPlayerService;
import com.pelvorix.android.pop.app.PopAudioPlayer;
import com.pelvorix.android.pop.app.PopVideoPlayer;
import com.pelvorix.android.ui.dlna.dialog.RequestCastScreenToTVActivityDialog;
import com.pelvorix.android.ui.view.ESVideoView;
import com.pelvorix.android.util.CommonUtils;
import com.pelvorix.android.view.DlnaDeviceGridViewTest;

import app.core.DlnaUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.controlpoint.SubscriptionCallback;
import org.jupnp.model.gena.CancelReason;
import org.jupnp.model.gena.GENASubscription;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.meta.RemoteService;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDAServiceType;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.teleal.cling.UpnpServiceImpl;
import org.teleal.cling.android.AndroidUpnpServiceConfiguration;

/**
 * On a TV the app's start (CastManager.init) runs the renderer; a control point on this
 * machine (jUPnP on 127.0.0.2) finds it by an SSDP search, a cast from a device not running this
 * app asks first and then plays in the app's video player, Play and SetVolume reach that player
 * and the music stream; an audio cast plays in the music service, which follows the controller,
 * and the renderer's state changes reach subscribed controllers as LastChange events.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FexApplication.class)
public class DlnaRenderManagerTest {

    private final List<UpnpServiceImpl> stacks = new ArrayList<>();
    private ControlPoint controlPoint;
    private RemoteDevice renderer;

    /** The singletons that fix a phone's or a TV's part at their creation start afresh, as in a new process. */
    private static void newDevice() throws Exception {
        for (Class<?> c : new Class<?>[] {CastManager.class, DlnaRenderManager.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // a new process: the UPnP service has no clients bound yet
        Field listeners = com.pelvorix.dlna.core.DlnaController.class.getDeclaredField("serviceListeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(com.pelvorix.dlna.core.DlnaController.getInstance())).clear();
        Field emulator = CommonUtils.class.getDeclaredField("emulatorState");
        emulator.setAccessible(true);
        emulator.set(null, -1);
    }

    @Before
    public void setUp() throws Exception {
        newDevice();
        // this device is a TV
        shadowOf((UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(65000, 0));
        int port = DlnaDeviceGridViewTest.freePort();
        AndroidUpnpServiceConfiguration.bindAddress = "127.0.0.2";
        AndroidUpnpServiceConfiguration.ssdpAddress = "127.0.0.1";
        AndroidUpnpServiceConfiguration.ssdpPort = port;
        UpnpServiceImpl controller = new UpnpServiceImpl(new AndroidUpnpServiceConfiguration(null));
        stacks.add(controller);
        DlnaDeviceGridViewTest.startPhone(port);
        assertTrue(CastManager.getInstance().isEsPlayer());

        controlPoint = (ControlPoint) (Object) controller.getControlPoint();
        org.jupnp.registry.Registry registry = controller.getRegistry().jupnp();
        controlPoint.search(1);
        waitFor(() -> {
            for (RemoteDevice d : registry.getRemoteDevices()) {
                if (d.getType().equals(new UDADeviceType("MediaRenderer", 1))) {
                    renderer = d;
                    return true;
                }
            }
            return false;
        });
        assertEquals(DlnaUtils.getHostName(), renderer.getDetails().getFriendlyName());
    }

    @After
    public void tearDown() throws Exception {
        DlnaDeviceGridViewTest.stopAll(stacks);
        newDevice();
    }

    private String lastError;

    /** Sends the action with its inputs (name, value, ...); null on success, else the error. */
    private String send(String serviceType, String action, String... inputs) throws Exception {
        invoke(serviceType, action, inputs);
        return lastError;
    }

    /** Sends the action; its outputs, with lastError null on success. */
    private ActionInvocation<RemoteService> invoke(String serviceType, String action, String... inputs) throws Exception {
        RemoteService service = renderer.findService(new UDAServiceType(serviceType));
        ActionInvocation<RemoteService> invocation = new ActionInvocation<>(service.getAction(action));
        for (int i = 0; i < inputs.length; i += 2) {
            invocation.setInput(inputs[i], inputs[i + 1]);
        }
        lastError = null;
        controlPoint.execute(new ActionCallback(invocation) {
            @Override
            public void success(ActionInvocation inv) {
            }

            @Override
            public void failure(ActionInvocation inv, UpnpResponse response, String defaultMsg) {
                lastError = defaultMsg;
            }
        }).get();
        return invocation;
    }

    /** The LastChange events of the renderer's service, as a subscriber gets them. */
    private List<String> subscribe(String serviceType) {
        List<String> events = new CopyOnWriteArrayList<>();
        controlPoint.execute(new SubscriptionCallback(renderer.findService(new UDAServiceType(serviceType)), 600) {
            @Override
            protected void eventReceived(GENASubscription sub) {
                events.add(sub.getCurrentValues().get("LastChange").toString());
            }

            @Override
            protected void established(GENASubscription sub) {
            }

            @Override
            protected void ended(GENASubscription sub, CancelReason reason, UpnpResponse response) {
            }

            @Override
            protected void eventsMissed(GENASubscription sub, int missed) {
            }

            @Override
            protected void failed(GENASubscription sub, UpnpResponse response, Exception e, String message) {
                events.add("failed: " + message);
            }
        });
        return events;
    }

    @Test
    public void aCastFromAnotherDeviceAsksThenPlaysInTheVideoPlayerAndSetsTheVolume() throws Exception {
        String url = "http://127.0.0.2:8191/movie.mp4";
        assertNull(send("AVTransport", "SetAVTransportURI", "InstanceID", "0", "CurrentURI", url, "CurrentURIMetaData", ""));

        // the app asks first
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RequestCastScreenToTVActivityDialog.class.getName(), ask.getComponent().getClassName());
        // turning the device while it asks keeps the question open
        RequestCastScreenToTVActivityDialog dialog = Robolectric.buildActivity(RequestCastScreenToTVActivityDialog.class, ask).setup().recreate().get();
        assertEquals("TRANSITIONING", invoke("AVTransport", "GetTransportInfo", "InstanceID", "0").getOutput("CurrentTransportState").toString());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dlna_cast_request, url),
                ((TextView) dialog.findViewById(R.id.dlna_request_message)).getText().toString());
        dialog.findViewById(R.id.dlna_request_play).performClick();

        // the app's own video player plays the URL
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PopVideoPlayer.class.getName(), play.getComponent().getClassName());
        assertEquals(url, play.getDataString());
        assertTrue(play.getBooleanExtra("from_dlna", false));
        PopVideoPlayer player = Robolectric.buildActivity(PopVideoPlayer.class, play).setup().get();
        ESVideoView video = player.findViewById(R.id.surface);

        assertNull(send("AVTransport", "Play", "InstanceID", "0", "Speed", "1"));
        waitFor(() -> video.isPlaying());
        assertTrue(video.isPlaying());

        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        assertNull(send("RenderingControl", "SetVolume", "InstanceID", "0", "Channel", "Master", "DesiredVolume", "40"));
        assertEquals((int) (max * 0.4f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void anAudioCastPlaysInTheMusicServiceWhichFollowsTheControllerAndTellsSubscribers() throws Exception {
        List<String> transport = subscribe("AVTransport");
        List<String> rendering = subscribe("RenderingControl");
        String url = "http://127.0.0.2:8191/song.mp3";
        String metadata = DlnaUtils.createMetadata(1, "4d696e6f-0000-0000-0000-000000000001");
        assertNull(send("AVTransport", "SetAVTransportURI", "InstanceID", "0", "CurrentURI", url, "CurrentURIMetaData", metadata));
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PopAudioPlayer.class.getName(), open.getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        Robolectric.buildActivity(PopAudioPlayer.class, open).setup();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        AudioPlayerService music = Robolectric.buildService(AudioPlayerService.class, start).create().startCommand(0, 1).get();
        assertTrue(music.isPlaying());

        assertNull(send("AVTransport", "Pause", "InstanceID", "0"));
        waitFor(() -> music.isPaused() && String.join("", transport).contains("<TransportState val=\"PAUSED_PLAYBACK\"/>"));
        assertTrue(music.isPaused());
        assertTrue(transport.toString(), String.join("", transport).contains("<TransportState val=\"PAUSED_PLAYBACK\"/>"));
        assertNull(send("AVTransport", "Play", "InstanceID", "0", "Speed", "1"));
        waitFor(() -> music.isPlaying());
        assertTrue(music.isPlaying());
        assertNull(send("AVTransport", "Seek", "InstanceID", "0", "Unit", "REL_TIME", "Target", "0:00:30"));
        waitFor(() -> music.getPosition() >= 30000);
        assertTrue(music.getPosition() >= 30000);
        // a controller polls what plays and where
        assertEquals(url, invoke("AVTransport", "GetPositionInfo", "InstanceID", "0").getOutput("TrackURI").toString());
        assertEquals(url, invoke("AVTransport", "GetMediaInfo", "InstanceID", "0").getOutput("CurrentURI").toString());
        assertEquals("Stop,Pause,Seek", invoke("AVTransport", "GetCurrentTransportActions", "InstanceID", "0").getOutput("Actions").toString());

        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        assertNull(send("RenderingControl", "SetVolume", "InstanceID", "0", "Channel", "Master", "DesiredVolume", "20"));
        assertEquals((int) (audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.2f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        waitFor(() -> String.join("", rendering).contains("<Volume val=\"20\"/>"));
        assertTrue(rendering.toString(), String.join("", rendering).contains("<Volume val=\"20\"/>"));

        assertNull(send("AVTransport", "Stop", "InstanceID", "0"));
        waitFor(() -> !music.hasMedia() && transport.get(transport.size() - 1).contains("<TransportState val=\"STOPPED\"/>"));
        assertFalse(music.hasMedia());
        assertTrue(transport.toString(), transport.get(transport.size() - 1).contains("<TransportState val=\"STOPPED\"/>"));
        assertEquals("STOPPED", invoke("AVTransport", "GetTransportInfo", "InstanceID", "0").getOutput("CurrentTransportState").toString());
    }

    @Test
    public void aRefusedCastStopsAndACastFromThisAppPlaysWithoutAsking() throws Exception {
        String url = "http://127.0.0.2:8191/clip.mp4";
        assertNull(send("AVTransport", "SetAVTransportURI", "InstanceID", "0", "CurrentURI", url, "CurrentURIMetaData", ""));
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        RequestCastScreenToTVActivityDialog dialog = Robolectric.buildActivity(RequestCastScreenToTVActivityDialog.class, ask).setup().get();
        dialog.findViewById(R.id.dlna_request_refuse).performClick();
        assertTrue(dialog.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("STOPPED", invoke("AVTransport", "GetTransportInfo", "InstanceID", "0").getOutput("CurrentTransportState").toString());

        // the metadata of this app's own cast (from a phone running it) plays at once
        String metadata = DlnaUtils.createMetadata(1, "4d696e6f-0000-0000-0000-000000000001");
        assertNull(send("AVTransport", "SetAVTransportURI", "InstanceID", "0", "CurrentURI", url, "CurrentURIMetaData", metadata));
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PopVideoPlayer.class.getName(), play.getComponent().getClassName());
        assertEquals(url, play.getDataString());

        // the renderer has only the Master channel and instance 0
        assertTrue(send("RenderingControl", "SetVolume", "InstanceID", "0", "Channel", "LF", "DesiredVolume", "40").contains("Unsupported audio channel"));
        assertTrue(send("AVTransport", "Play", "InstanceID", "3", "Speed", "1").contains("Invalid InstanceID"));
    }
}
