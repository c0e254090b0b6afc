package com.pelvorix.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.compress.ArchiveCompressTask;
import com.pelvorix.android.pop.app.compress.ArchiveExtractDialog;
import com.pelvorix.android.pop.app.compress.CompressBean;
import com.pelvorix.android.pop.app.compress.ExtractToBean;
import com.pelvorix.android.pop.esclasses.ThemedLayoutInflater;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.dialog.AppDialog;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.util.FileUtils;

import app.core.FileBrowserHost;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The archives page (archive://): the archives compressed in this run that are there, newest first, each
 * showing its progress while it is made; a tap opens the archive. It also starts compressions
 * (showCreateDialog: name, zip/7z/gz, password) and the extractions that CompressDialog hands it.
 */
public class CompressGridViewWrapper extends FileGridViewWrapper {
    private static final List<ArchiveCompressTask> tasks = new ArrayList<>();

    public CompressGridViewWrapper(Activity activity, FileBrowserHost host, Callbacks callbacks) {
        super(activity, host, callbacks);
    }

    @Override
    protected List<FileObject> listFiles(FileObject file, TypedMap params) {
        List<FileObject> files = new ArrayList<>();
        synchronized (tasks) {
            for (ArchiveCompressTask task : tasks) {
                FileObject archive = task.getFileSystem();
                if (task.isRunning() || new File(PathUtils2.getLocalPath(archive.getPath())).exists()) {
                    files.add(archive);
                }
            }
        }
        return files;
    }

    /** A running compression shows its percentage in the row. */
    @Override
    protected void onBindDetailItem(BaseViewHolder holder, int position) {
        String path = getItemAt(position).getPath();
        synchronized (tasks) {
            for (ArchiveCompressTask task : tasks) {
                if (task.isRunning() && task.getFileSystem().getPath().equals(path)) {
                    task.setPercentView(((DetailItemViewHolder) holder).infoView);
                }
            }
        }
    }

    @Override
    public void openItem(FileObject item) {
        if (context instanceof FileExplorerActivity) {
            ((FileExplorerActivity) context).openPath(item.getPath());
        }
    }

    /** Compresses the entries selected on this page into a new archive. */
    public void showCreateDialog() {
        showCreateDialog((Activity) context, getSelectedFiles());
    }

    /**
     * Asks for the new archive's name, kind and password, then compresses the files into it, in
     * the folder of the first, and shows it on this page.
     */
    public static void showCreateDialog(final Activity activity, final List<FileObject> files) {
        if (files.isEmpty()) {
            ToastUtils.show(activity, R.string.compress_select_files, Toast.LENGTH_SHORT);
            return;
        }
        final View layout = ThemedLayoutInflater.from(activity).inflate(R.layout.compress_create_dialog, null);
        final EditText nameEdit = layout.findViewById(R.id.compress_name);
        final EditText passwordEdit = layout.findViewById(R.id.compress_password);
        final RadioGroup typeGroup = layout.findViewById(R.id.compress_type);
        String first = files.get(0).getPath();
        nameEdit.setText(files.size() == 1 ? FileUtils.getNameWithoutExtension(PathUtils2.getFileName(first))
                : PathUtils2.getFileName(PathUtils2.getParentPath(first)));
        final String folder = PathUtils2.getParentPath(first);
        new AppDialog.Builder(activity).setTitle(R.string.action_compress).setContentView(layout).setDismissOnClick(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = nameEdit.getText().toString().trim();
                        int type = typeGroup.getCheckedRadioButtonId();
                        CompressBean bean = new CompressBean();
                        bean.archiveType = type == R.id.compress_type_7z ? "7z" : type == R.id.compress_type_gz ? "gz" : "zip";
                        bean.outputFullPath = new File(folder, name + "." + bean.archiveType).getPath();
                        if (name.isEmpty() || !FileUtils.isValidPath(bean.outputFullPath)) {
                            ToastUtils.show(activity, R.string.invalid_path, Toast.LENGTH_SHORT);
                            return;
                        }
                        if (new File(bean.outputFullPath).exists()) {
                            ToastUtils.show(activity, R.string.msg_file_exists, Toast.LENGTH_SHORT);
                            return;
                        }
                        bean.password = passwordEdit.getText().toString();
                        bean.fileList = new ArrayList<>();
                        for (FileObject f : files) {
                            bean.fileList.add(f.getPath());
                        }
                        dialog.dismiss();
                        startCompress(activity, bean);
                        if (activity instanceof FileExplorerActivity) {
                            ((FileExplorerActivity) activity).openPath("archive://");
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .create().show();
    }

    public static ArchiveCompressTask startCompress(Context context, CompressBean bean) {
        ArchiveCompressTask task = new ArchiveCompressTask(context, bean);
        synchronized (tasks) {
            tasks.add(0, task);
        }
        task.start();
        return task;
    }

    /** A cancelled compression leaves the page, and its unfinished archive is deleted. */
    public static void onCompressCancelled(String outputPath) {
        synchronized (tasks) {
            for (int i = tasks.size() - 1; i >= 0; i--) {
                if (outputPath.equals(PathUtils2.getLocalPath(tasks.get(i).getFileSystem().getPath()))) {
                    tasks.remove(i);
                }
            }
        }
        new File(outputPath).delete();
    }

    /** Extracts as the bean says, with the extraction's progress dialog over the explorer. */
    public static void startExtract(ExtractToBean bean) {
        new ArchiveExtractDialog(FileExplorerActivity.getInstance(), bean.archiveFile, bean.charset, bean.outputPath,
                bean.password, bean.filesSelected, bean.reload, false, bean.outputPathType, null).startExtraction();
    }
}
