/*
 * Builds an archive extraction dialog where the user picks a destination and an encoding. OK
 * validates the path and makes sure the folder exists inside a storage-access wrapper, then acts.
 * In deferred mode it only packs the choices into CompressOptions and hands them to
 * DismissCallback after the dialog closes. Otherwise it extracts through ArchiveExtractDialog when
 * extractOnly is set, or through an ExtractToBean given to the task host or to
 * CompressGridViewWrapper. destMode and destPath are shared by the radio buttons and the OK
 * handler. setExtractOnly and setTaskHost take effect only if called before OK.
 */
package com.pelvorix.android.pop.app.compress;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.ThemedLayoutInflater;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.EventTracker;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.dialog.AppDialog;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.util.EncodingChooser;
import com.pelvorix.android.util.EncodingUtils;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.view.CompressGridViewWrapper;
import com.pelvorix.android.widget.DirectoryPickerDialog;
import com.pelvorix.fs.FileObjectFilter;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.impl.local.DocumentTreeHelper;
import com.pelvorix.fs.impl.local.LocalFile;
import com.pelvorix.fs.util.FileUtils;

import java.io.File;
import java.util.List;

/**
 * 压缩对话框
 *
 */
public class CompressDialog {
    /**
     * Called only after a deferred OK, once the dialog has been dismissed.
     */
    public interface DismissCallback {
        void onDismissed(CompressDialog dialog, CompressOptions options);
    }

    /**
     * Choices handed back in deferred mode, where mode holds the destMode value.
     */
    public class CompressOptions {
        public boolean keepStructure;
        public String destination;
        public int mode;
        public String charset;
    }

    /**
     * A null value is replaced by the first entry of EncodingUtils.ENCODINGS while the dialog is
     * built.
     */
    private String encoding = null;
    private List<String> entries;
    private String archivePath;
    private Context context;
    private boolean deferred;
    private AppDialog dialog;

    /**
     * Target folder for extraction. While mode 3 is chosen it stays null until OK reads it from
     * pathEdit.
     */
    private String destPath;
    private File archiveFile;
    /**
     * 1 is the archive's folder, 2 a subfolder named after the archive, and 3 a path the user
     * types or picks. 2 is the default.
     */
    private int destMode;
    private EditText pathEdit;
    private boolean extractOnly = false;
    private DismissCallback dismissCallback;
    /**
     * Filled only in the deferred branch of OK.
     */
    private CompressOptions result;
    /**
     * Set only by a deferred OK. dismissDialog attaches the callback only when it is true, so
     * cancel never reports.
     */
    private boolean finished;
    private CompressTaskHost taskHost;
    private EditText passwordEdit;

    /**
     * 构造函数
     *
     * @param ctx 上下文
     * @param def 是否延迟操作：
     *            false -- 立刻对压缩包进行解压或添加文件；
     *            true -- 在用户点击确认后直接返回DismissCallback，实际的操作由DismissCallback指定的代码自行执行;
     * @param af  压缩包文件名
     * @param et  编码
     * @param sl  选择的条目列表
     * @param dc  对话框结束时的callback
     */
    public CompressDialog(Context ctx, boolean def, String af, String et, List<String> sl, DismissCallback dc) {

        context = ctx;
        deferred = def;
        archivePath = af;
        encoding = et;
        entries = sl;
        dismissCallback = dc;

        finished = false;

        // The dialog is built at once from af, so the archive path must be non-null.
        buildDialog();
    }

    private void buildDialog() {
        ThemedLayoutInflater inflater = ThemedLayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.compress_dialog, null);
        // Each closing path below calls dismissDialog itself, so a failed check can simply return
        // and leave the dialog open.
        AppDialog.Builder builder = new AppDialog.Builder(context).setDismissOnClick(false);

        builder.setTitle(R.string.extract_title);
        builder.setContentView(layout);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Statistics are logged only when the dialog sits in the file explorer.
                if (context instanceof FileExplorerActivity) {
                    FileExplorerActivity explorer = (FileExplorerActivity) context;
                    if (PathUtils2.isSdCardPath(explorer.getCurrentPath())) {
                        StatisticsManager.getInstance().logValue("compress_lb", "sd_unzip");
                    }
                    if (PathUtils2.isTrackedPath(explorer.getCurrentPath())){
                        EventTracker.trackExtract(context);
                    }
                }
                // Only mode 3 reads the typed path. An empty entry resets the field to "/sdcard/"
                // and keeps the dialog open, and an invalid one only shows a toast.
                if (destMode == 3) {
                    destPath = pathEdit.getText().toString().trim();
                    if (destPath.length() < 1) {
                        ToastUtils.show(context.getText(R.string.dest_dir_message), Toast.LENGTH_SHORT);
                        pathEdit.setText("/sdcard/");
                        return;
                    } else if (!FileUtils.isValidPath(destPath)) {
                        ToastUtils.show(context.getString(R.string.invalid_path), Toast.LENGTH_SHORT);
                        return;
                    }
                }
                // Folder creation and extraction run inside this wrapper for destPath, and they
                // start only when it runs the Runnable.
                DocumentTreeHelper.runWithStorageAccess("s1", context, destPath, new Runnable() {
                    @Override
                    public void run() {
                        boolean createFolderOk = false;
                        try {
                            // An existing folder counts as success. A FileSystemException from
                            // mkdirs leaves the flag false and shows the failure toast.
                            createFolderOk = LocalFile.exists(destPath) || LocalFile.mkdirs(destPath, true);
                        } catch (FileSystemException ignored) {
                        }
                        if (!createFolderOk) {
                            ToastUtils.show(context.getString(R.string.operation_create_folder_failed) + ": " + destPath, Toast.LENGTH_SHORT);
                        } else if (deferred) {
                            result = new CompressOptions();
                            // The keep-structure check box is read only here. The immediate
                            // extraction paths below do not use it.
                            CheckBox keepStructure = (CheckBox) layout.findViewById(R.id.chk_keep);
                            result.keepStructure = keepStructure.isChecked();
                            result.destination = destPath;
                            result.mode = destMode;
                            result.charset = encoding;
                            finished = true;
                            dismissDialog();
                        } else {
                            // The password stays null when no password field is present.
                            String password = null;
                            if (passwordEdit != null) {
                                password = passwordEdit.getText().toString();
                            }
                            // extractOnly goes straight to ArchiveExtractDialog. Otherwise
                            // extraction is described by an ExtractToBean, and the explorer then
                            // opens the archive view.
                            if (extractOnly) {
                                ArchiveExtractDialog extractDialog = new ArchiveExtractDialog(
                                        context,
                                        archivePath,
                                        encoding,
                                        destPath,
                                        password, entries,
                                        true,
                                        false,
                                        destMode,
                                        null
                                );
                                extractDialog.startExtraction();
                                dismissDialog();

                            } else {
                                ExtractToBean extractToBean = new ExtractToBean();
                                extractToBean.archiveFile = archivePath;
                                extractToBean.charset = encoding;
                                extractToBean.filesSelected = entries;
                                extractToBean.reload = true;
                                extractToBean.outputPath = destPath;
                                extractToBean.outputPathType = destMode;
                                extractToBean.password = password;
                                // A task host set through setTaskHost takes precedence over the
                                // static CompressGridViewWrapper.startExtract.
                                if (taskHost != null) {
                                    taskHost.setExtractInfo(extractToBean);
                                    taskHost.execute();
                                } else {
                                    CompressGridViewWrapper.startExtract(extractToBean);
                                }
                                if (context instanceof FileExplorerActivity) {
                                    final FileExplorerActivity explorer = (FileExplorerActivity) context;
                                    explorer.openPath("archive://");
                                }
                                dismissDialog();
                            }
                        }
                    }
                });
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dismissDialog();
            }
        });

        dialog = builder.create();
        final EditText pathEditF = (EditText) layout.findViewById(R.id.editTextPathName);

        // One listener serves the radio buttons and the encoding button. Each radio choice sets
        // destMode and destPath together and shows the path field only for mode 3.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.radioButtonSpecifyDirectory) {
                    destPath = null;
                    pathEdit.setVisibility(View.VISIBLE);
                    destMode = 3;
                } else if (v.getId() == R.id.radioButtonCurrentDirectory) {
                    destPath = archiveFile.getAbsoluteFile().getParentFile().getPath();
                    pathEdit.setVisibility(View.GONE);
                    destMode = 1;
                } else if (v.getId() == R.id.radioButtonArchiveDirectory) {
                    // Mode 2 takes the parent folder and appends the archive name with its part
                    // suffix and extension removed.
                    destPath = archiveFile.getAbsoluteFile().getParentFile().getPath() + "/" + FileUtils.getNameWithoutExtension(stripPartSuffix(archiveFile.getName()));
                    pathEdit.setVisibility(View.GONE);
                    destMode = 2;
                }
                if (v.getId() == R.id.encoding_button) {
                    new EncodingChooser(context, encoding,
                            new EncodingChooser.EncodingChooserListener() {
                                @Override
                                public void onEncodingSelected(String enc, String encName, int encType) {
                                    // The choice is stored only when it differs. encoding is not
                                    // null here, because a default is set while the dialog is
                                    // built, before it is shown.
                                    if (!encoding.equals(enc)) {
                                        encoding = enc;
                                        Button encBtn = (Button) layout.findViewById(R.id.encoding_button);
                                        encBtn.setText(encName);
                                    }
                                }
                            }).show();
                }
            }
        };

        // 设置压缩包文件名
        archiveFile = new File(archivePath);
        RadioButton button = (RadioButton) layout.findViewById(R.id.radioButtonArchiveDirectory);
        String dirPrefix = stripPartSuffix(stripPartSuffix(archiveFile.getName()));
        button.setText(FileUtils.getNameWithoutExtension(dirPrefix) + "/");

        button.setOnClickListener(clickListener);

        layout.findViewById(R.id.radioButtonCurrentDirectory).setOnClickListener(clickListener);
        layout.findViewById(R.id.radioButtonSpecifyDirectory).setOnClickListener(clickListener);
        layout.findViewById(R.id.darg_change_group).setOnClickListener(clickListener);

        pathEdit = pathEditF;
        // The path field starts at "/sdcard/" and stays hidden until mode 3 is picked.
        pathEdit.setText("/sdcard/");
        pathEdit.setVisibility(View.GONE);
        pathEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens at the typed path and hides names starting with a dot unless
                // hidden files are enabled in settings. Its OK copies the chosen folder into the
                // field.
                final boolean showHidden = AppSettings.getInstance().isShowHiddenFiles();
                FileObjectFilter filter = new FileObjectFilter() {
                    @Override
                    public boolean accept(FileObject item) {
                        return (!item.getName().startsWith(".")) || showHidden;
                    }
                };
                final DirectoryPickerDialog fileDialog = new DirectoryPickerDialog((Activity) context,
                        pathEdit.getText().toString(), filter, true, false);
                fileDialog.setNegativeButton(context.getString(R.string.cancel),
                        null);
                fileDialog.setNewFolderButtonText(context.getString(R.string.operation_create_folder_wo_name));
                fileDialog.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        pathEdit.setText(fileDialog.getCurrentDirectory().getPath());
                        fileDialog.close();
                    }
                });
                fileDialog.open();
            }
        });

        if (encoding == null) {
            encoding = EncodingUtils.ENCODINGS[0];
        }

        Button encBtn = (Button) layout.findViewById(R.id.encoding_button);
        encBtn.setOnClickListener(clickListener);
        String encName = EncodingChooser.getEncodingName(encoding);
        encBtn.setText(EncodingChooser.getDisplayName(context, encName));

        // These defaults match the archive-name option, so OK without touching the radio buttons
        // extracts into a folder named after the archive.
        destMode = 2;
        destPath = archiveFile.getAbsoluteFile().getParentFile().getPath() + "/" + FileUtils.getNameWithoutExtension(dirPrefix);
    }

    /**
     * Cuts a multi-volume RAR name at its last "part". "backup.part2.rar" becomes "backup.", while
     * "part1.rar" stays as is because "part" sits at index 0. Names not ending in partN.rar come
     * back unchanged.
     */
    private String stripPartSuffix(String filename) {
        if (filename.matches(".*part[0-9]+\\.rar")) {
            int lastIndex = filename.lastIndexOf("part");
            if (lastIndex > 0) {
                return filename.substring(0, lastIndex);
            }
        }
        return filename;
    }

    /**
     * The callback thus runs only after the dialog is gone, and only with a filled result.
     */
    public void dismissDialog() {
        if (finished) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    dismissCallback.onDismissed(CompressDialog.this, result);
                }
            });
        }
        dialog.dismiss();
    }

    /**
     * Must be set before OK is pressed, and it chooses ArchiveExtractDialog over the ExtractToBean
     * path.
     */
    public void setExtractOnly(boolean extractOnly) {
        this.extractOnly = extractOnly;
    }

    public void setTaskHost(CompressTaskHost taskHost) {
        this.taskHost = taskHost;
    }

    public void showDialog() {
        dialog.show();
    }
}
