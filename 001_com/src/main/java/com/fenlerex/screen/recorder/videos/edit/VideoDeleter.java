/*
 * Deletes either one video path or a list of paths after the user confirms in a dialog. The file
 * work runs on a background thread, and results come back on the UI thread. For each file it
 * removes (or finds already gone), it deletes the database row through VideoDao and clears the
 * attach entries within a MediaIndexer edit. It then broadcasts DELETE_VIDEO with the path, so
 * open screens showing that file can close. Single-path results go to DeleteCallback, while batch
 * runs report start and finish to DeleteListener.
 */
package com.fenlerex.screen.recorder.videos.edit;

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

public class VideoDeleter {
    private Context context;
    
    private String videoPath;

    private ArrayList<String> paths;

    private DeleteCallback callback;

    private DeleteListener listener;

    /**
     * Called on the UI thread after a single-path delete, or when there is nothing to delete.
     */
    public interface DeleteCallback {
        void onSucceeded();

        void onFailed();
    }

    /**
     * onStart is called on the caller's thread before the batch work is queued. onFinished is
     * called on the UI thread with whether at least one path was removed.
     */
    public interface DeleteListener {
        void onStart();

        void onFinished(boolean succeeded);
    }

    public VideoDeleter(Context context, String videoPath) {
        this.context = context;
        this.videoPath = videoPath;
    }

    private void notifyDeleteFailed() {
        ThreadHelper.runOnUi(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(StringIds.durec_del_fail);

                if (callback != null) {
                    callback.onFailed();
                }
            }
        });
    }

    private void notifyDeleteSucceeded(final String path) {
        ThreadHelper.runOnUi(new Runnable() {
            @Override
            public void run() {
                broadcastDeleted(path);
                ToastUtils.show(StringIds.durec_del_success);

                if (callback != null) {
                    callback.onSucceeded();
                }
            }
        });
    }

    /**
     * A file that is already missing counts as success, so its database row and attach data are
     * still removed. The success broadcast and toast come last, after the index edit has ended.
     */
    private synchronized void deleteSingle() {
        ThreadHelper.runInBackground(new Runnable() {
            @Override
            public void run() {
                boolean result = true;
                File file = new File(videoPath);

                if (file.exists()) {
                    if (!FileUtils.deleteFile(file)) {
                        result = false;
                        notifyDeleteFailed();
                    }
                }

                if (result) {
                    VideoDao.deleteByPath(videoPath);
                    MediaIndexer.getInstance(AppContextHolder.getContext())
                            .beginEdit();
                    clearAttachData(videoPath);
                    MediaIndexer.getInstance(AppContextHolder.getContext())
                            .endEdit();
                    notifyDeleteSucceeded(videoPath);
                }

            }
        });
    }

    /**
     * Works on a copy of paths, so changes to the list after this call do not affect the run. All
     * deletions share one MediaIndexer edit session, and empty entries are skipped. The overall
     * result is true if any path succeeded. Example: three paths where one file cannot be deleted
     * still gives a success toast and onFinished(true), and only the other two are broadcast.
     */
    private synchronized void deleteBatch() {
        if (listener != null) {
            listener.onStart();
        }

        final ArrayList<String> pathsCopy = new ArrayList<>(paths);

        ThreadHelper.runInBackground(new Runnable() {
            @Override
            public void run() {
                MediaIndexer.getInstance(AppContextHolder.getContext()).beginEdit();

                boolean deleted = false;

                for (final String path : pathsCopy) {
                    if (!TextUtils.isEmpty(path)) {
                        boolean result = false;
                        File file = new File(path);

                        if (file.exists()) {
                            result = FileUtils.deleteFile(file);
                        } else {
                            result = true;
                        }

                        if (result) {
                            deleted = true;
                            clearAttachData(path);
                            VideoDao.deleteByPath(path);

                            // Each removed path is broadcast on its own from the UI thread, while
                            // the loop keeps going in the background.
                            ThreadHelper.runOnUi(new Runnable() {
                                @Override
                                public void run() {
                                    broadcastDeleted(path);
                                }
                            });
                        }
                    }
                }

                MediaIndexer.getInstance(AppContextHolder.getContext()).endEdit();

                if (deleted) {
                    ThreadHelper.runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(StringIds.durec_del_success);

                            if (listener != null) {
                                listener.onFinished(true);
                            }
                        }
                    });
                } else {
                    ThreadHelper.runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(StringIds.durec_del_fail);

                            if (listener != null) {
                                listener.onFinished(false);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * A non-empty single path takes precedence over the list. With neither set, the failure toast
     * and onFailed are reported.
     */
    private void startDelete() {
        if (!TextUtils.isEmpty(videoPath)) {
            deleteSingle();
        } else if (paths != null && paths.size() > 0) {
            deleteBatch();
        } else {
            notifyDeleteFailed();
        }
    }

    /**
     * Removes the five attach entries stored against this path in MediaIndexer.
     */
    private void clearAttachData(String videoPath) {
        MediaIndexer.getInstance(AppContextHolder.getContext()).removeAttach(videoPath,
                "attach_classname_");
        MediaIndexer.getInstance(AppContextHolder.getContext()).removeAttach(videoPath,
                "attach_pkgname_");
        MediaIndexer.getInstance(AppContextHolder.getContext()).removeAttach(videoPath,
                "attach_appname_");
        MediaIndexer.getInstance(AppContextHolder.getContext()).removeAttach(videoPath,
                "attach_app_first");
        MediaIndexer.getInstance(AppContextHolder.getContext()).removeAttach(videoPath,
                "attach_app_last");
    }

    /**
     * Uses the action and extra key that the edit result screen's receiver listens for.
     */
    private void broadcastDeleted(String videoPath) {
        Intent intent = new Intent("com.fenlerex.screen.recorder.action.DELETE_VIDEO");
        intent.putExtra("key_video_path", videoPath);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void setCallback(DeleteCallback callback) {
        this.callback = callback;
    }

    /**
     * Builds a confirmation dialog, and the positive button starts the delete and then dismisses
     * the dialog. An Activity context shows the dialog directly, and any other context hosts it
     * through DialogActivity.
     */
    public void showDeleteDialog() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(ResourceIds.durec_emoji_dialog_layout, null);
        dialogView.findViewById(ViewIds.emoji_title).setVisibility(View.GONE);
        ImageView icon = dialogView.findViewById(ViewIds.emoji_icon);
        icon.setImageResource(DrawableIds.durec_delete_dialog_icon);
        dialogView.findViewById(ViewIds.emoji_title).setVisibility(View.GONE);
        TextView message = dialogView.findViewById(ViewIds.emoji_message);
        message.setText(StringIds.durec_delete_local_video_prompt);
        
        DurecDialog.Builder builder = new DurecDialog.Builder(context);
        builder.setTitle(null);
        builder.setCustomView(dialogView);
        builder.setCancelable(true);
        builder.setPositiveButton(StringIds.durec_common_delete,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startDelete();
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(StringIds.durec_common_cancel, null);

        if (context instanceof Activity) {
            builder.createWithContext(context).show();
        } else {
            DialogActivity.showDialog(context, builder, true, false, null, "删除本地视频对话框");
        }
    }
}
