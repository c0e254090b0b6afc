package com.pelvorix.android.pop.utils;

import android.app.Activity;
import android.widget.Toast;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.statistics.EventTracker;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.fs.FileInfo2;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileSystemManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import app.core.MediaTypeUtil;

/**
 * The file operations the screens start, and the record each one leaves in the event log.
 */
public class FileOperations {

	/**
	 * Renames item to newName inside the folder targetPath. An existing name is replaced only
	 * with overwrite; showError tells the user why a rename failed.
	 */
	public static boolean rename(Activity activity, FileInfo2 item, String newName, String targetPath, boolean overwrite, boolean showError) {
		String base = targetPath.endsWith("/") ? targetPath : targetPath + "/";
		String newPath = base + newName;
		FileSystemManager fs = FileSystemManager.getInstance();
		try {
			if (!newPath.equals(item.getPath()) && fs.exists(newPath)
					&& !newPath.equalsIgnoreCase(item.getPath())) {
				if (!overwrite) {
					if (showError) {
						ToastUtils.show(activity, activity.getString(R.string.msg_file_exists) + ": " + newName, Toast.LENGTH_SHORT);
					}
					return false;
				}
				fs.delete(newPath);
			}
			if (fs.rename(item.getPath(), newPath)) {
				item.setName(newName);
				return true;
			}
		} catch (FileSystemException e) {
			e.printStackTrace();
		}
		if (showError) {
			ToastUtils.show(activity, activity.getString(R.string.operation_rename_failed) + ": " + item.getName(), Toast.LENGTH_SHORT);
		}
		return false;
	}

	/**
	 * Logs one finished operation: what it was, where it was started, its data, whether it
	 * worked, the bytes it moved and its result code.
	 */
	public static void reportOperation(String operation, String source, String info, boolean success, long size, int code) {
		JSONObject o = new JSONObject();
		try {
			o.put("source", source);
			o.put("info", info);
			o.put("success", success);
			o.put("size", size);
			o.put("code", code);
		} catch (JSONException e) {
			return;
		}
		EventTracker.logEvent(operation, o.toString());
	}

	public static String toPathList(List<? extends FileInfo2> files) {
		StringBuilder sb = new StringBuilder();
		for (FileInfo2 f : files) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(f.getPath());
		}
		return sb.toString();
	}

	/**
	 * "image", "audio", "video", "folder" or "other" when all the files are of that kind, else
	 * "mixed".
	 */
	public static String getTaskType(List<?> files) {
		String type = null;
		for (Object o : files) {
			FileInfo2 f = (FileInfo2) o;
			String t;
			if (f.isDirectory()) {
				t = "folder";
			} else {
				int flags = MediaTypeUtil.getMediaType(f.getPath());
				t = flags == MediaTypeUtil.IMAGE ? "image" : flags == MediaTypeUtil.AUDIO ? "audio"
						: flags == MediaTypeUtil.VIDEO ? "video" : "other";
			}
			if (type != null && !type.equals(t)) {
				return "mixed";
			}
			type = t;
		}
		return type == null ? "other" : type;
	}
}
