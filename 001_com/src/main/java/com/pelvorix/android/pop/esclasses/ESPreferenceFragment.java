/*
 * Base preference screen that prepares the shared AppSettings when preferences are created, opens
 * dialogs for the app's custom preference types, and copies the screen title into the activity on
 * tablets. The removal helpers chain, so a group key and a child key can be resolved and removed
 * in one call, and a missing group or child does nothing.
 */
package com.pelvorix.android.pop.esclasses;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.CallSuper;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.app.PopPreferenceActivity;
import com.pelvorix.android.ui.preference.CustomEditTextPreference;
import com.pelvorix.android.ui.preference.CustomListPreference;
import com.pelvorix.android.ui.preference.DirChoosePreference;
import com.pelvorix.android.ui.preference.TabletSettingsActivity;

public class ESPreferenceFragment extends PreferenceFragmentCompat {

    @Override
    public void addPreferencesFromResource(int preferencesResId) {
        super.addPreferencesFromResource(preferencesResId);
    }

    /**
     * Subclasses must call through. The sync step runs before the load step on the single
     * AppSettings instance, so every screen keeps that order.
     */
    @CallSuper
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        AppSettings appSettings = AppSettings.getInstance();
        appSettings.syncSettings();
        appSettings.loadSettings();
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        // Only the three custom preference types are handled, and each opens its own dialog or
        // directory picker. Any other type, including the stock androidx dialog preferences, ends
        // in an IllegalArgumentException instead of the default handling.
        if (preference instanceof CustomListPreference) {
            ((CustomListPreference) preference).showDialog();
        } else if (preference instanceof DirChoosePreference) {
            ((DirChoosePreference) preference).showDirectoryPicker();
        } else if (preference instanceof CustomEditTextPreference) {
            ((CustomEditTextPreference) preference).showDialog();
        } else {
            throw new IllegalArgumentException("Cannot display dialog for an unknown Preference type: "
                    + preference.getClass().getSimpleName()
                    + ". Make sure to implement onPreferenceDisplayDialog() to handle "
                    + "displaying a custom dialog for this Preference.");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        CharSequence charSequence = getPreferenceScreen().getTitle();
        // The activity title changes only when the screen title is non-empty, the device is in
        // tablet mode and the host is PopPreferenceActivity; otherwise the activity keeps its
        // title.
        if (!TextUtils.isEmpty(charSequence)) {
            if (TabletSettingsActivity.isTabletMode(getContext()) && getContext() instanceof PopPreferenceActivity) {
                requireActivity().setTitle(charSequence);
            }
        }
    }

    protected void removePreferenceSafely(PreferenceGroup preferenceGroup, Preference preference) {
        if (preferenceGroup != null && preference != null) {
            preferenceGroup.removePreference(preference);
        }
    }

    /**
     * findPreference yields null for an unknown key, which removePreferenceSafely turns into a
     * no-op.
     */
    protected void removePreferenceByKey(PreferenceGroup preferenceGroup, String key) {
        removePreferenceSafely(preferenceGroup, findPreference(key));
    }

    protected void removePreferenceFromGroup(String groupKey, String key) {
        removePreferenceByKey(findPreference(groupKey), key);
    }
}
