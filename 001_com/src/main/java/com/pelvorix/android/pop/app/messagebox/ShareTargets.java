/*
 * Holds fixed share settings: directory paths under external storage for message box files and
 * downloaded images, and an array of ShareTarget entries. Each entry pairs a package name with a
 * title string resource and an icon drawable resource.
 */
package com.pelvorix.android.pop.app.messagebox;

import android.os.Environment;

import com.pelvorix.android.pop.R;

public class ShareTargets {
	/**
	 * Computed once at class load from the external storage root; shareDirectory is built on top
	 * of this path.
	 */
	public static final String msgboxDirectory = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/Android/data/com.pelvorix.fenlerex.explorer/files/msgbox/";

	public static final String shareDirectory = msgboxDirectory + "img_download/";

	public static final ShareTarget[] targets;

	static {
		targets = new ShareTarget[]{
				new ShareTarget("com.facebook.katana", R.string.social_apps_name_facebook, R.drawable.icon_facebook),
				new ShareTarget("com.google.android.apps.plus", R.string.social_apps_name_google_p, R.drawable.icon_gplus)
		};
	}

	public static class ShareTarget {
		public final String packageName;
		public final int titleRes;
		public final int iconRes;

		public ShareTarget(String name, int titleRes, int iconRes) {
			this.packageName = name;
			this.titleRes = titleRes;
			this.iconRes = iconRes;
		}
	}
}
