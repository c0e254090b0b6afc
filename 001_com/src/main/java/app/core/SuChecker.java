package app.core;

import com.pelvorix.android.pop.FexApplication;

import java.io.File;

/**
 * Where the root helper finds the token files that prove a caller is this app, and whether an
 * su binary can be run at all.
 */
public class SuChecker {
	public static final File tokenDir = new File(FexApplication.getInstance().getFilesDir(), "comm");

	static {
		tokenDir.mkdirs();
	}

	public static boolean isUsable(String suPath) {
		File su = new File(suPath);
		return su.isFile() && su.canExecute();
	}
}
