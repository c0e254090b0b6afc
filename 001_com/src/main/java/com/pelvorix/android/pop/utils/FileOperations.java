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

import java.util.ArrayList;
import java.util.List;

import app.core.ActivityHost;
import app.core.MediaTypeUtil;
import com.pelvorix.android.ui.dialog.BaseDialog2;
import com.pelvorix.android.util.TaskExecutor;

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

	/** Told that the user confirmed deleting the files. */
	public interface OperationCallback {
		void onConfirmed(List<FileInfo2> files);
	}

	/** Told when a move has ended: the files moved, the target path, and 5 when all moved or 4 when some did not. */
	public interface MoveCallback {
		void onMoved(List<FileInfo2> files, String target, int id);
	}

	/**
	 * Asks before deleting the files, with the warning (or title) when given; the callback runs
	 * once the user confirms.
	 */
	public static void confirmDelete(ActivityHost host, final List<FileInfo2> files, String warning, String title,
									 final OperationCallback callback) {
		Activity activity = host.getActivity();
		String message = activity.getString(R.string.delete_confirm_message, files.size());
		if (warning != null) {
			message = warning + "\n" + message;
		}
		new BaseDialog2.Builder(activity)
				.setTitle(title != null ? title : activity.getString(R.string.analysis_delete))
				.setMessage(message)
				.setPositiveButton(R.string.dialog_confirm, (dialog, which) -> callback.onConfirmed(files))
				.setNegativeButton(R.string.dialog_cancel, null)
				.show();
	}

	/**
	 * Moves the files into the target folder on a pooled thread; a file whose name the folder
	 * already holds is moved only with overwrite. The callback is told on the main thread.
	 */
	public static void moveFiles(Activity activity, List<FileInfo2> files, final FileInfo2 target, final boolean overwrite,
								 boolean sameFileSystem, final MoveCallback callback) {
		final List<FileInfo2> toMove = new ArrayList<>(files);
		TaskExecutor.executePooled(() -> {
			FileSystemManager fs = FileSystemManager.getInstance();
			List<FileInfo2> moved = new ArrayList<>();
			for (FileInfo2 file : toMove) {
				String to = target.getPath() + "/" + file.getName();
				try {
					if ((overwrite || !fs.exists(to)) && fs.moveFile(file, to)) {
						moved.add(file);
					}
				} catch (FileSystemException e) {
					e.printStackTrace();
				}
			}
			final int id = moved.size() == toMove.size() ? 5 : 4;
			TaskExecutor.postToMain(() -> callback.onMoved(moved, target.getPath(), id));
		});
	}
}
