/*
 * Turns the intent that launched the transfer screen into a FileObject and carries out the
 * screen's actions on it. start sends call-log intents to the dialer; otherwise it tries several
 * resolvers in turn to map the data URI to a local path, decodes it, loads the file and reports it
 * to the view. Any failure ends in view.handleIntent. fileItem and folderPicker are shared state:
 * properties, share and copy do nothing until fileItem is set, and the copy listener reads both
 * when the user confirms a destination.
 */
package com.pelvorix.android.pop.app.transferstation;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.CallLog;
import android.text.TextUtils;

import com.pelvorix.android.pop.AppFlags;
import com.pelvorix.android.pop.AppPaths;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.utils.FileActionUtils;
import com.pelvorix.android.pop.utils.FileOperations;
import com.pelvorix.android.ui.dialog.FileInfoDialog;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.util.MimeUtils;
import com.pelvorix.android.util.PathRecorder;
import com.pelvorix.android.widget.DirectoryPickerDialog;
import com.pelvorix.fs.FileObjectFilter;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.impl.local.DocumentTreeHelper;
import com.pelvorix.fs.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TransferPresenterImpl implements TransferPresenter {

    private TransferStationView view;
    /**
     * Set only by start, and only after the file proves accessible; on failure it stays null.
     * Package-private so the nested copy task can read it.
     */
    FileObject fileItem;
    private Intent intent;
    private Uri fileUri;
    /**
     * Holds the picker last shown by showFolderPicker. CopyConfirmListener and CopyTask read it,
     * so it must be set before their callbacks run.
     */
    public DirectoryPickerDialog folderPicker;

    public TransferPresenterImpl(TransferStationView view, Intent intent) {
        this.view = view;
        this.intent = intent;
        view.setPresenter(this);
    }

    /**
     * Compares canonical paths, so .. segments and symlinks are resolved first. A separator is
     * added to the base before the prefix test: with base /a/b, both /a/b and /a/b/c pass, but
     * /a/bc fails. An IOException counts as outside.
     */
    private static boolean isInsideDirectory(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    private void openDialer() {
        try {
            Intent internalIntent = new Intent();
            internalIntent.setAction(Intent.ACTION_DIAL);
            ((Activity)view).startActivity(internalIntent);
        } catch (ActivityNotFoundException e) {
            // When no app handles the dial action, the screen falls back to its failure path for
            // the original intent.
            view.handleIntent(intent);
        }
    }

    private void showFolderPicker(Activity activity, int titleId, String title,
                                  DialogInterface.OnClickListener confirmListener, int mode,
                                  String path) {
        FileObjectFilter filter = new FileObjectFilter() {

            @Override
            public boolean accept(FileObject file) {
                // Entries whose names start with a dot are left out of the picker.
                return !file.getName().startsWith(".");
            }
        };

        folderPicker = new DirectoryPickerDialog(activity, path, filter, mode);
        folderPicker.setCancelable(false);
        folderPicker.setNeutralButton(activity.getString(R.string.menu_create), null);

        if (AppSettings.getInstance().isShowHidden()) {
            AppSettings.getInstance().isShowHidden();
            folderPicker.setFoldersOnly(true);
            folderPicker.setInitialPath(path);
        } else {
            folderPicker.setFoldersOnly(true);
        }
        folderPicker.setNavigationMode(mode);

        folderPicker.setTitle(title);

        // The supplied listener is wired to the confirm button, while the neutral create button
        // gets no listener here.
        folderPicker.setPositiveButton(activity.getString(R.string.confirm_ok),
                confirmListener);

        folderPicker.show();
    }
    /**
     * 查看具体信息
     */
    @Override
    public void showProperties(Activity activity) {
        if (fileItem == null) {
            return;
        }
        FileInfoDialog fileInfoDialog = new FileInfoDialog(activity, fileItem);
        fileInfoDialog.show();
    }

    @Override
    public void chooseCopyDestination(Activity activity) {
        if (fileItem == null) {
            return;
        }
        // The picker mode follows the global root-mode flag, and the picker opens at the default
        // path.
        int dirMode = AppFlags.rootMode ? -2 : -1;
        String path = AppPaths.getDefaultPath();
        showFolderPicker(activity, R.drawable.title_copy,
                activity.getString(R.string.dialog_copyto_title), new CopyConfirmListener(this,activity),
                dirMode,
                path);
    }

    @Override
    public String getDisplayPath() {
        // Falls back from the resolved file to the raw URI, then to the literal unknown, because
        // the screen logs this value even when start resolved nothing.
        if (fileItem == null) {
            if (fileUri == null) {
                return "unknown";
            } else {
                return fileUri.toString();
            }
        }
        return PathUtils2.formatPath(fileItem.getDisplayPath());
    }

    @Override
    public void openFile(Activity activity) {
        // With no resolved file, the raw intent and its URI path are passed on, so opening can
        // still be attempted when start could not resolve the URI.
        if (fileItem != null) {
            FileActionUtils.openFile(activity, fileItem.getPath(), fileItem.getDisplayPath());
        } else if (intent != null) {
            Uri fileToOpen = intent.getData();
            if (fileToOpen != null) {
                FileActionUtils.openIntentFile(activity, intent, fileToOpen.getPath());
            }
        }
    }

    @Override
    public void shareFile(Activity activity) {
        if (fileItem == null) {
            return;
        }
        FileOperations.shareFile(activity, fileItem.getDisplayPath());
    }

    @Override
    public void start() {
        // A null intent goes straight to the view's failure path, which shows a toast.
        if (intent == null) {
            view.handleIntent(intent);
            return;
        }
        try {
            // Intents typed as call-log content go to the dialer instead of being resolved as a
            // file.
            if (CallLog.Calls.CONTENT_TYPE.equals(intent.getType())) {
                openDialer();
                return;
            }

            fileUri =  intent.getData();
            String fileToOpen = null;

            if (fileUri == null) {
                view.handleIntent(intent);
                return;
            }
            String path = fileUri.getEncodedPath();
            String authority = fileUri.getEncodedAuthority();

            // Resolvers run in order, each only while no path has been found. First comes a
            // special resolver for URIs whose authority and path both contain the markers checked
            // here, then a context-based lookup, then a URI-only one.
            if (!TextUtils.isEmpty(authority) && !TextUtils.isEmpty(path) && authority.contains("tv.danmaku.bili") && path.contains("com.bilibili")) {
                fileToOpen = PathUtils2.resolveBiliPath(fileUri);
            }

            if (fileToOpen == null ) {
                fileToOpen = PathUtils2.getPathFromUri(FexApplication.getInstance().getApplicationContext(), fileUri);
            }

            if (fileToOpen == null) {
                fileToOpen = PathUtils2.resolveFilePath(fileUri);
            }

            // Fall back to the URI path below its first segment, placed under the default directory
            if (TextUtils.isEmpty(fileToOpen)) {
                String cpath = fileUri.getPath();
                if (!TextUtils.isEmpty(cpath)) {
                    // Example: for the path /external/Download/a.txt, the second slash is at index
                    // 9, so /Download/a.txt is appended to the default path. A path with no second
                    // slash, such as /a.txt, gets no fallback.
                    int di=cpath.indexOf("/",1);
                    if (di>-1) {
                        String drt=AppPaths.getDefaultPath();
                        String ptr=cpath.substring(di);
                        // The candidate is kept only if its decoded form, once canonicalized, lies
                        // inside the default directory, so .. segments in the URI cannot take it
                        // outside.
                        if (isInsideDirectory(drt, Uri.decode(drt + ptr))) {
                            fileToOpen = drt + ptr;
                        }
                    }
                }
            }

            if (TextUtils.isEmpty(fileToOpen)) {
                view.handleIntent(intent);
                return;
            }
            // Every resolved path is decoded once before lookup, matching the decoded form checked
            // above for the fallback.
            fileToOpen = Uri.decode(fileToOpen);
            fileItem = FileSystemManager.getInstance().getFileObject(fileToOpen);
            try {
                // A missing or inaccessible file clears fileItem so the actions stay no-ops, and
                // the view shows its failure path.
                if (fileItem == null || !fileItem.isAccessible()) {
                    fileItem = null;
                    view.handleIntent(intent);
                    return;
                }
            } catch (FileSystemException e) {
                e.printStackTrace();
            }

            String filename = fileItem.getName();
            String size = FileUtils.formatFileSize(fileItem.length());
            view.showFileInfo(fileItem, filename, size);
            // APK files put the open button into its processing label; any other type shows open.
            boolean processing = MimeUtils.getFileType(fileToOpen) == MimeUtils.TYPE_APK;
            view.setProcessing(processing);
        } catch (Exception e) {
            // Any exception thrown while resolving or displaying the file ends in the view's
            // failure path.
            view.handleIntent(intent);
        }
    }

    class CopyConfirmListener implements DialogInterface.OnClickListener {
        final TransferPresenterImpl presenter;
        final Activity activity;

        CopyConfirmListener(TransferPresenterImpl transferPresenterImpl, Activity act) {
            this.presenter=transferPresenterImpl;
            this.activity=act;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The selected path is the one handed to DocumentTreeHelper.runWithStorageAccess
            // together with CopyTask, which does the actual copy.
            String srcpath = presenter.folderPicker.getSelectedPath();
            DocumentTreeHelper.runWithStorageAccess("s2", activity, srcpath,
                    new CopyTask(this,srcpath));
        }

        class CopyTask implements Runnable {
            final CopyConfirmListener listener;
            final String destPath;
            CopyTask(CopyConfirmListener copyConfirmListener,String dest) {
                this.listener = copyConfirmListener;
                this.destPath = dest;
            }
            @Override
            public void run() {
                PathRecorder.getInstance().record(destPath, true);
                List<FileObject> paths = new ArrayList<FileObject>();
                paths.add(listener.presenter.fileItem);
                CopyConfirmListener confirmListener = listener;
                TransferPresenterImpl tranPresenter = confirmListener.presenter;
                // The list holds only the resolved fileItem, and the target is the picker's
                // current directory. The picker is dismissed after copyFiles returns.
                FileOperations.copyFiles(confirmListener.activity, paths, tranPresenter.folderPicker
                        .getCurrentDirectory(), true, true);
                listener.presenter.folderPicker.dismiss();
            }
        }
    }
}
