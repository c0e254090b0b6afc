package com.pelvorix.android.pop.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.util.PathUtils2;

import com.pelvorix.android.ui.dialog.TaskProgressDialog;

import app.core.AccessTasks;
import app.core.Task;

/**
 * Opened from a task notification. A finished task ("openfileOrFolder") shows its title and
 * message and offers to open the folder of the result; a running task ("task_id") shows its
 * progress in TaskProgressDialog, to be hidden (left running) or cancelled.
 */
public class ShowDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (intent.getBooleanExtra("openfileOrFolder", false)) {
            Uri data = intent.getData();
            final String path = data == null ? null : data.toString();
            final String folder = path == null || intent.getBooleanExtra("pathIsDir", true) ? path : PathUtils2.getParentPath(path);
            builder.setTitle(intent.getStringExtra("title")).setMessage(intent.getStringExtra("message"));
            builder.setNegativeButton(android.R.string.cancel, null);
            if (folder != null) {
                builder.setPositiveButton(R.string.task_open_folder, (dialog, which) -> {
                    Intent open = new Intent();
                    open.setClassName(getPackageName(), "com.pelvorix.android.pop.view.FileExplorerActivity");
                    open.putExtra("path", folder);
                    open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(open);
                });
            }
        } else {
            final Task task = Task.findById(intent.getLongExtra("task_id", -1));
            if (task == null || task.isFinished()) {
                finish();
                return;
            }
            // the task's progress, to hide (it runs on) or cancel; what it asks meanwhile is asked here
            CharSequence title = intent.getCharSequenceExtra("task_title");
            final AccessTasks asker = task.getDecisionListener();
            TaskProgressDialog progress = new TaskProgressDialog(this, String.valueOf(title != null ? title : task.getDescription()), task);
            progress.setOnDismissListener(dialog -> {
                task.setDecisionListener(asker);
                finish();
            });
            progress.show();
            return;
        }
        builder.setOnDismissListener(dialog -> finish());
        builder.show();
    }
}
