package com.pelvorix.android.pop.app.compress;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.pelvorix.android.pop.AppConstants;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.dialog.AppDialog;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.view.ArchiveFileGridViewWrapper;
import com.pelvorix.io.model.ArchiveEntryFile;

import app.core.ArchiveExtractCallback;
import app.core.ArchiveExtractor;

import java.io.File;

/**
 * Extracts one entry of the archive shown in an archive page into the archive's cache folder,
 * so that it can be opened. The handler gets message 1 with the written file's path, or 2 with
 * the error; after a wrong password isPasswordRequired is true.
 */
public class ExtractProgressDialog {
    private final Context context;
    private final Handler handler;
    private final ArchiveExtractor archive;
    private ArchiveEntryFile entry;
    private String targetName;
    private String password;
    private boolean passwordRequired;
    private volatile boolean cancelled;
    private AppDialog dialog;

    public ExtractProgressDialog(ArchiveFileGridViewWrapper wrapper, Context context, Handler handler, ArchiveExtractor archive) {
        this.context = context;
        this.handler = handler;
        this.archive = archive;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public void setEntry(ArchiveEntryFile entry) {
        this.entry = entry;
    }

    public void setPassword(String password) {
        this.password = password;
        passwordRequired = false;
    }

    /** True until a password is given, and again once it turned out wrong. */
    public boolean isPasswordRequired() {
        return password == null || passwordRequired;
    }

    /** Shows the progress and extracts the entry on a worker thread. */
    public void show() {
        cancelled = false;
        dialog = new AppDialog.Builder(context).setTitle(R.string.process_decompressing)
                .setMessage(PathUtils2.getFileName(targetName))
                .setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        cancelled = true;
                        archive.cancel();
                        d.dismiss();
                    }
                }).create();
        dialog.show();
        final ArchiveEntryFile target = entry;
        final String pwd = password;
        final String outDir = AppConstants.appDataDir + "/" + PathUtils2.toCacheName(PathUtils2.getFileName(archive.getFilePath()));
        new Thread("ExtractEntry") {
            @Override
            public void run() {
                try {
                    if (pwd != null) {
                        archive.setPassword(pwd);
                    }
                    File out = archive.extractEntryToFile(target, new ArchiveExtractCallback() {
                        public String getOutputDir() { return outDir; }
                        public String getPassword() { return pwd; }
                        public void onStart(String archiveName, long totalSize, long count) { }
                        public void onFileStart(String name, long size) { }
                        public void onProgress(long processed) { }
                        public boolean confirmOverwrite(String path) { return true; }
                        public boolean isCancelled() { return cancelled; }
                    });
                    if (!cancelled && out != null) {
                        handler.sendMessage(handler.obtainMessage(1, out.getPath()));
                    } else {
                        dismissLater();
                    }
                } catch (Exception e) {
                    String message = String.valueOf(e.getMessage());
                    if (message.contains("WRONG PASSWORD")) {
                        passwordRequired = true;
                        message = context.getString(R.string.password_incorrect);
                    }
                    dismissLater();
                    handler.sendMessage(handler.obtainMessage(2, message));
                }
            }
        }.start();
    }

    private void dismissLater() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
