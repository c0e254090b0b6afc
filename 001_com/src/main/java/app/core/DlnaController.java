/*
 * Drives casting to DLNA renderers through their AVTransport service, handing each UPnP action to
 * the library singleton com.pelvorix.dlna.core.DlnaController to run. init registers this object
 * as a service listener and starts the engine, and onConnected then starts the local media server
 * on a background handler thread. setAvTransportUri turns a local path into an HTTP URL and sends
 * it to the renderer. On success it either calls play or reports success, and it schedules the
 * device's refresh task. getTransportInfo reposts that task every 5 seconds until the renderer
 * reports STOPPED, and CastCallback results are delivered on the main thread.
 */
package app.core;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.pelvorix.dlna.core.DlnaServiceListener;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UDAServiceType;
import org.teleal.cling.support.avtransport.callback.GetTransportInfo;
import org.teleal.cling.support.avtransport.callback.Play;
import org.teleal.cling.support.avtransport.callback.SetAVTransportURI;
import org.teleal.cling.support.avtransport.callback.Stop;
import org.teleal.cling.support.model.TransportInfo;
import org.teleal.cling.support.model.TransportState;

public class DlnaController extends DlnaServiceListener {
    /**
     * Created lazily in getInstance and shared by every caller.
     */
    private static DlnaController instance;
    /**
     * The last device passed to setAvTransportUri, which may be null.
     */
    private DlnaDevice currentDevice;
    private MediaServer mediaServer;

    /**
     * Runs the media-server start and each device's delayed refresh task on refreshThread, off the
     * main thread.
     */
    private Handler refreshHandler;
    private HandlerThread refreshThread = new HandlerThread("dlnaRefreshState");
    /**
     * CastCallback results are posted to the main looper so callers can update the UI from them.
     */
    private Handler mainHandler;

    /**
     * Only a real change is applied. On a change the device is also passed to the library
     * controller's removeDevice, so repeating the same state makes no extra call.
     */
    private void setDeviceState(DlnaDevice dm, TransportState state) {
        if (dm.getTransportState() != state) {
            dm.setTransportState(state);
            com.pelvorix.dlna.core.DlnaController.getInstance().removeDevice(dm);
        }
    }

    private DlnaController() {
        // The thread is started before getLooper is called, because a HandlerThread that is not
        // yet running has no looper to hand out.
        refreshThread.start();
        refreshHandler = new Handler(refreshThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Builds the instance on the first call and checks again under the class lock, so two threads
     * racing here create only one.
     */
    public static DlnaController getInstance() {
        if (instance == null) {
            synchronized (DlnaController.class) {
                if (instance == null) {
                    instance = new DlnaController();
                }
            }
        }
        return instance;
    }

    /**
     * A null callback is ignored. Otherwise onFailure runs later on the main thread, not on the
     * caller's thread or the UPnP thread.
     */
    private void notifyFailure(final CastCallback callback) {
        if (callback == null) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * Works like notifyFailure but calls onSuccess.
     */
    private void notifySuccess(final CastCallback callback) {
        if (callback == null) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * Every connection starts the media server again through initMediaServer.
     */
    @Override
    public void onConnected() {
        initMediaServer();
    }

    @Override
    public void onDisconnected() {
    }

    public String resolvePlayUrl(String file) {
        StringBuilder sb = new StringBuilder();
        // Local paths are served over HTTP from this device
        if (file.startsWith("/")) {
            String localIpAddress = com.pelvorix.dlna.core.DlnaController.getInstance().getIpAddress();
            // When a media server exists, its buildUrl decides the URL format; port 8191 is used
            // only when there is none.
            if (mediaServer != null) {
                sb.append(mediaServer.buildUrl(localIpAddress, file));
            } else {
                sb.append("http://");
                sb.append(localIpAddress);
                sb.append(":");
                sb.append(8191);
                sb.append(file);
            }
        } else {
            sb.append(file);
        }
        return DlnaUtils.encodeUrl(sb.toString());
    }

    public DlnaDevice getCurrentDevice() {
        return currentDevice;
    }

    /**
     * Returns false when nothing could be sent, either because the device is null or it has no
     * AVTransport service. True only means the query was submitted; the state arrives later in
     * received or failure.
     */
    public boolean getTransportInfo(final DlnaDevice dm) {
        if (dm == null) {
            return false;
        }
        Service avTransportService = dm.getDevice().findService(new UDAServiceType("AVTransport"));
        if (avTransportService == null) {
            DlnaLog.error("avTransportService is null, this device not support!");
            return false;
        }
        GetTransportInfo getTransportInfo = new GetTransportInfo(avTransportService) {
            @Override
            public void received(ActionInvocation invocation, TransportInfo transportInfo) {
                DlnaLog.debug("getTransportInfo success, state = " + transportInfo.getCurrentTransportState());
                TransportState state = transportInfo.getCurrentTransportState();
                setDeviceState(dm, state);
                // STOPPED ends polling. Any other state reposts the refresh task after 5000 ms, so
                // a playing or paused device keeps being polled.
                if (state == TransportState.STOPPED) {
                    refreshHandler.removeCallbacks(dm.getRefreshTask());
                } else {
                    refreshHandler.postDelayed(dm.getRefreshTask(), 5 * 1000);
                }
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                DlnaLog.debug("getTransportInfo failure, " + defaultMsg);
                // A failed query counts as stopped and cancels any pending poll.
                setDeviceState(dm, TransportState.STOPPED);
                refreshHandler.removeCallbacks(dm.getRefreshTask());

                // A null response means no UPnP reply came back, so the library is asked to
                // refresh its devices.
                if (operation == null) {
                    com.pelvorix.dlna.core.DlnaController.getInstance().refresh();
                }
            }
        };

        com.pelvorix.dlna.core.DlnaController.getInstance().executeAction(getTransportInfo);
        return true;
    }

    /**
     * The library is initialised first and the engine is started last, so this listener is
     * registered before any onConnected can be delivered.
     */
    public void init(Context mContext) {
        com.pelvorix.dlna.core.DlnaController.getInstance().init(mContext);
        com.pelvorix.dlna.core.DlnaController.getInstance().addServiceListener(this);
        com.pelvorix.dlna.core.DlnaController.getInstance().startEngine();
    }

    /**
     * Runs on refreshThread, so mediaServer may still be null right after this returns. A
     * LocalMediaServer is created once and reused, and any start error is only logged.
     */
    public void initMediaServer() {
        refreshHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mediaServer == null) {
                        mediaServer = new LocalMediaServer();
                    }
                    mediaServer.start();
                } catch (Exception e) {
                    DlnaLog.error(e.toString());
                }
            }
        });
    }

    /**
     * Needs both an AVTransport service and a media server; if either is missing, the callback
     * gets onFailure and false is returned. Both causes log the same message.
     */
    public boolean play(final DlnaDevice dm, final CastCallback callback) {
        if (dm == null) {
            notifyFailure(callback);
            return false;
        }
        Service avTransportService = dm.getDevice().findService(new UDAServiceType("AVTransport"));
        if (avTransportService == null || mediaServer == null) {
            DlnaLog.error("avTransportService is null, this device not support!");
            notifyFailure(callback);
            return false;
        }
        Play play = new Play(avTransportService) {
            @Override
            public void success(ActionInvocation invocation) {
                super.success(invocation);
                DlnaLog.debug("play success");
                // The device is marked PLAYING only after the renderer accepts the Play action.
                setDeviceState(dm, TransportState.PLAYING);
                notifySuccess(callback);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse upnpResponse, String defaultMsg) {
                DlnaLog.debug("play failure, " + defaultMsg);
                // Polling is cancelled and devices are refreshed only when no response came back.
                // An error reply from the renderer only reports failure.
                if (upnpResponse == null) {
                    refreshHandler.removeCallbacks(dm.getRefreshTask());
                    com.pelvorix.dlna.core.DlnaController.getInstance().refresh();
                }
                notifyFailure(callback);
            }
        };
        com.pelvorix.dlna.core.DlnaController.getInstance().executeAction(play);
        return true;
    }

    public void setMediaServer(MediaServer mediaServer) {
        this.mediaServer = mediaServer;
    }

    public void setCurrentDevice(DlnaDevice dm) {
        this.currentDevice = dm;
    }

    /**
     * The current device is recorded before any check, so a null or unsupported device still
     * replaces it. The media URL is stored on the device even when the call then fails.
     */
    public boolean setAvTransportUri(final DlnaDevice dm, String mediaUrl, final CastCallback callback) {
        setCurrentDevice(dm);
        if (dm == null) {
            notifyFailure(callback);
            return false;
        }
        dm.setMediaUrl(mediaUrl);
        Service avTransportService = dm.getDevice().findService(new UDAServiceType("AVTransport"));
        if (avTransportService == null || mediaServer == null) {
            DlnaLog.error("avTransportService is null, this device not support!");
            notifyFailure(callback);
            return false;
        }
        String playUrl = getInstance().resolvePlayUrl(mediaUrl);
        String playMetaData = DlnaUtils.createMetadata(1, DlnaUtils.getLocalUdn().getIdentifierString());
        SetAVTransportURI setAVTransportURI = new SetAVTransportURI(avTransportService, playUrl, playMetaData) {
            @Override
            public void success(ActionInvocation invocation) {
                super.success(invocation);
                DlnaLog.debug("SetAVTransportURI success");
                setDeviceState(dm, TransportState.PLAYING);
                // Polling starts 5 seconds after the URI is accepted.
                refreshHandler.postDelayed(dm.getRefreshTask(), 5 * 1000);
                // Without auto play the callback is handed on to play, so the caller gets one
                // result, and it comes from the Play action.
                if (!dm.isAutoPlay()) {
                    play(dm, callback);
                } else {
                    notifySuccess(callback);
                }
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                if (operation == null) {
                    com.pelvorix.dlna.core.DlnaController.getInstance().refresh();
                }
                DlnaLog.debug("SetAVTransportURI failure, s = " + defaultMsg);
                // The state is set directly here, not through setDeviceState, so no removeDevice
                // call is made on this path.
                dm.setTransportState(TransportState.STOPPED);
                refreshHandler.removeCallbacks(dm.getRefreshTask());
                notifyFailure(callback);
            }
        };
        com.pelvorix.dlna.core.DlnaController.getInstance().executeAction(setAVTransportURI);
        return true;
    }

    /**
     * Polling is cancelled and the device is marked STOPPED before the Stop action is sent. Local
     * state is therefore stopped even if the renderer has no AVTransport or the action fails.
     * Unlike play, no media server is needed.
     */
    public boolean stopPlayback(final DlnaDevice dm, final CastCallback callback) {
        if (dm == null) {
            notifyFailure(callback);
            return false;
        }
        refreshHandler.removeCallbacks(dm.getRefreshTask());
        setDeviceState(dm, TransportState.STOPPED);

        Service avTransportService = dm.getDevice().findService(new UDAServiceType("AVTransport"));
        if (avTransportService == null) {
            DlnaLog.error("avTransportService is null, this device not support!");
            notifyFailure(callback);
            return false;
        }

        Stop stop = new Stop(avTransportService) {
            @Override
            public void success(ActionInvocation invocation) {
                super.success(invocation);
                DlnaLog.debug("stop success");
                notifySuccess(callback);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                DlnaLog.debug("stop failure, " + defaultMsg);
                notifyFailure(callback);
            }
        };
        com.pelvorix.dlna.core.DlnaController.getInstance().executeAction(stop);
        return true;
    }

}
