/*
 * Takes files from an explicit path list or from a share intent, lets the user pick a destination
 * folder in the inherited chooser dialog, then transfers the files there with a progress dialog.
 * onCreate wires the chooser's OK button to saveToPath. saveToPath builds the FileObject list from
 * the intent, skipping anything inside the app's own data directory, and runs a FileOperationTask
 * aimed at the chosen folder. If no usable file remains, a failure toast is shown and the activity
 * finishes.
 */
package com.pelvorix.fenlerex.explorer.app;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.pelvorix.fenlerex.explorer.OperationListener;
import com.pelvorix.android.pop.R;
import com.pelvorix.fenlerex.statistics.StatisticsManager;
import com.pelvorix.fenlerex.ui.dialog.TaskDialog;
import com.pelvorix.fenlerex.ui.view.ToastHelper;
import com.pelvorix.fenlerex.util.FileUriUtils;
import com.pelvorix.fs.ContentFileHelper;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemManager;

import es.FileOperationTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SaveToESActivity extends FileChooserActivity {
    /**
     * Compares canonical paths, so symlinks and ".." segments are resolved before the check. A
     * null path counts as outside the data directory. A path that cannot be canonicalized counts
     * as inside, so callers drop it.
     */
    private static boolean isInAppDataDir(@NonNull Context context, String path) {
        if (path == null) {
            return false;
        }
        try {
            String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The separator suffix stops sibling directories from matching: with a data directory
            // of /data/user/0/pkg, the path /data/user/0/pkgx/a fails because it does not start
            // with /data/user/0/pkg/.
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Content URIs are resolved through ContentFileHelper. Every other scheme is treated as a
     * plain path from uri.getPath() and dropped if it lies in the app data directory. URIs that
     * yield null are skipped, so the result can be shorter than the input or empty.
     */
    @NonNull
    private static List<FileObject> collectFiles(@NonNull Context context, @NonNull List<Uri> uriList) {

        ArrayList<FileObject> fileList = new ArrayList<FileObject>(uriList.size());

        FileSystemManager fileSystemManager = FileSystemManager.getInstance(context);
        ContentResolver resolver = context.getContentResolver();

        for (int i = 0, size = uriList.size(); i < size; i++) {
            Uri uri = uriList.get(i);
            FileObject fileObject = null;

            if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                fileObject = ContentFileHelper.fromContentUri(resolver, uri);
            } else if (!isInAppDataDir(context, uri.getPath())) {
                fileObject = fileSystemManager.getFileObject(uri.getPath());
            }

            if (fileObject != null) {
                fileList.add(fileObject);
            }
        }
        return fileList;
    }

    /**
     * Sources come from the "files_selected" extra when it is present. Otherwise they come from
     * the single stream of ACTION_SEND or the stream list of ACTION_SEND_MULTIPLE. Any other
     * action, or a missing or empty stream, finishes the activity without a message.
     */
    private void saveToPath(String path) {

        List<FileObject> selects = new ArrayList<FileObject>();
        Intent intent = getIntent();

        ArrayList<String> files_selected = intent.getStringArrayListExtra("files_selected");
        FileSystemManager fileSystemManager = FileSystemManager.getInstance(SaveToESActivity.this);
        if (files_selected != null) {
            for (int i = 0, size = files_selected.size(); i < size; i++) {
                String selected = files_selected.get(i);
                if (isInAppDataDir(this, selected)) {
                    continue;
                }
                selects.add(fileSystemManager.getFileObject(selected));
            }
        } else {
            String action = intent.getAction();
            if (Intent.ACTION_SEND.equals(action)) {
                Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);

                if (null == uri) {
                    finish();
                    return;
                }
                selects = collectFiles(this, Collections.singletonList(uri));
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                ArrayList<Uri> uriList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                if (uriList != null && uriList.size() != 0) {
                    selects = collectFiles(this, uriList);
                } else {
                    finish();
                    return;
                }
            } else {
                finish();
                return;
            }
        }

        // The list is empty here when every source was filtered out or could not be resolved. In
        // that case a toast reports operation_failed and no task is started.
        if (selects.size() > 0) {
            FileOperationTask task = new FileOperationTask(fileSystemManager, selects,
                    fileSystemManager.getFileObject(path));

            String targetPath = FileUriUtils.getDisplayPath(path);
            task.setDescription(getString(R.string.copying_items, targetPath));
            task.setTaskListener(new OperationListener(SaveToESActivity.this));
            task.setShowProgress(true);
            TaskDialog dialog = new TaskDialog(SaveToESActivity.this, getString(R.string.progress_moving), task);
            // Dismissing the progress dialog is what finishes the activity after a transfer has
            // started.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }

            });

            dialog.show();
            task.execute();
        } else {
            ToastHelper.show(SaveToESActivity.this, R.string.operation_failed, Toast.LENGTH_LONG);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // chooserDialog comes from FileChooserActivity. If it is null, there is no dialog to
        // attach buttons to, so setup stops here.
        if (null == chooserDialog) {
            return;
        }
        StatisticsManager.getInstance().reportEvent("act3", "save_to_es");
        chooserDialog.setDefaultButton(DialogInterface.BUTTON_POSITIVE);
        chooserDialog.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveToPath(chooserDialog.getCurrentPath());
                        // The chooser's previous dismiss listener is replaced with an empty one
                        // before dismissing. That way closing the chooser leaves the activity
                        // open, and the task dialog decides when it finishes.
                        chooserDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                            }
                        });
                        chooserDialog.dismiss();
                    }
                });
        chooserDialog.setNegativeButton(getString(R.string.cancel), null);
    }

}
