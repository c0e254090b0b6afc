/*
 * Answers decision requests from running tasks with Android dialogs, on the main thread.
 * onDecisionRequested posts a TaskRunnable. The runnable picks a UI from state.priority: a
 * conflict or choice dialog for file copies and moves, an item choice, an encrypt or decrypt
 * password prompt, a storage access request, or a size-limit alert. Some priorities are answered
 * at once with no UI. Each callback writes the answer into the same TaskState object (result,
 * applyToAll, password, uri and so on) and hands it back with task.sendEvent(5, state). The
 * handler's context and tag are shared by every runnable it creates.
 */
package com.pelvorix.android.pop;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.EventTracker;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.dialog.AppDialog;
import com.pelvorix.android.ui.dialog.PasswordDialog;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.util.CommonUtils;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.impl.adb.AdbConnector;
import com.pelvorix.fs.impl.local.StorageAccessDialog;

import app.core.AccessTasks;
import app.core.ArchiveTask;
import app.core.ChoiceDialog;
import app.core.ConflictDialog;
import app.core.ItemChoiceDialog;
import app.core.Task;
import app.core.TaskEvent;

import java.text.MessageFormat;

public class DialogTaskHandler implements AccessTasks {
	/**
	 * Used for strings, dialogs and system services; setContext can replace it, and runnables
	 * already posted read the current value when they run.
	 */
	Context context;
	/**
	 * Stays null when the one-argument constructor is used; it is passed to storage access
	 * requests and stamped on each LocalOpTask reply.
	 */
	String tag;
	/**
	 * Holds the handler, the state and the task together so every dialog callback can fill in the
	 * state and reply to the right task.
	 */
	static class TaskRunnable implements Runnable {
		final DialogTaskHandler handler;
		final AccessTasks.TaskState state;
		final Task task;

		TaskRunnable(DialogTaskHandler handler, TaskState state, Task task) {
			this.handler = handler;
			this.state = state;
			this.task = task;
		}


		@Override
		public void run() {
			// dispatch on the kind of input the task is waiting for; every answer is sent back as event 5
			if (state.priority == 1) {
				// Assumes priority 1 always comes with a FileTask; any other state type throws
				// ClassCastException here.
				FileTask fTask = (FileTask) state;
				// A missing source, source type or destination is answered at once with result 3
				// and a message result under code 10000, so no dialog is shown.
				if (fTask.source == null || fTask.source.getFileType() == null || fTask.destination == null) {
					fTask.result = 3;
					task.setResult(10000, new TaskEvent.MessageResult(MessageFormat.format(handler.context.getString(R.string.error_file_source_not_exists), ""), null));
					task.sendEvent(5, fTask);
					return;
				} else if (fTask.source.getFileType().isRemote() ^ fTask.destination.getFileType().isRemote()) {
					fTask.result = 3;
					task.setResult(16, new TaskEvent.MessageResult((String) handler.context.getText(R.string.archive_across_fstask), null));
					task.sendEvent(5, fTask);
					return;
				}
				// createDialog already wires the listeners that reply, so this branch only sets
				// the title and message text.
				final AppDialog dialog = handler.createDialog(task, fTask);
				String name = PathUtils2.getDisplayName(fTask.name);
				if(fTask.isMove){
					dialog.setTitle(handler.context.getString(R.string.label_move_title));
					dialog.setMessage(handler.context.getString(R.string.label_move_message) + "\n" + name);
				}else{
					dialog.setTitle(handler.context.getString(R.string.operation_label_compress));
					dialog.setMessage(handler.context.getString(R.string.compressing_message) + ", " + handler.context.getString(R.string.operation_label_copy) + "\n" + PathUtils2.formatPathForDisplay(name));
				}
				dialog.show();
			} else if (state.priority == 3) {
				state.result = 3;
				state.applyToAll = true;
				task.sendEvent(5, state);
			} else if (state.priority == 4) {
				// nothing to ask for this type
			} else if (state.priority == 5) {
				// No reply is sent here; ShowDialogActivity gets the task id and the needAuth
				// flag. NEW_TASK is needed because the context may not be an activity.
				Intent intent = new Intent(handler.context,
						com.pelvorix.android.pop.app.ShowDialogActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("needAuth", true);
				intent.putExtra("task_id", task.getTaskId());
				AlarmManager alarmManager = (AlarmManager) handler.context
						.getSystemService(Context.ALARM_SERVICE);
				// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a second
				// request before the alarm fires overwrites the first task_id. The alarm fires
				// about 500 ms later.
				PendingIntent pendingIntent = PendingIntent.getActivity(
						handler.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 500,
						pendingIntent);
			} else if (state.priority == 6) {
				ItemTask itemTask = (ItemTask) state;
				final ItemChoiceDialog dialog = new ItemChoiceDialog(handler.context,
						itemTask.file, new ChoiceCallback(this, itemTask));
				dialog.show();
			} else if (state.priority == 7) {
				EncryptTask encryptTask = (EncryptTask) state;
				// The encrypt prompt passes doubleInput true, while the decrypt prompt below
				// passes false.
				EncryptDialog dialog = new EncryptDialog(this, handler.context, true, encryptTask);
				dialog.show();
			} else if (state.priority == 8) {
				DecryptTask decryptTask = (DecryptTask) state;
				DecryptDialog dialog = new DecryptDialog(this, handler.context, false, decryptTask);
				dialog.show();
			} else if (state.priority == 9) {
				LocalOpTask lotask = (LocalOpTask) state;
				StorageAccessDialog req = StorageAccessDialog.create(handler.context, lotask.name,
						lotask.path);
				// LocalOpCallback fills in the LocalOpTask and sends the reply once the access
				// flow ends.
				req.requestAccess(handler.tag, new LocalOpCallback(this, lotask));
			} else if (state.priority == 10) {
				MessageTask msg = (MessageTask) state;
				// The message combines msg.arg with the formatted byte size; the device line is
				// added only when describe returns non-null.
				String msgStr = handler.context.getString(R.string.operation_not_permitted_with_size, msg.arg, com.pelvorix.fs.util.FileUtils.formatSize(msg.sizeBytes));
				String device = AdbConnector.describe(handler.context, msg.deviceId);
				if (device != null) {
					msgStr += "\n" + device;
				}
				AppDialog.Builder alert = new AppDialog.Builder(handler.context);
				alert.setTitleRes(R.string.setting_title);
				alert.setMessageText(msgStr);
				alert.setCancelable(false);
				// The positive button sets result 2 through DenyClickListener, and the negative
				// button sets result 3 through SkipClickListener; neither sets applyToAll.
				alert.setPositiveButton((handler.context.getString(R.string.only_this_time)), new DenyClickListener(this));

				alert.setNegativeButton((handler.context.getString(R.string.cancel_button)), new SkipClickListener(this));
				alert.setCancelable(false);
				alert.show();
			} else {
				state.result = 3;
				state.applyToAll = true;
				task.sendEvent(5, state);
			}
		}
	}

	static class ChoiceCallback implements ItemChoiceDialog.ItemChoiceCallback {
		final TaskRunnable runnable;
		final ItemTask itemTask;
		ChoiceCallback(TaskRunnable runnable, ItemTask itemTask) {
			this.runnable = runnable;
			this.itemTask = itemTask;
		}

		@Override
		public void onResult(int option, boolean applyToAll) {
			// The option from the dialog is stored as is, with no mapping, before the reply is
			// sent.
			itemTask.result = option;
			itemTask.applyToAll = applyToAll;
			runnable.task.sendEvent(5, runnable.state);
		}
	}

	static class EncryptDialog extends PasswordDialog {

		final TaskRunnable runnable;
		final EncryptTask encryptTask;

		EncryptDialog(TaskRunnable r, Context context, boolean doubleInput, EncryptTask e1) {
			super(context, doubleInput);
			this.runnable = r;
			encryptTask = e1;
		}

		@Override
		protected void onCancelled() {
			// A null password is the cancel answer; the reply is still sent, so the task always
			// receives an event.
			encryptTask.password = null;
			runnable.task.sendEvent(5, runnable.state);
			dismiss();
		}

		@Override
		protected void onConfirm() {
			// Statistics are logged only when the dialog runs inside FileExplorerActivity; the
			// SD-card and local-path checks are independent, so both may log.
			if (mContext instanceof FileExplorerActivity) {
				FileExplorerActivity fExplor = ((FileExplorerActivity) mContext);
				if (PathUtils2.isSdCardPath(fExplor.getCurrentPath())) {
					StatisticsManager.getInstance().logValue("encrypt_lb", "sd_encrypt");
				}
				if (PathUtils2.isLocalPath(fExplor.getCurrentPath())) {
					EventTracker.trackContext(mContext);
				}
			}
			// All three fields must be set before sendEvent, because the receiver reads them from
			// the state object.
			encryptTask.password = getPassword();
			encryptTask.saveChecked = isSaveChecked();
			encryptTask.savedPath = getSavedPath();
			runnable.task.sendEvent(5, runnable.state);
			dismiss();
		}
	}

	static class DecryptDialog extends PasswordDialog {
		final TaskRunnable runnable;
		final DecryptTask decryptTask;

		DecryptDialog(TaskRunnable r, Context context, boolean doubleInput, DecryptTask decryptTask) {
			super(context, doubleInput);
			this.runnable = r;
			this.decryptTask = decryptTask;
		}

		@Override
		protected void onCancelled() {
			decryptTask.password = null;
			runnable.task.sendEvent(5, runnable.state);
			dismiss();
		}

		@Override
		protected void onConfirm() {
			if (mContext instanceof FileExplorerActivity) {
				FileExplorerActivity fExplor = ((FileExplorerActivity) mContext);
				if (PathUtils2.isSdCardPath(fExplor.getCurrentPath())) {
					StatisticsManager.getInstance().logValue("encrypt_lb", "sd_decrypt");
				}
				if (PathUtils2.isLocalPath(fExplor.getCurrentPath())) {
					StatisticsManager.getInstance().logValue("encrypt_lb", "lp_decrypt");
				}
			}
			decryptTask.password = getPassword();
			runnable.task.sendEvent(5, runnable.state);
			dismiss();
		}
	}

	static class LocalOpCallback implements StorageAccessDialog.AccessCallback {
		final TaskRunnable runnable;
		final LocalOpTask localOpTask;
		LocalOpCallback(TaskRunnable r, LocalOpTask localOpTask) {
			this.runnable = r;
			this.localOpTask = localOpTask;
		}

		@Override
		public void onFinished(boolean directorySelected) {
			localOpTask.result = 3;
			localOpTask.granted = directorySelected;
			localOpTask.tag = runnable.handler.tag;
			runnable.task.sendEvent(5, localOpTask);
			CommonUtils.postToMain(new Runnable() {
				@Override
				public void run() {
					ToastUtils.showToast(R.string.minimum_permission_required);
				}
			});
		}

		@Override
		public void onGranted(Uri treeUri, boolean directoryExists) {
			// A null tree URI gives result 3; a non-null one gives result 4 and is stored in uri.
			if (treeUri == null) {
				localOpTask.result = 3;
			} else {
				localOpTask.result = 4;
				localOpTask.uri = treeUri;
			}
			localOpTask.tag = runnable.handler.tag;
			localOpTask.granted = directoryExists;
			runnable.task.sendEvent(5, localOpTask);
		}
	}

	static class SkipClickListener implements DialogInterface.OnClickListener {
		final TaskRunnable runnable;
		SkipClickListener(TaskRunnable r) {
			this.runnable = r;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			runnable.state.result = 3;
			runnable.task.sendEvent(5, runnable.state);
			dialog.dismiss();
		}
	}

	static class DenyClickListener implements DialogInterface.OnClickListener {
		final TaskRunnable runnable;
		DenyClickListener(TaskRunnable r) {
			this.runnable = r;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			runnable.state.result = 2;
			runnable.task.sendEvent(5, runnable.state);
			dialog.dismiss();
		}
	}

	/**
	 * Source and destination must be non-null here, which the priority 1 checks ensure. A remote
	 * source, or a remote destination that is not an encrypted path, gets a yes/no ChoiceDialog
	 * (yes gives result 1, no gives 2). Anything else gets a ConflictDialog, so a local source to
	 * an encrypted remote path goes to the ConflictDialog.
	 */
	final AppDialog createDialog(Task task, FileTask fTask) {
		AppDialog dialog;
		if (fTask.source.getFileType().isRemote() || (PathUtils2.isRemotePath(fTask.destination.getPath())
				&& !PathUtils2.isEncryptedPath(fTask.destination.getPath()))) {
			ChoiceDialog choiceDlg = new ChoiceDialog(context,
					new ChoiceDialog.OnChoiceListener() {
						@Override
						public void onChoice(boolean yes, boolean always) {
							if (yes)
								fTask.result = 1;
							else
								fTask.result = 2;
							fTask.applyToAll = always;
							task.sendEvent(5, fTask);
						}
					}, true);
			dialog = choiceDlg;
		} else {
			// Stays true unless the task is an ArchiveTask that disallows overwrite.
			boolean showOvershadowOption = true;
			if (task instanceof  ArchiveTask){
				ArchiveTask aTask = (ArchiveTask) task;
				showOvershadowOption = aTask.isOverwriteAllowed();
			}

			ConflictDialog conflictDialog = new ConflictDialog(context, fTask.source, fTask.destination,
					new ConflictDialog.OnResultListener() {
						@Override
						public void onResult(int action, boolean applyToAll) {

							// CONFIRM maps to 1, NEUTRAL to 2, CANCEL to 3 and NEUTRAL_ALT to 4;
							// any other action code becomes 5.
							if (action == ConflictDialog.RESULT_CONFIRM) {
								fTask.result = 1;
							} else if (action == ConflictDialog.RESULT_NEUTRAL_ALT) {
								fTask.result = 4;
							} else if (action == ConflictDialog.RESULT_NEUTRAL) {
								fTask.result = 2;
							} else if (action == ConflictDialog.RESULT_CANCEL) {
								fTask.result = 3;
							} else {
								fTask.result = 5;
							}

							fTask.applyToAll = applyToAll;
							task.sendEvent(5, fTask);
						}
					},
					true, showOvershadowOption,  fTask.isMove);
			conflictDialog.setCancelable(true);
			dialog = conflictDialog;

		}
		return dialog;
	}


public DialogTaskHandler(Context context){
	setContext(context);
}

@Override
public void onDecisionRequested(Task task, TaskState state) {
	// Returns at once; the dialog is built on the main thread later, and the answer arrives
	// through sendEvent from a callback.
	CommonUtils.postToMain(new TaskRunnable(this, state, task));
}

	public void setContext(Context context) {
		this.context = context;
	}

	public DialogTaskHandler(Context context, String tag) {
		this.context = context;
		this.tag = tag;
	}
}
