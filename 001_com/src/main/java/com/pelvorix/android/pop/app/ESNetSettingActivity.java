/*
 * Hosts the network settings screen, in which two checkboxes behave as a pair: random hotspot or
 * custom hotspot. Picking random clears the custom flag in AppSettings at once. Picking custom
 * opens a dialog for a name and password, and these are saved together with the flag only after
 * they pass the length checks. Both change listeners return false, so the preference library never
 * stores a tick itself; the ticks are always set by hand from AppSettings.isCustomApEnabled.
 */
package com.pelvorix.android.pop.app;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.preference.CheckBoxPreference;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.ESPreferenceFragment;
import com.pelvorix.android.pop.esclasses.ESSettingsBaseActivity;
import com.pelvorix.android.pop.esclasses.ThemedLayoutInflater;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.ui.dialog.AppDialog;
import com.pelvorix.android.ui.preference.TabletSettingsActivity;
import com.pelvorix.android.ui.view.ToastUtils;

public final class ESNetSettingActivity extends ESSettingsBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.network_settings_activity);
        // The fragment is added only on the first creation; after recreation the fragment manager
        // restores it, so adding it again would create a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.settings, new NetSettingFragment())
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        setTitle(getResources().getString(R.string.network_txt));
    }

    public static class NetSettingFragment extends ESPreferenceFragment {

        CheckBoxPreference customizedApPreference;
        CheckBoxPreference randomApPreference;

        View apDialogView;
        EditText apNameInput;
        EditText apPasswordInput;

        @SuppressLint("InflateParams")
        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            AppSettings setting = AppSettings.getInstance();
            // Tablets load a separate preference XML; both XML files must define the "random_ap"
            // and "customized_ap" keys used below.
            if (TabletSettingsActivity.isTabletMode(getContext())) {
                addPreferencesFromResource(R.xml.network_setting_preferences_tablet);
            } else {
                addPreferencesFromResource(R.xml.network_setting_preferences);
            }

            randomApPreference = (CheckBoxPreference) findPreference("random_ap");
            // newValue is ignored: a tap always leaves random ticked and custom unticked, even
            // when random was already ticked, and it clears the saved custom flag.
            randomApPreference.setOnPreferenceChangeListener((preference, newValue) -> {
                randomApPreference.setChecked(true);
                customizedApPreference.setChecked(false);
                AppSettings.getInstance().setCustomApEnabled(false);
                return false;
            });

            customizedApPreference = (CheckBoxPreference) findPreference("customized_ap");
            // Custom is ticked at once while the dialog is open. The dialog view is inflated again
            // on every tap and is prefilled with the saved name and password when they are not
            // null.
            customizedApPreference.setOnPreferenceChangeListener((preference, newValue) -> {
                randomApPreference.setChecked(false);
                customizedApPreference.setChecked(true);

                apDialogView = ThemedLayoutInflater.from(requireActivity()).inflate(R.layout.customized_ap_dialog, null);
                apNameInput = apDialogView.findViewById(R.id.ap_name_edit);
                apPasswordInput = apDialogView.findViewById(R.id.ap_password_edit);
                String apName = setting.getCustomApName();
                if (apName != null) {
                    apNameInput.setText(apName);
                }

                String apPassword = setting.getCustomApPassword();
                if (apPassword != null) {
                    apPasswordInput.setText(apPassword);
                }

                // With dismiss-on-click off, a failed check leaves the dialog open so the input
                // can be corrected; the OK handler dismisses it by hand on success.
                AppDialog.Builder builder = new AppDialog.Builder(requireActivity()).setDismissOnClick(false);
                builder.setContentView(apDialogView);
                builder.setPositiveButton(R.string.ok_action, (dialog, btn) -> {
                    String apName1 = apNameInput.getText().toString();
                    String apPassword1 = apPasswordInput.getText().toString();

                    // Checks run in this order: an empty name or password, then a password shorter
                    // than 8 characters, then a name longer than 32 characters. For example, name
                    // "home" with password "1234567" fails the second check, and nothing is saved.
                    if ((apName1.length() == 0) || (apPassword1.length() == 0)) {
                        ToastUtils.showToast(requireActivity(), R.string.ap_name_empty, Toast.LENGTH_SHORT);
                        return;
                    } else if (apPassword1.length() < 8) {
                        ToastUtils.showToast(requireActivity(), R.string.ap_password_error, Toast.LENGTH_SHORT);
                        return;
                    } else if (apName1.length() > 32) {
                        ToastUtils.showToast(requireActivity(), R.string.ap_name_invalid, Toast.LENGTH_SHORT);
                        return;
                    }

                    AppSettings.getInstance().setCustomApName(apName1);
                    AppSettings.getInstance().setCustomApPassword(apPassword1);
                    AppSettings.getInstance().setCustomApEnabled(true);
                    dialog.dismiss();
                });
                builder.setNegativeButton(R.string.cancel_action, (dialog, btn) -> dialog.dismiss());
                builder.setTitle(R.string.single_hotspot_setting_title);
                AppDialog dialog = builder.create();
                // On any dismiss, cancel included, both ticks are reset from the saved flag.
                // Cancelling therefore returns to random unless custom was already enabled.
                dialog.setOnDismissListener(dialog12 -> {
                    boolean customizedApIsUsed = AppSettings.getInstance().isCustomApEnabled();
                    randomApPreference.setChecked(!customizedApIsUsed);
                    customizedApPreference.setChecked(customizedApIsUsed);
                });
                dialog.show();
                return false;
            });

            // Sets the initial ticks from the saved flag, because neither listener lets the
            // library keep a value.
            boolean customizedApIsUsed = setting.isCustomApEnabled();
            randomApPreference.setChecked(!customizedApIsUsed);
            customizedApPreference.setChecked(customizedApIsUsed);
        }
    }
}
