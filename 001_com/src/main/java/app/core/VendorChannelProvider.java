/*
 * Chooses one overlay-permission checker for the device and caches it in a static field. The
 * choice is the first vendor checker, in createChannels order, whose isSupported returns true, or
 * a common checker when none does.
 */
package app.core;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class VendorChannelProvider {

    /**
     * Never reset once set, so later calls return the same checker object.
     */
    private static OverlayChecker cachedChannel = null;

    @NonNull
    public static OverlayChecker getChannel() {
        if (cachedChannel == null) {
            synchronized (VendorChannelProvider.class) {
                List<OverlayChecker> channels = createChannels();

                for (OverlayChecker channel : channels) {
                    if (channel.isSupported()) {
                        cachedChannel = channel;
                        break;
                    }
                }

                if (cachedChannel == null) {
                    // No vendor checker applies, fall back to the common one
                    cachedChannel = new OverlayPermissionChecker("common");
                }
            }
        }

        return cachedChannel;
    }

    /**
     * Builds a fresh list on each call; the order decides which checker wins when several report
     * support.
     */
    private static List<OverlayChecker> createChannels() {
        List<OverlayChecker> channels = new ArrayList<>();

        channels.add(new OemPermissionRule("oppo"));
        channels.add(new MeizuPermissionChecker("meizu"));
        channels.add(new XiaomiPermissionChecker("xiaomi"));
        channels.add(new VivoPermissionChecker("vivo"));
        channels.add(new HuaweiPermissionChecker("huawei"));
        channels.add(new LenovoOverlayChecker("lenovo"));

        return channels;
    }
}
