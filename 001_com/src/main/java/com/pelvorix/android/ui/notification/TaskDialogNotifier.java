/*
 * Shows an ongoing Android progress notification for one background Task, then replaces it with a
 * final notice or cancels it when the task reaches state 4 or 5. The constructor picks the icon
 * and title by task subtype, sets the tap intent, and registers the instance both as handler and
 * as state listener, so progress goes to onProgress and state changes go to onStateChanged. State
 * changes post a Runnable to the activity's UI thread, which rewrites the text, icon and intents.
 * All instance work locks on this and returns early once release() has set notifier to null.
 * ArchiveTasks that end in state 5 are kept in a static map by id until a broadcast sent on
 * dismissal, or removeTask, drops them.
 */
package com.pelvorix.android.ui.notification;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.app.ShowDialogActivity;
import com.pelvorix.android.pop.view.utils.RemoteSynchronizer;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.util.FileUtils;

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
import app.core.TaskListener;
import app.core.UploadTask;

import java.util.HashMap;
import java.util.Map;

public class TaskDialogNotifier extends EventSource implements TaskListener {
    /**
     * Shared by every instance: maps a task id to an ArchiveTask kept after state 5 (unless its
     * result code is 16) so it can be looked up later by id. Writes in this class synchronize on
     * the map itself; getTask and removeTask read and remove without taking that lock.
     */
    private static Map<Long, ArchiveTask> tasksById;
    /**
     * Monitor for the one-time creation and registration of progressReceiver; getLock exposes it
     * to the package.
     */
    private static Object lock = new Object();
    /**
     * Created and registered at most once per process, under lock, on the application object;
     * nothing in this class unregisters it.
     */
    private static BroadcastReceiver progressReceiver;
    /**
     * Supplies resources, the UI thread for state-change updates, and the context for building
     * intents.
     */
    private Activity activity;
    /**
     * Set to null only by release(); every callback checks it under the instance lock and does
     * nothing once it is null.
     */
    private ProgressNotification notifier;
    /**
     * Divisor applied to both max and progress values. It starts at 1, becomes 100 the first time
     * a max above Integer.MAX_VALUE is seen, and is never set back.
     */
    private int progressScale = 1;

    static {
        TaskDialogNotifier.tasksById = new HashMap<Long, ArchiveTask>();
    }

    /**
     * The title is passed to ShowDialogActivity as "task_title". Task types not matched below
     * keep the notifier's default icon and title.
     */
    public TaskDialogNotifier(final Activity activity, final CharSequence title, final Task task) {
        this.activity = activity;
        this.notifier = new ProgressNotification(activity);
        // The instanceof chain is tested in order, so a task matching several listed types gets
        // the icon and title of the first match.
        if (task instanceof CopyTask) {
            this.notifier.setSmallIcon(2131232684);
            this.notifier.setContentTitle(activity.getText(2131822958));
        }
        else if (task instanceof SyncTask) {
            this.notifier.setSmallIcon(2131232692);
            this.notifier.setContentTitle(activity.getText(2131822965));
        }
        else if (task instanceof ScanTask) {
            this.notifier.setSmallIcon(2131232710);
            this.notifier.setContentTitle(activity.getText(2131822981));
        }
        else if (task instanceof ArchiveTask) {
            this.notifier.setSmallIcon(2131232683);
            this.notifier.setContentTitle(activity.getText(2131822954));
        }
        else if (task instanceof DeleteTask) {
            this.notifier.setSmallIcon(2131232701);
            this.notifier.setContentTitle(activity.getText(2131822973));
        }
        else if (task instanceof MoveTask) {
            this.notifier.setSmallIcon(2131232696);
            this.notifier.setContentTitle(activity.getText(2131822968));
        }
        else if (task instanceof DownloadTask) {
            this.notifier.setSmallIcon(2131233057);
            this.notifier.setContentTitle(activity.getText(2131822960));
        }
        else if (task instanceof ExtractTask) {
            this.notifier.setSmallIcon(2131232672);
            this.notifier.setContentTitle(activity.getText(2131822946));
        }
        else if (task instanceof RenameTask) {
            this.notifier.setSmallIcon(2131232697);
            this.notifier.setContentTitle(activity.getText(2131822969));
        }
        else if (task instanceof RemoteSynchronizer.RemoteSyncTask) {
            this.notifier.setSmallIcon(2131232705);
            this.notifier.setContentTitle(activity.getText(2131822977));
        }
        else if (task instanceof UploadTask) {
            this.notifier.setSmallIcon(2131232691);
            this.notifier.setContentTitle(activity.getText(2131822961));
        }
        else if (task instanceof CreateFolderTask) {
            this.notifier.setSmallIcon(2131232709);
            this.notifier.setContentTitle(activity.getText(2131822957));
        }
        else if (task instanceof DownloadTask3) {
            this.notifier.setSmallIcon(2131232683);
            this.notifier.setContentTitle(activity.getText(2131820771));
        }
        // Every task starts with the same placeholder text; onProgress replaces it with the
        // current name or path.
        this.notifier.setText(activity.getText(2131823357));
        this.notifier.setOngoing(true);
        // Listed types get a tap intent to ShowDialogActivity carrying the task id, the caller's
        // title and this notification's id. SyncTask, ScanTask and any unlisted type reopen the
        // intent that launched the activity instead.
        if (task instanceof ArchiveTask || task instanceof DeleteTask || task instanceof MoveTask || task instanceof DownloadTask || task instanceof ExtractTask || task instanceof CopyTask || task instanceof RenameTask || task instanceof RemoteSynchronizer.RemoteSyncTask || task instanceof UploadTask || task instanceof CreateFolderTask || task instanceof DownloadTask3) {
            final Intent intent = new Intent();
            intent.setClassName(activity.getPackageName(), ShowDialogActivity.class.getName());
            intent.putExtra("task_id", task.getTaskId());
            intent.putExtra("task_title", title);
            intent.putExtra("notification_id", this.notifier.getId());
            this.notifier.setContentIntent(intent, true);
        }
        else {
            this.notifier.setContentIntent(activity.getIntent(), true);
        }
        // The instance is registered for both progress and state callbacks, and the notification
        // id is stored in the task's index field before the first update() posts the notification.
        task.addHandler(this);
        task.addStateListener(this);
        task.index = this.notifier.getId();
        this.notifier.update();
    }

    /**
     * Package-level access to the static monitor that guards progressReceiver creation.
     */
    static Object getLock() {
        return TaskDialogNotifier.lock;
    }

    /**
     * Returns null for an id that was never stored or has already been removed. Only ArchiveTasks
     * kept after state 5 are ever stored, so other tasks are never found here.
     */
    public static Task getTask(final long taskId) {
        return TaskDialogNotifier.tasksById.get(taskId);
    }

    /**
     * Shrinks totals that don't fit in an int. Example: max 5,000,000,000 is above 2,147,483,647,
     * so the scale becomes 100 and the notification max is 50,000,000. A later max of 1,000 then
     * shows as 10, because the scale stays at 100.
     */
    private void setMax(final long max) {
        // Values beyond the int range are scaled down before being shown
        if (max > Integer.MAX_VALUE) {
            this.progressScale = 100;
        }
        this.notifier.setMaxProgress((int)(max / this.progressScale));
    }

    /**
     * Uses the same divisor as setMax so the ratio is kept. Example: 3,000,000,000 of
     * 5,000,000,000 becomes 30,000,000 of 50,000,000, which is still 60%.
     */
    private void setProgress(final long progress) {
        this.notifier.setProgress((int)(progress / this.progressScale));
    }

    /**
     * Returns the task that was removed, or null if the id was not in the map.
     */
    public static Task removeTask(final long taskId) {
        return TaskDialogNotifier.tasksById.remove(taskId);
    }

    /**
     * Only new states 4 and 5 do anything; all other transitions are ignored. The UI Runnable
     * takes this instance's lock again and re-checks notifier, because release() may run between
     * posting and running. The Runnable cannot start its work until this method leaves its own
     * synchronized block.
     */
    @Override
    public void onStateChanged(final Task task, int oldState, final int newState) {
        synchronized (this) {
            if (this.notifier == null) {
                return;
            }
            // State 4 path: the UI rewrite is posted, then onTaskFinished runs on the calling
            // thread, so the hook can run before the notification changes.
            if (newState == 4) {
                this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (TaskDialogNotifier.this) {
                            if (TaskDialogNotifier.this.notifier == null) {
                                return;
                            }
                            // Clearing the ongoing flag first lets the user swipe the notice away,
                            // whichever branch follows.
                            TaskDialogNotifier.this.notifier.setOngoing(false);
                            // A ScanTask notice is removed outright in state 4 and is never turned
                            // into a final notice.
                            if (task instanceof ScanTask) {
                                TaskDialogNotifier.this.notifier.cancel();
                            }
                            else {
                                // Cancels the notice for any type other than DownloadTask,
                                // ArchiveTask, CopyTask, DeleteTask, RenameTask, UploadTask and
                                // CreateFolderTask (for example MoveTask or ExtractTask). It also
                                // cancels for those types when the hide-finished setting is on.
                                // Only the remaining cases build a final notice.
                                if (!(task instanceof DownloadTask) && (!(task instanceof ArchiveTask) && !(task instanceof CopyTask) && !(task instanceof DeleteTask) && !(task instanceof RenameTask) && !(task instanceof UploadTask) && !(task instanceof CreateFolderTask) || AppSettings.getInstance().isHideFinishedNotice())) {
                                    TaskDialogNotifier.this.notifier.cancel();
                                }
                                else {
                                    // text becomes the data URI of the tap intent and defaults to
                                    // the home path. Each branch below overwrites it with the
                                    // location to open. pathIsDir stays true unless a branch finds
                                    // that the location is a single file.
                                    String text = PathUtils2.getHomePath();
                                    boolean pathIsDir = true;
                                    String title = "";
                                    String message = "";
                                    if (task instanceof ArchiveTask) {
                                        // A single plain-file source names the file inside the
                                        // target folder. Example: target "/sdcard/out" and source
                                        // "a.txt" give "/sdcard/out/a.txt". The slash is added
                                        // only when missing, so "/sdcard/out/" gives the same
                                        // result. Several sources, or a folder, leave the target
                                        // folder itself.
                                        if (((ArchiveTask)task).getSourceFiles().size() == 1 && ((ArchiveTask)task).getSourceFiles().get(0).getFileType().isFile()) {
                                            final String targetDir = ((ArchiveTask)task).targetDir.getDisplayPath();
                                            final StringBuilder sb = new StringBuilder();
                                            sb.append(targetDir);
                                            if (!targetDir.endsWith("/")) {
                                                sb.append("/");
                                            }
                                            sb.append(((ArchiveTask)task).getSourceFiles().get(0).getName());
                                            // Sent as the "pathIsDir" extra, so false here means the data URI
                                            // names a file, not a folder.
                                            pathIsDir = false;
                                            text = sb.toString();
                                        }
                                        else {
                                            text = ((ArchiveTask)task).targetDir.getDisplayPath();
                                        }
                                    }
                                    if (task instanceof SyncTask) {
                                        title = TaskDialogNotifier.this.activity.getString(2131820630);
                                        message = TaskDialogNotifier.this.activity.getString(2131822242, new Object[] { PathUtils2.toDisplayPath(text) });
                                        TaskDialogNotifier.this.notifier.setContentTitle(TaskDialogNotifier.this.activity.getText(2131822964));
                                        TaskDialogNotifier.this.notifier.setText(message);
                                    }
                                    else if (task instanceof ArchiveTask) {
                                        title = TaskDialogNotifier.this.activity.getString(2131820603);
                                        message = TaskDialogNotifier.this.activity.getString(2131821214, new Object[] { PathUtils2.toDisplayPath(text) });
                                        TaskDialogNotifier.this.notifier.setContentTitle(TaskDialogNotifier.this.activity.getText(2131822953));
                                        TaskDialogNotifier.this.notifier.setText(message);
                                    }
                                    else if (task instanceof CopyTask) {
                                        title = TaskDialogNotifier.this.activity.getString(2131820610);
                                        String name;
                                        // A single plain file is shown by its bare name. Several
                                        // sources or a folder show the first name followed by an
                                        // ellipsis. The location is always the parent of the first
                                        // source. Like the other branches, this expects at least
                                        // one source file.
                                        if (((CopyTask)task).getSourceFiles().size() == 1 && ((CopyTask)task).getSourceFiles().get(0).getFileType().isFile()) {
                                            name = ((CopyTask)task).getSourceFiles().get(0).getName();
                                        }
                                        else {
                                            name = ((CopyTask)task).getSourceFiles().get(0).getName() + "\u2026";
                                        }
                                        text = PathUtils2.getParentPath(((CopyTask)task).getSourceFiles().get(0).getDisplayPath());
                                        message = TaskDialogNotifier.this.activity.getString(2131821262, new Object[] { name });
                                        TaskDialogNotifier.this.notifier.setContentTitle(TaskDialogNotifier.this.activity.getText(2131822552));
                                        TaskDialogNotifier.this.notifier.setText(message);
                                    }
                                    else if (task instanceof RenameTask) {
                                        title = TaskDialogNotifier.this.activity.getString(2131820647);
                                        text = ((RenameTask)task).getTargetPath();
                                        // Rename always uses the first source name with an
                                        // ellipsis and opens the task's target path.
                                        final String name = ((RenameTask)task).getSourceFiles().get(0).getName() + "\u2026";
                                        message = TaskDialogNotifier.this.activity.getString(2131823076, new Object[] { name });
                                        TaskDialogNotifier.this.notifier.setContentTitle(TaskDialogNotifier.this.activity.getText(2131823075));
                                        TaskDialogNotifier.this.notifier.setText(message);
                                    }
                                    else if (task instanceof DeleteTask) {
                                        title = TaskDialogNotifier.this.activity.getString(2131820658);
                                        // Deleting one plain file points at that file's own path
                                        // with pathIsDir false. Otherwise it points at the parent
                                        // of the first source, treated as a folder.
                                        if (((DeleteTask)task).getSourceFiles().size() == 1 && ((DeleteTask)task).getSourceFiles().get(0).getFileType().isFile()) {
                                            pathIsDir = false;
                                            text = ((DeleteTask)task).getSourceFiles().get(0).getDisplayPath();
                                        }
                                        else {
                                            text = PathUtils2.getParentPath(((DeleteTask)task).getSourceFiles().get(0).getDisplayPath());
                                        }
                                        message = TaskDialogNotifier.this.activity.getString(2131823475, new Object[] { PathUtils2.toDisplayPath(text) });
                                        TaskDialogNotifier.this.notifier.setContentTitle(TaskDialogNotifier.this.activity.getText(2131822974));
                                        TaskDialogNotifier.this.notifier.setText(message);
                                    }
                                    else if (task instanceof DownloadTask) {
                                        title = TaskDialogNotifier.this.activity.getString(2131820612);
                                        text = ((DownloadTask)task).getTargetPath();
                                        // The message joins a formatted string (given an empty
                                        // argument), "!" and a newline, another string, and the
                                        // display form of the target path.
                                        message = TaskDialogNotifier.this.activity.getString(2131821359, new Object[] { "" }) + "!\n" + TaskDialogNotifier.this.activity.getString(2131823356) + PathUtils2.toDisplayPath(text);
                                        TaskDialogNotifier.this.notifier.setContentTitle(TaskDialogNotifier.this.activity.getText(2131823528));
                                        TaskDialogNotifier.this.notifier.setText(message);
                                        // If isFilePath reports a file, pathIsDir becomes false;
                                        // if it throws, the exception is swallowed and pathIsDir
                                        // keeps its earlier value.
                                        try {
                                            pathIsDir = PathUtils2.isFilePath(text) ? false : pathIsDir;
                                        }
                                        catch (Exception ex) {}
                                    }
                                    else if (task instanceof UploadTask) {
                                        title = TaskDialogNotifier.this.activity.getString(2131820615);
                                        // Upload and CreateFolder open the parent of the first
                                        // source. Their message and title are two resource strings
                                        // joined together, so the same text appears in both.
                                        text = PathUtils2.getParentPath(((UploadTask)task).getSourceFiles().get(0).getDisplayPath());
                                        final String name = ((UploadTask)task).getSourceFiles().get(0).getName() + "\u2026";
                                        message = TaskDialogNotifier.this.activity.getString(2131820615).concat(TaskDialogNotifier.this.activity.getString(2131822976));
                                        TaskDialogNotifier.this.notifier.setContentTitle(TaskDialogNotifier.this.activity.getString(2131820615).concat(TaskDialogNotifier.this.activity.getString(2131822976)));
                                        TaskDialogNotifier.this.notifier.setText(message);
                                    }
                                    else if (task instanceof CreateFolderTask) {
                                        title = TaskDialogNotifier.this.activity.getString(2131820608);
                                        text = PathUtils2.getParentPath(((CreateFolderTask)task).getSourceFiles().get(0).getDisplayPath());
                                        final String name = ((CreateFolderTask)task).getSourceFiles().get(0).getName() + "\u2026";
                                        message = TaskDialogNotifier.this.activity.getString(2131820608).concat(TaskDialogNotifier.this.activity.getString(2131822976));
                                        TaskDialogNotifier.this.notifier.setContentTitle(TaskDialogNotifier.this.activity.getString(2131820608).concat(TaskDialogNotifier.this.activity.getString(2131822976)));
                                        TaskDialogNotifier.this.notifier.setText(message);
                                    }
                                    // Every final notice built in this state-4 path gets the same
                                    // icon, and refreshText pushes the new title, text and icon to
                                    // the notification.
                                    TaskDialogNotifier.this.notifier.setSmallIcon(2131232685);
                                    TaskDialogNotifier.this.notifier.refreshText();
                                    // Tapping opens ShowDialogActivity with the chosen location as
                                    // data plus title, message, an open flag and pathIsDir.
                                    // Auto-cancel makes the notice dismiss itself when tapped.
                                    final Intent intent = new Intent(TaskDialogNotifier.this.activity, ShowDialogActivity.class);
                                    intent.setData(Uri.parse(text));
                                    intent.putExtra("title", title);
                                    intent.putExtra("message", message);
                                    intent.putExtra("openfileOrFolder", true);
                                    intent.putExtra("pathIsDir", pathIsDir);
                                    TaskDialogNotifier.this.notifier.setAutoCancel(true);
                                    TaskDialogNotifier.this.notifier.setContentIntent(intent, true);
                                }
                            }
                        }
                    }
                });
                this.onTaskFinished(task);
            }
            else if (newState == 5) {
                // State 5 path. Unlike the state-4 path, the ongoing flag is cleared here on the
                // calling thread. Result code 1 cancels the notice and returns at once, so
                // onTaskError is not called for it.
                this.notifier.setOngoing(false);
                if (task.getResult().code == 1) {
                    this.notifier.cancel();
                    return;
                }
                this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (TaskDialogNotifier.this) {
                            if (TaskDialogNotifier.this.notifier == null) {
                                return;
                            }
                            // The same filter as in the state-4 path, except that ScanTask is also
                            // kept here. A failed scan therefore gets a notice unless the
                            // hide-finished setting is on.
                            if (!(task instanceof DownloadTask) && (!(task instanceof ArchiveTask) && !(task instanceof CopyTask) && !(task instanceof DeleteTask) && !(task instanceof RenameTask) && !(task instanceof ScanTask) && !(task instanceof UploadTask) && !(task instanceof CreateFolderTask) || AppSettings.getInstance().isHideFinishedNotice())) {
                                TaskDialogNotifier.this.notifier.cancel();
                            }
                            else {
                                // path defaults to the home path. The ArchiveTask block below
                                // applies the same single-file rule as the state-4 path, without
                                // tracking whether the result is a folder.
                                String path = PathUtils2.getHomePath();
                                String title = "";
                                if (task instanceof ArchiveTask) {
                                    if (((ArchiveTask)task).getSourceFiles().size() == 1 && ((ArchiveTask)task).getSourceFiles().get(0).getFileType().isFile()) {
                                        final String targetDir = ((ArchiveTask)task).targetDir.getDisplayPath();
                                        final StringBuilder sb = new StringBuilder();
                                        sb.append(targetDir);
                                        if (!targetDir.endsWith("/")) {
                                            sb.append("/");
                                        }
                                        sb.append(((ArchiveTask)task).getSourceFiles().get(0).getName());
                                        path = sb.toString();
                                    }
                                    else {
                                        path = ((ArchiveTask)task).targetDir.getDisplayPath();
                                    }
                                }
                                // Result codes 13, 14, 12 and 16 each pick a fixed message; any
                                // other code leaves this null. When set, it replaces the per-type
                                // text further down, but the per-type title stays.
                                String resultMessage = null;
                                if (task.getResult().code == 13) {
                                    resultMessage = TaskDialogNotifier.this.activity.getString(2131821213);
                                }
                                else if (task.getResult().code == 14) {
                                    resultMessage = TaskDialogNotifier.this.activity.getString(2131822241);
                                }
                                else if (task.getResult().code == 12) {
                                    resultMessage = TaskDialogNotifier.this.activity.getString(2131822457);
                                }
                                else if (task.getResult().code == 16) {
                                    resultMessage = TaskDialogNotifier.this.activity.getString(2131822553);
                                }
                                // Each branch builds a title and a text from resource strings
                                // joined with single spaces and ending in the same trailing
                                // string. For location-based types, the display form of path sits
                                // in the middle.
                                if (task instanceof SyncTask) {
                                    title = TaskDialogNotifier.this.activity.getString(2131820630) + " " + TaskDialogNotifier.this.activity.getString(2131823358);
                                    final String text = TaskDialogNotifier.this.activity.getString(2131820631) + " " + PathUtils2.toDisplayPath(path) + " " + TaskDialogNotifier.this.activity.getString(2131823358);
                                    TaskDialogNotifier.this.notifier.setContentTitle(title);
                                    TaskDialogNotifier.this.notifier.setText(text);
                                }
                                else if (task instanceof ScanTask) {
                                    title = TaskDialogNotifier.this.activity.getString(2131820834) + " " + TaskDialogNotifier.this.activity.getString(2131823358);
                                    final String text = TaskDialogNotifier.this.activity.getString(2131820605) + " " + PathUtils2.toDisplayPath(path) + " " + TaskDialogNotifier.this.activity.getString(2131823358);
                                    TaskDialogNotifier.this.notifier.setContentTitle(title);
                                    TaskDialogNotifier.this.notifier.setText(text);
                                }
                                else if (task instanceof ArchiveTask) {
                                    title = TaskDialogNotifier.this.activity.getString(2131820603) + " " + TaskDialogNotifier.this.activity.getString(2131823358);
                                    final String text = TaskDialogNotifier.this.activity.getString(2131820605) + " " + PathUtils2.toDisplayPath(path) + " " + TaskDialogNotifier.this.activity.getString(2131823358);
                                    TaskDialogNotifier.this.notifier.setContentTitle(title);
                                    TaskDialogNotifier.this.notifier.setText(text);
                                }
                                else if (task instanceof CopyTask) {
                                    if (((CopyTask)task).getSourceFiles().size() == 1 && ((CopyTask)task).getSourceFiles().get(0).getFileType().isFile()) {
                                        ((CopyTask)task).getSourceFiles().get(0).getName();
                                    }
                                    else {
                                        final String name = ((CopyTask)task).getSourceFiles().get(0).getName() + "\u2026";
                                    }
                                    // Whatever the number of sources, the copy notice names the
                                    // parent folder of the first source.
                                    path = PathUtils2.getParentPath(((CopyTask)task).getSourceFiles().get(0).getDisplayPath());
                                    final String text = TaskDialogNotifier.this.activity.getString(2131820610) + " " + PathUtils2.toDisplayPath(path) + " " + TaskDialogNotifier.this.activity.getString(2131823358);
                                    TaskDialogNotifier.this.notifier.setContentTitle(TaskDialogNotifier.this.activity.getText(2131820610) + " " + TaskDialogNotifier.this.activity.getText(2131823358));
                                    TaskDialogNotifier.this.notifier.setText(text);
                                }
                                else if (task instanceof RenameTask) {
                                    // Rename shows the first source name with an ellipsis, and
                                    // path becomes the task's target path.
                                    path = ((RenameTask)task).getTargetPath();
                                    final String name = ((RenameTask)task).getSourceFiles().get(0).getName() + "\u2026";
                                    final String text = TaskDialogNotifier.this.activity.getString(2131820945) + " " + name + " " + TaskDialogNotifier.this.activity.getText(2131823358);
                                    TaskDialogNotifier.this.notifier.setContentTitle(TaskDialogNotifier.this.activity.getText(2131820945) + " " + TaskDialogNotifier.this.activity.getText(2131823358));
                                    TaskDialogNotifier.this.notifier.setText(text);
                                }
                                else if (task instanceof DeleteTask) {
                                    if (((DeleteTask)task).getSourceFiles().size() == 1 && ((DeleteTask)task).getSourceFiles().get(0).getFileType().isFile()) {
                                        path = ((DeleteTask)task).getSourceFiles().get(0).getDisplayPath();
                                    }
                                    else {
                                        path = PathUtils2.getParentPath(((DeleteTask)task).getSourceFiles().get(0).getDisplayPath());
                                    }
                                    final String text = TaskDialogNotifier.this.activity.getString(2131822488) + " " + PathUtils2.toDisplayPath(path) + " " + TaskDialogNotifier.this.activity.getString(2131823358);
                                    // Delete uses one string for both title and text; its path is
                                    // the file itself for a single plain file and the parent
                                    // folder otherwise.
                                    TaskDialogNotifier.this.notifier.setContentTitle(text);
                                    TaskDialogNotifier.this.notifier.setText(text);
                                }
                                else if (task instanceof DownloadTask) {
                                    path = ((DownloadTask)task).getTargetPath();
                                    // Download text is one string followed directly by the display
                                    // path, with no separating space, under its own fixed title.
                                    final String text = TaskDialogNotifier.this.activity.getString(2131823356) + PathUtils2.toDisplayPath(path);
                                    TaskDialogNotifier.this.notifier.setContentTitle(TaskDialogNotifier.this.activity.getText(2131823035));
                                    TaskDialogNotifier.this.notifier.setText(text);
                                }
                                else if (task instanceof UploadTask) {
                                    // Upload and CreateFolder show the first source name with an
                                    // ellipsis, and path becomes that source's parent.
                                    path = PathUtils2.getParentPath(((UploadTask)task).getSourceFiles().get(0).getDisplayPath());
                                    final String name = ((UploadTask)task).getSourceFiles().get(0).getName() + "\u2026";
                                    final String text = TaskDialogNotifier.this.activity.getString(2131820615) + " " + name + " " + TaskDialogNotifier.this.activity.getText(2131823358);
                                    TaskDialogNotifier.this.notifier.setContentTitle(TaskDialogNotifier.this.activity.getText(2131820615) + " " + TaskDialogNotifier.this.activity.getText(2131823358));
                                    TaskDialogNotifier.this.notifier.setText(text);
                                }
                                else if (task instanceof CreateFolderTask) {
                                    path = PathUtils2.getParentPath(((CreateFolderTask)task).getSourceFiles().get(0).getDisplayPath());
                                    final String name = ((CreateFolderTask)task).getSourceFiles().get(0).getName() + "\u2026";
                                    final String text = TaskDialogNotifier.this.activity.getString(2131820608) + " " + name + " " + TaskDialogNotifier.this.activity.getText(2131823358);
                                    TaskDialogNotifier.this.notifier.setContentTitle(TaskDialogNotifier.this.activity.getText(2131820608) + " " + TaskDialogNotifier.this.activity.getText(2131823358));
                                    TaskDialogNotifier.this.notifier.setText(text);
                                }
                                // Applied after the type branches so that a known result code
                                // always wins over the per-type text.
                                if (resultMessage != null) {
                                    TaskDialogNotifier.this.notifier.setText(resultMessage);
                                }
                                // ArchiveTasks are kept for resuming unless their result code is
                                // 16. The task is stored before the intents are built, so
                                // ShowDialogActivity can find it by task_id as soon as the notice
                                // is tapped.
                                if (task instanceof ArchiveTask && task.getResult().code != 16) {
                                    synchronized (TaskDialogNotifier.tasksById) {
                                        TaskDialogNotifier.tasksById.put(task.getTaskId(), (ArchiveTask)task);
                                    }
                                    // Creation is checked and done under the shared lock, so
                                    // concurrent failures in several instances register only one
                                    // receiver for the whole process.
                                    synchronized (TaskDialogNotifier.getLock()) {
                                        if (TaskDialogNotifier.progressReceiver == null) {
                                            // Forgets a kept task once its notification is dismissed
                                            TaskDialogNotifier.progressReceiver = new BroadcastReceiver() {
                                                @Override
                                                public void onReceive(final Context context, final Intent intent) {
                                                    synchronized (TaskDialogNotifier.tasksById) {
                                                        // A broadcast without the extra falls back to -1L,
                                                        // so it removes an entry only if a task has that id.
                                                        TaskDialogNotifier.tasksById.remove(intent.getLongExtra("task_id", -1L));
                                                    }
                                                }
                                            };
                                            final IntentFilter intentFilter = new IntentFilter();
                                            intentFilter.addAction("remove_task_action");
                                            FexApplication.getInstance().registerReceiver(TaskDialogNotifier.progressReceiver, intentFilter);
                                        }
                                    }
                                    // The tap intent carries what a resumed dialog needs: the id
                                    // and title, a resume flag, the source names from the task
                                    // stats, count text from describeCount, and the task's
                                    // "source" and "target" params.
                                    final Intent dialogIntent = new Intent(TaskDialogNotifier.this.activity, ShowDialogActivity.class);
                                    dialogIntent.setData(Uri.parse(path));
                                    dialogIntent.putExtra("task_id", task.getTaskId());
                                    dialogIntent.putExtra("task_title", title);
                                    dialogIntent.putExtra("resume_task", true);
                                    dialogIntent.putExtra("task_source_names", task.stats.sourceNames);
                                    dialogIntent.putExtra("count_info", TaskDialogNotifier.this.describeCount((ArchiveTask)task));
                                    dialogIntent.putExtra("source", task.getParams().optString("source"));
                                    dialogIntent.putExtra("target", task.getParams().optString("target"));
                                    TaskDialogNotifier.this.notifier.setAutoCancel(true);
                                    TaskDialogNotifier.this.notifier.setContentIntent(dialogIntent, true);
                                    // Dismissing the notice broadcasts remove_task_action with
                                    // this task's id. progressReceiver catches it and drops the
                                    // kept task from the map.
                                    final Intent removeIntent = new Intent();
                                    removeIntent.setAction("remove_task_action");
                                    removeIntent.putExtra("task_id", task.getTaskId());
                                    TaskDialogNotifier.this.notifier.setDeleteIntent(removeIntent, false);
                                }
                                // Every notice built in the state-5 path gets this icon, including
                                // ArchiveTasks kept for resuming.
                                TaskDialogNotifier.this.notifier.setSmallIcon(2131232688);
                                TaskDialogNotifier.this.notifier.refreshText();
                            }
                        }
                    }
                });
                // Runs on the calling thread right after posting; it is skipped only in the
                // result-code-1 early return above.
                this.onTaskError(task);
            }
        }
    }

    /**
     * Hook for subclasses, called while this instance's lock is held. The posted UI Runnable
     * cannot enter its synchronized block until an override returns.
     */
    protected void onTaskFinished(final Task task) {
    }

    /**
     * Hook for subclasses, called under this instance's lock once the state-5 Runnable is posted.
     * It is not called when the result code is 1.
     */
    protected void onTaskError(final Task task) {
    }

    @Override
    public void onProgress(final Task task, final EventSource.ProgressInfo progressInfo) {
        // Progress arriving after state 4 or 5 is dropped, so it cannot overwrite the final notice
        // built by onStateChanged.
        if (task.getState() == 4 || task.getState() == 5) {
            return;
        }
        synchronized (this) {
            if (this.notifier == null) {
                return;
            }
            // Status 1 shows a fixed string and skips the numeric update and the name for that
            // report.
            if (progressInfo.status == 1) {
                this.notifier.setText(this.activity.getString(2131820987));
            }
            else {
                // bySize chooses bytes or item counts. The max changes only for a positive total
                // and progress only for a non-negative value. Example: totalCount 0 with
                // processedCount 3 keeps the previous max and sets progress 3.
                if (progressInfo.bySize) {
                    if (progressInfo.totalSize > 0L) {
                        this.setMax(progressInfo.totalSize);
                    }
                    if (progressInfo.processedSize >= 0L) {
                        this.setProgress(progressInfo.processedSize);
                    }
                }
                else {
                    if (progressInfo.totalCount > 0L) {
                        this.setMax(progressInfo.totalCount);
                    }
                    if (progressInfo.processedCount >= 0L) {
                        this.setProgress(progressInfo.processedCount);
                    }
                }
                if (progressInfo.totalSize <= 0L && progressInfo.secondaryTotal <= 0L) {
                    this.clearState();
                }
                // A ScanTask shows the current path; every other type shows the current name. Both
                // are passed through toDisplayPath.
                if (task instanceof ScanTask) {
                    this.notifier.setText(PathUtils2.toDisplayPath(progressInfo.currentPath));
                }
                else {
                    this.notifier.setText(PathUtils2.toDisplayPath(progressInfo.currentName));
                }
            }
        }
    }

    private void clearState() {
    }

    /**
     * Cancels the notification and drops the reference, so later callbacks and already-posted
     * Runnables return early. A second call finds null and skips the cancel.
     */
    public void release() {
        synchronized (this) {
            if (this.notifier != null) {
                this.notifier.cancel();
            }
            this.notifier = null;
        }
    }

    /**
     * Returns an empty string when the task has reported no progress yet. Otherwise it formats the
     * processed count together with the processed size: FileUtils turns the size into text, which
     * is then placed into a second format string before being nested into the outer one.
     */
    public String describeCount(final ArchiveTask archiveTask) {
        final EventSource.ProgressInfo progress = archiveTask.getLastProgress();
        if (progress == null) {
            return "";
        }
        final String processedSize = FileUtils.formatSize(progress.processedSize);
        return FexApplication.getInstance().getString(2131823361, new Object[] { progress.processedCount, FexApplication.getInstance().getString(2131823362, new Object[] { processedSize }) });
    }
}
