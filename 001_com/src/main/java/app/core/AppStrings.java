/*
 * Static helpers that resolve a Context and fetch string resources through the application
 * singleton. getContext uses the top activity only when asked and falls back to the application
 * when none is available, while log does nothing.
 */
package app.core;

import android.content.Context;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.esclasses.ESActivity;

public class AppStrings {

	public static Context getContext(boolean isTopActivity) {
		Context context = isTopActivity ? ESActivity.getTopActivity() : null;
		if (context == null) {
			context = FexApplication.getInstance();
		}
		return context;

	}

	public static String getString(int id) {
		Context context = FexApplication.getInstance();
		String msg = context.getString(id);
		return msg;
	}

	public static String getFormattedString(int id, Object... args) {
		Context context = FexApplication.getInstance();
		String msg = context.getString(id, args);
		return msg;
	}

	public static void log(String msg) {
	}
}
