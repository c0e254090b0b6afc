package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The settings stores: the defaults a fresh install starts from, and what they keep. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    @Test
    public void aFreshInstallStartsFromTheDefaults() {
        AppSettings s = AppSettings.getInstance();
        assertFalse(s.isPrivacyAgreed());
        assertFalse(s.isShowHiddenFiles());
        assertEquals("#home_page#", s.getHomePagePath("#home_page#"));
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download", s.getDownloadPath());
        assertEquals(-1L, s.getLastTransferTime(1));
        assertTrue(FeatureSettings.getInstance().isFullScreenRationaleEnabled());
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), AppPaths.getDefaultPath());
        assertEquals(FexApplication.getInstance().getString(R.string.internal_storage),
                AppFlags.getPathDisplayName(AppPaths.getDefaultPath()));
    }

    @Test
    public void choicesAreKeptInTheSharedPreferences() {
        Context context = RuntimeEnvironment.getApplication();
        AppSettings s = AppSettings.getInstance();
        s.setPrivacyAgreed();
        s.setShowHiddenFiles(true, true);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("privacy_agreed", false));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("show_hidden_files", false));

        List<String> changed = new ArrayList<>();
        s.addServerListener((path, connected, type) -> changed.add(path));
        s.addServer("smb://192.0.2.1/", "nas");
        assertEquals("nas", s.getServerAlias("smb://192.0.2.1/"));
        s.removeServer("smb://192.0.2.1/");
        assertNull(s.getServerAlias("smb://192.0.2.1/"));
        assertEquals(List.of("smb://192.0.2.1/", "smb://192.0.2.1/"), changed);
    }
}
