package com.pelvorix.android.pop.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.pelvorix.android.pop.DialogTaskHandler;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.FileContentProvider;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.dialog.AppDialog;
import com.pelvorix.android.ui.dialog.ShareDialog;
import com.pelvorix.android.ui.notification.TaskDialogNotifier;
import com.pelvorix.android.statistics.EventTracker;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.util.CommonUtils;
import com.pelvorix.android.util.MimeUtils;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileSystemManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.core.ActivityHost;
import app.core.ArchiveTask;
import app.core.AuthDialog;
import app.core.CopyTask;
import app.core.MediaTypeUtil;
import app.core.SyncTask;
import app.core.Task;
import app.core.TaskListener;

/**
 * The file operations the screens start, and the record each one leaves in the event log.
 */
public class FileOperations {

	/**
	 * Renames item to newName inside the folder targetPath. An existing name is replaced only
	 * with overwrite; showError tells the user why a rename failed.
	 */
	public static boolean rename(Activity activity, FileObject item, String newName, String targetPath, boolean overwrite, boolean showError) {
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

	public static String toPathList(List<? extends FileObject> files) {
		StringBuilder sb = new StringBuilder();
		for (FileObject f : files) {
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
			FileObject f = (FileObject) o;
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

	/** Told that the user confirmed deleting the files, and of those that are gone. */
	public interface OperationCallback {
		void onConfirmed(List<FileObject> files);

		default void onDeleted(List<FileObject> files) {
		}
	}

	/** Told when a move has ended: the files moved, the target path, and 5 when all moved or 4 when some did not. */
	public interface MoveCallback {
		void onMoved(List<FileObject> files, String target, int id);
	}

	/**
	 * Asks before deleting the files, with the warning (or title) when given; the callback runs
	 * once the user confirms.
	 */
	public static void confirmDelete(ActivityHost host, final List<FileObject> files, String warning, String title,
									 final OperationCallback callback) {
		Activity activity = host.getActivity();
		String message = activity.getString(R.string.delete_confirm_message, files.size());
		if (warning != null) {
			message = warning + "\n" + message;
		}
		new AppDialog.Builder(activity)
				.setTitle(title != null ? title : activity.getString(R.string.analysis_delete))
				.setMessage(message)
				.setPositiveButton(R.string.dialog_confirm, (dialog, which) -> callback.onConfirmed(files))
				.setNegativeButton(R.string.dialog_cancel, null)
				.show();
	}

	/**
	 * Deletes the files, folders with all they hold, on a worker, its progress in a notification;
	 * the listener follows the task's state and the callback gets the files that are gone.
	 */
	public static Task deleteFiles(ActivityHost host, List<FileObject> files, TaskListener listener, final OperationCallback callback) {
		final CopyTask task = new CopyTask(FileSystemManager.getInstance(), files, false);
		new TaskDialogNotifier(host.getActivity(), host.getActivity().getString(R.string.action_delete), task);
		if (listener != null) {
			task.addStateListener(listener);
		}
		task.addFinishListener((t, success) -> {
			if (callback != null) {
				callback.onDeleted(task.processedFiles);
			}
		});
		task.start();
		return task;
	}

	/**
	 * Copies the files into the target folder; a name that exists is asked about. With refresh the
	 * explorer's page reloads when it ends.
	 */
	public static Task copyFiles(Activity activity, List<FileObject> files, FileObject target, boolean notify, boolean refresh) {
		return transfer(activity, new ArchiveTask(FileSystemManager.getInstance(), files, target), files, notify, refresh, null);
	}

	/**
	 * Moves the files into the target folder: a rename on one storage, else a copy and a delete
	 * of what was copied; a name that exists is asked about. The callback is told on the main
	 * thread: 5 when all moved, 4 when not.
	 */
	public static Task moveFiles(Activity activity, List<FileObject> files, FileObject target, boolean notify,
			boolean sameFileSystem, MoveCallback callback) {
		return transfer(activity, new SyncTask(FileSystemManager.getInstance(), files, target), files, notify, true, callback);
	}

	/**
	 * Runs the task on a worker, conflicts asked in dialogs, its progress in a notification that
	 * opens the target folder at the end; its end is also told by toast and callback, and with
	 * refresh the explorer's page reloads.
	 */
	private static Task transfer(final Activity activity, final ArchiveTask task, final List<FileObject> files,
			final boolean notify, final boolean refresh, final MoveCallback callback) {
		task.setDecisionListener(new DialogTaskHandler(activity));
		new TaskDialogNotifier(activity, task.getDescription(), task);
		task.addFinishListener((t, success) -> activity.runOnUiThread(() -> {
			int state = task.getState();
			if (notify) {
				ToastUtils.show(activity, state == 4 ? R.string.operation_done : R.string.operation_failed, Toast.LENGTH_SHORT);
			}
			if (callback != null) {
				callback.onMoved(files, task.targetPath, state == 4 ? 5 : 4);
			}
			FileExplorerActivity explorer = FileExplorerActivity.getInstance();
			if (refresh && explorer != null && !explorer.isFinishing()) {
				explorer.refresh();
			}
		}));
		task.start();
		return task;
	}

	/** Hands the files to another app (ACTION_SEND, or SEND_MULTIPLE for several) as content uris. */
	public static void shareFile(Activity activity, List<FileObject> files) {
		ArrayList<Uri> uris = new ArrayList<>();
		for (FileObject f : files) {
			uris.add(FileContentProvider.getUriForFile(new File(f.getPath())));
		}
		Intent intent = new Intent(uris.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
		intent.setType(uris.size() == 1 ? MimeUtils.getMimeType(files.get(0).getName()) : "*/*");
		if (uris.size() == 1) {
			intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
		} else {
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		}
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.action_share)));
	}

	/** Asks the user to sign in to the cloud drive; the listener is told how it went. */
	public static void requestLogin(Activity activity, AuthDialog.ResultListener listener) {
		AuthDialog dialog = new AuthDialog(activity);
		dialog.setListener(listener);
		dialog.show(true);
	}

	/** Shares the file as a cloud link, in a dialog that tells the listener when it closes. */
	public static void shareToCloud(Activity activity, String path, DialogInterface.OnDismissListener listener) {
		new ShareDialog(activity, path, listener).share();
	}

	/**
	 * Deletes the files as the other deleteFiles does; with keepMedia the pictures, videos and
	 * music in them stay, and so do the folders that hold them. flag1 to flag4 are options its
	 * callers pass that this delete has no use for.
	 */
	public static Task deleteFiles(ActivityHost host, List<FileObject> files, boolean flag1, boolean flag2, TaskListener listener,
								   boolean flag3, boolean keepMedia, boolean flag4) {
		final CopyTask task = new CopyTask(FileSystemManager.getInstance(), files, false);
		if (keepMedia) {
			task.excludePaths = new ArrayList<String>();
			for (FileObject f : files) {
				collectMedia(new File(f.getPath()), task.excludePaths);
			}
		}
		new TaskDialogNotifier(host.getActivity(), host.getActivity().getString(R.string.action_delete), task);
		task.addStateListener(listener);
		final Activity activity = host.getActivity();
		if (CommonUtils.isFinishOnDismiss(activity)) {
			// a host that ends with its dialog (the leftover folders) ends when the delete is done
			task.addStateListener((t, pre, status) -> {
				if (status == 4 || status == 5) {
					activity.runOnUiThread(activity::finish);
				}
			});
		}
		task.start();
		return task;
	}

	/** Adds the picture, video and music files at or under file to paths. */
	private static void collectMedia(File file, List<String> paths) {
		File[] children = file.listFiles();
		if (children == null) {
			if (MimeUtils.isMediaType(MimeUtils.getTypeId(file.getPath()))) {
				paths.add(file.getPath());
			}
			return;
		}
		for (File child : children) {
			collectMedia(child, paths);
		}
	}

	/** Shares the file at the path. */
	public static void shareFile(Activity activity, String path) {
		shareFile(activity, java.util.Collections.singletonList(com.pelvorix.fs.impl.local.LocalFile.fromPath(path)));
	}
}
