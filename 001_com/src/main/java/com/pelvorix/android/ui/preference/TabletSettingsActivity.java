package com.pelvorix.android.ui.preference;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.AppCheckUpdateList;
import com.pelvorix.android.pop.app.DocumentExtModifyList;
import com.pelvorix.android.pop.app.ESNetSettingActivity;
import com.pelvorix.android.pop.app.GestureManageActivity;
import com.pelvorix.android.pop.esclasses.ESSettingsBaseActivity;
import com.pelvorix.android.pop.utils.ScreenUtils;
import com.pelvorix.android.ui.autobackup.activity.AutoBackupActivity;

import app.core.SdNotificationManager;

/**
 * The settings screen of a phone; on a tablet (tablet mode) the settings open in
 * PopPreferenceActivity instead. Both show SettingsFragment, scrolled to the "category" extra's
 * row when one is given.
 */
public class TabletSettingsActivity extends ESSettingsBaseActivity {

    /** Tablet mode: the screen is large, as a tablet's is. */
    public static boolean isTabletMode(Context context) {
        return ScreenUtils.isTablet(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showSettings(this, savedInstanceState);
    }

    public static void showSettings(ESSettingsBaseActivity activity, Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commitNow();
        }
    }

    /** The settings rows, each opening what its own screen or manager offers. */
    public static class SettingsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.settings_preferences, rootKey);
            findPreference("show_sdcard_notification").setOnPreferenceChangeListener(
                    new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            if ((Boolean) newValue) {
                                SdNotificationManager.getInstance().enableManually();
                            } else {
                                SdNotificationManager.getInstance().disable();
                            }
                            return true;
                        }
                    });
            String category = requireActivity().getIntent().getStringExtra("category");
            if (category != null) {
                scrollToPreference(category);
            }
        }

        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            Context context = requireContext();
            switch (preference.getKey()) {
                case "auto_backup":
                    AutoBackupActivity.start(requireActivity(), 0, "settings");
                    return true;
                case "protected_apps":
                    startActivity(new Intent(context, AppCheckUpdateList.class));
                    return true;
                case "gestures":
                    startActivity(new Intent(context, GestureManageActivity.class));
                    return true;
                case "document_exts":
                    startActivity(new Intent(context, DocumentExtModifyList.class));
                    return true;
                case "hotspot_settings":
                    startActivity(new Intent(context, ESNetSettingActivity.class));
                    return true;
                default:
                    return super.onPreferenceTreeClick(preference);
            }
        }
    }
}
