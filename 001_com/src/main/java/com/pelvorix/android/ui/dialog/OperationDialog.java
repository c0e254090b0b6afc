/*
 * Shows a progress dialog tied to one running Task, and can also show a read-only log dialog with
 * no task. The main constructor registers the view's transfer listener, a progress forwarder and a
 * state listener on the task. It then builds buttons from the task's current state, and show()
 * defers showing until the task state calls for it. On state 4 the listener reports errors by
 * toast, schedules the dismiss and releases the notifier. On state 5 it either turns the dialog
 * into a failure view with retry and cancel buttons, or toasts the message and dismisses. Two
 * static maps keyed by task id are shared across instances and hold the open dialog and the
 * notifier for each task.
 */
package com.pelvorix.android.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import com.pelvorix.android.pop.DialogTaskHandler;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.ShowDialogActivity;
import com.pelvorix.android.pop.multicopy.MultiThreadCopy;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.pop.view.utils.RemoteSynchronizer;
import com.pelvorix.android.ui.notification.TaskDialogNotifier;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.util.CommonUtils;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.view.ArchiveManager;
import com.pelvorix.android.view.CleanProgressDialog;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.PathFile;
import com.pelvorix.fs.impl.compress.CompressFileSystemException;
import com.pelvorix.fs.impl.compress.CompressEntryFile;
import com.pelvorix.fs.impl.local.EstoolClient;

import app.core.ArchiveEntry;
import app.core.ArchiveTask;
import app.core.CopyTask;
import app.core.CreateFolderTask;
import app.core.DeleteTask;
import app.core.DownloadTask;
import app.core.DownloadTask3;
import app.core.EventSource;
import app.core.ExtractTask;
import app.core.MoveTask;
import app.core.RenameTask;
import app.core.ScanTask;
import app.core.SyncTask;
import app.core.Task;
import app.core.TaskEvent;
import app.core.TaskListener;
import app.core.UploadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance serves one task. It enters dialogsByTaskId when constructed and leaves it in
 * dismiss() or removeFromActive(). Its listeners stay attached to the task until dismiss() runs
 * while the dialog is showing.
 */
public class OperationDialog extends AppDialog {
    /**
     * Public so other code can reuse the cancel behaviour. It goes through cancelTask, which does
     * nothing unless the task reports isCancellable().
     */
    public DialogInterface.OnClickListener cancelClick;
    /**
     * Shared by every instance and keyed by task id. The main constructor puts an entry, and
     * dismiss() and removeFromActive() remove it.
     */
    public static final Map<Long, Dialog> dialogsByTaskId = new HashMap<>();

    /**
     * Keeps at most one TaskDialogNotifier per task id across dialogs, so a second dialog for the
     * same task reuses the first one's notifier in updateNotifier. Entries leave the map when the
     * notifier's onTaskFinished or onTaskError runs, or in the state-5 handling.
     */
    public static final Map<Long, TaskDialogNotifier> notifiersByTaskId = new HashMap<>();
    private Activity activity;
    private DialogInterface.OnClickListener dismissClick;
    /**
     * Set true by dismiss() and false by showNow(). The state-5 runnable reads it so it only
     * releases the notifier while the dialog has not been dismissed.
     */
    private boolean dismissed = false;
    private DialogInterface.OnDismissListener dismissListener;
    /**
     * Created in the constructor, so it posts to the looper of the thread that built the dialog.
     * The task listener routes toasts, dialog rebuilds and the delayed dismiss through it instead
     * of touching the views inline.
     */
    private Handler handler;
    private TaskDialogNotifier notifier;
    /**
     * Starts true and is cleared on state 4, and on state 5 for task types outside the list
     * checked there. show() and the failure view read it to decide whether the dialog should still
     * appear.
     */
    private boolean running = true;
    private Task task;
    private TaskListener taskListener = new TaskListener() {
        // Only states 4 and 5 are handled; any other state change is ignored here.
        @Override
        public void onStateChanged(final Task task, int oldState, int newState) {
            if (newState == 4) {
                OperationDialog.this.running = false;
                boolean isDownload = task instanceof DownloadTask;
                // The failure toast is skipped for downloads and for result code 3. For example, a
                // CopyTask ending in state 4 with code 7 shows getErrorMessage(), while the same
                // task with code 3 shows nothing.
                if (!isDownload && task.getResult().code != 3) {
                    String message = OperationDialog.this.getErrorMessage();
                    if (!CommonUtils.isBlank(message)) {
                        OperationDialog.this.postToast(message);
                    }
                }
                // The dismiss is only posted here, so onTaskSucceeded and the notifier release
                // below still run while the dialog is up.
                OperationDialog.this.scheduleDismiss();
                OperationDialog.this.onTaskSucceeded(task);
                // Downloads release the notifier whenever one exists. Other task types release it
                // only when they are in the list checked next and notifications are enabled.
                if (isDownload) {
                    if (OperationDialog.this.notifier != null) {
                        OperationDialog.this.notifier.release();
                    }
                    DownloadTask downloadTask = (DownloadTask) task;
                    // When openWhenDone is set, ShowDialogActivity is launched with the target
                    // path as its data. It gets a title, a message ending in the display form of
                    // the path, and flags marking the path as a file to open.
                    if (downloadTask.openWhenDone) {
                        String path = downloadTask.getTargetPath();
                        Intent intent = new Intent(OperationDialog.this.mContext, ShowDialogActivity.class);
                        String message = OperationDialog.this.mContext.getString(2131821359, "") + "!\n" + OperationDialog.this.mContext.getString(2131823356) + PathUtils2.toDisplayPath(path);
                        intent.setData(Uri.parse(path));
                        intent.putExtra("title", OperationDialog.this.mContext.getString(2131820612));
                        intent.putExtra("message", message);
                        intent.putExtra("openfileOrFolder", true);
                        intent.putExtra("pathIsDir", false);
                        OperationDialog.this.mContext.startActivity(intent);
                    }
                } else if (OperationDialog.this.notifier != null && (((OperationDialog.this.task instanceof ArchiveTask) && !((ArchiveTask) OperationDialog.this.task).isSilent()) || (OperationDialog.this.task instanceof CopyTask) || (OperationDialog.this.task instanceof DeleteTask) || (OperationDialog.this.task instanceof MoveTask) || (OperationDialog.this.task instanceof ExtractTask) || (OperationDialog.this.task instanceof RenameTask) || (OperationDialog.this.task instanceof UploadTask) || (OperationDialog.this.task instanceof CreateFolderTask) || (OperationDialog.this.task instanceof DownloadTask3))) {
                    // This branch tests the dialog's own task field, not the listener's parameter.
                    // An ArchiveTask qualifies only when it is not silent.
                    if (FexApplication.getInstance().isNotificationEnabled()) {
                        OperationDialog.this.notifier.release();
                    }
                }
            } else if (newState == 5) {
                // Posted so the release happens on the handler's looper. The map entry is removed
                // before the release so that updateNotifier cannot hand the released notifier to
                // another dialog.
                OperationDialog.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!OperationDialog.this.dismissed && OperationDialog.this.notifier != null) {
                            OperationDialog.notifiersByTaskId.remove(Long.valueOf(task.getTaskId()));
                            OperationDialog.this.notifier.release();
                            OperationDialog.this.notifier = null;
                        }
                    }
                });
                // Archive, copy, delete, rename, download, upload and create-folder tasks keep
                // running true, which lets the failure view below take over the dialog. Every
                // other type clears it and ends in a toast and dismiss.
                if (!((task instanceof ArchiveTask) || (task instanceof CopyTask) || (task instanceof DeleteTask) || (task instanceof RenameTask) || (task instanceof DownloadTask) || (task instanceof UploadTask) || (task instanceof CreateFolderTask))) {
                    OperationDialog.this.running = false;
                }
                TaskEvent event = task.getResult();
                // The message is the MessageResult text, replaced by fixed strings for codes 12 to
                // 14. It stays null when the result carries no MessageResult and has none of those
                // codes.
                String message = OperationDialog.this.getStatusMessage(event);
                // Code 1 passes the message through unchanged, and code 15 opens a separate
                // prompt. Every other code calls onTaskError and falls back to a generic string
                // when there is no message.
                switch (event.code) {
                    case 1:
                        break;
                    case 15:
                        // Offer the root helper download when root access is missing
                        OperationDialog.this.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The prompt is built on the handler's looper. Its positive button
                                // starts an ACTION_VIEW intent and ignores any failure to launch
                                // it.
                                AppDialog.Builder builder = new AppDialog.Builder(OperationDialog.this.mContext);
                                builder.setTitle(2131822613);
                                builder.setMessage(2131822612);
                                builder.setPositiveButton(2131821195, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse("http://downloads.example/notify/1t"));
                                        try {
                                            OperationDialog.this.mContext.startActivity(intent);
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                                builder.setNegativeButton(2131821188, null);
                                builder.show();
                            }
                        });
                        break;
                    default:
                        OperationDialog.this.onTaskError(task);
                        if (message == null) {
                            message = OperationDialog.this.getString(2131823358);
                            break;
                        }
                        break;
                }
                // A blank message skips both the failure view and the toast, leaving only the
                // scheduled dismiss.
                if (!CommonUtils.isBlank(message)) {
                    // The failure view is used only when the code is not 16, running is still
                    // true, stats exist and some progress was made, which archive tasks skip. For
                    // example, a CopyTask failing after count 3 keeps the dialog open, while one
                    // failing at count 0 and bytes 0 gets a toast and closes.
                    if (event.code != 16 && OperationDialog.this.running && OperationDialog.this.task.stats != null && (OperationDialog.this.task.stats.count > 0 || OperationDialog.this.task.stats.bytes > 0 || (OperationDialog.this.task instanceof ArchiveTask))) {
                        // Copied into a final local so the posted runnable can capture it.
                        final String s = message;
                        OperationDialog.this.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // If running was cleared meanwhile, or the dialog was already
                                // shown, only the speed and time readouts are cleared. Otherwise
                                // the dialog appears now and receives the last stats first.
                                if (!OperationDialog.this.running || OperationDialog.this.showTimeMillis != 0) {
                                    OperationDialog.this.view.clearSpeedAndTime();
                                } else {
                                    OperationDialog.this.showNow();
                                    if (OperationDialog.this.task.stats != null) {
                                        OperationDialog.this.view.transferListener.onProgress(OperationDialog.this.task, OperationDialog.this.task.stats);
                                    }
                                    // Posted again so the clearing runs after the progress update
                                    // just pushed into the view.
                                    OperationDialog.this.handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            OperationDialog.this.view.clearSpeedAndTime();
                                        }
                                    });
                                }
                                // The title is chosen by task type. ScanTask, SyncTask and
                                // ArchiveTask also get a prefilled message, which s replaces below
                                // when it is not null.
                                if (OperationDialog.this.task instanceof ScanTask) {
                                    OperationDialog.this.setTitle(OperationDialog.this.mContext.getString(2131820834) + " " + OperationDialog.this.mContext.getString(2131823358));
                                    OperationDialog.this.setMessage(OperationDialog.this.mContext.getString(2131820603) + " " + OperationDialog.this.mContext.getString(2131823358) + "," + OperationDialog.this.mContext.getString(2131822223));
                                } else if (OperationDialog.this.task instanceof SyncTask) {
                                    OperationDialog.this.setTitle(OperationDialog.this.mContext.getString(2131820630) + " " + OperationDialog.this.mContext.getString(2131823358));
                                    OperationDialog.this.setMessage(OperationDialog.this.mContext.getString(2131820630) + " " + OperationDialog.this.mContext.getString(2131823358) + "," + OperationDialog.this.mContext.getString(2131822223));
                                } else if (OperationDialog.this.task instanceof ArchiveTask) {
                                    OperationDialog.this.setTitle(OperationDialog.this.mContext.getString(2131820603) + " " + OperationDialog.this.mContext.getString(2131823358));
                                    OperationDialog.this.setMessage(OperationDialog.this.mContext.getString(2131820603) + " " + OperationDialog.this.mContext.getString(2131823358) + "," + OperationDialog.this.mContext.getString(2131822223));
                                } else if (task instanceof CopyTask) {
                                    OperationDialog.this.setTitle(OperationDialog.this.mContext.getString(2131820610) + " " + OperationDialog.this.mContext.getString(2131823358));
                                } else if (task instanceof DeleteTask) {
                                    OperationDialog.this.setTitle(OperationDialog.this.mContext.getString(2131822488) + " " + OperationDialog.this.mContext.getString(2131823358));
                                } else if (task instanceof RenameTask) {
                                    OperationDialog.this.setTitle(OperationDialog.this.mContext.getString(2131820945) + " " + OperationDialog.this.mContext.getString(2131823358));
                                } else if (task instanceof DownloadTask) {
                                    OperationDialog.this.setTitle(OperationDialog.this.mContext.getString(2131823035));
                                } else if (task instanceof UploadTask) {
                                    OperationDialog.this.setTitle(OperationDialog.this.mContext.getString(2131820615) + " " + OperationDialog.this.mContext.getString(2131823358));
                                } else if (task instanceof CreateFolderTask) {
                                    OperationDialog.this.setTitle(OperationDialog.this.mContext.getString(2131820608) + " " + OperationDialog.this.mContext.getString(2131823358));
                                }
                                if (s != null) {
                                    OperationDialog.this.setMessage(s);
                                }
                                // With the condition above, only an ArchiveTask can get here with
                                // no count and no bytes, and it then also gets the view's cancel
                                // button.
                                if (OperationDialog.this.task.stats.count == 0 && OperationDialog.this.task.stats.bytes == 0) {
                                    OperationDialog.this.view.showCancelButton();
                                }
                                // Archive tasks get retry and cancel buttons. Every other type
                                // gets a plain result view with a single close button.
                                if (OperationDialog.this.task instanceof ArchiveTask) {
                                    // Result code 17 swaps the retry action for one that dismisses
                                    // the dialog and opens the root prompt, the same way the
                                    // constructor handles code 17.
                                    if (OperationDialog.this.task.getResult().code == 17) {
                                        OperationDialog.this.setConfirmButton(OperationDialog.this.mContext.getString(2131823357), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                OperationDialog.this.dismiss();
                                                EstoolClient.showRootPromptDialog(OperationDialog.this.mContext);
                                            }
                                        });
                                    } else {
                                        OperationDialog.this.setConfirmButton(OperationDialog.this.mContext.getString(2131822223), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (OperationDialog.this.task instanceof ScanTask) {
                                                    OperationDialog.this.setTitle(OperationDialog.this.mContext.getString(2131822981));
                                                } else if (OperationDialog.this.task instanceof SyncTask) {
                                                    OperationDialog.this.setTitle(OperationDialog.this.mContext.getString(2131822965));
                                                } else if (OperationDialog.this.task instanceof ArchiveTask) {
                                                    OperationDialog.this.setTitle(OperationDialog.this.mContext.getString(2131822954));
                                                }
                                                // Rebuilds the running-state buttons before the
                                                // listeners come back, so the dialog again offers
                                                // pause, resume or cancel.
                                                OperationDialog.this.setupButtons();
                                                // Restarting from the failure view re-attaches the
                                                // progress handler and state listener, which dismiss
                                                // removed, before start() runs the task again.
                                                OperationDialog.this.trackNotifier = true;
                                                // Shows the time panel again, which the failure view
                                                // had cleared for the new run.
                                                OperationDialog.this.view.setTimePanelVisibility(0);
                                                OperationDialog.this.setMessage(null);
                                                OperationDialog.this.task.addHandler(OperationDialog.this.view.transferListener);
                                                OperationDialog.this.task.addStateListener(OperationDialog.this.taskListener);
                                                // The state-5 handling removed this task's notifier
                                                // from the map, so with trackNotifier forced true
                                                // this creates a fresh notifier for the retry.
                                                OperationDialog.this.updateNotifier();
                                                if (OperationDialog.this.task instanceof ArchiveTask) {
                                                    ((ArchiveTask) OperationDialog.this.task).setAutoConfirm(true);
                                                }
                                                OperationDialog.this.task.start();
                                            }
                                        });
                                    }
                                    // This cancel does not call task.cancel(); it only dismisses
                                    // the dialog and runs the two archive cleanups.
                                    OperationDialog.this.setCancelButton(OperationDialog.this.mContext.getString(2131821184), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            OperationDialog.this.dismiss();
                                            // Cancel still removes the first entry's half-copied
                                            // file and puts failed archive entries back on the
                                            // clipboard, so the user can paste them again.
                                            OperationDialog.this.copyArchiveEntries();
                                            OperationDialog.this.addCompressedFailures();
                                        }
                                    });
                                    // Code 12 additionally marks the view through
                                    // markPasswordError, next to the message that getStatusMessage
                                    // chose for that code.
                                    if (OperationDialog.this.task.getResult().code == 12) {
                                        OperationDialog.this.view.markPasswordError();
                                    }
                                } else {
                                    // Hides the progress, wait and time panels so that only the
                                    // title and message remain.
                                    OperationDialog.this.view.setProgressVisibility(8);
                                    OperationDialog.this.view.setWaitPanelVisibility(8);
                                    OperationDialog.this.view.setTimePanelVisibility(8);
                                    OperationDialog.this.setSingleButton(OperationDialog.this.mContext.getString(2131821189), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            OperationDialog.this.dismiss();
                                        }
                                    });
                                }
                            }
                        });
                        // Returning here skips scheduleDismiss, so the failure view stays open
                        // until the user presses a button.
                        return;
                    } else {
                        OperationDialog.this.postToast(message);
                    }
                }
                // Reached for blank messages and for the toast path. The dialog closes after the
                // minimum display time.
                OperationDialog.this.scheduleDismiss();
            }
        }
    };
    /**
     * Decides whether this dialog may create a new notifier in updateNotifier. The retry path sets
     * it true.
     */
    private boolean trackNotifier = true;
    /**
     * Selects the 1.5 s delayed path in show(). The constructor sets it true and setAutoShow can
     * turn it off.
     */
    private boolean useDelay = true;
    /**
     * Stays 0 until showNow() runs. scheduleDismiss uses it to keep the dialog visible for at
     * least two seconds, and the failure view uses it to tell whether the dialog was ever shown.
     */
    private long showTimeMillis = 0;
    /**
     * Holds all content widgets. Its transferListener is the progress handler registered on the
     * task and removed again in dismiss().
     */
    private CleanProgressDialog view;
    /**
     * Both pause and resume handlers act only when isPaused() is true. Each one swaps the button
     * to the other handler, choosing the right button or the confirm button by isEnabled().
     */
    private DialogInterface.OnClickListener pauseClick;
    private DialogInterface.OnClickListener resumeClick;
    /**
     * With this set, the dialog waits for the user to confirm before the task starts. show() also
     * displays it without checking the task state.
     */
    private boolean showButtons = false;

    /**
     * Shorthand with trackNotifier true, showButtons false and showNow false.
     */
    public OperationDialog(Activity activity, String title, Task task) {
        this(activity, title, task, true, false, false);
    }

    public OperationDialog(Activity activity, String title, Task task, boolean trackNotifier) {
        this(activity, title, task, trackNotifier, false, false);
    }

    public OperationDialog(Activity activity, String title, Task task, boolean trackNotifier, boolean showButtons) {
        this(activity, title, task, trackNotifier, showButtons, false);
    }

    /**
     * Order matters here: the view must exist before buttons or listeners are set up, because both
     * of them write to it.
     */
    public OperationDialog(Activity activity, String title, Task task, boolean trackNotifier, boolean showButtons, final boolean showNow) {
        // With showNow the dialog is built on the application context rather than the activity,
        // and its window type is changed at the end of the constructor.
        super(showNow ? FexApplication.getInstance() : activity);
        this.task = task;
        this.trackNotifier = trackNotifier;
        this.showButtons = showButtons;
        // The dialog is registered under its task id before anything else runs, so the map holds
        // it even if a later step fails.
        dialogsByTaskId.put(Long.valueOf(task.getTaskId()), this);
        this.activity = activity;
        this.useDelay = true;
        setCancelable(true);
        setTitle(title);
        // The source and target come from the task's parameters. optString returns an empty string
        // when a key is absent.
        String source = this.task.getParams().optString("source");
        String target = this.task.getParams().optString("target");
        // Uri, content and remote sources are turned into display paths. Targets get the same
        // conversion only for uri and content paths, so remote targets keep their raw form.
        if (PathUtils2.isUriPath(source) ||
                PathUtils2.isContentPath(source) ||
                PathUtils2.isRemotePath(source)) {

            source = PathUtils2.toDisplayPath(source);
        }
        if (PathUtils2.isUriPath(target) ||
                PathUtils2.isContentPath(target)) {

            target = PathUtils2.toDisplayPath(target);
        }
        createView(activity, source, target);
        this.handler = new Handler();
        // Task decisions are routed to a DialogTaskHandler on the activity. dismiss() clears this
        // for every task type except downloads.
        this.task.setDecisionListener(new DialogTaskHandler(activity));
        // Only closes the dialog. The task itself keeps running.
        this.dismissClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                OperationDialog.this.dismiss();
            }
        };
        this.cancelClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                OperationDialog.this.cancelTask(OperationDialog.this.task);
            }
        };
        this.resumeClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (OperationDialog.this.task.isPaused()) {
                    OperationDialog.this.task.pause();
                    if (OperationDialog.this.task.isEnabled()) {
                        OperationDialog.this.setRightButton(OperationDialog.this.mContext.getString(2131822562), OperationDialog.this.pauseClick);
                    } else {
                        OperationDialog.this.setConfirmButton(OperationDialog.this.mContext.getString(2131822562), OperationDialog.this.pauseClick);
                    }
                }
            }
        };
        this.pauseClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (OperationDialog.this.task.isPaused()) {
                    OperationDialog.this.task.resume();
                    if (OperationDialog.this.task.isEnabled()) {
                        OperationDialog.this.setRightButton(OperationDialog.this.mContext.getString(2131820638), OperationDialog.this.resumeClick);
                    } else {
                        OperationDialog.this.setConfirmButton(OperationDialog.this.mContext.getString(2131820638), OperationDialog.this.resumeClick);
                    }
                }
            }
        };
        // With showButtons, the dialog waits for the user to confirm before start() runs the task;
        // a result type of 17 offers the root dialog instead.
        if (showButtons) {
            // Mirrors the failure view's code-17 handling: the confirm button dismisses the dialog
            // and opens the root prompt instead of starting the task.
            if (this.task.getResult().code == 17) {
                setConfirmButton(this.mContext.getString(2131823357), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        OperationDialog.this.dismiss();
                        EstoolClient.showRootPromptDialog(OperationDialog.this.mContext);
                    }
                });
            } else {
                setConfirmButton(this.mContext.getString(2131822223), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Drops any notifier state kept for this task id before updateNotifier
                        // attaches one for the run that start() begins.
                        TaskDialogNotifier.removeTask(OperationDialog.this.task.getTaskId());
                        if (OperationDialog.this.task instanceof ScanTask) {
                            OperationDialog.this.setTitle(OperationDialog.this.mContext.getString(2131822981));
                        } else if (OperationDialog.this.task instanceof SyncTask) {
                            OperationDialog.this.setTitle(OperationDialog.this.mContext.getString(2131822965));
                        } else if (OperationDialog.this.task instanceof ArchiveTask) {
                            OperationDialog.this.setTitle(OperationDialog.this.mContext.getString(2131822954));
                        }
                        OperationDialog.this.setupButtons();
                        OperationDialog.this.updateNotifier();
                        OperationDialog.this.view.setTimePanelVisibility(0);
                        OperationDialog.this.setMessage(null);
                        if (OperationDialog.this.task instanceof ArchiveTask) {
                            ((ArchiveTask) OperationDialog.this.task).setAutoConfirm(true);
                        }
                        OperationDialog.this.task.start();
                    }
                });
            }
            // Dismisses and cleans up archive entries without calling task.cancel(), unlike
            // cancelClick.
            setCancelButton(this.mContext.getString(2131821184), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    TaskDialogNotifier.removeTask(OperationDialog.this.task.getTaskId());
                    OperationDialog.this.dismiss();
                    OperationDialog.this.copyArchiveEntries();
                }
            });
        } else {
            // Without the confirm step, the buttons reflect the task's current state right away.
            setupButtons();
        }
        // Two progress handlers are added: the view's transferListener and a forwarder to
        // onTaskProgress. dismiss() removes only the first one and the state listener.
        this.task.addHandler(this.view.transferListener);
        this.task.addHandler(new EventSource() {
            @Override
            public void onProgress(Task current, EventSource.ProgressInfo info) {
                onTaskProgress(current);
            }
        });
        this.task.addStateListener(this.taskListener);
        // For a RemoteSyncTask the initial stats come from its target task when there is one. The
        // progress call still names this.task.
        Task t = this.task;
        if (t instanceof RemoteSynchronizer.RemoteSyncTask) {
            Task t1 = (ArchiveTask) ((RemoteSynchronizer.RemoteSyncTask) t).getTargetTask();
            if (t1 != null) {
                t = t1;
            }
        }
        // Seeds the view with the stats gathered so far, so a dialog attached to a task that is
        // already running shows current progress at once.
        if (t.stats != null) {
            this.view.transferListener.onProgress(this.task, t.stats);
        }
        // In confirm mode the message shows the task's stored status or a per-type default, and
        // the time panel is hidden on the next handler turn.
        if (showButtons) {
            String info = getStatusMessage(this.task.getResult());
            if (this.task instanceof ScanTask) {
                if (info == null) {
                    info = this.mContext.getString(2131820834) + " " + this.mContext.getString(2131823358) + "," + this.mContext.getString(2131822223);
                }
                setMessage(info);
            } else if (this.task instanceof SyncTask) {
                if (info == null) {
                    info = this.mContext.getString(2131820630) + " " + this.mContext.getString(2131823358) + "," + this.mContext.getString(2131822223);
                }
                setMessage(info);
            } else if (this.task instanceof ArchiveTask) {
                if (info == null) {
                    info = this.mContext.getString(2131820603) + " " + this.mContext.getString(2131823358) + "," + this.mContext.getString(2131822223);
                }
                setMessage(info);
            }
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    OperationDialog.this.view.setTimePanelVisibility(8);
                }
            });
        } else {
            // Without the confirm step the task is assumed to be running, so the notifier is
            // attached now rather than on confirm.
            updateNotifier();
        }
        if (showNow) {
            getWindow().setType(2003);
        }
    }

    /**
     * Display-only variant with no task. The log and error strings fill the view's two path slots,
     * and all progress panels are hidden.
     */
    public OperationDialog(ShowDialogActivity activity, String title, String path, String type, String log, String error, boolean showButtons) {
        super(activity);
        this.showButtons = showButtons;
        setTitle(title);
        createView(activity, log, error);
        this.handler = new Handler();
        this.view.setMessages(this.mContext.getString(2131823360, path), type);
        this.view.setProgressVisibility(8);
        this.view.setWaitPanelVisibility(8);
        this.view.setTimePanelVisibility(8);
        setSingleButton(this.mContext.getString(2131821189), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                OperationDialog.this.dismiss();
            }
        });
    }

    // Keeps the dialog visible for at least two seconds after it was shown.
    private void scheduleDismiss() {
        long elapsed = System.currentTimeMillis() - this.showTimeMillis;
        // For example, a dialog shown 500 ms ago waits 1500 ms, and one shown 3000 ms ago closes
        // at once. When showTimeMillis is still 0, elapsed is far above 2000, so the delay is 0.
        long delay = elapsed > 2000 ? 0 : 2000 - elapsed;
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                OperationDialog.this.dismiss();
            }
        }, delay);
    }

    /**
     * Picks one of four button layouts. When isPaused() is true they are background, pause or
     * resume, and cancel, reduced to two buttons when the task is not enabled. Otherwise they are
     * background and cancel, or cancel alone.
     */
    private void setupButtons() {
        if (this.task.isPaused()) {
            if (this.task.isEnabled()) {
                setNeutralButton(this.mContext.getString(2131820622), this.dismissClick);
                // State 3 gets the pauseClick handler; any other state gets resumeClick with a
                // different label.
                if (this.task.getState() == 3) {
                    setRightButton(this.mContext.getString(2131822562), this.pauseClick);
                } else {
                    setRightButton(this.mContext.getString(2131820638), this.resumeClick);
                }
                setLeftButton(this.mContext.getString(2131821184), this.cancelClick);
                return;
            }
            if (this.task.getState() == 3) {
                setConfirmButton(this.mContext.getString(2131822562), this.pauseClick);
            } else {
                setConfirmButton(this.mContext.getString(2131820638), this.resumeClick);
            }
            setCancelButton(this.mContext.getString(2131821184), this.cancelClick);
            return;
        }
        if (this.task.isEnabled()) {
            setConfirmButton(this.mContext.getString(2131820622), this.dismissClick);
            setCancelButton(this.mContext.getString(2131821184), this.cancelClick);
        } else {
            setSingleButton(this.mContext.getString(2131821184), this.cancelClick);
        }
    }

    /**
     * The view keeps a back-reference to this dialog, and its root becomes the dialog's content.
     */
    private void createView(Activity activity, String source, String target) {
        this.view = new CleanProgressDialog(activity, source, target);
        this.view.setDialog(this);
        setContentView(this.view.getRootView());
    }

    /**
     * Toasts always go through the handler, so callers on any thread can use this.
     */
    private void postToast(final String msg) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                OperationDialog.this.showToast(msg);
            }
        });
    }

    private void showToast(String msg) {
        if ((this.task instanceof CopyTask) && (this.activity instanceof FileExplorerActivity)) {
            ToastUtils.show(getContext(), msg, Toast.LENGTH_SHORT);
        } else {
            ToastUtils.show(getContext(), msg, Toast.LENGTH_SHORT);
        }
    }

    /**
     * A notifier is created only when trackNotifier is set, no notifier is mapped for this task
     * id, and the task is one of the listed types. When one is already mapped, it is adopted
     * instead. Otherwise the field keeps its current value.
     */
    private void updateNotifier() {
        if (this.trackNotifier && notifiersByTaskId.get(Long.valueOf(this.task.getTaskId())) == null) {
            if ((this.task instanceof CopyTask) || (this.task instanceof ArchiveTask) || (this.task instanceof DeleteTask) || (this.task instanceof MoveTask) || (this.task instanceof DownloadTask) || (this.task instanceof ExtractTask) || (this.task instanceof RenameTask) || (this.task instanceof UploadTask) || (this.task instanceof CreateFolderTask) || (this.task instanceof DownloadTask3)) {
                // The subclass removes its own map entry once the task finishes or fails, so a
                // later dialog for the same id creates a new notifier.
                this.notifier = new TaskDialogNotifier(this.activity, getTitle(), this.task) {
                    @Override
                    protected void onTaskFinished(Task task) {
                        OperationDialog.notifiersByTaskId.remove(Long.valueOf(task.getTaskId()));
                    }

                    @Override
                    protected void onTaskError(Task task) {
                        OperationDialog.notifiersByTaskId.remove(Long.valueOf(task.getTaskId()));
                    }
                };
                notifiersByTaskId.put(Long.valueOf(this.task.getTaskId()), this.notifier);
            }
        } else if (notifiersByTaskId.get(Long.valueOf(this.task.getTaskId())) != null) {
            this.notifier = notifiersByTaskId.get(Long.valueOf(this.task.getTaskId()));
        }
    }

    private void addCompressedFailures() {
        // Exact class comparison, so subclasses of ArchiveTask are skipped.
        if (this.task.getClass().equals(ArchiveTask.class)) {
            ArchiveTask archiveTask = (ArchiveTask) this.task;
            TaskEvent.MessageResult msgResult = null;
            Object taskResult = archiveTask.getResult().data;
            if (taskResult instanceof TaskEvent.MessageResult) {
                msgResult = (TaskEvent.MessageResult) taskResult;
            }
            // Acts only when the result data is a MessageResult whose cause is a
            // CompressFileSystemException.
            if (msgResult != null && msgResult.cause != null && (msgResult.cause instanceof CompressFileSystemException)) {
                List<FileObject> list = archiveTask.getSourceFiles();
                int size = list.size();
                // An empty source list returns without calling ArchiveManager.
                if (size > 0) {
                    List<FileObject> files = new ArrayList<>(size);
                    for (FileObject file : list) {
                        // Only sources that are CompressEntryFile instances are passed to
                        // ArchiveManager.openEntries, and only when at least one is found.
                        if (file instanceof CompressEntryFile) {
                            files.add(file);
                        }
                    }
                    if (files.size() > 0) {
                        ArchiveManager.getInstance(this.activity).openEntries(files);
                    }
                }
            }
        }
    }

    private void copyArchiveEntries() {
        // Exact class comparison again, so subclasses of ArchiveTask do nothing.
        if (this.task.getClass().equals(ArchiveTask.class)) {
            ArchiveTask archiveTask = (ArchiveTask) this.task;
            ArrayList<ArchiveEntry> list = archiveTask.getEntries();
            if (list.size() > 0) {
                ArchiveEntry entry = list.get(0);
                // Only the first entry's target is removed (CopyTask deletes), and only when it is a
                // new file left half-copied and not empty; a leftover temp file for its path goes
                // with it.
                if (entry.extractable && entry.size > 0) {
                    // The list holds the entry's path and, when one exists on disk, the temp file
                    // that MultiThreadCopy names for that path.
                    List<FileObject> fileList = new ArrayList<>();
                    String path = archiveTask.resolveArchivePath(entry.file.getPath());
                    // Falls back to the entry's target when the archive path cannot be resolved.
                    if (path == null) {
                        path = entry.target;
                    }
                    fileList.add(new PathFile(path, true));
                    File tempFile = MultiThreadCopy.getTempFile(path);
                    if (tempFile.exists()) {
                        fileList.add(new PathFile(tempFile.getPath(), true));
                    }
                    // The CopyTask is started with its third argument false and runs without this
                    // dialog attached, so no progress from it is shown here.
                    new CopyTask(FileSystemManager.getInstance(), fileList, false).start();
                }
            }
        }
    }

    /**
     * Shown as a toast after a successful cancel. The string is the task description followed by a
     * fixed suffix.
     */
    protected String getDoneMessage() {
        return this.task.getDescription() + " " + getString(2131822947);
    }

    /**
     * Codes 12, 13 and 14 always replace any MessageResult text with fixed strings. For example,
     * code 13 with text "x" returns the code-13 string, not "x". Any other code returns the text,
     * or null when there is none.
     */
    protected String getStatusMessage(TaskEvent result) {
        String info = null;
        if (result != null) {
            Object taskResult = result.data;
            if (taskResult != null && (taskResult instanceof TaskEvent.MessageResult)) {
                info = ((TaskEvent.MessageResult) taskResult).text;
            }
        }
        switch (result.code) {
            case 12:
                info = getContext().getString(2131822457);
                break;
            case 13:
                info = getContext().getString(2131821213);
                break;
            case 14:
                info = getContext().getString(2131822241);
                break;
        }
        return info;
    }

    /**
     * Toasted on state 4 unless the task is a download or the code is 3.
     */
    protected String getErrorMessage() {
        return this.task.getDescription() + " " + getString(2131822976);
    }

    /**
     * The dialog closes before task.cancel(), so the cancel takes effect with the listeners
     * already removed. A task that is not cancellable leaves the click with no effect.
     */
    protected void cancelTask(Task task) {
        if (task.isCancellable()) {
            dismiss();
            task.cancel();
            if (!CommonUtils.isBlank(getDoneMessage())) {
                postToast(getDoneMessage());
            }
        }
    }

    /**
     * Drops this dialog from the shared map without closing it.
     */
    public void removeFromActive() {
        dialogsByTaskId.remove(Long.valueOf(this.task.getTaskId()));
    }

    /**
     * Returns this so the setters can be chained after construction.
     */
    public OperationDialog setPathLabels(String source, String target) {
        this.view.setOverrideMessages(source, target);
        return this;
    }

    public OperationDialog setOption(boolean readableSize) {
        this.view.setReadableSize(readableSize);
        return this;
    }

    /**
     * Writes to the view's bottom text. The restart paths pass null when they reset the message.
     */
    public void setMessage(String msg) {
        this.view.setBottomText(msg);
    }

    /**
     * Passing false makes show() check on the next handler turn instead of after 1.5 s.
     */
    public OperationDialog setAutoShow(boolean autoShow) {
        this.useDelay = autoShow;
        return this;
    }

    /**
     * Resets dismissed and records the show time that scheduleDismiss and the failure view rely
     * on.
     */
    protected void showNow() {
        super.show();
        this.dismissed = false;
        this.showTimeMillis = System.currentTimeMillis();
    }

    /**
     * Public entry that shows the dialog at once, skipping show()'s state checks.
     */
    public void display() {
        showNow();
    }

    /**
     * The dialog is removed from the map and the activity finished before the showing check, so
     * both happen even for a dialog that never appeared.
     */
    @Override
    public void dismiss() {
        this.dismissed = true;
        if (CommonUtils.isFinishOnDismiss(this.activity)) {
            this.activity.finish();
        }
        if (this.task != null) {
            dialogsByTaskId.remove(Long.valueOf(this.task.getTaskId()));
        }
        // For a dialog that never appeared, the stored dismiss listener is called directly and the
        // task listeners stay registered. Any error from the framework dismiss is swallowed.
        if (!isShowing()) {
            if (this.dismissListener != null) {
                this.dismissListener.onDismiss(this);
            }
            try {
                super.dismiss();
                return;
            } catch (Exception e) {
                return;
            }
        }
        if (this.task != null) {
            this.task.removeHandler(this.view.transferListener);
            this.task.removeStateListener(this.taskListener);
            // Downloads keep their decision listener after the dialog closes. Every other type has
            // it cleared.
            if (!(this.task instanceof DownloadTask)) {
                this.task.setDecisionListener(null);
            }
        }
        super.dismiss();
    }

    /**
     * Keeps its own copy of the listener, so dismiss() and show() can call it for a dialog that
     * never appeared.
     */
    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
        super.setOnDismissListener(listener);
    }

    /**
     * Never shows the dialog unconditionally. Each path first checks the task state and running,
     * and may report a dismissal instead.
     */
    @Override
    public void show() {
        if (this.useDelay) {
            // The check runs after 1.5 s, so a task that finishes sooner never opens the dialog
            // and only the dismiss listener hears about it.
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // State 2 with running shows the dialog. A state other than 3, or running
                    // being false, reports a dismissal instead. State 3 with deciding set rechecks
                    // every 400 ms, and state 3 otherwise shows.
                    if (OperationDialog.this.task.getState() == 2 && OperationDialog.this.running) {
                        OperationDialog.this.showNow();
                    } else if (OperationDialog.this.task.getState() != 3 || !OperationDialog.this.running) {
                        if (OperationDialog.this.dismissListener != null) {
                            OperationDialog.this.dismissListener.onDismiss(OperationDialog.this);
                        }
                    } else if (OperationDialog.this.task.deciding) {
                        OperationDialog.this.handler.postDelayed(this, 400);
                    } else {
                        OperationDialog.this.showNow();
                    }
                }
            }, 1500);
        } else {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    // In confirm mode the dialog appears at once, because the task has not been
                    // started yet.
                    if (OperationDialog.this.showButtons) {
                        OperationDialog.this.showNow();
                    } else if (OperationDialog.this.task.getState() == 2 && OperationDialog.this.running) {
                        OperationDialog.this.showNow();
                    } else if (OperationDialog.this.task.getState() != 3 || !OperationDialog.this.running) {
                        // State 1 is polled every 400 ms until it changes. Any other state outside
                        // 2 and 3 reports a dismissal.
                        if (OperationDialog.this.task.getState() == 1) {
                            OperationDialog.this.handler.postDelayed(this, 400);
                        } else if (OperationDialog.this.dismissListener != null) {
                            OperationDialog.this.dismissListener.onDismiss(OperationDialog.this);
                        }
                    } else if (OperationDialog.this.task.deciding) {
                        OperationDialog.this.handler.postDelayed(this, 400);
                    } else {
                        OperationDialog.this.showNow();
                    }
                }
            });
        }
    }

    /**
     * Hook run on state 4, after the dismiss has been scheduled but before it runs.
     */
    protected void onTaskSucceeded(Task task) {
    }

    /**
     * Hook run on state 5 for any result code other than 1 and 15.
     */
    protected void onTaskError(Task task) {
    }

    /** Told on each progress event of the task. */
    protected void onTaskProgress(Task task) {
    }
}
