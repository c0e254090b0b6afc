/*
 * Short-lived activity started after an app is uninstalled; it looks up leftover folders for that
 * package and shows them in a dialog shared by all instances. launchForUninstall passes the
 * package and app name as extras, and onCreate logs the visit and, unless a flag disables the
 * monitor, reads them. With nothing to show, the activity finishes at once or on resume. If a
 * dialog from an earlier launch is still open, the new results are added to it and this instance
 * finishes. The static reference is cleared on dismiss, and only the creating instance dismisses
 * the dialog when destroyed.
 */
package com.pelvorix.android.pop.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.pelvorix.android.pop.AppFlags;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.app.analysis.RemnantScanner;
import com.pelvorix.android.pop.esclasses.ESActivity;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.dialog.RemnantFoldersDialog;
import com.pelvorix.android.util.Logger;

import app.core.RemnantPackageData;

import java.util.ArrayList;

public class UninstallMonitorActivity extends ESActivity {

	private StatisticsManager statisticsTracker = null;

	/* The dialog pop up when uninstalling apps */
	static RemnantFoldersDialog remnantDialog = null;

	/**
	 * Starts true so onResume closes the activity unless onCreate clears it; handleUninstallIntent
	 * sets it back in each path that has nothing to show.
	 */
	boolean finishOnResume = true;

	/* True when this activity created the shared dialog */
	private boolean ownsRemnantDialog = false;
	
	private void handleUninstalledPackage(String pkgName, String appName) {

		// Folders are looked up first, then the package is removed from the scanner whatever the
		// result.
		ArrayList<RemnantPackageData.RemnantFolder> results = RemnantScanner.getInstance().findRemnantFolders(pkgName);
		
		RemnantScanner.getInstance().removePackage(pkgName);
		
		if (results == null || results.isEmpty()) {
			Logger.debug("uninstallApp", "no remnant folders!");
			finish();
		} else {
			showRemnantDialog(pkgName, appName, results);
		}
		
	}
	
	private void showRemnantDialog(final String pkgName, final String appName, final ArrayList<RemnantPackageData.RemnantFolder> results) {
		// A null static reference means no instance has a dialog open.
		if (remnantDialog == null) {
			ownsRemnantDialog = true;
			remnantDialog = new RemnantFoldersDialog(UninstallMonitorActivity.this, appName, pkgName, results, new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// Clearing the shared reference lets the next uninstall create a new
							// dialog.
							remnantDialog = null;
						}
					});
		} else {
			// The open dialog belongs to another instance, so this one only adds its folders and
			// closes.
			remnantDialog.addFolder(appName, pkgName, results);
			finish();
		}
	}
		
	private void handleUninstallIntent(Intent intent) {
	    boolean showRemnantFolders = AppSettings.getInstance().isShowRemnantFoldersEnabled();
	    if (!showRemnantFolders) {
	        finishOnResume = true;
	        return;
        }
		
		if (intent == null) {
			finishOnResume = true;
			return;
		}

		String pkgName = intent.getStringExtra("packageName");
		String appName = intent.getStringExtra("appName");
		if (pkgName != null && appName != null) {
			handleUninstalledPackage(pkgName, appName);
		} else {
			finishOnResume = true;
		}
	}

	static public void launchForUninstall(Context context, String packageName, String appName) {
		Intent intent = new Intent( context, UninstallMonitorActivity.class);
		// FLAG_ACTIVITY_NEW_TASK allows starting from a non-activity context, and the activity is
		// kept out of the recents list.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);	
		intent.putExtra("packageName", packageName);
		intent.putExtra("appName", appName);
		context.startActivity(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		statisticsTracker = StatisticsManager.getInstance();
		statisticsTracker.logClassWithValue("act4", "uninstall");
		
		// When the flag is set, finishOnResume stays true and the activity closes on its first
		// resume.
		if (!AppFlags.uninstallMonitorDisabled) {
			finishOnResume = false;
			handleUninstallIntent(getIntent());
		}
		
		// Runs in every case, whether or not the monitor is enabled.
		FileExplorerActivity.setFromNotification(true);
		
	}

	@Override
	protected void onDestroy() {

		// Only the creator dismisses the dialog, so destroying an instance that only added folders
		// leaves the shared dialog open.
		if (ownsRemnantDialog && remnantDialog != null && remnantDialog.dialog != null
				&& remnantDialog.dialog.isShowing()) {
			remnantDialog.dialog.dismiss();
		}

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {

		super.onResume();
		if(finishOnResume) {
			finish();
		}
		
	}

}
