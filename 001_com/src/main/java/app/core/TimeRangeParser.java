package app.core;

import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class TimeRangeParser {
	public long startMillis = -1;
	public int lastIndex = -1;
	public List<Pair<Integer, Integer>> ranges = new ArrayList<>();

	/**
	 * Converts "H:M" to minutes since midnight, e.g. "08:30" gives 510; empty input or a value
	 * without exactly one colon gives -1.
	 */
	public int parseMinutes(String time) {
		if (TextUtils.isEmpty(time)) {
			return -1;
		}
		String[] t = time.split(":");
		int minute = -1;
		if (t == null || t.length != 2) {
			return minute;
		}
		// Non-numeric parts throw NumberFormatException rather than returning -1.
		minute = Integer.parseInt(t[0]) * 60 + Integer.parseInt(t[1]);
		com.pelvorix.android.util.Logger.d("=======================" + time + ", " + minute);
		return minute;
	}

}
