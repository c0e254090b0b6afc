/*
 * Feeds a list of recent and bookmark pages from RecentManager: extra pages set by the caller come
 * first, then system pages, which are reloaded from the manager on construction and on every
 * notifyDataSetChanged. getEntry maps a flat position onto the two arrays and stamps each entry's
 * system flag by its source, true for extra pages and false for system pages. getView uses that
 * flag and the entry type to pick one of three layouts. onItemClick resolves the same entry before
 * handing its path to the listener.
 */
package com.pelvorix.android.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.ThemedLayoutInflater;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.MimeUtil;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.util.RecentManager;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.FileType;
import com.pelvorix.fs.util.FileUtils;

import app.core.DensityUtils;
import app.core.FileIconHelper;

public class RecentItemAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    RecentManager.BasePage[] systemItems = null;
    /**
     * Entries placed ahead of the system items in position order; set through setExtraItems.
     */
    RecentManager.BasePage[] extraItems = null;

    private Context context;
    /**
     * Receives every resolved click path; onItemClick calls it without a null check, so an unset
     * listener ends in the catch block there.
     */
    FileExplorerActivity.PathListener listener;

    public RecentItemAdapter(Context context, boolean isRoot) {
        this.context = context;

        // A load failure is only printed; construction goes on and reload reads whatever the
        // manager then returns.
        try {
            if(!RecentManager.getInstance().isLoaded()) {
                RecentManager.getInstance().load();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        reload();

    }

    private void reload() {
        systemItems = RecentManager.getInstance().getSystemItems();
    }

    private RecentManager.BasePage getEntry(int position) {
        RecentManager.BasePage entry = null;
        try {
            // Flattens both arrays into one position range: with 2 extra items, position 1 returns
            // extraItems[1] and position 3 returns systemItems[1].
            int offset = 0;
            if (extraItems != null) {
                if (position < extraItems.length) {
                    entry = extraItems[position];
                    // The flag is written onto the shared BasePage object, and getView and
                    // onItemClick branch on it after this call.
                    entry.system = true;
                    return entry;
                } else {
                    offset += extraItems.length;
                }
            }

            if (systemItems != null) {
                // An index past the end throws, which the empty catch turns into a null result.
                entry = systemItems[position - offset];
                entry.system = false;
                return entry;
            }
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Does not refresh the view; notifyDataSetChanged must follow, and that also reloads the
     * system items.
     */
    public void setExtraItems(RecentManager.BasePage[] bookmarks) {
        extraItems = bookmarks;
    }

    public void setListener(FileExplorerActivity.PathListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        int c = 0;
        if (systemItems != null) {
            c += systemItems.length;
        }
        if (extraItems != null) {
            c += extraItems.length;
        }
        return c;
    }

    @Override
    public Object getItem(int position) {
        // Rows are read through getEntry instead, so list-level item lookups get null.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ThemedLayoutInflater.from(context).inflate(R.layout.bookmark_list_item, null);
        }
        // Views are looked up on every bind, since no holder is kept in the tag.
        ImageView imageIcon = (ImageView) convertView.findViewById(R.id.base_dialog_file_icon);
        TextView textTitle = (TextView) convertView.findViewById(R.id.base_dialog_text_title);
        TextView textPath = (TextView) convertView.findViewById(R.id.base_dialog_text_path);

        RecentManager.BasePage entry = getEntry(position);
        if (entry == null) {
            return convertView;
        }

        if (entry.system) {
            imageIcon.setImageDrawable(ThemeManager.getInstance().getDrawable(entry.iconRes));

            String path = entry.path;
            String title = entry.label;
            textPath.setVisibility(View.GONE);
            textTitle.setVisibility(View.VISIBLE);

            String l = title;
            // With the size setting on, the label gets a used/total suffix: spaceInfo {100, 40,
            // 4096} gives (100−40)×4096 and 100×4096, each passed through formatSize.
            if (entry.showSize && AppSettings.getInstance().isShowSize()) {
                l += " (%s/%s)";
                long[] spaceInfo = FileUtils.getSpaceInfo(entry.path);
                l = String.format(l, FileUtils.formatSize((spaceInfo[0] - spaceInfo[1]) * spaceInfo[2]), FileUtils.formatSize(spaceInfo[0] * spaceInfo[2]));
            }
            textTitle.setText(l);
        } else if (entry.type == 2) {
            // entries of type 2 show their thumbnail when one is loaded
            Bitmap thumbnail = entry.thumbnail;
            if(thumbnail != null){
                imageIcon.setImageBitmap(thumbnail);
            } else {
                // Falls back to a fixed icon id while no thumbnail is loaded.
                imageIcon.setImageDrawable(FileIconHelper.getDrawableById(String.valueOf(262194)));
            }
            textPath.setText(entry.path);
            textPath.setVisibility(View.VISIBLE);
            textPath.setPadding(0,0,0,DensityUtils.dp(context,2.0F));
            convertView.setBackgroundResource(com.pelvorix.android.pop.R.drawable.list_selection_bg);
            textTitle.setText(entry.subtitle);
            textTitle.setVisibility(View.VISIBLE);
            textTitle.setPadding(0, DensityUtils.dp(context,2.0F),0,0);


        } else {
            // Local paths take their icon from the actual file object; other paths are judged by
            // their text alone: a trailing slash means root or folder, and anything else gets a
            // MIME-based icon.
            if (PathUtils2.isLocalPath(entry.path)) {
                imageIcon.setImageDrawable(FileIconHelper.getFileIcon(FileSystemManager.getInstance(context).getFileObject(entry.path)));
            } else {
                if (entry.path.endsWith("/")) {
                    if (PathUtils2.isRootPath(entry.path)) {
                        imageIcon.setImageDrawable(FileIconHelper.getDrawableById(FileType.ROOT.getIconName()));
                    } else {
                        imageIcon.setImageDrawable(FileIconHelper.getDrawableById(FileType.FOLDER.getIconName()));
                    }
                } else {
                    int iconId = MimeUtil.getIconId(entry.path);
                    imageIcon.setImageDrawable(FileIconHelper.getDrawableById(String.valueOf(iconId)));
                }
            }

            // When a storage id is found, the shown path is reduced to the scheme plus that id,
            // e.g. scheme s and id d show as s:/d.
            String storageId = PathUtils2.getStorageId(entry.path);
            String path = null;
            if(storageId == null){
                path = PathUtils2.getFullPath(entry.path);
            } else {
                path = PathUtils2.getScheme(entry.path) + ":/" + storageId;
            }

            // Mapped paths are shown under their display name instead.
            if(PathUtils2.isMappedPath(path)){
                path = PathUtils2.getDisplayName(path);
            }
            textPath.setText(path);
            textPath.setVisibility(View.VISIBLE);
            convertView.setBackgroundResource(com.pelvorix.android.pop.R.drawable.list_selection_bg);
            textTitle.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {

        // System items are refreshed before the superclass notifies observers, so the re-query of
        // getCount sees the new array.
        reload();

        super.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                            long arg3) {
        try {
            RecentManager.BasePage entry = getEntry(position);
            if(entry == null){
                return;
            }
            // Entries flagged system open their scene first, and only when both scene fields are
            // set; the path is then opened for every resolved entry.
            if (entry.system) {
                if (entry.scene != null && entry.sceneExtra != null) {
                    AppSettings.getInstance().openScene(entry.scene, entry.sceneExtra, position);
                }
            }
            listener.openPath(entry.path, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
