package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvorix.android.pop.FexApplication;

/**
 * Remembers, per archive, the folder it was last extracted to and whether that extraction
 * finished.
 */
public class ExtractRecords {
	private static SharedPreferences prefs() {
		return FexApplication.getInstance().getSharedPreferences("extract_records", Context.MODE_PRIVATE);
	}

	public static void record(String archivePath, String outputPath, boolean complete) {
		prefs().edit().putString(archivePath, outputPath + "|" + complete).apply();
	}

	public static void remove(String archivePath) {
		prefs().edit().remove(archivePath).apply();
	}
}
