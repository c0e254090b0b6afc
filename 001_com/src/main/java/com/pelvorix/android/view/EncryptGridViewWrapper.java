/*
 * Shows a one-column list of folders for the encryption page, where rows known to be encrypted get
 * a lock icon and a button that opens their parent folder. The rows come from the normal folder
 * listing plus encryptedFiles, a cache that addEncryptedPaths fills when a CreateFolderTask
 * reaches state 4. The picker in showEncryptChooser starts an UploadTask for the chosen folders.
 * Both task paths end in scheduleReload, which reloads the list 200 ms later. encryptedLoaded lets
 * the cache survive one clearing reload: reload(true) keeps the cache when the flag is set and
 * then resets the flag, so the next clearing reload drops it.
 */
package com.pelvorix.android.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.icon.loader.IconLoader;
import com.pelvorix.android.pop.AppPaths;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.ESImageView;
import com.pelvorix.android.pop.AppFlags;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.drag.DragGrid;
import com.pelvorix.android.ui.drag.DragInfo;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.widget.DirectoryPickerDialog;
import com.pelvorix.fs.FileObjectFilter;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.impl.local.LocalFileObject;
import com.pelvorix.fs.util.FileUtils;

import app.core.CreateFolderTask;
import app.core.DensityUtils;
import app.core.FileBrowserHost;
import app.core.FileIconHelper;
import app.core.Task;
import app.core.TaskListener;
import app.core.UploadTask;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EncryptGridViewWrapper extends FileGridViewWrapper {
    /**
     * Folders added by finished CreateFolderTasks; null until the first one arrives. As a
     * CopyOnWriteArrayList it can be appended to while addFiles iterates it or bindItem calls
     * contains, without a concurrent modification error.
     */
    private List<FileObject> encryptedFiles;
    /**
     * Set when addEncryptedPaths fills the cache and cleared by reload(true), so it protects the
     * cache for one clearing reload only.
     */
    private boolean encryptedLoaded = false;
    /**
     * Year.month.day pattern used for the date column when the current path is an encrypt path.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");

    /**
     * Holds the views of page_item_encrypt_grid. iconView, checkBox, thumbView and rootView are
     * inherited from BaseViewHolder; the other fields belong to this row layout.
     */
    public static class EncryptViewHolder extends BaseViewHolder {
        ImageView iconView2;
        TextView titleView2;
        TextView statusView;
        TextView sizeView;
        TextView dateView;
        View actionView;

        public EncryptViewHolder(@NonNull View itemView) {
            super(itemView);
            // grid_icon becomes the inherited iconView, where thumbnails and type icons load;
            // iconView2 below is the separate status icon.
            iconView = itemView.findViewById(R.id.grid_icon);
            titleView2 = itemView.findViewById(R.id.grid_name);

            iconView2 = itemView.findViewById(R.id.icon_status);
            actionView = itemView.findViewById(R.id.action_view);

            sizeView = itemView.findViewById(R.id.grid_size);
            dateView = itemView.findViewById(R.id.grid_date);
            statusView = itemView.findViewById(R.id.storage_status);

            checkBox = itemView.findViewById(androidx.appcompat.R.id.checkbox);
            thumbView = itemView.findViewById(R.id.grid_thumb);
            rootView = itemView;
        }
    }

    /**
     * Binds one FileObject per row in this order: name, size or folder label, date or description,
     * icon, encryption status and action button, selection look, then drag bookkeeping.
     */
    protected class EncryptItemBinder implements ItemViewBinder {

        @Override
        public View createItemView() {
            // Returns null because EncryptAdapter.onCreateViewHolder inflates the rows instead.
            return null;
        }

        @Override
        public EncryptViewHolder createViewHolder(View itemView) {
            return new EncryptViewHolder(itemView);
        }

        @Override
        public void bindItem(BaseViewHolder holder, int position) {
            FileObject file = getItem(position);
            if (file == null) {
                return;
            }
            EncryptViewHolder viewHolder = (EncryptViewHolder) holder;

            viewHolder.titleView2.setText(file.getName());
            if (file.getFileType().isDirectory()) {
                viewHolder.sizeView.setText(getString(R.string.folder));
            } else {
                viewHolder.sizeView.setText(FileUtils.formatSize(file.length()));
            }
            // Clears any corner badge that a recycled ESImageView may still show from an earlier
            // row.
            if (viewHolder.iconView2 instanceof ESImageView) {
                try {
                    ESImageView imageView = (ESImageView) viewHolder.iconView2;
                    imageView.setTopCornerImage(null);
                    imageView.invalidate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // path is the folder this wrapper currently shows. Inside an encrypt path, rows show
            // their modified date and the action button; elsewhere they show a fixed description
            // and no button. A date that fails to format is only printed.
            if (PathUtils2.isEncryptPath(path)) {
                try {
                    viewHolder.dateView.setText(dateFormat.format(file.getModifiedTime()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                viewHolder.actionView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.dateView.setText(context.getString(R.string.encrypt_file_desc));
                viewHolder.actionView.setVisibility(View.GONE);
            }
            viewHolder.iconView.setTag(file);
            int type = FileIconHelper.getIconType(file);
            if (FileIconHelper.hasThumbnail(file)) {
                IconLoader.loadThumbnail(file.getDisplayPath(), viewHolder.iconView, file, type);
            } else {
                IconLoader.loadTypeIcon(type, viewHolder.iconView, file);
            }
            // Membership uses List.contains, so it depends on FileObject equality; rows not in
            // encryptedFiles get the regular icon and the "encrypt folder" label.
            if (encryptedFiles != null && encryptedFiles.contains(file)) {
                viewHolder.iconView2.setImageResource(R.drawable.folder_encrypted_storage_icon);
                viewHolder.statusView.setText(getString(R.string.menu_lock_status));
                // The listener is set in this branch and cleared in the other, so a recycled row
                // does not keep a listener from an earlier file.
                viewHolder.actionView.setOnClickListener(v -> {
                    // The click checks FileSystemManager again at that moment. If the file is
                    // encrypted and the history index is below 12, the file's parent folder opens;
                    // otherwise a path-too-deep message shows. For example, index 11 navigates and
                    // index 12 shows the message. A file that is no longer encrypted does nothing,
                    // and a FileSystemException is only printed.
                    FileExplorerActivity activity = FileExplorerActivity.getInstance();
                    int index = activity.getPathHistory().getCurrentIndex();
                    try {
                        boolean isEncrypted = FileSystemManager.get(context).isEncrypted(file.getPath());
                        if (isEncrypted) {
                            if (index < 12) {
                                activity.navigateTo(PathUtils2.getParentPath(file.getPath()));
                            } else {
                                activity.showMessage(R.string.path_too_deep);
                            }
                        }
                    } catch (FileSystemException e) {
                        e.printStackTrace();
                    }
                });
            } else {
                viewHolder.iconView2.setImageResource(R.drawable.folder_storage_icon_regular);
                viewHolder.statusView.setText(getString(R.string.encrypt_folder));
                viewHolder.actionView.setOnClickListener(null);
            }
            CheckBox checkBox = viewHolder.checkBox;
            // The checkbox shows and the thumbnail hides only in selectionMode. Selected rows get
            // the highlight colour; every other case clears the background, so a recycled row
            // drops an old highlight.
            checkBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
            if (viewHolder.thumbView != null) {
                viewHolder.thumbView.setVisibility(selectionMode ? View.GONE : View.VISIBLE);
            }
            if (selectionMode) {
                checkBox.setVisibility(View.VISIBLE);
                if (isSelected(position)) {
                    checkBox.setChecked(true);
                    viewHolder.rootView.setBackgroundColor(ThemeManager.getInstance().getColor(R.color.light_blue_highlight));
                } else {
                    checkBox.setChecked(false);
                    viewHolder.rootView.setBackgroundDrawable(null);
                }
            } else {
                checkBox.setVisibility(View.GONE);
                viewHolder.rootView.setBackgroundDrawable(null);
            }

            // Drag bookkeeping runs only when drag is enabled and selection mode is on. dragItems
            // keeps one DragInfo per selected row, keyed by getItemKey.
            if (!AppFlags.disableDrag) {
                if (selectionMode) {
                    Rect rect = new Rect();
                    viewHolder.rootView.getHitRect(rect);
                    if (isSelected(position)) {
                        // Row 0 is laid out against a fresh DragInfo for the same view, but only
                        // once its hit rect has a size. A zero-size rect before layout skips this
                        // step.
                        if (position == 0) {
                            if (!rect.isEmpty()) {
                                DragInfo drag = dragItems.get(getItemKey(position));
                                if (drag == null) {
                                    drag = new DragInfo();
                                    drag.setPosition(position);
                                    drag.setView((DragGrid) viewHolder.rootView);
                                    dragItems.put(getItemKey(position), drag);
                                }
                                DragInfo right = new DragInfo();
                                right.setPosition(position);
                                right.setView((DragGrid) viewHolder.rootView);
                                drag.layoutFor(rect, right, viewHolder.rootView);
                            }
                        } else {
                            DragInfo handle = dragItems.get(getItemKey(position));
                            if (handle == null) {
                                handle = new DragInfo();
                                handle.setPosition(position);
                                handle.setView((DragGrid) viewHolder.rootView);
                                // Sets default_border for a moment so DensityUtils.getDrawableSize
                                // can measure it, stores that size, then restores the original
                                // background so the row looks unchanged.
                                Drawable background = handle.getView().getBackground();
                                handle.getView().setBackgroundResource(R.drawable.default_border);
                                handle.setSavedBackground(DensityUtils.getDrawableSize(handle.getView()));
                                handle.getView().setBackgroundDrawable(background);
                                dragItems.put(getItemKey(position), handle);
                            } else {
                                // An existing entry is rebound to the current position and view,
                                // since the holder may be a recycled one. The border is measured
                                // only if no size was saved yet.
                                handle.setPosition(position);
                                handle.setView((DragGrid) viewHolder.rootView);
                                if (handle.getSavedBackground() == null) {
                                    Drawable background = handle.getView().getBackground();
                                    handle.getView().setBackgroundResource(R.drawable.default_border);
                                    handle.setSavedBackground(DensityUtils.getDrawableSize(handle.getView()));
                                    handle.getView().setBackgroundDrawable(background);
                                }
                            }
                        }
                    } else {
                        // Rows that are not selected drop their drag entry, and any entry found is
                        // released.
                        DragInfo drag = dragItems.remove(getItem(position));
                        if (drag != null) {
                            drag.release();
                        }
                    }
                }
            }

            // Hands the row to the base hook after all row state is set.
            onBindHolder(viewHolder, position);
        }
    }

    protected class EncryptAdapter<T> extends GridAdapter<T> {
        @Override
        public @NonNull
        BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflates without a parent, then lets the binder wrap the view in an
            // EncryptViewHolder.
            View layout = EncryptGridViewWrapper.this.inflater.inflate(R.layout.page_item_encrypt_grid, null, false);
            return (EncryptViewHolder) itemBinder.createViewHolder(layout);
        }

        @Override
        public int getItemCount() {
            // The count comes from the wrapper's file list; the adapter keeps no list of its own.
            return getFileCount();
        }

        @Override
        public int getItemViewType(int position) {
            // Each position is its own view type, so RecyclerView reuses a pooled holder only for
            // the same position.
            return position;
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
        }
    }

    private RecyclerView.AdapterDataObserver adapterObserver;

    public EncryptGridViewWrapper(Activity context, FileBrowserHost host, Callbacks callback) {
        super(context, host, callback);
        // The adapter and binder are set before setAdapter, so the RecyclerView creates rows
        // through EncryptAdapter and binds them through EncryptItemBinder.
        adapter = new EncryptAdapter();
        setItemViewBinder(new EncryptItemBinder());
        recyclerView.setAdapter(adapter);
        adapterObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // The empty view shows only when the list is empty after data has loaded, so an
                // empty list during loading does not show it.
                if (adapter.getItemCount() == 0 && dataLoaded) {
                    showEmptyView();
                } else {
                    hideEmptyView();
                }
            }
        };
        adapter.registerAdapterDataObserver(adapterObserver);
    }

    @Override
    protected void onFirstShow() {
        super.onFirstShow();
        // Logs a statistics event with a from field when the page first shows; a JSONException is
        // only printed.
        JSONObject j = new JSONObject();
        try {
            String showFrom = "hp";
            j.put("from", showFrom);
            StatisticsManager.getInstance().logEventSafe("encrypt_lb", j);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void addFiles(List<FileObject> files) {
        // Appends the cached encrypted folders to the caller's list, which changes in place. It
        // then merges host files with the comparator, if one is set, before the base class adds
        // them all.
        if (encryptedFiles != null) {
            files.addAll(encryptedFiles);
        }
        if (comparator != null) {
            addHostFiles(files, comparator);
        }
        super.addFiles(files);
    }

    public TaskListener getTaskListener() {
        return taskListener;
    }

    private TaskListener taskListener = new TaskListener() {
        @Override
        public void onStateChanged(Task task, int oldState, int newState) {
            // Only state 4 records new paths and reloads. The paths are added before the reload is
            // queued, so the reload's addFiles can merge them.
            if (newState == 4) {
                addEncryptedPaths(task);
                scheduleReload();
            }
        }
    };

    private void addEncryptedPaths(Task task) {
        // Only CreateFolderTask results are cached; other task types leave the cache untouched.
        // Each path becomes a LocalFileObject, and setting the flag lets the next clearing reload
        // keep them.
        if (task instanceof CreateFolderTask)  {
            encryptedLoaded = true;
            List<String> paths = ((CreateFolderTask) task).getPaths();
            if (encryptedFiles == null) {
                encryptedFiles = new CopyOnWriteArrayList<>();
            }
            for (String path:paths) {
                LocalFileObject localFileObject = new LocalFileObject(new File(path));
                encryptedFiles.add(localFileObject);
            }
        }
    }

    private void encryptSelectedFiles(final FileExplorerActivity activity, List<FileObject> files) {
        // Unlike taskListener, this listener reloads on every state change of the UploadTask and
        // records no paths.
        UploadTask.start(activity, files, new TaskListener() {
            @Override
            public void onStateChanged(Task task, int oldState, int newState) {
                scheduleReload();
            }
        });
    }

    private void scheduleReload() {
        // rootView.postDelayed runs reload(true) on the UI thread after 200 ms.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                reload(true);
            }
        }, 200);
    }

    public void showEncryptChooser() {
        final boolean showHidden = AppSettings.get().isShowHidden();
        FileObjectFilter filter = new FileObjectFilter() {
            @Override
            public boolean accept(FileObject info) {
                // Names starting with a dot are hidden unless hidden files are shown, and names
                // ending in .eslock are always hidden.
                if (info.getName().startsWith(".") && !showHidden) {
                    return false;
                }

                return !info.getName().endsWith(".eslock");
            }
        };
        // Starts at AppPaths.getDefaultPath(); canSelectFiles returning false limits the choice to
        // folders.
        final DirectoryPickerDialog picker = new DirectoryPickerDialog(context, AppPaths.getDefaultPath(), filter, true) {
            @Override
            protected boolean canSelectFiles() {
                return false;
            }
        };
        picker.setTitle(context.getText(R.string.encrypt_folder_choose));
        picker.setPositiveButton(context.getString(R.string.confirm_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty choice shows a note and leaves the dialog open; otherwise the dialog
                // closes and encryption starts. context must be a FileExplorerActivity here, or
                // the cast fails.
                List<FileObject> files = picker.getSelectedFiles();
                if (files.size() == 0) {
                    ToastUtils.show(R.string.choose_nothing_note);
                } else {
                    picker.dismiss();
                    encryptSelectedFiles((FileExplorerActivity) context, files);
                }
            }
        });
        picker.setNegativeButton(context.getString(R.string.confirm_cancel), (dialog, which) -> dialog.dismiss());
        picker.setCancelable(true);
        picker.show();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void reload(boolean clear) {
        // For example, after a task finishes encryptedLoaded is true, so reload(true) keeps
        // encryptedFiles and resets the flag. A later reload(true) finds the flag false and drops
        // the list. reload(false) changes neither.
        if (clear) {
            if (!encryptedLoaded) {
                encryptedFiles = null;
            }
            encryptedLoaded = false;
        }
        super.reload(clear);
    }

    @Override
    public void onColumnsChanged(int columns) {
        // Ignores the columns argument and always uses one span; a full rebind then applies it.
        layoutManager.setSpanCount(1);
        adapter.notifyDataSetChanged();
    }
}
