/*
 * Lets the user pick a destination folder in the inherited chooser dialog, then archives the
 * incoming files into that folder. The files come either from a "files_selected" list of paths or
 * from the stream URIs of a send or send-multiple intent. Any path inside the app's own data
 * directory is dropped. The remaining FileObjects feed an ArchiveTask run inside an
 * OperationDialog, and closing that dialog finishes the activity. If nothing is left to archive, a
 * toast is shown and the activity finishes.
 */
package com.pelvorix.android.pop.app;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.pelvorix.android.pop.DialogTaskHandler;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.dialog.OperationDialog;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.ContentUriFile;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemManager;

import app.core.ArchiveTask;
import app.core.ConnectionManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SaveToESActivity extends FileChooserActivity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without a chooser dialog from the superclass, no buttons are wired and this method
        // returns without logging.
        if (this.chooserDialog == null) {
            return;
        } else {
            StatisticsManager.getInstance().logClassWithValue("act3", "save_to_es");
            this.chooserDialog.setFilterType(-1);
            this.chooserDialog.setConfirmButton(getString(2131820653), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The chooser's current folder becomes the archive destination and also names
                    // it in the task description.
                    String pathFrom = SaveToESActivity.this.chooserDialog.getCurrentPath();
                    SaveToESActivity.this.showSaveDialog(pathFrom);
                    // A no-op dismiss listener replaces any earlier one before the dismiss below,
                    // so closing the chooser here triggers nothing further; from here on the save
                    // dialog decides when the activity ends.
                    SaveToESActivity.this.chooserDialog.setDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                        }
                    });
                    SaveToESActivity.this.chooserDialog.dismiss();
                }
            });
            this.chooserDialog.setCancelButton(getString(2131821184), null);
        }
    }

    private void showSaveDialog(String pathFrom) {
        List<FileObject> infos = new ArrayList<>();
        Intent intent = getIntent();
        ArrayList<String> stringArrayListExtra = intent.getStringArrayListExtra("files_selected");
        FileSystemManager fileSystem = FileSystemManager.getInstance(this);
        // When the path list extra is present, the intent's action and streams are ignored, even
        // if the list is empty.
        if (stringArrayListExtra != null) {
            int size = stringArrayListExtra.size();
            for (int i = 0; i < size; i++) {
                String path = stringArrayListExtra.get(i);
                // Each private path is skipped silently, so a list made only of such paths ends in
                // the toast below.
                if (isAppPrivatePath(this, path)) {
                    continue;
                }
                infos.add(ConnectionManager.getInstance().getFileInfo(path));
            }
        } else {
            String action = intent.getAction();
            List<Uri> uris = null;
            if (Intent.ACTION_SEND.equals(action)) {
                Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                // A send with no stream, a send-multiple with no streams, or any other action
                // finishes the activity at once, without the toast.
                if (uri == null) {
                    finish();
                    return;
                }
                uris = Collections.singletonList(uri);
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                List<Uri> urisList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                if (urisList == null || urisList.size() == 0) {
                    finish();
                    return;
                }
                uris = urisList;
            } else {
                finish();
                return;
            }
            infos = resolveUris(this, uris);
        }
        // For example, two URIs where one resolves to null leave one entry, and the archive runs.
        // If every entry is filtered out or unresolved, the toast is shown instead.
        if (infos.size() > 0) {
            ArchiveTask task = new ArchiveTask(fileSystem, infos, ConnectionManager.getInstance().getFileInfo(pathFrom));
            task.setDescription(getString(2131821215, new Object[]{PathUtils2.getFileName(pathFrom)}));
            task.setDecisionListener(new DialogTaskHandler(this));
            task.setShowProgress(true);
            OperationDialog dialog = new OperationDialog(this, getString(2131822954), task);
            // The activity lives until the operation dialog is dismissed, whether the task
            // finishes or is cancelled.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    SaveToESActivity.this.finish();
                }
            });
            dialog.show();
            task.start();
            return;
        }
        ToastUtils.show(this, 2131822558, Toast.LENGTH_LONG);
        finish();
    }

    @NonNull
    private static List<FileObject> resolveUris(@NonNull Context context, @NonNull List<Uri> uris) {
        ArrayList<FileObject> files = new ArrayList<>(uris.size());
        FileSystemManager fileSystem = FileSystemManager.getInstance(context);
        ContentResolver contentResolver = context.getContentResolver();
        int size = uris.size();
        for (int i = 0; i < size; i++) {
            Uri uri = uris.get(i);
            FileObject file;
            if ("content".equals(uri.getScheme())) {
                file = ContentUriFile.fromUri(contentResolver, uri);
            } else {
                String path = uri.getPath();
                file = isAppPrivatePath(context, path) ? null : ConnectionManager.getInstance().getFileInfo(path);
            }
            if (file != null) {
                files.add(file);
            }
        }
        return files;
    }

    /**
     * Canonical paths resolve "." and ".." and symbolic links before comparing. Adding the
     * separator keeps a sibling such as "/d/appx" from matching a base of "/d/app", while "/d/app"
     * itself and "/d/app/files" do match.
     */
    private static boolean isAppPrivatePath(@NonNull Context context, String path) {
        if (path == null) {
            return false;
        }
        try {
            String base = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            // If either path cannot be made canonical, the path is treated as private, so its file
            // is left out.
            return true;
        }
    }
}
