package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.view.WindowManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VendorChannelProviderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The checker and the read build.prop are kept for the process; each test reads them afresh. */
    @After
    public void forget() throws Exception {
        ReflectionHelpers.setStaticField(VendorChannelProvider.class, "cachedChannel", null);
        ReflectionHelpers.setStaticField(Class.forName("com.fenlerex.screen.recorder.utils.BuildProp"), "instance", null);
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_ROOT", new File("/system"));
    }

    /** The maker is read from the system's build.prop; where that can't be read, Build's maker decides. */
    @Test
    public void theVendorsOverlayRulesFollowBuildPropElseTheMakersName() throws Exception {
        forget();
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_ROOT", tmp.getRoot());
        Files.write(new File(tmp.getRoot(), "build.prop").toPath(), "ro.miui.ui.version.name=V12\n".getBytes());
        assertTrue(VendorChannelProvider.getChannel() instanceof XiaomiPermissionChecker);

        forget();
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_ROOT", tmp.newFolder("bare"));
        ShadowBuild.setManufacturer("HUAWEI");
        assertTrue(VendorChannelProvider.getChannel() instanceof HuaweiPermissionChecker);
    }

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
