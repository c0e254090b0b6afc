/*
 * Browses a local directory tree as checkable rows and keeps a stack of visited directories with
 * the scroll position each was left at. Every load request goes through loadAsync, which pushes a
 * new state, while refresh reloads whatever path is on top, and goBack or popToDepth drop states
 * before reloading. loadFiles lists, filters and sorts the files of the top path and starts an
 * analysis whose completion redraws the list on the main thread. Tapping a folder clears the
 * selection and pushes that folder, and tapping a checkbox toggles the file's selection.
 */
package com.pelvorix.android.pop.app.filetransfer.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.filetransfer.TransferFileSelectActivity;
import com.pelvorix.android.pop.esclasses.ThemedLayoutInflater;
import com.pelvorix.android.util.CommonUtils;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fs.FileObjectFilter;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.NamedFile;

import app.core.DefaultSortConfig;
import app.core.FileIconHelper;
import app.core.RemnantPackageData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Stack;

public class SdcardFileAdapter extends AbsSelectFileAdapter {
    /**
     * The bottom entry is the path given to the constructor and the top entry is the directory
     * shown. getRootPath, hasFilter and scrollToSavedPosition all peek at it, so they need at
     * least one entry.
     */
    private Stack<DirectoryState> pathStack = new Stack<>();

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Stays null unless the attached RecyclerView uses a LinearLayoutManager, in which case saving
     * and restoring scroll positions do nothing.
     */
    private LinearLayoutManager layoutManager;

    public SdcardFileAdapter(Context context, Handler handler, String path) {
        super(context, handler);
        loadAsync(path, false);
    }

    /**
     * Returns the adapter position and top pixel offset of the first attached child, for example
     * {12, -30} when row 12 sits 30 pixels above the top. Returns {0, 0} when there is no layout
     * manager or no child.
     */
    private int[] getScrollState() {
        int position = 0;
        int offset = 0;

        int[] result = new int[2];

        if (layoutManager == null) {
            result[0] = 0;
            result[1] = 0;
            return result;
        }

        View firstView = layoutManager.getChildAt(0);
        if (firstView != null) {
            position = layoutManager.getPosition(firstView);
            offset = firstView.getTop();
        }

        result[0] = position;
        result[1] = offset;
        return result;
    }

    /**
     * Called before entering a folder so a selection made in one directory is not carried into the
     * next. It also lets the hosting activity update its own state.
     */
    private void resetAndRefresh() {
        clearSelection();
        if (context instanceof TransferFileSelectActivity) {
            ((TransferFileSelectActivity) context).refreshState();
        }
    }

    @Override
    public void refresh(boolean delay) {
        // Goes to the base loadAsync directly, because calling the overridden loadAsync here would
        // push the same path again.
        super.loadAsync(getRootPath(), delay);
    }

    public boolean goBack() {
        // The bottom entry is never popped, so going back from the first directory returns false
        // and leaves the caller to handle it.
        if (pathStack == null || pathStack.isEmpty() || pathStack.size() == 1) {
            return false;
        }
        pathStack.pop();
        refresh(false);
        return true;
    }

    @Override
    public SdcardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SdcardViewHolder(ThemedLayoutInflater.from(context).inflate(R.layout.file_transfer_sdcard_item, parent, false));
    }

    public void scrollToSavedPosition() {
        if (layoutManager == null) {
            return;
        }
        // Restores what pushPath saved for the current top entry, and a freshly pushed entry
        // restores to position 0, offset 0.
        int position = pathStack.peek().scrollPosition;
        int offset = pathStack.peek().scrollOffset;

        layoutManager.scrollToPositionWithOffset(position, offset);
    }

    public void popToDepth(int depth) {
        if (pathStack == null) {
            return;
        }
        // depth is the zero-based index of the entry left on top. With 4 entries and depth 1, two
        // are popped and the second entry becomes current. A depth at or beyond the stack size
        // changes nothing and skips the reload.
        if (pathStack.size() <= depth) {
            return;
        }
        while (pathStack.size() - 1 > depth) {
            pathStack.pop();
        }
        refresh(false);
    }

    public void pushPath(String path, boolean delay, PathFilter listener) {
        // The scroll state is captured before the push and reload change the list, so returning to
        // this directory can scroll back to where it was.
        if (!pathStack.isEmpty()) {
            int[] report = getScrollState();
            DirectoryState lastStatus = pathStack.peek();
            lastStatus.scrollPosition = report[0];
            lastStatus.scrollOffset = report[1];
        }
        DirectoryState state = new DirectoryState();
        state.listener = listener;
        state.path = path;
        state.scrollPosition = 0;
        state.scrollOffset = 0;
        pathStack.push(state);
        refresh(delay);
    }

    @Override
    public String getRootPath() {
        return pathStack.peek().path;
    }

    @Override
    protected List<FileObject> loadFiles(String path, boolean delay) {
        List<FileObject> list = new ArrayList<>();
        try {
            TypedMap map = new TypedMap();
            map.put("countChildren", true);
            final boolean showHidden = AppSettings.getInstance().isShowHiddenFiles();

            // showHidden is read once per load. When it is off, names starting with a dot are
            // dropped, while files with a null name are kept.
            FileObjectFilter filter = new FileObjectFilter() {
                @Override
                public boolean accept(FileObject file) {
                    if (showHidden) {
                        return true;
                    }
                    String name = file.getName();
                    return name == null || !name.startsWith(".");
                }
            };

            NamedFile object = new NamedFile(path);
            list = fileSystem.listFiles(object, delay, filter);

            Collections.sort(list, new DefaultSortConfig(true));

            // The per-file callback is empty. On finish, notifyDataSetChanged is posted to the
            // main thread because RecyclerView adapters must be notified there.
            RemnantPackageData.getInstance().analyze("analysis://", list, new RemnantPackageData.Callback() {
                @Override
                public void onFinished() {
                    CommonUtils.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    });
                }

                @Override
                public void onFileAnalyzed(FileObject fileInfo) {

                }
            });

        } catch (Exception e) {
            // If listing throws, the empty list is returned, and if sorting or analysis throws,
            // the files already listed are returned.
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final SdcardViewHolder viewHolder = (SdcardViewHolder) holder;
        final FileObject file = getItem(position);

        if (null == file) {
            return;
        }

        viewHolder.name.setText(file.getName());
        final int res = FileIconHelper.getIconResId(file);
        com.pelvorix.android.icon.loader.IconLoader.loadTypeIcon(res, viewHolder.icon, file);

        String sizeStr;
        // Folders show the "child_count" extra, so 7 becomes "7 " plus the s_items string, or they
        // show the folder label when that extra is missing. Files with a length of -1 show the
        // unknown label.
        if (file.getFileType().isDirectory()) {
            Object numObj = file.getExtra("child_count");
            if (numObj != null) {
                String itemStr = context.getString(R.string.s_items);
                sizeStr = numObj + " " + itemStr;
            } else {
                sizeStr = context.getString(R.string.prop_folder);
            }
        } else {
            long length = file.length();
            if (length == -1) {
                sizeStr = context.getString(R.string.s_unknown);
            } else {
                sizeStr = com.pelvorix.fs.util.FileUtils.formatFileSize(file.length());
            }
        }
        viewHolder.size.setText(sizeStr);
        Date date = new Date(file.lastModified());
        String time = dateFormat.format(date);
        viewHolder.date.setText(time);

        // Only folders react: the new path is normalized and pushed without a filter, so hasFilter
        // turns false while inside it.
        viewHolder.folderArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (file.getFileType().isDirectory()) {
                    resetAndRefresh();
                    String path = PathUtils2.normalizePath(file.getPath());
                    pushPath(path, false, null);
                }
            }
        });

        // Selection toggles only from the checkbox here, and clickListener gets the checkbox view
        // with the position captured at bind time.
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSelected(file)) {
                    deselectFile(file);
                } else {
                    selectFile(file);
                }

                if (null != clickListener) {
                    clickListener.onItemClick(viewHolder.checkBox, position);
                }
            }
        });

        if (isSelected(file)) {
            viewHolder.checkBox.setChecked(true);
        } else {
            viewHolder.checkBox.setChecked(false);
        }
    }

    @Override
    public boolean hasFilter() {
        return pathStack != null && pathStack.peek().listener != null;
    }

    @Override
    public void loadAsync(String path, boolean delay) {
        // Turns every load request, including the constructor's first one, into a new stack entry
        // tagged with the inherited filter.
        pushPath(path, delay, filter);
    }

    class SdcardViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView name;
        public TextView size;
        public TextView date;
        public CheckBox checkBox;
        public LinearLayout folderArea;
        public LinearLayout rowContainer;

        public SdcardViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.sdcard_item_icon);
            name = (TextView) itemView.findViewById(R.id.sdcard_item_name);
            size = (TextView) itemView.findViewById(R.id.sdcard_item_desc);
            date = (TextView) itemView.findViewById(R.id.sdcard_item_time);
            checkBox = (CheckBox) itemView.findViewById(R.id.sdcard_item_check);
            folderArea = (LinearLayout) itemView.findViewById(R.id.sdcard_item_layout);
            rowContainer = (LinearLayout) itemView.findViewById(R.id.file_transfer_sdcard_container);
        }
    }

    /**
     * One entry per visited directory: its path, the filter it was opened with, and the first
     * visible row with its pixel offset when it was left.
     */
    private class DirectoryState {
        String path;
        PathFilter listener;
        int scrollPosition;
        int scrollOffset;
    }
}
