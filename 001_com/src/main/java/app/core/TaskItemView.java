/*
 * Shows one Task as a list row. It inflates a layout, drives a TransferProgressView placed in the
 * progress container, and switches between a progress layout and a details layout according to the
 * task's state. bindTask attaches the row's progress handler and state listener to a task and
 * detaches them from the previously bound one, so a row can be reused; release detaches them and
 * clears the task. State callbacks are posted to the info panel's handler and dropped if the row
 * was rebound in the meantime. Selection mode swaps the more icon for a checkbox and hides the
 * footer.
 */
package app.core;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.R;

import com.pelvorix.android.pop.DialogTaskHandler;
import com.pelvorix.android.pop.esclasses.ThemedLayoutInflater;
import com.pelvorix.android.ui.dialog.OperationDialog;
import com.pelvorix.android.ui.notification.TaskDialogNotifier;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.impl.local.LocalFile;
import com.pelvorix.fs.util.FileUtils;
import com.pelvorix.fenlerex.explorer.netfs.utils.TypeUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TaskItemView {
	private Task task;
	private Context context;
	private View rootView;
	private ImageView iconView;
	private ViewGroup detailsContainer;
	private ViewGroup progressContainer;
	private TextView statusText;
	private ImageView statusIcon;
	private CheckBox checkBox;
	/**
	 * Shared by all rows to print the end_time parameter as year-month-day with 24-hour time.
	 */
	public static final DateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	public ImageView moreIcon;
	private TransferProgressView infoPanel;
	private ThemeManager theme;

	/**
	 * Guards the task field where formatStatus reads it and release clears it.
	 */
	private Object lock = new Object();

	/**
	 * The context is cast to Activity, so it must be one. Field initializers, including
	 * taskListener and the null popupMenu, run before this body even though they appear later in
	 * the class. That is why popupMenu is replaced here and why bindTask finds taskListener
	 * already set.
	 */
	public TaskItemView(Context context, Task task) {
		this.context = context;
		this.theme = ThemeManager.getInstance();
		this.rootView = ThemedLayoutInflater.from(context).inflate(
				2131493682, null);
		this.iconView = (ImageView) this.rootView
				.findViewById(2131299176);
		this.detailsContainer = (ViewGroup) this.rootView
				.findViewById(2131297105);
		this.progressContainer = (ViewGroup) this.rootView
				.findViewById(2131298629);
		this.footerView = this.rootView.findViewById(2131299180);
		this.statusText = (TextView) this.rootView.findViewById(2131299182);
		this.statusIcon = (ImageView) this.rootView
				.findViewById(2131299179);
		this.checkBox = (CheckBox) this.rootView.findViewById(R.id.checkbox);
		((TextView) this.rootView.findViewById(androidx.preference.R.id.message))
				.setTextColor(ThemeManager.getInstance().getColor(
						2131100520));
		this.moreIcon = (ImageView) this.rootView.findViewById(2131297535);
		this.popupMenu = new DialogTaskHandler((Activity) this.context);
		this.infoPanel = new TransferProgressView((Activity) this.context,
				this.progressContainer) {
			@Override
			protected int getLayoutId() {
				return 2131298629;
			}

			@Override
			protected String formatStatus(TaskProgressHandler.ProgressInfo stats) {
				// Returns the bound task's title parameter, or null when no task is bound or
				// reading the parameters throws.
				synchronized (TaskItemView.this.lock) {
					if (TaskItemView.this.task == null) {
						return null;
					}

					try {
						return TaskItemView.this.task.getParams().optString(
								"title");
					} catch (Exception e) {
						e.printStackTrace();
					}

					return null;
				}
			}
		};
		bindTask(task);
	}

	public Task getTask() {
		return task;
	}

	public View getRootView() {
		return rootView;
	}

	/**
	 * Resets the panel and the selection visuals, then detaches both listeners and drops the task
	 * under the lock, so later formatStatus calls return null. A second call finds task null and
	 * skips the detach.
	 */
	public void release() {
		this.infoPanel.reset();
		setChecked(false);
		setSelectionMode(false);
		synchronized (this.lock) {
			if (task != null) {
				task.removeHandler(this.infoPanel.listener3);
				task.removeStateListener(taskListener);
				task = null;
			}
		}
	}

	/**
	 * A checked row gets a theme color as its background; unchecking removes the background
	 * entirely.
	 */
	public void setChecked(boolean checked) {
		this.checkBox.setChecked(checked);
		if (checked)
			rootView.setBackgroundColor(ThemeManager.getInstance().getColor(
					2131100508));
		else
			rootView.setBackgroundDrawable(null);

	}

	/**
	 * Read by updateState to decide footer visibility.
	 */
	private boolean selected = false;
	private TaskDialogNotifier notification = null;
	private DialogTaskHandler popupMenu = null;

	/**
	 * Leaving selection mode does not show the footer again; the next updateState does, based on
	 * selected.
	 */
	public void setSelectionMode(boolean selectionMode) {
		selected = selectionMode;
		if (selectionMode) {
			this.checkBox.setVisibility(View.VISIBLE);
			this.moreIcon.setVisibility(View.GONE);
			this.footerView.setVisibility(View.INVISIBLE);
		} else {
			this.checkBox.setVisibility(View.INVISIBLE);
			this.moreIcon.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Detaches from the previous task first so its callbacks stop reaching this row. It then seeds
	 * the panel from task.stats, unless the state is 4. For example, totalSize 2048 with doneSize
	 * 512 sets both sizes, while totalSize 0 makes the panel indeterminate.
	 */
	public void bindTask(Task task) {
		if (this.task != null) {
			this.task.removeStateListener(taskListener);
			this.task.removeHandler(this.infoPanel.listener3);
		}
		this.infoPanel.showStatusText(task.getParams().optString("title"));
		if ((task.getState() != 4) && (task.stats != null)) {
			if (task.stats.totalSize > 0L) {
				this.infoPanel.updateTotalSize(task.stats.totalSize);
				this.infoPanel.updateDoneSize(task.stats.doneSize);
			} else {
				this.infoPanel.setIndeterminate();
			}
		}
		task.addHandler(this.infoPanel.listener3);
		task.addStateListener(taskListener);

		// Download tasks get the row's DialogTaskHandler as their decision listener.
		if (task instanceof DownloadTask) {
			task.setDecisionListener(this.popupMenu);
		}
		// Binding a CloudUploadTask also drives it: state 1 starts it and state 3 resumes it, and
		// other states are left alone.
		if ((task instanceof CloudUploadTask)) {
			int state = task.getState();
			if (state == 1) {
				task.start();
			} else if (state == 3) {
				task.resume();
			}
		}

		this.iconView
				.setImageDrawable(FileIconHelper.getFileTypeIcon(String
						.valueOf(TypeUtils.getFileType(task.getParams()
								.optString("title")))));

		// Assigned before updateState, which reads this.task rather than its argument.
		this.task = task;

		updateState(task.getState());
		// For states 2 and 3 the row keeps one TaskDialogNotifier per task id, reusing the one in
		// OperationDialog.notifiersByTaskId when present.
		if (task.getState() == 2
				|| task.getState() == 3) {
			this.notification = OperationDialog.notifiersByTaskId
					.get(task.getTaskId());
			if (this.notification == null) {
				// A positive task.index is used as a system notification id and cancelled before
				// the notifier is created.
				if (task.index > 0)
					((NotificationManager) this.context
							.getSystemService("notification"))
							.cancel(task.index);
				Activity activity = (Activity) this.context;
				String tag = this.context.getString(2131820612);

				// The notifier removes its own map entry when the task errors or finishes, so a
				// later bind creates a new one.
				this.notification = new TaskDialogNotifier(activity, tag, task) {
					@Override
					protected void onTaskError(Task task) {
						OperationDialog.notifiersByTaskId.remove(Long
								.valueOf(task.getTaskId()));
					}

					@Override
					protected void onTaskFinished(Task task) {
						OperationDialog.notifiersByTaskId.remove(Long
								.valueOf(task.getTaskId()));
					}

				};
				OperationDialog.notifiersByTaskId.put(
						Long.valueOf(this.task.getTaskId()), this.notification);
			}
		}
	}

	public View footerView;

	/**
	 * Ignores events for any task other than the bound one and applies the rest on the info
	 * panel's handler. The check is repeated inside run because the row may be rebound or released
	 * before the posted work runs. The progress argument is passed to updateState as the state.
	 */
	private TaskListener taskListener = new TaskListener() {

		@Override
		public void onStateChanged(Task task, int speed, final int progress) {
			if (task != TaskItemView.this.task) {
				return;
			}
			TaskItemView.this.infoPanel.handler.post(new Runnable() {
				@Override
				public void run() {
					if (task != TaskItemView.this.task)
						return;
					TaskItemView.this.updateState(progress);
				}
			});
		}
	};

	/**
	 * Common part first: clears progress, refreshes the file-type icon from the title, and sets
	 * the footer and percent text. CloudUploadTask rows always hide the footer and show a fixed
	 * percent text, while other rows hide it only in selection mode. States without a case below
	 * get only this common part.
	 */
	protected void updateState(int state) {
		this.infoPanel.clearProgress();

		this.iconView
				.setImageDrawable(FileIconHelper.getFileTypeIcon(String
						.valueOf(TypeUtils.getFileType(task.getParams()
								.optString("title")))));
		if (this.task instanceof CloudUploadTask) {
			this.infoPanel.setPercentText(context.getString(2131821349));
			this.infoPanel.percentView.setText(context
					.getString(2131821349));
			this.footerView.setVisibility(View.INVISIBLE);
		} else {
			if (selected) {
				this.footerView.setVisibility(View.INVISIBLE);
			} else {
				this.footerView.setVisibility(View.VISIBLE);
			}
			this.infoPanel.setPercentText(null);
		}

		// States 1, 3 and 5 show the progress layout; download tasks also get a status icon and
		// text.
		switch (state) {
		case 1:
		case 3:
		case 5:
			this.detailsContainer.setVisibility(View.GONE);
			this.progressContainer.setVisibility(View.VISIBLE);
			if (this.task instanceof DownloadTask) {
				this.statusIcon.setImageResource(2131233214);
				this.statusText
						.setText(this.context
								.getString(2131820664));
				// State 5 pushes the current stats through listener3 and shows both sizes. With
				// doneSize 0, meaning nothing transferred yet, the progress bar is hidden and the
				// title is shown instead.
				if (state == 5) {
					this.infoPanel.listener3.updateProgress(this.task, this.task.stats);
					this.infoPanel.setPercentText(this.context
							.getString(2131823035));
					this.infoPanel.updateTotalSize(this.task.stats.totalSize);
					this.infoPanel.updateDoneSize(this.task.stats.doneSize);
					if (this.task.stats.doneSize == 0) {
						this.infoPanel.hideProgress();
						this.infoPanel.showStatusText(this.task.getParams()
								.optString("title"));
					}
				}
			}
			break;
		// State 2 shows the progress layout with the title, and for downloads clears the percent
		// text.
		case 2:
			this.detailsContainer.setVisibility(View.GONE);
			this.progressContainer.setVisibility(View.VISIBLE);
			this.infoPanel.showStatusText(this.task.getParams().optString(
					"title"));
			if (task instanceof DownloadTask) {
				this.infoPanel.setPercentText(null);
				this.statusIcon.setImageResource(2131233213);
				this.statusText
						.setText(this.context
								.getString(2131820638));
			}
			break;
		// State 4 shows the details layout with the title, formatted size and end time instead of
		// progress.
		case 4:
			this.detailsContainer.setVisibility(View.VISIBLE);
			this.progressContainer.setVisibility(View.GONE);

			TextView messageView = (TextView) this.detailsContainer
					.findViewById(androidx.preference.R.id.message);
			TextView sizeView = (TextView) this.detailsContainer
					.findViewById(2131299063);
			TextView endTimeView = (TextView) this.detailsContainer
					.findViewById(2131296935);

			messageView
					.setText(this.task.getParams().optString("title"));
			String filename = this.task.getParams().optString("target");
			// Only a local target whose file is missing changes the title color and gets a
			// parenthesized suffix. The suffix is a resource string formatted with an empty
			// argument, stripped of double quotes and trimmed; non-local targets are never
			// checked.
			if ((PathUtils2.isLocalPath(filename))
					&& (!LocalFile.exists(filename))) {
				messageView.setTextColor(this.theme.getColor(2131099748));
				messageView.setText(messageView.getText()
						+ "  ("
						+ this.context
								.getString(2131821262,
										"").replaceAll("\"", "")
								.trim() + ")");
			} else {
				messageView.setTextColor(this.theme.getColor(2131100520));
			}

			sizeView.setText(FileUtils.formatFileSize(this.task.getParams().optLong("size")));
			endTimeView.setText(dateFormat.format(new Date(this.task.getParams()
					.optLong("end_time"))));

			this.statusIcon.setImageResource(2131233210);
			this.statusText
					.setText(this.context
							.getString(2131820633));
			// The footer follows selection mode here, as in the common part.
			if (selected) {
				this.footerView.setVisibility(View.INVISIBLE);
			} else {
				this.footerView.setVisibility(View.VISIBLE);
			}
			break;
		}

	}

}
