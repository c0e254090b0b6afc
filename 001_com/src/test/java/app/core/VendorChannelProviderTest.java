package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class VendorChannelProviderTest {

    @Test
    public void onAPlainDeviceFloatingWindowsFollowTheOverlayPermission() {
        Context context = RuntimeEnvironment.getApplication();
        OverlayChecker channel = VendorChannelProvider.getChannel();

        ShadowSettings.setCanDrawOverlays(false);
        assertFalse(channel.canDrawOverlays(context));
        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(channel.canDrawOverlays(context));
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, channel.getOverlayWindowType(context));
    }
}
