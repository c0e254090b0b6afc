/*
 * Wraps the DLNA casting stack behind one lazily created singleton. At construction it decides
 * whether this device acts as a renderer with its own media players (emulator) or as a media
 * server through the app.core controller. init must run before the player methods do anything:
 * mediaPlayers stays null until then, and confirmPlay, refusePlay and the proxy methods skip
 * silently while it is null. Casting starts from showCastDialog for a user pick or from
 * connectDevice for a known target, and both report failure for a file without a display path.
 * Device events from the com.pelvorix.dlna.core controller reach the ESDeviceListener that init
 * registers.
 */
package com.pelvorix.android.dlna;

import android.content.Context;
import android.text.TextUtils;

import com.pelvorix.android.ui.dlna.dialog.DlnaDeviceSelectDialog;
import com.pelvorix.android.util.CommonUtils;
import com.pelvorix.dlna.render.DlnaRenderManager;
import com.pelvorix.dlna.render.player.MediaPlayers;
import com.pelvorix.dlna.render.player.PlayerProxy;
import com.pelvorix.fs.FileObject;

import app.core.CastCallback;
import app.core.DlnaController;
import app.core.DlnaDevice;
import app.core.DlnaLog;
import app.core.LocalMediaServer;

// 投屏控制管理类
public class CastManager {
    private static CastManager instance;
    private ESDeviceListener deviceListener;
    /**
     * Set only in the emulator branch of init, so on other devices it stays null and every player
     * delegate below does nothing.
     */
    private MediaPlayers mediaPlayers;
    /**
     * Fixed for the manager's lifetime; true only when CommonUtils reports an emulator.
     */
    private boolean useEsPlayer;

    private CastManager() {
        useEsPlayer = CommonUtils.isEmulator();
    }

    public static CastManager getInstance() {
        // The unsynchronized check lets calls after the first creation skip the lock.
        if (instance == null) {
            synchronized (CastManager.class) {
                if (instance == null) {
                    instance = new CastManager();
                }
            }
        }
        return instance;
    }

    public void confirmPlay() {
        if (mediaPlayers != null) {
            mediaPlayers.confirmPlay();
        }
    }

    public DlnaDevice getCurrentDevice() {
        return DlnaController.getInstance().getCurrentDevice();
    }

    /**
     * Reads the host name from the com.pelvorix.dlna.core controller, not from the app.core
     * controller that getCurrentDevice uses.
     */
    public String getDeviceName() {
        return com.pelvorix.dlna.core.DlnaController.getInstance().getHostName();
    }

    /**
     * Turns off DlnaLog output, then starts only one of the two stacks; each call also creates and
     * registers a new listener.
     */
    public void init(Context context) {
        DlnaLog.enabled = false;
        if (useEsPlayer) {
            mediaPlayers = new ESMediaPlayers();
            DlnaRenderManager.getInstance().setMediaPlayers(mediaPlayers);
            DlnaRenderManager.getInstance().init(context);
        } else {
            DlnaController.getInstance().setMediaServer(new LocalMediaServer(new RenderCallbacks()));
            DlnaController.getInstance().init(context);
        }
        deviceListener = new ESDeviceListener();
        com.pelvorix.dlna.core.DlnaController.getInstance().addListener(deviceListener);
    }

    public boolean isEsPlayer() {
        return useEsPlayer;
    }

    public void showCastDialog(Context context, FileObject fileInfo, CastCallback callback) {
        // An empty display path counts as missing, the same as a null file; when the callback is
        // null the failure is dropped.
        if (fileInfo == null || TextUtils.isEmpty(fileInfo.getDisplayPath())) {
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        DlnaDeviceSelectDialog dialog = new DlnaDeviceSelectDialog(context, fileInfo, callback);
        dialog.show();
    }

    public void connectDevice(DlnaDevice device, FileObject fileInfo, CastCallback callback) {
        if (fileInfo == null || TextUtils.isEmpty(fileInfo.getDisplayPath())) {
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }

        DlnaDevice oldDevice = getCurrentDevice();
        // The previous device is stopped only if it differs from the target and is still casting,
        // so recasting to the same device goes straight to setAvTransportUri with no stop call.
        if (oldDevice != null && !oldDevice.equals(device) && oldDevice.isCasting()) {
            DlnaController.getInstance().stopPlayback(oldDevice, null);
        }
        //设备选择
        DlnaController.getInstance().setAvTransportUri(device, fileInfo.getDisplayPath(), callback);
    }

    public void refusePlay() {
        if (mediaPlayers != null) {
            mediaPlayers.refusePlay();
        }
    }

    public void registerPlayerProxy(PlayerProxy proxy) {
        if (mediaPlayers != null) {
            mediaPlayers.registerPlayerProxy(proxy);
        }
    }

    public void disconnectDevice(DlnaDevice device) {
        // Only passes the device to setCurrentDevice; no playback stop is sent from here.
        DlnaController.getInstance().setCurrentDevice(device);
    }

    public void unregisterPlayerProxy() {
        if (mediaPlayers != null) {
            mediaPlayers.unRegisterPlayerProxy();
        }
    }
}
