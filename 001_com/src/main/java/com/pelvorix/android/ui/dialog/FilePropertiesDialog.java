/*
 * Builds a properties panel for one file or folder. The constructor reads labels, fills the views
 * through bindViews and wires two clipboard actions. For local non-server entries, bindViews
 * starts resolveLinkTarget on a worker thread; when its root or root-filesystem test passes and a
 * link target is found, it fetches a stat record into fileInfo and switches the permission area to
 * its summary form. The owner, group and permission dialogs each build a changed stat, apply it on
 * a worker thread, then re-read the stat and refresh the views on the main thread. calculateSize
 * drives a CopySubTask scan whose listeners refresh the size views, at most every 800 ms, and
 * toggle the progress bar.
 */
package com.pelvorix.android.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.android.icon.loader.IconLoader;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.analysis.AnalysisCtrl;
import com.pelvorix.android.pop.app.diskusage.DiskUsageDialog;
import com.pelvorix.android.pop.esclasses.ESActivity;
import com.pelvorix.android.pop.esclasses.ThemedLayoutInflater;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.view.AttributesDialog;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.util.TaskExecutor;
import com.pelvorix.android.util.MimeUtils;
import com.pelvorix.android.util.CommonUtils;
import com.pelvorix.android.view.BaseViewController;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileInfo;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.impl.local.EstoolClient;
import com.pelvorix.fs.impl.local.LocalFile;
import com.pelvorix.fs.util.FileUtils;

import app.core.CopySubTask;
import app.core.DensityUtils;
import app.core.Task;
import app.core.FileTypeHelper;
import app.core.EventSource;
import app.core.TaskListener;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class FilePropertiesDialog extends BaseViewController {
    /**
     * Display path taken from the file in the constructor. When it is null the constructor returns
     * before bindViews, so every view field below stays unset.
     */
    private String path = null;
    protected FileObject file = null;
    /**
     * Assigned in bindViews. updateSizeInfo writes scan totals into the summary, size and
     * disk-size views.
     */
    private TextView itemCountView, sizeView, diskSizeView, summaryView;

    /**
     * 显示比特大小的单位
     */
    String sizeUnitLabel = "";
    /**
     * Disk-usage row. For non-server entries it is visible only when the path is local.
     */
    private View sizeRow;
    /**
     * Show fileInfo.owner and fileInfo.group. They are refreshed after each successful owner,
     * group or permission change.
     */
    TextView nameView, secondaryView;
    /**
     * Assigned only in the non-server branch of bindViews, before setPermissionRowsVisible first
     * runs, so it stays null for server entries.
     */
    private TextView permissionsView = null;
    /**
     * Nine-character mode text from formatPermissions. It is shown as three groups of three, for
     * example "rwx r-x r-x".
     */
    String permissionString;

    /**
     * Scan task, either passed to calculateSize or created there. It is null until calculateSize
     * runs, and until then updateSizeInfo does nothing.
     */
    private CopySubTask sizeCalculator;

    String fileCountLabel = "";
    String folderCountLabel = "";
    /**
     * Set to true once the attributes dialog's positive button runs applyChanges. Callers read it
     * through isModified.
     */
    private boolean modified = false;

    /**
     * Host dialog set from outside. If it is set, it is dismissed before the analysis button or
     * the path link navigates away.
     */
    public Dialog dialog = null;
    ProgressBar progressBar = null;
    /**
     * Created lazily by the analysis button's fallback branch and then reused. Progress start,
     * stop and update calls are forwarded to it once it exists.
     */
    DiskUsageDialog diskUsageDialog =  null;
    /**
     * Stat, owner and group data for the file. It is replaced only on the main thread, through the
     * postToMain callbacks.
     */
    PermissionInfo fileInfo;
    /**
     * When true, the path is shown as plain text instead of a link, and the disk-usage dialog
     * window type is set to TYPE_SYSTEM_ALERT.
     */
    boolean systemWindow;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_properties;
    }

    public FilePropertiesDialog(Context context, FileObject f) {
        this(context, f, false);

    }

    /**
     * Labels are read before the null-path check, so they are set even when no views get bound.
     */
    public FilePropertiesDialog(Context context, FileObject file, boolean systemWindow) {
        super(context);
        // Becomes true only for non-server entries whose path is both local and virtual. It hides
        // the path actions once both click listeners are attached.
        boolean hidePathActions = false;
        this.systemWindow = systemWindow;
        this.file = file;
        path = file.getDisplayPath();
        fileCountLabel = getText(R.string.property_files).toString();
        folderCountLabel = getText(R.string.property_folders).toString();
        sizeUnitLabel = getText(R.string.property_bytes).toString();
        // With no display path there is nothing to bind. Views, listeners and path actions are all
        // left as the layout defines them.
        if (path == null) {
            return;
        }
        PathUtils2.isLocalPath(this.file.getPath());
        // Entries whose file type name contains "server" take the server branch of bindViews. A
        // null file type counts as non-server.
        if (file.getFileType() != null ? file.getFileType().getName().contains("server") : false) {
            bindViews(true);
        } else {
            hidePathActions = PathUtils2.isLocalPath(path) ? PathUtils2.isVirtualPath(path) : false;
            bindViews(false);
        }

        ((TextView) findView(R.id.copy_location)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView pathView = (TextView) findView(R.id.prop_path);
                if (pathView != null) {
                    String text = pathView.getText().toString();
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        clipboard.setText(text);
                        ToastUtils.show(context, R.string.copied_to_clipboard, Toast.LENGTH_SHORT);
                    }
                }
            }
        });
        ((TextView) findView(R.id.copy_path)).setOnClickListener(new View.OnClickListener() {
            // Copies the full display path instead. Non-local paths go through getCopyablePath
            // first, and nothing is copied when that returns null.
            @Override
            public void onClick(View v) {
                String copyPath = path;
                if (!PathUtils2.isLocalPath(path)) {
                    copyPath = PathUtils2.getCopyablePath(copyPath);
                }
                if (copyPath != null) {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        clipboard.setText(copyPath);
                        ToastUtils.show(context, R.string.copied_to_clipboard, Toast.LENGTH_SHORT);
                    }
                }
            }
        });
        if (hidePathActions) {
            findView(R.id.path_actions).setVisibility(View.GONE);
        }
    }

    @SuppressLint("SetTextI18n")
    private void showOwnerDialog(final String[] owners, int choice) {
        AppDialog.Builder builder = new AppDialog.Builder(getContext());
        builder.setTitle(R.string.property_change_owner);
        builder.setSingleChoiceItems(owners, choice, (dialog, which) -> {
            dialog.dismiss();
            EstoolClient.FileStat stat = fileInfo.stat.copy();
            stat.mode = -1;
            stat.uid = EstoolClient.getIdByName(owners[which]);

            // The apply call and the re-read block, so they run on a worker thread. All view and
            // field updates are posted back to the main thread.
            TaskExecutor.postToWorker(() -> {
                if (EstoolClient.applyFileStat(getPathWithoutSlash(), stat)) {
                    PermissionInfo finfo = PermissionInfo.from(EstoolClient.getFileStat(getPathWithoutSlash()));
                    TaskExecutor.postToMain(() -> {
                        fileInfo = finfo;
                        nameView.setText(finfo.owner);
                        secondaryView.setText(fileInfo.group);
                        permissionString = formatPermissions(fileInfo.stat);
                        // Relies on formatPermissions always returning exactly nine characters, so
                        // the substrings 0-3, 3-6 and 6-9 never go out of range.
                        permissionsView.setText(permissionString.substring(0, 3) + " " + permissionString.substring(3, 6) + " " + permissionString.substring(6, 9));
                    });
                } else {
                    TaskExecutor.postToMain(() -> ToastUtils.show(getContext(), R.string.permission_failed, Toast.LENGTH_SHORT));
                }
            });


        });

        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Maps mode bits to checkboxes. Bits 8, 7 and 6 are user read, write and execute; bits 5 to 3
     * are the same for group, and bits 2 to 0 for others. Bits 11, 10 and 9 are the su, sg and st
     * boxes. For example, mode 0755 checks all three user boxes, and read and execute for both
     * group and others.
     */
    private void showPermissionDialog() {

        View v = ThemedLayoutInflater.from(getContext()).inflate(R.layout.dialog_permission_check, null);


        // Each row reuses the ids cb_read, cb_write and cb_exec. The lookups are therefore scoped
        // to that row's TableRow, not to the whole view.
        TableRow tableRow = v.findViewById(R.id.user_row);
        CheckBox r = tableRow.findViewById(R.id.cb_read);
        CheckBox w = tableRow.findViewById(R.id.cb_write);
        CheckBox e = tableRow.findViewById(R.id.cb_exec);
        if ((fileInfo.stat.mode & (1 << 8)) != 0) {
            r.setChecked(true);
        }
        if ((fileInfo.stat.mode & (1 << 7)) != 0) {
            w.setChecked(true);
        }
        if ((fileInfo.stat.mode & (1 << 6)) != 0) {
            e.setChecked(true);
        }


        tableRow = v.findViewById(R.id.group_row);
        final CheckBox group_r = tableRow.findViewById(R.id.cb_read);
        final CheckBox group_w = tableRow.findViewById(R.id.cb_write);
        final CheckBox group_e = tableRow.findViewById(R.id.cb_exec);
        if ((fileInfo.stat.mode & (1 << 5)) != 0) {
            group_r.setChecked(true);
        }
        if ((fileInfo.stat.mode & (1 << 4)) != 0) {
            group_w.setChecked(true);
        }
        if ((fileInfo.stat.mode & (1 << 3)) != 0) {
            group_e.setChecked(true);
        }

        tableRow = v.findViewById(R.id.other_row);
        final CheckBox other_r = tableRow.findViewById(R.id.cb_read);
        final CheckBox other_w = tableRow.findViewById(R.id.cb_write);
        final CheckBox other_e = tableRow.findViewById(R.id.cb_exec);
        if ((fileInfo.stat.mode & (1 << 2)) != 0) {
            other_r.setChecked(true);
        }
        if ((fileInfo.stat.mode & (1 << 1)) != 0) {
            other_w.setChecked(true);
        }
        if ((fileInfo.stat.mode & (1 << 0)) != 0) {
            other_e.setChecked(true);
        }

        final CheckBox su = v.findViewById(R.id.cb_su);
        final CheckBox sg = v.findViewById(R.id.cb_sg);
        final CheckBox st = v.findViewById(R.id.cb_st);
        if ((fileInfo.stat.mode & (1 << 11)) != 0) {
            su.setChecked(true);
        }
        if ((fileInfo.stat.mode & (1 << 10)) != 0) {
            sg.setChecked(true);
        }
        if ((fileInfo.stat.mode & (1 << 9)) != 0) {
            st.setChecked(true);
        }
        AppDialog.Builder builder = new AppDialog.Builder(getContext());
        builder.setTitle(R.string.properties_permissions);

        builder.setContentView(v);


        builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton(R.string.action_change_permissions, new DialogInterface.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Writes every checkbox state into fileInfo.stat.mode, setting or clearing each of
                // the twelve bits. Every bit is rewritten from a checkbox, so unchecking a box
                // clears a bit that was set before.
                dialog.dismiss();
                EstoolClient.FileStat old = fileInfo.stat.copy();
                if (other_e.isChecked()) {
                    fileInfo.stat.mode |= (1 << 0);
                } else {
                    fileInfo.stat.mode &= ~(1 << 0);
                }

                if (other_w.isChecked()) {
                    fileInfo.stat.mode |= (1 << 1);
                } else {
                    fileInfo.stat.mode &= ~(1 << 1);
                }
                if (other_r.isChecked()) {
                    fileInfo.stat.mode |= (1 << 2);
                } else {
                    fileInfo.stat.mode &= ~(1 << 2);
                }

                if (group_e.isChecked()) {
                    fileInfo.stat.mode |= (1 << 3);
                } else {
                    fileInfo.stat.mode &= ~(1 << 3);
                }
                if (group_w.isChecked()) {
                    fileInfo.stat.mode |= (1 << 4);
                } else {
                    fileInfo.stat.mode &= ~(1 << 4);
                }
                if (group_r.isChecked()) {
                    fileInfo.stat.mode |= (1 << 5);
                } else {
                    fileInfo.stat.mode &= ~(1 << 5);
                }

                if (e.isChecked()) {
                    fileInfo.stat.mode |= (1 << 6);
                } else {
                    fileInfo.stat.mode &= ~(1 << 6);
                }
                if (w.isChecked()) {
                    fileInfo.stat.mode |= (1 << 7);
                } else {
                    fileInfo.stat.mode &= ~(1 << 7);
                }
                if (r.isChecked()) {
                    fileInfo.stat.mode |= (1 << 8);
                } else {
                    fileInfo.stat.mode &= ~(1 << 8);
                }

                if (st.isChecked()) {
                    fileInfo.stat.mode |= (1 << 9);
                } else {
                    fileInfo.stat.mode &= ~(1 << 9);
                }
                if (sg.isChecked()) {
                    fileInfo.stat.mode |= (1 << 10);
                } else {
                    fileInfo.stat.mode &= ~(1 << 10);
                }
                if (su.isChecked()) {
                    fileInfo.stat.mode |= (1 << 11);
                } else {
                    fileInfo.stat.mode &= ~(1 << 11);
                }

                // The uid of -1 goes only into the snapshot taken on the next line. The mode and
                // uid saved in old are then written back, so fileInfo keeps the values it was read
                // with until the re-read replaces it.
                fileInfo.stat.uid = -1;
                EstoolClient.FileStat stat = fileInfo.stat.copy();
                fileInfo.stat.mode = old.mode;
                fileInfo.stat.uid = old.uid;


                // Same worker-then-main pattern as the owner dialog. A refused change shows
                // permission_failed.
                TaskExecutor.postToWorker(() -> {
                    if (EstoolClient.applyFileStat(getPathWithoutSlash(), stat)) {
                        PermissionInfo finfo = PermissionInfo.from(EstoolClient.getFileStat(getPathWithoutSlash()));
                        TaskExecutor.postToMain(() -> {
                            fileInfo = finfo;
                            nameView.setText(finfo.owner);
                            secondaryView.setText(fileInfo.group);
                            permissionString = formatPermissions(fileInfo.stat);
                            permissionsView.setText(permissionString.substring(0, 3) + " " + permissionString.substring(3, 6) + " " + permissionString.substring(6, 9));
                        });
                    } else {
                        TaskExecutor.postToMain(() -> ToastUtils.show(FilePropertiesDialog.this.getContext(), R.string.permission_failed, Toast.LENGTH_SHORT));
                    }
                });


            }
        });
        builder.show();
    }

    /**
     * Toggles the three attribute layouts and the user_detail block together. When visible is
     * true, it reads fileInfo.owner and fileInfo.group, so fileInfo must be non-null;
     * setPermissionRowsVisible checks this before calling it with true.
     */
    private void setButtonsVisible(boolean visible) {
        LinearLayout linearLayout1 = (LinearLayout) findView(R.id.attrs_base);
        LinearLayout linearLayout2 = (LinearLayout) findView(R.id.attrs_more);
        LinearLayout linearLayout3 = (LinearLayout) findView(R.id.attrs_diskusage);

        if (visible) {
            nameView.setText(fileInfo.owner);
            secondaryView.setText(fileInfo.group);
            linearLayout1.setVisibility(View.VISIBLE);
            linearLayout2.setVisibility(View.VISIBLE);
            linearLayout3.setVisibility(View.VISIBLE);
            findView(R.id.user_detail).setVisibility(View.VISIBLE);

            TextView tv = (TextView) findView(R.id.tv_change_permission);
            tv.setOnClickListener(v -> {
                showPermissionDialog();
            });
            tv = (TextView) findView(R.id.tv_change_owner);
            tv.setOnClickListener(v -> {
                // Owner and group lists may be absent, and then the click does nothing. indexOf
                // falls back to 0 when the current owner is not in the list, so the first entry is
                // preselected.
                if (fileInfo.owners == null) {
                    return;
                }

                showOwnerDialog(fileInfo.owners, indexOf(fileInfo.owners, fileInfo.owner));
            });

            tv = (TextView) findView(R.id.tv_change_group);
            tv.setOnClickListener(v -> {
                if (fileInfo.groups == null) {
                    return;
                }

                showGroupDialog(fileInfo.groups, indexOf(fileInfo.groups, fileInfo.group));
            });

        } else {
            linearLayout1.setVisibility(View.GONE);
            linearLayout2.setVisibility(View.GONE);
            linearLayout3.setVisibility(View.GONE);
            findView(R.id.user_detail).setVisibility(View.GONE);
        }


    }

    /**
     * Runs only if bindViews found a progress bar. INVISIBLE keeps the bar's layout space, and any
     * exception on the main thread is swallowed.
     */
    private void hideProgress() {

        if (progressBar != null) {
            CommonUtils.postToMain(new Runnable() {
                public void run() {
                    try {
                        progressBar.setVisibility(View.INVISIBLE);
                        if (diskUsageDialog != null)
                            diskUsageDialog.stopProgress();
                    } catch (Exception ex) {
                        // do nothing
                    }
                }
            });
        }

    }

    /**
     * Reads the totals on the main thread at the moment the runnable runs. Limited paths show only
     * visitCount under a file-count label. Other paths combine both counts: visitCount 12 and
     * listCount 3 give "12 <files label>, 3 <folders label>". The disk-size view, fed from
     * weightedSize, is updated only for local paths.
     */
    private void updateSizeInfo() {
        if (sizeCalculator != null) {
            CommonUtils.postToMain(new Runnable() {
                public void run() {
                    CopySubTask.Node progress = sizeCalculator.getTotals();

                    if (PathUtils2.isLimitedPath(file.getPath())) {
                        itemCountView.setText(R.string.property_file_count);
                        summaryView.setText(String.valueOf(progress.visitCount));
                    } else {
                        String summaryText = progress.visitCount + " " + fileCountLabel + ", " + progress.listCount + " " + folderCountLabel;
                        summaryView.setText(summaryText);
                    }
                    setSizeText(sizeView, progress.totalLength);
                    if (PathUtils2.isLocalPath(path))
                        setSizeText(diskSizeView, progress.weightedSize);

                    try {
                        // Forwards the same totals to the disk-usage dialog if the analysis button
                        // has opened one. Errors are ignored.
                        if (sizeCalculator != null && diskUsageDialog != null)
                            diskUsageDialog.update(sizeCalculator.getTotals());
                    } catch (Exception ex) {
                        // do nothing
                    }
                }
            });
        }
    }

    /**
     * Runs on a worker thread. Any Throwable from getFileInfo leaves lt null, which skips the
     * update. When the fetched PermissionInfo is non-null, setPermissionRowsVisible(true)
     * overwrites the link target stored in permissionString with the formatted mode.
     */
    private void resolveLinkTarget() {
        TaskExecutor.postToWorker(() -> {
            String lt = null;
            try {
                FileInfo fi = LocalFile.getFileInfo(path);
                if (fi != null) {
                    lt = fi.linkTarget;
                }
            } catch (Throwable e) {
            }

            // Proceeds when a link target was found and either root is ready for a local path
            // outside the sdcard or the path is on the root filesystem.
            if (((EstoolClient.isRootReady(getContext(), false) && PathUtils2.isLocalPath(path) && !PathUtils2.isSdcardPath(path)) || PathUtils2.isRootFsPath(path)) && lt != null) {
                PermissionInfo f = PermissionInfo.from(EstoolClient.getFileStat(getPathWithoutSlash()));
                final String p = lt;
                TaskExecutor.postToMain(() -> {
                    permissionString = p;
                    fileInfo = f;
                    setPermissionRowsVisible(true);
                });
            }
        });
    }

    /**
     * Strips at most one trailing slash from the file's display path. For example, "/system/bin/"
     * becomes "/system/bin".
     */
    private String getPathWithoutSlash() {
        String path = file.getDisplayPath();
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

    /**
     * Returns the first index whose element equals val, or 0 when none does. Elements must be
     * non-null, because equals is called on them.
     */
    private int indexOf(String[] arr, String val) {
        for (int i = 0; i < arr.length; i++) {
            if (arr[i].equals(val)) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Builds a nine-character ls-style string. Each execute slot shows s or S for setuid (bit 11)
     * and setgid (bit 10), and t or T for sticky (bit 9), lowercase when the execute bit is also
     * set. For example, mode 04755 gives "rwsr-xr-x" and mode 01644 gives "rw-r--r-T".
     */
    private String formatPermissions(EstoolClient.FileStat stat) {
        String p = "";
        if ((stat.mode & (1 << 8)) != 0) {
            p += "r";
        } else {
            p += "-";
        }
        if ((stat.mode & (1 << 7)) != 0) {
            p += "w";
        } else {
            p += "-";
        }
        if ((stat.mode & (1 << 11)) != 0) {

            if ((stat.mode & (1 << 6)) != 0) {
                p += "s";
            } else {
                p += "S";
            }
        } else {


            if ((stat.mode & (1 << 6)) != 0) {
                p += "x";
            } else {
                p += "-";
            }
        }
        if ((stat.mode & (1 << 5)) != 0) {
            p += "r";
        } else {
            p += "-";
        }
        if ((stat.mode & (1 << 4)) != 0) {
            p += "w";
        } else {
            p += "-";
        }
        if ((stat.mode & (1 << 10)) != 0) {
            if ((stat.mode & (1 << 3)) != 0) {
                p += "s";
            } else {
                p += "S";
            }
        } else {
            if ((stat.mode & (1 << 3)) != 0) {
                p += "x";
            } else {
                p += "-";
            }
        }
        if ((stat.mode & (1 << 2)) != 0) {
            p += "r";
        } else {
            p += "-";
        }
        if ((stat.mode & (1 << 1)) != 0) {
            p += "w";
        } else {
            p += "-";
        }


        if ((stat.mode & (1 << 9)) != 0) {
            if ((stat.mode & (1 << 0)) != 0) {
                p += "t";
            } else {
                p += "T";
            }
        } else {
            if ((stat.mode & (1 << 0)) != 0) {
                p += "x";
            } else {
                p += "-";
            }
        }

        return p;
    }

    @SuppressLint("SetTextI18n")
    private void setPermissionRowsVisible(boolean basic) {
        TableRow userRow = (TableRow) findView(R.id.user_perm_row);
        TableRow groupRow = (TableRow) findView(R.id.group_perm_row);
        TableRow otherRow = (TableRow) findView(R.id.other_perm_row);

        if (basic && fileInfo != null) {
            permissionString = "asdfghjklmnop";
            userRow.setVisibility(View.GONE);
            groupRow.setVisibility(View.GONE);
            otherRow.setVisibility(View.GONE);
            findView(R.id.permission_line_spliter).setVisibility(View.GONE);

            permissionString = formatPermissions(fileInfo.stat);
            setButtonsVisible(true);

            permissionsView.setText(permissionString.substring(0, 3) + " " + permissionString.substring(3, 6) + " " + permissionString.substring(6, 9));
        } else {
            userRow.setVisibility(View.VISIBLE);
            groupRow.setVisibility(View.VISIBLE);
            otherRow.setVisibility(View.VISIBLE);
            findView(R.id.permission_line_spliter).setVisibility(View.VISIBLE);
            setButtonsVisible(false);

            if (PathUtils2.isLimitedPath(file.getPath())) {
                userRow.setVisibility(View.GONE);
                groupRow.setVisibility(View.GONE);
                otherRow.setVisibility(View.GONE);
                findView(R.id.permission_line_spliter).setVisibility(View.GONE);
            }
        }

    }

    /**
     * Server entries get a name, type and parent path, with every time and flag shown as unknown.
     * Local or remote non-server entries get the full set: analysis button, permission area, link
     * lookup, clickable path, dates, size, image details and the attributes button.
     */
    private void bindViews(boolean fromServer) {
        TextView tvTitle, tvType, tvPath, tvLinkDividerLabel, tvCreated, tvModified, tvChanged, tvReadable, tvWritable,
                tvExecutable;

        ImageView ivIcon;

        tvTitle = (TextView) findView(R.id.prop_title);

        ivIcon = (ImageView) findView(R.id.prop_icon);
        tvType = (TextView) findView(R.id.prop_type);
        tvPath = (TextView) findView(R.id.prop_path);

        tvLinkDividerLabel = (TextView) findView(R.id.prop_divider_label);

        tvCreated = (TextView) findView(R.id.prop_created);
        tvModified = (TextView) findView(R.id.prop_modified);
        tvChanged = (TextView) findView(R.id.prop_changed);
        tvReadable = (TextView) findView(R.id.prop_readable);
        tvWritable = (TextView) findView(R.id.prop_writable);
        tvExecutable = (TextView) findView(R.id.prop_executable);

        itemCountView = (TextView) findView(R.id.item_count);
        View itemCountRow = findView(R.id.item_count_row);
        sizeView = (TextView) findView(R.id.prop_subheading2);
        sizeRow = findView(R.id.disk_usage_row);
        diskSizeView = (TextView) findView(R.id.disk_usage_subheading2);

        summaryView = (TextView) findView(R.id.summary_text);
        nameView = (TextView) findView(R.id.name_name);
        secondaryView = (TextView) findView(R.id.group_name);

        IconLoader.loadIcon(file, ivIcon);
        progressBar = (ProgressBar) findView(R.id.disk_progress_bar);
        TableRow row = (TableRow) findView(R.id.analysis_row);

        // The analysis row is kept only for directories that are local and not from a server.
        if (!file.getFileType().isDirectory() || fromServer || !PathUtils2.isLocalPath(file.getDisplayPath())) {
            row.setVisibility(View.GONE);
        }

        LinearLayout permissionRow = (LinearLayout) findView(R.id.permission_row);
        if (fromServer) {
            setButtonsVisible(false);
            permissionRow.setVisibility(View.GONE);
            findView(R.id.permission_row_spliter).setVisibility(View.GONE);

            // A server root is named by its display name and type. Other server entries are shown
            // as bookmarks, named by their bookmark name.
            if (PathUtils2.isServerRoot(path)) {
                tvTitle.setText(PathUtils2.getDisplayName(true, path));
                try {
                    tvType.setText(FileTypeHelper.getTypeName(getContext(), path));
                } catch (FileSystemException e) {
                    e.printStackTrace();
                }
            } else {
                tvTitle.setText(AppSettings.getInstance().getBookmarkName(path));
                tvType.setText(R.string.type_bookmark_dir);
            }

            tvPath.setText(PathUtils2.getParentPath(path));

            // For a storage path, the mounted label and size view are shown only if it is mounted;
            // an unmounted storage path leaves their layout visibility as is. Non-storage server
            // paths hide both.
            if (PathUtils2.isStoragePath(path)) {
                if (PathUtils2.isMounted(path)) {
                    tvLinkDividerLabel.setVisibility(View.VISIBLE);
                    tvLinkDividerLabel.setText(getText(R.string.property_sd_card_mounted));
                    sizeView.setVisibility(View.VISIBLE);
                }
            } else {
                tvLinkDividerLabel.setVisibility(View.GONE);
                sizeView.setVisibility(View.GONE);
            }

            sizeRow.setVisibility(View.GONE);

            // All six fields reuse the same unknown string, including the readable, writable and
            // executable flags.
            tvCreated.setText(R.string.property_time_unknown);
            tvModified.setText(R.string.property_time_unknown);
            tvChanged.setText(R.string.property_time_unknown);
            tvReadable.setText(R.string.property_time_unknown);
            tvWritable.setText(R.string.property_time_unknown);
            tvExecutable.setText(R.string.property_time_unknown);

            itemCountView.setText(R.string.property_count_unknown);
        } else {
            TextView analysisBtn = (TextView) findView(R.id.analysis_btn);
            analysisBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a FileExplorerActivity host and analysis enabled, the dialog closes and
                    // the path goes to AnalysisCtrl. Otherwise the current scan totals open a
                    // DiskUsageDialog, created once and reused. If no scan has started or the
                    // totals are null, nothing happens. A visible progress bar means the scan is
                    // still running, so the dialog's progress is started too.
                    if (context != null &&
                            context instanceof FileExplorerActivity &&
                            AnalysisCtrl.isAnalysisEnabled()) {
                        if (dialog != null)
                            dialog.dismiss();
                        ((FileExplorerActivity) context).closeMenus();
                        AnalysisCtrl.getInstance().analyzePath(path, null);
                    } else {
                        if (sizeCalculator != null) {
                            CopySubTask.Node progress = sizeCalculator.getTotals();
                            if (diskUsageDialog == null) {
                                if (progress != null) {
                                    diskUsageDialog = new DiskUsageDialog(getContext(), progress);
                                }
                            }
                            if (progress != null) {
                                diskUsageDialog.update(progress);
                                if (systemWindow) {
                                    diskUsageDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                                }
                                diskUsageDialog.show();
                                if (progressBar.getVisibility() == View.VISIBLE) {
                                    diskUsageDialog.startProgress();
                                }
                            }
                        }
                    }
                }
            });

            permissionsView = (TextView) findView(R.id.perm_summary);
            // Starts in detailed-row mode. resolveLinkTarget may later switch to the summary once
            // stat data arrives.
            setPermissionRowsVisible(false);

            resolveLinkTarget();

            tvTitle.setText(file.getName());
            tvType.setText(file.getFileType().isDirectory() ? R.string.type_directory :
                    R.string.type_file);

            String pathStr = null;

            // Top-level paths show themselves. Deeper paths show their normalized parent folder.
            if (PathUtils2.isTopLevelPath(path)) {
                pathStr = path;
            } else {
                pathStr = PathUtils2.normalizePath(PathUtils2.getParentPath(path));
            }

            // Virtual paths and system-window mode get plain text. Otherwise the parent text
            // becomes a link that opens the full path: in the running explorer if it is the top
            // activity, or else through a new FileExplorerActivity intent. Exceptions during
            // navigation are ignored.
            if (PathUtils2.isVirtualPath(path) || systemWindow) {
                tvPath.setText(pathStr);
            } else {
                tvPath.setText(Html.fromHtml("<a href=\"ss\">" + pathStr + "</a>"));
                tvPath.setClickable(true);
                tvPath.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (dialog != null)
                                dialog.dismiss();
                            Activity activity = FileExplorerActivity.getInstance();
                            if (activity != null && !activity.isFinishing() &&
                                    ESActivity.getTopActivity() == activity) {
                                ((FileExplorerActivity) activity).closeMenus();
                                ((FileExplorerActivity) activity).openPath(PathUtils2.normalizePath(path));
                            } else {
                                Intent it = new Intent(context, FileExplorerActivity
                                        .class);
                                it.setData(Uri.parse(PathUtils2.normalizePath(path)));
                                getActivity().startActivity(it);
                            }
                        } catch (Exception e) {
                            // do nothing
                        }
                    }
                });
            }

            tvLinkDividerLabel.setVisibility(View.VISIBLE);
            tvLinkDividerLabel.setText(getText(R.string.property_local_path));

            sizeView.setVisibility(View.VISIBLE);

            if (PathUtils2.isLocalPath(path)) {
                sizeRow.setVisibility(View.VISIBLE);
            } else {
                sizeRow.setVisibility(View.GONE);
            }

            DateFormat df = AppSettings.getInstance().getDateFormat();

            // The created field uses getModifiedTime, while modified and changed both use
            // lastModified. Any value of 0 or below shows as unknown.
            if (file.getModifiedTime() > 0) {
                tvCreated.setText(df.format(new Date(file.getModifiedTime())));
            } else {
                tvCreated.setText(R.string.property_time_unknown);
            }
            if (file.lastModified() > 0) {
                tvModified.setText(df.format(new Date(file.lastModified())));
            } else {
                tvModified.setText(R.string.property_time_unknown);
            }
            if (file.lastModified() > 0) {
                tvChanged.setText(df.format(new Date(file.lastModified())));
            } else {
                tvChanged.setText(R.string.property_time_unknown);
            }

            tvReadable.setText(file.supports(1) ? R.string.yes : R.string.no);
            tvWritable.setText(file.supports(2) ? R.string.yes : R.string.no);

            // Executable is shown as no for every file, whatever its mode.
            tvExecutable.setText(R.string.no);

            // Directories show an unknown count until calculateSize fills the summary. Files hide
            // the count row and show their own length instead.
            if (file.getFileType().isDirectory()) {
                itemCountView.setText(R.string.property_count_unknown);
            } else {
                itemCountRow.setVisibility(View.GONE);

                long size = file.length();

                // A negative length means the size is unknown. For local files, the disk size is
                // the length rounded by the path's block size through FileUtils.roundToBlock.
                if (size < 0) {
                    sizeView.setText(R.string.property_time_unknown);
                    if (PathUtils2.isLocalPath(path))
                        diskSizeView.setText(R.string.property_time_unknown);
                } else {
                    setSizeText(sizeView, size);
                    if (PathUtils2.isLocalPath(path)) {
                        setSizeText(diskSizeView, FileUtils.roundToBlock(size, FileUtils.getBlockSize(path)));
                    }
                }
            }

            // For local images the description panel is shown, and the changed field is
            // overwritten with picture info.
            if (PathUtils2.isLocalPath(file.getDisplayPath()) && MimeUtils.isImage(file)) {

                findView(R.id.prop_description_rl).setVisibility(View.VISIBLE);

                TextView tvDescription = (TextView) findView(R.id.prop_description_desc);
                tvDescription.setText(R.string.description_picture);

                tvChanged.setText(DensityUtils.getPictureInfo(getContext(), file));
            }

            // Only local paths that java.io.File reports as regular files get the permission row
            // with the attributes button.
            if (isRegularFile()) {
                permissionRow.setVisibility(View.VISIBLE);
                findView(R.id.permission_row_spliter).setVisibility(View.VISIBLE);
                TextView attrButton = permissionRow.findViewById(R.id.attr_btn);
                attrButton.setOnClickListener(v -> showAttributesDialog());
            } else {
                permissionRow.setVisibility(View.GONE);
                findView(R.id.permission_row_spliter).setVisibility(View.GONE);
            }

        }

    }

    /**
     * Formats as the human-readable size followed, in parentheses, by the formatted byte count and
     * the bytes label.
     */
    private void setSizeText(TextView view, long size) {
        view.setText(FileUtils.formatSize(size) + " (" + FileUtils.formatNumber(size) + " " +
                sizeUnitLabel + ")");
    }

    /**
     * Mirror of hideProgress: shows the bar on the main thread and starts the disk-usage dialog's
     * progress if that dialog exists.
     */
    private void showProgress() {

        if (progressBar != null) {
            CommonUtils.postToMain(new Runnable() {
                public void run() {
                    try {
                        progressBar.setVisibility(View.VISIBLE);
                        if (diskUsageDialog != null)
                            diskUsageDialog.startProgress();
                    } catch (Exception ex) {
                        // do nothing
                    }
                }
            });
        }

    }

    @SuppressLint("SetTextI18n")
    private void showGroupDialog(final String[] groups, int choice) {
        AppDialog.Builder builder = new AppDialog.Builder(getContext());
        builder.setTitle(R.string.property_change_group);
        builder.setSingleChoiceItems(groups, choice, (dialog, which) -> {
            dialog.dismiss();
            EstoolClient.FileStat stat = fileInfo.stat.copy();
            stat.mode = -1;
            stat.gid = EstoolClient.getSecondaryIdByName(groups[which]);

            TaskExecutor.postToWorker(() -> {
                if (EstoolClient.applyFileStat(getPathWithoutSlash(), stat)) {
                    PermissionInfo finfo = PermissionInfo.from(EstoolClient.getFileStat(getPathWithoutSlash()));
                    TaskExecutor.postToMain(() -> {
                        fileInfo = finfo;
                        nameView.setText(finfo.owner);
                        secondaryView.setText(fileInfo.group);
                        permissionString = formatPermissions(fileInfo.stat);
                        permissionsView.setText(permissionString.substring(0, 3) + " " + permissionString.substring(3, 6) + " " + permissionString.substring(6, 9));
                    });
                } else {
                    TaskExecutor.postToMain(() -> ToastUtils.show(getContext(), R.string.permission_failed, Toast.LENGTH_SHORT));
                }
            });


        });

        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Works only for local directories. A task passed in is reused, and a null task means a new
     * one over just this file. Both listeners are attached before start, so no state change is
     * missed. A passed-in task that is already in state 4 or 5 will not fire again, so the views
     * are filled and the progress hidden right away.
     */
    public void calculateSize(CopySubTask task) {
        if (!file.getFileType().isDirectory() || !PathUtils2.isLocalPath(file.getDisplayPath()))
            return;

        List<FileObject> files = new LinkedList<FileObject>();
        files.add(file);

        boolean createdByMySelf = false;
        sizeCalculator = task;
        if (task == null) {
            sizeCalculator = new CopySubTask
                    (files, FileSystemManager.getInstance());
            createdByMySelf = true;
        }

        showProgress();

        sizeCalculator.addStateListener(new TaskListener() {
            @Override
            public void onStateChanged(Task task, int oldState, int newState) {
                // states 4 and 5 end the scan
                if (newState == 4 || newState == 5) {
                    updateSizeInfo();
                    hideProgress();
                }
            }
        });

        // Throttles updates: a progress event refreshes the views only when more than 800 ms have
        // passed since the last refresh. Since lastUpdate starts at 0, the first event always
        // refreshes; after that, events at t+500 are skipped and one at t+900 refreshes.
        sizeCalculator.addHandler(new EventSource() {
            long lastUpdate = 0;

            @Override
            public void onProgress(Task task, ProgressInfo info) {
                long cur = System.currentTimeMillis();

                if (cur - lastUpdate > 800) {
                    lastUpdate = cur;
                    updateSizeInfo();
                }
            }
        });

        if (createdByMySelf) {
            // Only tasks created here are configured and started. For limited paths, child nodes
            // are not kept.
            if (PathUtils2.isLimitedPath(path))
                sizeCalculator.setKeepChildren(false);
            sizeCalculator.setScanFlags(CopySubTask.MODE_SIMPLE);
            sizeCalculator.start();
        } else {

            int state = sizeCalculator.getState();

            if (state == 4 || state == 5) {
                updateSizeInfo();
                hideProgress();
            }
        }
    }

    /**
     * Cancels only while the task is in neither state 4 nor state 5. This applies to a task
     * supplied by the caller as well.
     */
    public void cancelCalculation() {
        if (sizeCalculator != null &&
                sizeCalculator.getState() != 4 &&
                sizeCalculator.getState() != 5) {
            sizeCalculator.cancel();
        }
    }

    public boolean isModified() {
        return modified;
    }

    /**
     * True only for local paths that java.io.File reports as existing regular files.
     */
    protected boolean isRegularFile() {
        return PathUtils2.isLocalPath(path) && (new File(path)).isFile();
    }

    /**
     * Wraps an AttributesDialog view in a builder dialog. The positive button applies the changes
     * and sets modified, without checking the result; the negative button and cancel hand back to
     * the attributes view. Attributes are loaded only after the dialog is shown, and the view's
     * finish listener dismisses the returned dialog.
     */
    protected void showAttributesDialog() {
        final AttributesDialog attributesDialog = new AttributesDialog
                (getContext(), null, path);

        AppDialog.Builder builder = new AppDialog.Builder(getContext());
        builder.setTitle(R.string.properties_advanced);
        builder.setContentView(attributesDialog.getView());

        builder.setPositiveButton(R.string.action_change_attrs, (dialog, which) -> {
            attributesDialog.applyChanges();

            modified = true;
        });

        builder.setNegativeButton(R.string.cancel,  (dialog, which) -> {
            attributesDialog.cancelChanges();
        });

        builder.setOnCancelListener( dialog -> {
                    attributesDialog.onDialogCancel();
        });

        AppDialog dlg = builder.show();
        attributesDialog.loadAttributes();
        attributesDialog.setOnFinishListener(result -> {
            dlg.dismiss();
        });
    }
}
