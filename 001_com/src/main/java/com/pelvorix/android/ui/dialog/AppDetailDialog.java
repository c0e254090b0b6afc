package com.pelvorix.android.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.pelvorix.android.pop.R;
import com.pelvorix.fs.util.FileUtils;

import app.core.ApkFileEntry;

import java.io.File;

/**
 * The details of an installed app: its name, package, version, package file and that file's
 * size; "App info" opens the system's page of the app.
 */
public class AppDetailDialog {
    private final Activity activity;
    private final ApkFileEntry app;

    public AppDetailDialog(Activity activity, ApkFileEntry app) {
        this.activity = activity;
        this.app = app;
    }

    public void showDetails() {
        String version = "";
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // uninstalled meanwhile: no version
        }
        String source = app.getAppInfo().sourceDir;
        String message = activity.getString(R.string.app_detail_message, app.getPackageName(), version, source,
                FileUtils.formatSize(source == null ? 0 : new File(source).length()));
        new AppDialog.Builder(activity)
                .setTitle(app.getName())
                .setMessage(message)
                .setPositiveButton(R.string.app_detail_info, (dialog, which) -> {
                    dialog.dismiss();
                    activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", app.getPackageName(), null)));
                })
                .setNegativeButton(R.string.confirm_cancel, null)
                .show();
    }
}
