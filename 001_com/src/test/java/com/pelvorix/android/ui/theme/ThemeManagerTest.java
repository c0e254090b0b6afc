package com.pelvorix.android.ui.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.pelvorix.android.pop.R;
import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The left drawer's theme toggle installs the dark skin package, applies it and goes back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelvorix.android.pop.FexApplication.class)
public class ThemeManagerTest {

    /** The manager is one per process; each test's application is new, so the test starts it anew. */
    @Before
    public void newManager() throws Exception {
        java.lang.reflect.Field instance = ThemeManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void darkSkinIsInstalledAppliedAndLeft() {
        Context context = RuntimeEnvironment.getApplication();
        ThemeManager tm = ThemeManager.getInstance();
        int light = tm.getColor(R.color.window_bg_color_white);
        assertTrue(tm.isLightEnabled());
        assertTrue(ThemeManager.isDefaultTheme(context));
        assertFalse("not installed yet", tm.applyThemePackage(ThemeManager.DARK_SKIN_PACKAGE));

        AtomicBoolean installed = new AtomicBoolean();
        ThemeManager.installDarkSkin(context, () -> installed.set(true));
        assertTrue(installed.get());
        assertFalse(ThemeManager.isDefaultTheme(context));
        assertTrue(tm.applyThemePackage(ThemeManager.DARK_SKIN_PACKAGE));
        tm.toggleDarkMode();

        assertFalse(tm.isLightEnabled());
        assertEquals(0xFF202326, tm.getColor(R.color.window_bg_color_white));
        Drawable skinArt = tm.getDrawableByName("library_image");
        assertTrue(skinArt != null && skinArt.getIntrinsicWidth() > 0);

        assertTrue(tm.applyThemePackage(context.getPackageName()));
        tm.toggleDarkMode();
        assertTrue(tm.isLightEnabled());
        assertEquals(light, tm.getColor(R.color.window_bg_color_white));
    }
}
