/*
 * Hotspot settings screen whose fragment treats two checkboxes as a pair of exclusive choices
 * between a random access point and a customized one. Both change listeners return false, so the
 * preference framework never applies the click; they set both boxes by hand and write the choice
 * to AppSettings. Choosing the customized option opens a dialog for the network name and password
 * that saves only when the input passes its checks. When that dialog closes, both boxes are reset
 * from AppSettings.isCustomizedAp(), so a cancelled or failed entry leaves the earlier choice
 * shown.
 */
package com.pelvorix.fenlerex.explorer.app;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.preference.CheckBoxPreference;

import com.pelvorix.fenlerex.explorer.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.fenlerex.explorer.esclasses.ESPreferenceFragment;
import com.pelvorix.fenlerex.explorer.esclasses.ESSettingsBaseActivity;
import com.pelvorix.fenlerex.explorer.esclasses.InflaterHelper;
import com.pelvorix.fenlerex.ui.dialog.AppDialog;
import com.pelvorix.fenlerex.ui.preference.TabletSettingsActivity;
import com.pelvorix.fenlerex.ui.view.ToastHelper;

public final class ESNetSettingActivity extends ESSettingsBaseActivity {
    public static class NetSettingFragment extends ESPreferenceFragment {
        /**
         * Each listener reads the other preference field; this works because the listeners only
         * run after onCreate has assigned both.
         */
        CheckBoxPreference randomApPref;
        CheckBoxPreference customizedApPref;

        /**
         * Recreated each time the customized dialog opens and read by its confirm handler.
         */
        View customView;

        EditText ssidInput;
        EditText passwordInput;

        @Override
        @SuppressLint("InflateParams")
        public void onCreate(@Nullable Bundle bundle) {
            super.onCreate(bundle);

            AppSettings settings = AppSettings.getInstance();

            // Tablet layouts load a separate preference XML, but both must contain the "random_ap"
            // and "customized_ap" keys cast below.
            if (TabletSettingsActivity.canUseTabletLayout(getContext())) {
                addPreferencesFromResource(R.xml.preferences_net_tab);
            } else {
                addPreferencesFromResource(R.xml.preferences_net);
            }

            randomApPref = (CheckBoxPreference) findPreference("random_ap");
            // newValue is ignored: clicking the random box always leaves it checked and clears the
            // customized flag, even if the box was already ticked.
            randomApPref.setOnPreferenceChangeListener((preference, newValue) -> {
                randomApPref.setChecked(true);
                customizedApPref.setChecked(false);
                AppSettings.getInstance().setCustomizedAp(false);
                return false;
            });
            customizedApPref = (CheckBoxPreference) findPreference("customized_ap");
            customizedApPref.setOnPreferenceChangeListener((preference, newValue) -> {
                randomApPref.setChecked(false);
                customizedApPref.setChecked(true);

                // Inflated without a parent because the view is handed to the dialog as its
                // content.
                customView = InflaterHelper.from(getHostActivity()).inflate(R.layout.customized_ap_layout, null);
                ssidInput = customView.findViewById(R.id.ap_name_edit);
                passwordInput = customView.findViewById(R.id.password_edit);

                String ssid = AppSettings.getInstance().getApName();
                // Only values already saved are filled in, so a first use starts with empty
                // fields.
                if (ssid != null) {
                    ssidInput.setText(ssid);
                }
                String password = AppSettings.getInstance().getApPassword();
                if (password != null) {
                    passwordInput.setText(password);
                }

                AppDialog.AppDialogBuilder dialogBuilder = new AppDialog.AppDialogBuilder(getHostActivity());
                dialogBuilder.setContentView(customView);
                dialogBuilder.setPositiveButton(R.string.confirm, (dialog, which) -> {
                    String ssid1 = ssidInput.getText().toString();
                    String password1 = passwordInput.getText().toString();
                    // Checks run in order: either field empty, then password shorter than 8
                    // characters, then a name longer than 32 characters. For example, "Home" with
                    // "1234567" fails the password check, and a 33-character name with a valid
                    // password fails the name check.
                    if (ssid1.length() == 0 || password1.length() == 0) {
                        ToastHelper.show(getHostActivity(), R.string.complete_info, 0);
                    } else if (password1.length() < 8) {
                        ToastHelper.show(getHostActivity(), R.string.invalid_password_tip, 0);
                    } else if (ssid1.length() > 32) {
                        ToastHelper.show(getHostActivity(), R.string.ap_name_too_long, 0);
                    } else {
                        AppSettings.getInstance().setApName(ssid1);
                        AppSettings.getInstance().setApPassword(password1);
                        AppSettings.getInstance().setCustomizedAp(true);
                        // dismiss is called only when all checks pass; settings are written before
                        // it, so the dismiss listener reads the new flag.
                        dialog.dismiss();
                    }
                });
                dialogBuilder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
                dialogBuilder.setTitle(R.string.customized_ap);
                AppDialog appDialog = dialogBuilder.create();
                // Syncs both boxes with the stored flag on every close, whether by confirm, cancel
                // or back.
                appDialog.setOnDismissListener(dialog -> {
                    boolean customizedAp = AppSettings.getInstance().isCustomizedAp();
                    randomApPref.setChecked(!customizedAp);
                    customizedApPref.setChecked(customizedAp);
                });
                appDialog.show();

                // Returning false keeps the framework from storing the click; the boxes reflect
                // only what the dialog saved.
                return false;
            });

            // Initial state comes from settings rather than the preferences' own stored values.
            boolean customizedAp = settings.isCustomizedAp();
            randomApPref.setChecked(!customizedAp);
            customizedApPref.setChecked(customizedAp);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.app_sliding_layout);

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it, and adding again would stack a second copy.
        if (bundle == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_layout, new NetSettingFragment()).commitAllowingStateLoss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The title is set on every start.
        setTitle(getResources().getString(R.string.hotspot_preferences));
    }
}
