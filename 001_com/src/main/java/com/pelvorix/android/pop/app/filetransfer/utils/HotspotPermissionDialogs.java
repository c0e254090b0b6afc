/*
 * Walks the user through what hosting a hotspot needs, then shows the hotspot's name and password.
 * showWifiSettingsDialog picks the route by Android version. From O on, showLocationDialog checks
 * for location permission and location services. On N it asks for the write-settings permission
 * through requestPermission. Earlier versions go straight to showHotspotDialog. The location
 * dialog and its indicator views are kept in fields so that refreshDialogState can update them
 * while the dialog is open. showHotspotDialog puts its SSID, password and info views in public
 * fields.
 */
package com.pelvorix.android.pop.app.filetransfer.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.ThemedLayoutInflater;
import com.pelvorix.android.ui.dialog.AppDialog;
import com.pelvorix.android.util.HotspotManager;
import com.zenberix.runtime.PermissionCallback;
import com.zenberix.runtime.PermissionRequester;
import com.zenberix.runtime.PermissionUtils;

public class HotspotPermissionDialogs {

    /**
     * Set by showLocationDialog; refreshDialogState acts only while this dialog is showing.
     */
    private AppDialog permissionDialog;
    /**
     * Each call to showLocationDialog replaces these four views with those of its new dialog.
     */
    private ImageView wifiOnIcon;
    private TextView wifiOffText;
    private ImageView locationOnIcon;
    private TextView locationPermText;

    /**
     * Set by showHotspotDialog and null until it has run.
     */
    public TextView ssidView;
    public LinearLayout hotspotInfoLayout;
    public TextView passwordView;

    /**
     * Requests one permission. On grant it opens the hotspot dialog; on denial nothing happens.
     */
    private void requestPermission(final Activity activity, String perm, int reqCode, final boolean showExtra) {
        PermissionRequester.PermissionBuilder rb = PermissionRequester.PermissionBuilder.create(activity);
        rb.addPermissionResource(perm, reqCode);
        rb.request(new PermissionCallback() {
            @Override
            public void onGranted() {
                showHotspotDialog(activity, showExtra);
            }

            @Override
            public void onDenied() {

            }
        });
    }

    /**
     * startHotspot sets what a successful confirm does: true opens showHotspotDialog, false calls
     * HotspotManager.startHotspot directly. Example: showWriteSettingsDialog on O passes false, so
     * confirming once location is ready starts the hotspot without showing the info dialog.
     */
    public void showLocationDialog(final Activity activity, final boolean startHotspot, final boolean showExtra) {

        View root = ThemedLayoutInflater.from(activity).inflate(
                R.layout.open_loc_perm_layout, null);
        // wifiOn holds the result of isGpsEnabled. Each pair of views shows the icon when its
        // check passes and the clickable text when it does not.
        final boolean wifiOn = PermissionUtils.isGpsEnabled(activity);
        final boolean locationOn = PermissionUtils.hasLocationPermission(activity);

        wifiOffText = root.findViewById(R.id.wifi_setting_text);
        locationPermText = root.findViewById(R.id.loc_perm_text);
        wifiOnIcon = root.findViewById(R.id.wifi_on_icon);
        locationOnIcon = root.findViewById(R.id.loc_on_icon);

        wifiOnIcon.setVisibility(wifiOn ? View.VISIBLE : View.GONE);
        wifiOffText.setVisibility(wifiOn ? View.GONE : View.VISIBLE);
        locationOnIcon.setVisibility(locationOn ? View.VISIBLE : View.GONE);
        locationPermText.setVisibility(locationOn ? View.GONE : View.VISIBLE);
        // Tapping the text opens the system location settings; if the device has no such screen,
        // the tap does nothing.
        wifiOffText.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
            }
        });
        // Uses request code 0. The result goes to the activity, and the indicators here change
        // only when refreshDialogState is called.
        locationPermText.setOnClickListener(v -> ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0));

        // The confirm listener closes the dialog itself, once location is on
        permissionDialog = new AppDialog.Builder(activity).setDismissOnClick(false).create();
        permissionDialog.setTitle(R.string.enable_location_services);
        permissionDialog.setMessage(activity.getString(R.string.hotspot_loc));
        permissionDialog.setContentView(root);
        // The button reads OK when the hotspot dialog follows, and next-setup otherwise.
        int confirmTxtId = startHotspot ? R.string.string_ok : R.string.next_setup;
        permissionDialog.setConfirmButton(activity.getString(confirmTxtId), (dialogInterface, i) -> {
            // Only proceeds once both location checks pass; otherwise the dialog stays open
            if (PermissionUtils.hasLocationPermission(activity) && PermissionUtils.isGpsEnabled(activity)) {
                if (startHotspot) {
                    showHotspotDialog(activity, showExtra);
                } else {
                    HotspotManager.startHotspot();
                }
                dialogInterface.dismiss();
            }
        });
        // Cancel closes the dialog without starting anything.
        permissionDialog.setCancelButton(activity.getString(R.string.string_cancel), null);
        permissionDialog.show();
    }

    /**
     * Re-reads both checks and toggles the same four views. It does nothing when no location
     * dialog was built or the dialog is closed, and the null checks skip views that are not set.
     */
    public void refreshDialogState(final Context activity) {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            final boolean wifiOn = PermissionUtils.isGpsEnabled(activity);
            final boolean locationOn = PermissionUtils.hasLocationPermission(activity);

            if (wifiOnIcon != null) {
                wifiOnIcon.setVisibility(wifiOn ? View.VISIBLE : View.GONE);
            }
            if (wifiOffText != null) {
                wifiOffText.setVisibility(wifiOn ? View.GONE : View.VISIBLE);
            }
            if (locationOnIcon != null) {
                locationOnIcon.setVisibility(locationOn ? View.VISIBLE : View.GONE);
            }
            if (locationPermText != null) {
                locationPermText.setVisibility(locationOn ? View.GONE : View.VISIBLE);
            }
        }
    }

    public void showWifiSettingsDialog(final Activity activity, final boolean showExtra) {
        AppDialog dialog = new AppDialog(activity);
        dialog.setTitle(null);
        dialog.setContentView(R.layout.wifi_settings_dialog_layout);
        dialog.setConfirmButton(activity.getString(R.string.string_ok),
                (dialog1, which) -> {
                    // O is tested before N because both tests pass on O and later. For example,
                    // API 25 fails the first test and takes the write-settings path.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (PermissionUtils.hasLocationPermission(activity) && PermissionUtils.isGpsEnabled(activity)) {
                            showHotspotDialog(activity, showExtra);
                        } else {
                            showLocationDialog(activity, true, showExtra);
                        }
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        boolean canWrite = PermissionUtils.hasWriteSettingsPermission(activity);
                        if (!canWrite) {
                            // The hotspot dialog follows only when the permission is granted.
                            requestPermission(activity, Manifest.permission.WRITE_SETTINGS, 0, showExtra);
                        } else {
                            showHotspotDialog(activity, showExtra);
                        }
                    } else {
                        showHotspotDialog(activity, showExtra);
                    }
                    // Reached in every branch, so this dialog closes while the next dialog or
                    // permission request takes over.
                    dialog1.dismiss();
                });
        dialog.setCancelButton(activity.getString(R.string.string_cancel), null);
        dialog.show();
    }

    /**
     * Takes any Context, because it is also called from the permission callback.
     */
    public void showHotspotDialog(final Context activity, final boolean showExtra) {

        View root = ThemedLayoutInflater.from(activity).inflate(
                R.layout.new_ap_settings_layout, null);
        ssidView = root.findViewById(R.id.ssid_view);
        hotspotInfoLayout = root.findViewById(R.id.hotspot_info);
        passwordView = root.findViewById(R.id.password_view);
        LinearLayout intranetLayout = root.findViewById(R.id.intranet_layout);
        TextView intranetTip = root.findViewById(R.id.intranet_tip);

        AppDialog dialog = new AppDialog(activity);
        dialog.setContentView(root);
        dialog.setSingleButton(activity.getString(R.string.string_done), null);
        // Shown before its views are filled; the text and visibility set below still show because
        // they change the same view objects.
        dialog.show();

        WifiConfiguration hotspotConfig = HotspotManager.getHotspotConfig();
        // With a hotspot configuration available, its SSID and key are shown. Otherwise the info
        // block is hidden and the hotspot is started instead.
        if (hotspotConfig != null) {
            hotspotInfoLayout.setVisibility(View.VISIBLE);
            ssidView.setText(hotspotConfig.SSID);
            passwordView.setText(hotspotConfig.preSharedKey);
        } else {
            hotspotInfoLayout.setVisibility(View.GONE);
            HotspotManager.startHotspot();
        }

        // showExtra adds the intranet tip from AppSettings; without it the section is hidden.
        if (showExtra) {
            intranetLayout.setVisibility(View.VISIBLE);
            intranetTip.setText(AppSettings.getInstance().getIntranetText());
        } else {
            intranetLayout.setVisibility(View.GONE);
        }
    }

    public void showWriteSettingsDialog(final Activity activity, final boolean showExtra) {
        // m is true from API 24 up. There the dialog offers to go on; on API 23 and below it has
        // only a button that closes it.
        boolean m = Build.VERSION.SDK_INT > Build.VERSION_CODES.M;

        AppDialog dialog = new AppDialog(activity);
        dialog.setTitle(R.string.open_change_system_set);
        dialog.setMessage(activity.getString(m ? R.string.open_change_system_set_des_on_m :
                R.string.open_change_system_set_des));

        if (m) {
            dialog.setConfirmButton(activity.getString(R.string.set_it_let),
                    (dialog12, which) -> {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // On O and later this goes to the location dialog rather than write
                            // settings, with startHotspot and showExtra both false, so the
                            // showExtra argument is not passed on here.
                            showLocationDialog(activity, false, false);
                        } else {
                            requestPermission(activity, Manifest.permission.WRITE_SETTINGS, 0, showExtra);
                        }
                        // Closes the outer dialog captured from this method, not the lambda's
                        // parameter.
                        dialog.dismiss();
                    });
            dialog.setCancelButton(activity.getString(R.string.disturb_no),
                    (dialog1, which) -> dialog1.dismiss());
        } else {
            dialog.setSingleButton(activity.getString(R.string.set_it_let),
                    (dialog13, which) -> dialog13.dismiss());
        }
        dialog.show();
    }

}
