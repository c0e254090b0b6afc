package com.pelvorix.android.pop.utils;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.view.ToastUtils;

/**
 * Tells the user that the media library could not take the changed files.
 */
public class MediaErrorHandler {
	public static void handle() {
		ToastUtils.showRes(R.string.media_store_update_failed);
	}
}
