/*
 * Shows a dialog of leftover folders grouped under a title or path, lets the user tick folders,
 * and hands the ticked ones to FileOperations for deletion. Each group is a FolderGroup of
 * RemnantFolder items, and selectedPaths holds the ticked paths, seeded from every item not marked
 * excluded. Sizes come from one CopySubTask scan per folder, run as a chain. loadFolderSize
 * addresses items by one index running through all groups in order, and each finished scan starts
 * the next. Progress refreshes FolderAdapter at most every 800 ms. Dismissing the dialog other
 * than by the positive button with a selection finishes the activity.
 */
package com.pelvorix.android.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.android.icon.loader.IconLoader;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.esclasses.ThemedLayoutInflater;
import com.pelvorix.android.pop.utils.FileOperations;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.util.CommonUtils;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.impl.local.LocalFileObject;
import com.pelvorix.fs.util.FileUtils;
import com.google.android.material.R;

import app.core.ActivityHost;
import app.core.CopySubTask;
import app.core.DensityUtils;
import app.core.EventSource;
import app.core.RemnantPackageData;
import app.core.Task;
import app.core.TaskListener;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RemnantFoldersDialog {

    /**
     * Used for inflating rows, strings and resources, and finished when the dialog closes without
     * a delete.
     */
    Activity activity;

    static class FolderGroup {

        FolderGroup(String title, String path, ArrayList<RemnantPackageData.RemnantFolder> items) {
            this.title = title;
            this.path = path;
            this.items = items;
        }

        String title;
        String path;
        ArrayList<RemnantPackageData.RemnantFolder> items;

        /**
         * Falls back to path when no title was given.
         */
        String getTitle() {
            return title == null ? path : title;
        }
        /**
         * Sums totalLength of each item's task as it stands, so a running scan adds its partial
         * total and an unscanned item adds 0; items at 3 MB finished, 1 MB so far and not started
         * show 4 MB.
         */
        String getTotalSize() {
            long size = 0;
            for(RemnantPackageData.RemnantFolder item : items) {
                CopySubTask task = (CopySubTask) item.getTask();
                if(null != task) {
                    size += task.getTotals().totalLength;
                }
            }
            return FileUtils.formatSize(size);
        }
    }

    /**
     * Group order fixes the flat item index used by getItemAt and the scan chain.
     */
    ArrayList<FolderGroup> folders = new ArrayList<>();

    /**
     * Keyed by path, so a path listed in two groups shares one tick and is deleted once.
     */
    Set<String> selectedPaths = new HashSet<>();

    String itemUnit = "", fileUnit = "";

    /**
     * Bound to the header checkbox; it changes the counts and sizes rows display and is passed on
     * to deleteFiles.
     */
    boolean selectAll = false;

    /**
     * Needs folderAdapter, which the constructor creates. The chain restarts at 0: items whose
     * scan finished pass straight to the next, a running scan gets a listener that continues when
     * it finishes, and the new group's items are scanned when the chain reaches them.
     */
    public void addFolder(String title, String path, ArrayList<RemnantPackageData.RemnantFolder> items) {
        folders.add(new FolderGroup(title, path, items));
        collectSelected(items);
        folderAdapter.notifyDataSetChanged();
        loadFolderSize(0, true);
    }

    /**
     * Maps a flat index by subtracting each group's size: with groups of 2 and 3 items, index 3
     * skips the first group (3 - 2 = 1) and returns item 1 of the second. Past the end it returns
     * null.
     */
    private RemnantPackageData.RemnantFolder getItemAt(int pos) {
        for(FolderGroup group : folders) {
            if(pos < group.items.size()) {
                return group.items.get(pos);
            } else {
                pos -= group.items.size();
            }
        }
        return null;
    }

    private int getItemCount() {
        int count = 0;
        for(FolderGroup group : folders) {
            count += group.items.size();
        }
        return count;
    }

    /**
     * Excluded items start unticked; all others start ticked.
     */
    private void collectSelected(ArrayList<RemnantPackageData.RemnantFolder> items) {
        for(RemnantPackageData.RemnantFolder item : items) {
            if(!item.excluded) {
                selectedPaths.add(item.path);
            }
        }
    }

    /**
     * Returns the part after the last '/', e.g. "/a/b/c" gives "c"; a path without '/' comes back
     * whole, and one ending in '/' gives an empty name.
     */
    private String getFileName(String path) {
        int pos = path.lastIndexOf("/");
        if(pos == -1) {
            return path;
        } else {
            return path.substring(pos + 1);
        }
    }

    /**
     * contentView must be set before updateHeader, which looks its view up there; folderAdapter
     * created here is used by addFolder and the scan callbacks.
     */
    protected View createContentView(android.content.Context context, String title) {

        contentView = ThemedLayoutInflater.from(context).inflate(2131493037, null);
        ExpandableListView listView = contentView.findViewById(2131297961);
        folderAdapter = new FolderAdapter();
        listView.setAdapter(folderAdapter);
        listView.setDividerHeight(0);
        listView.setGroupIndicator(null);
        updateHeader();

        CheckBox selectAllCheckBox = contentView.findViewById(2131296776);
        selectAllCheckBox.setChecked(selectAll);
        selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Only re-renders rows so their counts are recomputed; selectedPaths is unchanged.
                selectAll = isChecked;
                folderAdapter.notifyDataSetChanged();
            }
        });

        return contentView;

    }

    /**
     * Uses the shorter screen side as width, e.g. 1080 on a 1080x2340 display in either
     * orientation; it needs the dialog already shown so its window exists.
     */
    public void resizeWindow() {
        Activity mActivity = activity;
        int dialog_width = mActivity.getResources().getDisplayMetrics().widthPixels;
        int goodWindowSize = mActivity.getResources().getDisplayMetrics().heightPixels;
        dialog_width = Math.min(dialog_width, goodWindowSize);

        dialog.getWindow().setLayout(dialog_width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Positions are rewritten on every bind and reached through view tags, so listeners created
     * once per inflated view act on the row a recycled view currently shows.
     */
    static class ViewHolder {
        TextView name;
        TextView size;
        ImageView checkBox;
        View divider;
        int groupPos, childPos;
    }

    class FolderAdapter extends BaseExpandableListAdapter {

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public int getGroupCount() {
            return folders.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return folders.get(groupPosition).items.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        /**
         * The title shows the group's summed size. The icon comes from the package file when
         * RemnantPackageData gives an APK path that exists, and otherwise from a fixed drawable.
         * When expanded, the group divider is hidden and the arrow image changes.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
            if(view == null) {
                view = LayoutInflater.from(activity).inflate(2131493036, null);
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dipToPx(activity, 54)));
            }
            FolderGroup group = folders.get(groupPosition);
            TextView title = view.findViewById(2131299202);
            ImageView icon = view.findViewById(2131297640);
            title.setText(group.getTitle() + " (" + group.getTotalSize() + ")");
            String pkg = RemnantPackageData.getInstance().getApkPath(group.path);
            boolean find = false;
            if(null != pkg) {
                File packageFile = new File(pkg);
                if(packageFile.exists()) {
                    find = true;
                    FileObject info2 = new LocalFileObject(packageFile);
                    IconLoader.loadIcon(info2, icon);
                }
            }
            if(!find) {
                icon.setImageDrawable(activity.getResources().getDrawable(2131231705));
            }

            ImageView arrow = view.findViewById(2131297667);
            if(isExpanded) {
                arrow.setImageResource(2131232241);
            } else {
                arrow.setImageResource(2131232130);
            }
            View divider = view.findViewById(2131297641);
            divider.setVisibility(isExpanded ? View.GONE : View.VISIBLE);
            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if(view == null) {
                view = LayoutInflater.from(activity).inflate(2131493038, null);
                holder = new ViewHolder();
                holder.name = view.findViewById(R.id.path);
                holder.size = view.findViewById(2131299203);
                holder.checkBox = view.findViewById(2131296775);
                holder.divider = view.findViewById(2131297641);
                view.setTag(holder);
                Drawable drawable = ThemeManager.getInstance().getBackgroundDrawable();
                ImageView divider = view.findViewById(2131297640);
                divider.setImageDrawable(drawable);
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dipToPx(activity, 46)));

                holder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tag is the holder set on the checkbox at each bind; positions are
                        // re-checked because folders may have changed since.
                        ViewHolder selViewHolder = (ViewHolder) view.getTag();
                        if(null == selViewHolder)
                            return;

                        if(selViewHolder.groupPos < 0 || selViewHolder.groupPos >= folders.size())
                            return;

                        FolderGroup group = folders.get(selViewHolder.groupPos);

                        if(selViewHolder.childPos < 0 || selViewHolder.childPos >= group.items.size())
                            return;

                        RemnantPackageData.RemnantFolder folder = group.items.get(selViewHolder.childPos);
                        // Toggles the path, then redraws so every row showing that path updates.
                        if(!selectedPaths.contains(folder.path)) {
                            selectedPaths.add(folder.path);
                        } else {
                            selectedPaths.remove(folder.path);
                        }
                        folderAdapter.notifyDataSetChanged();
                    }
                });

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The info dialog opens 100 ms after the click, resolving the row from the
                        // view's tag at that moment.
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ViewHolder selViewHolder = (ViewHolder) v.getTag();
                                if(null == selViewHolder)
                                    return;

                                if(selViewHolder.groupPos < 0 || selViewHolder.groupPos >= folders.size())
                                    return;

                                FolderGroup group = folders.get(selViewHolder.groupPos);

                                if(selViewHolder.childPos < 0 || selViewHolder.childPos >= group.items.size())
                                    return;

                                RemnantPackageData.RemnantFolder folder = group.items.get(selViewHolder.childPos);

                                if(folder == null) {
                                    return;
                                }

                                FileObject file = new LocalFileObject(new File(folder.path));

                                FileInfoDialog dialogHolder = new FileInfoDialog(activity, file, true);
                                CopySubTask subTask;
                                // Locks the same folder object loadFolderSize locks (Java locks
                                // are reentrant), so two scan tasks can't be created for one
                                // folder; a folder with no task gets a one-off scan that doesn't
                                // continue the chain.
                                synchronized (folder) {
                                    subTask = (CopySubTask) folder.getTask();
                                    if(null == subTask) {
                                        // loadFolderSize counts items across all groups
                                        int index = selViewHolder.childPos;
                                        // E.g. childPos 2 in group 1, after a first group of 4
                                        // items, gives index 6.
                                        for(int groupIndex = 0; groupIndex < selViewHolder.groupPos; groupIndex++) {
                                            index += folders.get(groupIndex).items.size();
                                        }
                                        subTask = loadFolderSize(index, false);
                                    }
                                }
                                dialogHolder.setTask(subTask);
                                dialogHolder.show();
                            }
                        }, 100);
                    }
                });

            } else {
                holder = (ViewHolder) view.getTag();
            }

            RemnantPackageData.RemnantFolder folder = folders.get(groupPosition).items.get(childPosition);
            String title = getFileName(folder.path);
            String desc;
            CopySubTask task = (CopySubTask) folder.getTask();
            // With a task the row shows files and directories counted so far and the size in its
            // title; without one, a fixed placeholder text.
            if(task != null) {
                CopySubTask.Node progress = task.getTotals();

                int files = progress.visitCount;
                int dirs = progress.listCount;
                long size = progress.totalLength;

                // leave out the excluded entries while the option is checked
                if(selectAll) {
                    // E.g. visitCount 10 with 3 images, 1 video and 0 audio shows 6 items.
                    files -= progress.imageCount + progress.videoCount + progress.audioCount;
                    size -= progress.imageSize + progress.videoSize + progress.audioSize;
                }

                desc = files + " " + itemUnit + ", " + dirs + " " + fileUnit;

                title += " (" + FileUtils.formatSize(size) + ")";
            } else {
                desc = activity.getString(2131822282);
            }
            holder.name.setText(title);
            holder.size.setText(desc);
            boolean selected = selectedPaths.contains(folder.path);
            // The checkbox is an ImageView whose image shows whether the path is in selectedPaths.
            holder.checkBox.setImageResource(selected ? 2131232780 : 2131232783);

            holder.groupPos = groupPosition;
            holder.childPos = childPosition;

            holder.checkBox.setTag(holder);


            View divider = view.findViewById(2131297641);
            // Only the last child shows a divider, in place of the group divider hidden while
            // expanded.
            divider.setVisibility(isLastChild ? View.VISIBLE : View.GONE);
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }

    public AppDialog dialog;
    FolderAdapter folderAdapter;

    private StatisticsManager tracker = null;

    View contentView = null;

    /**
     * Builds the first group, seeds the selection, loads the unit strings row text uses, and
     * creates the content view and dialog. Only if the activity is still running does it show the
     * dialog, size the window and start the scan chain at 0.
     */
    public RemnantFoldersDialog(final ActivityHost host, String name, String path,
            final ArrayList<RemnantPackageData.RemnantFolder> items,
            final DialogInterface.OnDismissListener dismissListener) {
        activity = host.getActivity();
        folders.add(new FolderGroup(name, path, items));
        collectSelected(items);
        itemUnit = activity.getString(2131821039);
        fileUnit = activity.getString(2131821041);
        CommonUtils.markFinishOnDismiss(activity);
        View view = createContentView(FexApplication.getInstance(), name == null ? path : name);

        AppDialog.Builder builder = new AppDialog.Builder(activity);
        builder.setTitle(2131820824);
        builder.setContentView(view);
        builder.setPositiveButton(activity.getString(2131820610),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tracker = StatisticsManager.getInstance();
                        // A failure to log the statistic is only printed and doesn't stop the
                        // delete.
                        try {
                            tracker.logClassWithValue("act3", "app_remnant_folders");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (getSelectedCount() == 0) {

                            String msg = MessageFormat
                                    .format(activity.getString(2131822316),
                                            activity.getString(2131821040));
                            ToastUtils.show(activity, msg, Toast.LENGTH_SHORT);

                        } else {
                            // The dismiss listener is cleared first so the one installed below,
                            // which finishes the activity, doesn't run; the caller's listener is
                            // called here directly, then the ticked files go to deleteFiles
                            // together with selectAll.
                            Dialog dlg = (Dialog) dialog;
                            dlg.setOnDismissListener(null);
                            dlg.dismiss();
                            if (null != dismissListener) {
                                dismissListener.onDismiss(dlg);
                            }
                            TaskListener l
                                    = new TaskListener() {
                                        @Override
                                        public void onStateChanged(Task task, int pre, int status) {

                                        }
                                    };
                            FileOperations
                                    .deleteFiles(host, getSelectedFiles(), true, false, l, true, selectAll, false);
                        }
                    }
                });

        builder.setNegativeButton(activity.getResources().getString(2131821184), null);

        dialog = builder.create();
        // Delete with nothing ticked only tells so; the dialog stays
        dialog.dismissOnClick = false;
        // The negative button, back and any other dismissal call the caller's listener and finish
        // the activity.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dlg) {
                if(null != dismissListener) {
                    dismissListener.onDismiss(dlg);
                }
                activity.finish();
            }
        });
        dialog.setCanceledOnTouchOutside(false);

        if (activity != null && !activity.isFinishing()) {
            dialog.show();

            // Runs after show() because it sets the shown window's layout.
            resizeWindow();

            loadFolderSize(0, true);

        }
    }

    /**
     * The first string is followed by the second in red parentheses, rendered from HTML.
     */
    private void updateHeader() {
        TextView head = contentView.findViewById(2131299281);
        head.setText(Html.fromHtml(activity.getString(2131821127)
                + "<font size='8px' color='red'>(" + activity.getString(2131821128) + ")</font>"));
    }

    int getSelectedCount() {
        return selectedPaths.size();
    }

    /**
     * Iterates a HashSet, so files come out in no particular order rather than list order.
     */
    List<FileObject> getSelectedFiles() {
        List<FileObject> fileInfo2List = new ArrayList<>();
        for(String path : selectedPaths) {
            fileInfo2List.add(new LocalFileObject(new File(path)));
        }
        return fileInfo2List;
    }

    // Scans the folder at the given overall index; with nextPerform set, the next folder is scanned once it completes.
    private CopySubTask loadFolderSize(int index, boolean nextPerform) {
        // Past the last item the chain ends and null is returned.
        if(index >= getItemCount()) {
            return null;
        }
        ArrayList<FileObject> fileInfo2List = new ArrayList<>();
        RemnantPackageData.RemnantFolder folder = getItemAt(index);
        if(folder == null) {
            // A missing item is skipped and the chain moves on.
            if(nextPerform) {
                loadNext(index);
            }
            return null;
        }
        CopySubTask task;
        synchronized (folder) {
            // An existing task is reused, never replaced. If its state is 4, which this class
            // treats as finished, the chain passes straight on; otherwise, when chaining, a
            // listener continues once it reaches 4. The task is returned so a caller can show its
            // progress.
            CopySubTask ret = (CopySubTask) folder.getTask();
            if(null != ret) {
                if(ret.getState() == 4) {
                    if(nextPerform) {
                        loadNext(index);
                    }
                } else if(nextPerform) {
                    ret.addStateListener(new TaskListener() {
                        @Override
                        public void onStateChanged(Task task, int oldState, int newState) {
                            if(newState == 4) {
                                loadNext(index);
                            }
                        }
                    });
                }
                return ret;
            }

            // A new task scanning only this folder is stored on it inside the lock and started
            // after the lock is released.
            fileInfo2List.add(new LocalFileObject(new File(folder.path)));
            task = new CopySubTask(fileInfo2List, FileSystemManager.getInstance(), true);
            folder.setTask(task);
        }

        // Progress may come often; lastUpdate in this handler limits adapter refreshes, posted to
        // the main thread, to one per 800 ms.
        task.addHandler(new EventSource() {
            long lastUpdate = 0;
            @Override
            public void onProgress(Task task, EventSource.ProgressInfo p) {

                long curTime = System.currentTimeMillis();
                if(curTime - lastUpdate > 800) {
                    lastUpdate = curTime;
                    CommonUtils.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            folderAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });

        task.addStateListener(new TaskListener() {
            @Override
            public void onStateChanged(Task task, int oldState, int newState) {
                // On completion the chain moves on and a final refresh is posted, so totals from
                // the last 800 ms still appear.
                if(newState == 4) {
                    if(nextPerform) {
                        loadNext(index);
                    }
                    CommonUtils.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            folderAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }
        );
        task.setScanFlags(CopySubTask.FLAG_CATEGORIES);
        task.start();

        return task;
    }

    /**
     * Starts the following item only if one exists.
     */
    private void loadNext(int index) {
        int next = index + 1;
        if(next < getItemCount()) {
            loadFolderSize(next, true);
        }
    }

}
