/*
 * Shows a confirmation dialog and, once the user confirms, deletes the configured image files on a
 * background thread. For each file that is removed, it sends a local broadcast, deletes the
 * database record and clears stored attributes on the main thread. Each outcome is reported to the
 * caller's DeleteCallback, and a toast gives the overall result. configure must be called before
 * showDeleteDialog, because the dialog text and the delete action read the fields it sets.
 */
package com.fenlerex.screen.recorder.picture;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenlerex.screen.recorder.ui.DurecDialog;
import com.fenlerex.screen.recorder.utils.FileUtils;

import app.core.AppContextHolder;
import app.core.DrawableIds;
import app.core.MediaIndexer;
import app.core.ResourceIds;
import app.core.StringIds;
import app.core.ThreadHelper;
import app.core.ToastUtils;
import app.core.VideoDao;
import app.core.ViewIds;

import java.io.File;
import java.util.ArrayList;

public class ImageDeleter {
    /**
     * Caller-supplied list, kept by reference; it is read only when the user confirms deletion.
     */
    private ArrayList<String> paths;
    private DeleteCallback callback;
    private Context context;
    /**
     * String resource shown as the dialog message, and the toast shown after at least one path is
     * deleted.
     */
    private int promptRes;
    private int successRes;

    public ImageDeleter(Context context) {
        this.context = context;
    }

    public interface DeleteCallback {
        void onDeleteSucceeded();

        void onDeleteFailed();
    }

    /**
     * Reads callback when the posted task runs on the main thread, not when it is queued, so a
     * null callback at that point means nothing is reported.
     */
    private void reportFailure() {
        ThreadHelper.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onDeleteFailed();
                }
            }
        });
    }

    /**
     * Each path whose file is removed is cleaned up and reported as deleted; each path that fails
     * calls onDeleteFailed. result tells whether any path succeeded.
     */
    private synchronized void deleteFiles(final ArrayList<String> paths) {
        // File removal runs off the main thread. Every follow-up that touches the callback,
        // broadcasts or toasts is posted back to the main thread.
        ThreadHelper.runInBackground(new Runnable() {
            @Override
            public void run() {
                boolean result = false;
                for (String path : paths) {
                    // TextUtils.isEmpty covers both null and "", so such entries count as failures
                    // without touching the file system.
                    if (!TextUtils.isEmpty(path) && FileUtils.deleteFile(new File(path))) {
                        result = true;
                        deleteFile(path);
                    } else {
                        reportFailure();
                    }
                }
                // Example: for paths [a, b], where a is deleted and b is missing, result is true
                // and the success toast shows, after one onDeleteFailed and one onDeleteSucceeded
                // were queued. An empty list leaves result false and shows the failure toast.
                showDeleteResult(result);
            }
        });
    }

    /**
     * Cleanup for one removed file, queued to the main thread so that listeners and the callback
     * run there.
     */
    private void deleteFile(final String path) {
        ThreadHelper.runOnMain(new Runnable() {
            @Override
            public void run() {
                sendRemoveBroadcast(path);
                VideoDao.deleteByPath(path);

                // The three attribute removals are grouped between beginTransaction and
                // endTransaction so they are applied together for this path.
                MediaIndexer.getInstance(AppContextHolder.getContext()).beginTransaction();
                MediaIndexer.getInstance(AppContextHolder.getContext()).removeAttribute(path, "attach_classname_");
                MediaIndexer.getInstance(AppContextHolder.getContext()).removeAttribute(path, "attach_pkgname_");
                MediaIndexer.getInstance(AppContextHolder.getContext()).removeAttribute(path, "attach_appname_");
                MediaIndexer.getInstance(AppContextHolder.getContext()).endTransaction();

                if (callback != null) {
                    callback.onDeleteSucceeded();
                }
            }
        });
    }

    /**
     * LocalBroadcastManager delivers only within this process, so only in-app receivers for the
     * REMOVE_IMAGE action see the path.
     */
    private void sendRemoveBroadcast(String imagePath) {
        final Intent intent = new Intent("com.fenlerex.screen.recorder.action.REMOVE_IMAGE");
        intent.putExtra("key_image_path", imagePath);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void showDeleteResult(final boolean success) {
        ThreadHelper.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    ToastUtils.show(successRes);
                } else {
                    ToastUtils.show(StringIds.durec_del_fail);
                }
            }
        });
    }

    /**
     * Overwrites any earlier configuration; call it before showDeleteDialog, because the dialog
     * reads promptRes and the delete button reads paths.
     */
    public void configure(ArrayList<String> paths, DeleteCallback callback, int promptRes, int successRes) {
        this.paths = paths;
        this.callback = callback;
        this.promptRes = promptRes;
        this.successRes = successRes;
    }

    /**
     * Builds the prompt from the shared emoji dialog layout, with the title hidden and promptRes
     * as the message.
     */
    public void showDeleteDialog() {
        final View content = LayoutInflater.from(this.context).inflate(ResourceIds.durec_emoji_dialog_layout, null);
        ((ImageView) content.findViewById(ViewIds.emoji_icon)).setImageResource(DrawableIds.durec_delete_dialog_icon);
        content.findViewById(ViewIds.emoji_title).setVisibility(View.GONE);
        ((TextView) content.findViewById(ViewIds.emoji_message)).setText(promptRes);

        DurecDialog.Builder builder = new DurecDialog.Builder(context);
        builder.setTitle(null);
        builder.setCustomView(content);
        builder.setCancelable(true);
        builder.setPositiveButton(StringIds.durec_common_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deletion is started before the dialog is dismissed; the work itself continues in
                // the background.
                deleteFiles(paths);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(StringIds.durec_common_cancel, null);
        Context context = this.context;
        // The dialog is shown only when the context is an Activity; otherwise this method does
        // nothing and nothing is deleted.
        if (context instanceof Activity) {
            builder.createWithContext(context).show();
        }
    }
}
