package app.core;

import com.pelvorix.android.dlna.CastManager;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.support.model.TransportState;

/**
 * A renderer found on the network, with what this app last cast to it. Two entries are equal when
 * they stand for the same device (its UDN).
 */
public class DlnaDevice {
    private Device device;
    private volatile TransportState transportState = TransportState.STOPPED;
    private String mediaUrl;
    /** One task per device, so that the controller can cancel the polling it posted. */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            DlnaController.getInstance().getTransportInfo(DlnaDevice.this);
        }
    };

    public DlnaDevice(RemoteDevice device) {
        this.device = device;
    }

    public Device getDevice() {
        return device;
    }

    public void updateRemoteDevice(RemoteDevice device) {
        this.device = device;
    }

    public String getName() {
        return device.getDetails().getFriendlyName();
    }

    public String getUdn() {
        return device.getIdentity().getUdn().getIdentifierString();
    }

    public Runnable getRefreshTask() {
        return refreshTask;
    }

    public TransportState getTransportState() {
        return transportState;
    }

    public void setTransportState(TransportState transportState) {
        this.transportState = transportState;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    /** The file being cast to this device, or null when nothing is. */
    public String getPlayingPath() {
        return isCasting() ? mediaUrl : null;
    }

    /** Whether the renderer starts on its own once it has the URI; none is assumed to. */
    public boolean isAutoPlay() {
        return false;
    }

    public boolean isCasting() {
        return transportState == TransportState.PLAYING || transportState == TransportState.PAUSED_PLAYBACK
                || transportState == TransportState.TRANSITIONING;
    }

    public boolean isConnected() {
        return isCasting();
    }

    /** Whether it is this app's own renderer on another device. */
    public boolean isEsDevice() {
        return DlnaUtils.RENDER_MODEL_NAME.equals(device.getDetails().getModelName());
    }

    /** Whether the search still knows it. */
    public boolean isOnline() {
        return com.pelvorix.dlna.core.DlnaController.getInstance().findDevice(device.getIdentity().getUdn().toString()) != null;
    }

    /** Whether it is this device's own renderer. */
    public boolean isLocal() {
        return getUdn().equals(DlnaUtils.getLocalUdn().getIdentifierString());
    }

    /** Whether it is the device being cast to. */
    public boolean isSelected() {
        return equals(CastManager.getInstance().getCurrentDevice());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DlnaDevice && getUdn().equals(((DlnaDevice) o).getUdn());
    }

    @Override
    public int hashCode() {
        return getUdn().hashCode();
    }
}
