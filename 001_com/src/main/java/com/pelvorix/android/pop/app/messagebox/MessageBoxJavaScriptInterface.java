/*
 * Exposes methods that a page in a WebView calls from script. They launch installed apps by
 * component, open a store listing, and report this app's version, query suffix and token. They
 * also show and hide a progress dialog, start a share and read or unlock the real-time monitor
 * lock. App launches and package lookups go through the application context, while the dialog,
 * share and unlock calls use the hosting activity kept in mActivity. Once destroyActivity clears
 * that activity, progressDialogShow does nothing.
 */
package com.pelvorix.android.pop.app.messagebox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.unlock.UnlockManager;
import com.pelvorix.android.statistics.TraceRoute;
import com.pelvorix.android.util.CommonUtils;
import com.pelvorix.android.util.WebUtils;
import com.pelvorix.android.util.Logger;

import app.core.LockItem;
import app.core.LockRepository;
import app.core.SignatureHelper;

public class MessageBoxJavaScriptInterface {

	public static final String PLAY_PACKAGE_NAME = "com.android.vending";
	/**
	 * Application context taken from the application singleton; because it is not an activity,
	 * every intent started from it sets FLAG_ACTIVITY_NEW_TASK.
	 */
	Context context;
	/**
	 * Created lazily and reused across show calls, and reset to null on dismiss so the next show
	 * builds a fresh dialog; it is only touched inside runnables posted to the main thread.
	 */
	private ProgressDialog mProgressDialog = null;
	private MessageBoxShare mImageShareHelper;
	private Activity mActivity;

	public MessageBoxJavaScriptInterface(Activity activityContext) {
		mActivity = activityContext;
		context = FexApplication.getInstance().getApplicationContext();
		mImageShareHelper = new MessageBoxShare();
	}

	@JavascriptInterface
	public void goToFunction(String name) {
	}

	@JavascriptInterface
	public void goToFunction(String name, String activity, String extra) {
		// An empty or uninstalled package returns quietly, so it never reaches startActivity.
		if (!this.checkAPPInstalled(name)) {
			return;
		}
		Intent intent = new Intent();
		ComponentName component = new ComponentName(name, activity);
		intent.setComponent(component);
		// The extra string travels under the EXTRA_KEY_EVENT key, so the target activity must read
		// it by that key.
		intent.putExtra(Intent.EXTRA_KEY_EVENT, extra);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	@JavascriptInterface
	public void goToFunction(String name, String activity) {
		if (!this.checkAPPInstalled(name)) {
			return;
		}
		Intent intent = new Intent();
		ComponentName component = new ComponentName(name, activity);
		intent.setComponent(component);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@JavascriptInterface
	public void gotoToolBox(String packageName, String appName) {
		if (!checkAPPInstalled(packageName)) {
		}
	}

	@JavascriptInterface
	public int getVersionCode() {
		PackageManager pm = context.getPackageManager();
		int versionCode;
		try {
			// Flags 0 ask only for basic package info; if the lookup fails, the page receives 0.
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			versionCode = 0;
		}
		return versionCode;
	}

	@JavascriptInterface
	public String getVersionName() {
		PackageManager pm = context.getPackageManager();
		String versionName;
		try {
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// When the lookup fails, the page receives null instead of a name.
			versionName = null;
		}
		return versionName;
	}

	@JavascriptInterface
	public String getUrlSuffix() {
		return WebUtils.getQueryString(context);
	}

	@JavascriptInterface
	public String getToken() {
		return SignatureHelper.getToken(context);
	}

	@JavascriptInterface
	public void goToGooglePlay(String packageName) {
		// Builds a market details URL from the package name; for example, "a.b" gives
		// "...details?id=a.b".
		Uri uri = Uri.parse("http://market.android.com/details?id=" + packageName);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// Pins the intent to the store app only when it is installed; otherwise any handler of the
		// URL may open it.
		if (checkAPPInstalled(PLAY_PACKAGE_NAME)) {
			intent.setPackage(PLAY_PACKAGE_NAME);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	// The bridge is called on the page's script thread; the dialog is made and shown on the main
	// thread, and dismissed there after it, while the activity is not yet destroyed.
	@JavascriptInterface
	public void progressDialogShow(final boolean cancelable) {
		CommonUtils.postToMain(new Runnable() {
			@Override
			public void run() {
				if (mActivity == null) {
					return;
				}
				if (mProgressDialog == null) {
					mProgressDialog = new ProgressDialog(mActivity);
				}
				mProgressDialog.setMessage(context.getString(R.string.menu_message));
				mProgressDialog.setCancelable(cancelable);
				mProgressDialog.show();
			}
		});
	}

	@JavascriptInterface
	public void progressDialogDissmiss() {
		CommonUtils.postToMain(new Runnable() {
			@Override
			public void run() {
				// A dismiss with no dialog showing, including a second dismiss, does nothing.
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
			}
		});
	}

	@JavascriptInterface
	public boolean checkAPPInstalled(String packageName) {
		// A null or empty name returns false without querying the package manager.
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}
		return ImageUtils.isAppInstalled(context, packageName);
	}

	@JavascriptInterface
	public boolean checkShareAppsInstalled() {
		// Because && binds tighter than ||, each package is tested as an installed-and-enabled
		// pair. The result is true at the first of the five that passes both checks, and later
		// packages are not queried.
		return checkAPPInstalled("com.instagram.android") && checkAppsStoped("com.instagram.android")
				|| checkAPPInstalled("com.facebook.katana") && checkAppsStoped("com.facebook.katana")
				|| checkAPPInstalled("com.google.android.apps.plus") && checkAppsStoped("com.google.android.apps.plus")
				|| checkAPPInstalled("com.twitter.android") && checkAppsStoped("com.twitter.android")
				|| checkAPPInstalled("com.tencent.mm") && checkAppsStoped("com.tencent.mm");
	}

	@JavascriptInterface
	public boolean checkAppsStoped(String packageName) {
		PackageManager pm = context.getPackageManager();
		// Starts as true, so a package the manager cannot find reports enabled;
		// checkShareAppsInstalled tests installation first so that case does not count.
		boolean enabled = true;

		try {
			ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
			enabled = info.enabled;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return enabled;
	}

	@JavascriptInterface
	public void socialShare(String label, boolean canSendApp) {
		// Sharing only proceeds when at least one share target qualifies; otherwise the call does
		// nothing and tells the page nothing.
		if (checkShareAppsInstalled()) {
			View view = mActivity.findViewById(R.id.web_content);
			mImageShareHelper.shareApp(mActivity, label, canSendApp, view);
		}
	}

	@JavascriptInterface
	public String getMEI() {
		return "";
	}

	public void destroyActivity() {
		mActivity = null;
	}

	@JavascriptInterface
	public int getRealTimeMonitorState() {
		// A missing lock record gives 0. The checks run in this order, so a disabled lock reports
		// 1 whether or not it is locked.
		LockItem lockInfo = LockRepository.getInstance().findLock("lock_realtimemonitor");
		int state = 0;
		if (lockInfo == null) {
			state = 0;
		} else if (!lockInfo.isEnabled()) {
			state = 1; //not activated
		} else if (lockInfo.isLocked()) {
			state = 2;  //locked
		} else {
			state = 3; //activated and unlocked
		}
		Logger.log("getRealTimeMonitorState state = " + state);
		return state;
	}

	@JavascriptInterface
	public void showUnlockRealTimeDialog() {
		// Runs the same checks in the same order as getRealTimeMonitorState and goes on only in
		// its state-2 case: present, enabled and locked.
		LockItem lockInfo = LockRepository.getInstance().findLock("lock_realtimemonitor");
		if (lockInfo == null) {
			Logger.log("lock info is null");
			return;
		}

		if (!lockInfo.isEnabled()) {
			Logger.log("lock info activated = false");
			return;
		}

		if (!lockInfo.isLocked()) {
			Logger.log("realtimemonitor is unloked!");
			return;
		}

		// The request carries the hosting activity, mode 4, the lock id, and a route and source
		// tagged "messagebox", and is then handed to the UnlockManager singleton.
		UnlockManager.UnlockRequest unlockRequest = new UnlockManager.UnlockRequest<>();
		unlockRequest.setContext(mActivity);
		unlockRequest.setMode(4);
		unlockRequest.setLockId("lock_realtimemonitor");
		unlockRequest.setRoute(TraceRoute.create("messagebox", "lock_realtimemonitor"));
		unlockRequest.setFrom("messagebox");
		UnlockManager.getInstance().requestUnlock(unlockRequest);
	}

}
