/*
 * Shows the hidden entries kept by FileUtils and lets the user unhide one entry, clear them all,
 * or pick one to open. Picking one returns its resolved path to the caller. launch starts the
 * screen for a result, first asking for the password when the application is locked. The
 * hiddenItems array is reloaded from FileUtils.getHiddenItems() after each edit and wrapped in a
 * new adapter. Each row's buttons carry the row index as their tag, and -1 marks a row whose
 * clicks are ignored. Edits are persisted with FileUtils.save(), after which FileUtils.changed is
 * reset.
 */
package com.pelvorix.android.pop.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.ThemedLayoutInflater;
import com.pelvorix.android.pop.utils.FileUtils;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.base.HomeAsBackActivity;
import com.pelvorix.android.ui.dialog.VerifyPasswordDialog;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.util.MimeUtils;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.FileType;

import app.core.ExplorerMenuItem;
import app.core.FileIconHelper;

import java.util.List;

public class HideListActivity extends HomeAsBackActivity {
    private HideListAdapter adapter = null;
    private ThemeManager themeManager;
    private boolean hasChanges;

    /**
     * Button tags are indexes into this array, so it must be replaced together with the adapter
     * that was built from it.
     */
    private com.pelvorix.android.pop.utils.FileUtils.HiddenItem[] hiddenItems = null;
    private ListView listView = null;
    private com.pelvorix.android.pop.utils.FileUtils.HiddenItem selectedItem = null;

    /**
     * Renders each hidden entry with an icon, name, display path and Unhide/Select buttons, or a
     * centered message row for an entry whose path is null.
     */
    public class HideListAdapter extends ArrayAdapter<com.pelvorix.android.pop.utils.FileUtils.HiddenItem> {
        private com.pelvorix.android.pop.utils.FileUtils.HiddenItem[] items;

        public HideListAdapter(Context context, int textViewResourceId, com.pelvorix.android.pop.utils.FileUtils.HiddenItem[] items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Button deleteBt;
            Button selectBt;
            Drawable draw = null;
            // Rows are recycled, so the tags are rewritten on every call and a reused view does
            // not keep the index of an earlier row.
            if (convertView == null) {
                convertView = ThemedLayoutInflater.from(getContext()).inflate(R.layout.hidelist_listitem, null);
                convertView.setFocusable(false);
            }
            deleteBt = (Button) convertView.findViewById(R.id.delete_button);
            deleteBt.setText(R.string.hidelist_unhide);
            // Both buttons share one listener per activity, and the clicked row is identified only
            // through the tag set further down.
            deleteBt.setOnClickListener(unhideListener);

            selectBt = (Button) convertView.findViewById(R.id.location_bt);
            selectBt.setText(R.string.hidelist_select);
            selectBt.setOnClickListener(selectListener);

            com.pelvorix.android.pop.utils.FileUtils.HiddenItem item = null;

            // An out-of-range position leaves item null, and the row then gets -1 tags so its
            // buttons do nothing.
            try {
                item = this.items[position];
            } catch (Exception e) {
            }

            if (item != null) {
                ImageView icon = (ImageView) convertView.findViewById(R.id.file_icon_imageview);
                TextView filename = (TextView) convertView.findViewById(R.id.file_filename_textview);
                TextView filepath = (TextView) convertView.findViewById(R.id.file_path_textview);
                // A null path marks the single placeholder entry that unhideListener builds when
                // no hidden entries remain.
                if (item.path == null) {
                    // Placeholder entry: show the empty-list message in place of a file row
                    deleteBt.setVisibility(View.GONE);
                    selectBt.setVisibility(View.GONE);
                    icon.setVisibility(View.GONE);
                    filepath.setVisibility(View.GONE);
                    filename.setText(R.string.emptyHideList);
                    filename.setGravity(Gravity.CENTER);
                    ViewGroup.LayoutParams layoutParams = filename.getLayoutParams();
                    // Sizes are scaled from the icon's layout height at a 36-unit base. A 36px
                    // icon gives a 43px row and 5px bottom padding, and a 72px icon gives 86px and
                    // 10px.
                    layoutParams.height = (int) ((((double) icon.getLayoutParams().height) / 36.0d) * 43.0d);
                    filename.setLayoutParams(layoutParams);
                    filename.setPadding(0, 0, 0, (int) ((((double) icon.getLayoutParams().height) / 36.0d) * 5.0d));
                    deleteBt.setTag(Integer.valueOf(-1));
                    selectBt.setTag(Integer.valueOf(-1));
                } else {
                    deleteBt.setVisibility(View.VISIBLE);
                    icon.setVisibility(View.VISIBLE);
                    filepath.setVisibility(View.VISIBLE);
                    try {
                        // Directories use the file-systems icon key, and files are looked up by
                        // MIME type. The string concatenation turns a null MIME type into the text
                        // "null" rather than a null key.
                        if (item.isDir) {
                            FileIconHelper.setContext(FileExplorerActivity.getInstance());
                            draw = FileIconHelper.getIcon(FileType.FileSystems.getIconKey());
                        } else {
                            FileIconHelper.setContext(FileExplorerActivity.getInstance());
                            draw = FileIconHelper.getIcon("" + MimeUtils.getMimeType(item.path));
                        }
                    } catch (Exception e2) {
                    }
                    // Any failure while looking up the icon leaves draw null, so the built-in
                    // folder or unknown-file drawable is used instead.
                    if (draw != null) {
                        icon.setImageDrawable(draw);
                    } else if (item.isDir) {
                        icon.setImageResource(R.drawable.folder);
                    } else {
                        icon.setImageResource(R.drawable.unknow);
                    }
                    String name = PathUtils2.getFileName(item.path);
                    if (name == null) {
                        // When no file name can be extracted from the path, "/" is shown.
                        name = "/";
                    }
                    filename.setText(name);
                    filepath.setVisibility(View.VISIBLE);
                    // The second line shows the entry's detail field, not its path.
                    filepath.setText(PathUtils2.getDisplayPath(item.detail));
                    deleteBt.setTag(Integer.valueOf(position));
                    selectBt.setTag(Integer.valueOf(position));
                }
            } else {
                deleteBt.setTag(Integer.valueOf(-1));
                selectBt.setTag(Integer.valueOf(-1));
            }
            convertView.setBackgroundColor(Color.TRANSPARENT);
            return convertView;
        }
    }

    public View.OnClickListener unhideListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the row position set in getView, or -1 for placeholder and
            // out-of-range rows.
            int eventIndex = ((Integer) v.getTag()).intValue();
            if (eventIndex == -1) {
                return;
            }
            // The scroll position is captured before the adapter is swapped and restored
            // afterwards, so unhiding does not jump the list back to the top.
            Parcelable s = HideListActivity.this.listView.onSaveInstanceState();
            com.pelvorix.android.pop.utils.FileUtils.HiddenItem item = HideListActivity.this.hiddenItems[eventIndex];
            HideListActivity.this.hasChanges = true;
            FileUtils.removeHidden(item.path);
            // The list is reloaded from FileUtils rather than edited in place, so the indexes in
            // the button tags match the new array.
            HideListActivity.this.hiddenItems = FileUtils.getHiddenItems();
            if (HideListActivity.this.hiddenItems == null || HideListActivity.this.hiddenItems.length == 0) {
                // An empty result becomes one placeholder entry with a null path, which getView
                // draws as the empty-list message with inert buttons.
                com.pelvorix.android.pop.utils.FileUtils.HiddenItem[] items = new com.pelvorix.android.pop.utils.FileUtils.HiddenItem[]{new com.pelvorix.android.pop.utils.FileUtils.HiddenItem(null, false, null)};
                HideListActivity.this.adapter = new HideListAdapter(HideListActivity.this, R.layout.hidelist_listitem, items);
            } else {
                HideListActivity.this.adapter = new HideListAdapter(HideListActivity.this, R.layout.hidelist_listitem, HideListActivity.this.hiddenItems);
            }
            HideListActivity.this.listView.setAdapter(HideListActivity.this.adapter);
            HideListActivity.this.adapter.notifyDataSetChanged();
            try {
                HideListActivity.this.listView.onRestoreInstanceState(s);
            } catch (Exception e1) {
            }
            try {
                // Persists the removal. Save errors are swallowed, and in that case the changed
                // flag stays set.
                FileUtils.save();
                FileUtils.changed = false;
            } catch (Exception e) {
            }
        }
    };

    public View.OnClickListener selectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int eventIndex = ((Integer) v.getTag()).intValue();
            if (eventIndex != -1) {
                HideListActivity.this.selectedItem = HideListActivity.this.hiddenItems[eventIndex];
                // The stored path is resolved before it is returned. If it resolves to null, the
                // activity still finishes but sets no result, so the caller receives the default
                // canceled result.
                String path = FileUtils.resolvePath(HideListActivity.this.selectedItem.path);
                if (path != null) {
                    Intent in = new Intent();
                    Bundle b = new Bundle();
                    // The caller reads the "path" and "isDir" extras from the result intent.
                    b.putString("path", path);
                    b.putBoolean("isDir", HideListActivity.this.selectedItem.isDir);
                    in.putExtras(b);
                    HideListActivity.this.setResult(RESULT_OK, in);
                }
                HideListActivity.this.finish();
            }
        }
    };

    private void initViews() {
        findViewById(R.id.new_button).setVisibility(View.GONE);
        this.listView = (ListView) findViewById(R.id.listview);
        this.themeManager = ThemeManager.getInstance();
        this.listView.setDivider(new ColorDrawable(this.themeManager.getColor(R.color.listview_divider_color)));
        this.listView.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.listview_divider_height));
        TextView emptyText = (TextView) findViewById(R.id.empty);
        emptyText.setText(R.string.emptyHideList);
        // ListView shows this text while it has no adapter or an empty one, which covers the case
        // below where no adapter is set.
        this.listView.setEmptyView(emptyText);

        this.hiddenItems = FileUtils.getHiddenItems();
        // The adapter is attached only when there are entries. Otherwise the empty view set above
        // is displayed.
        if (this.hiddenItems != null && this.hiddenItems.length != 0) {
            this.adapter = new HideListAdapter(this, R.layout.hidelist_listitem, this.hiddenItems);
            this.listView.setAdapter(this.adapter);
        }
    }

    public static void launch(final FileExplorerActivity activity) {
        // When the application is locked, the screen opens only after the password dialog reports
        // success. A failed verification opens nothing.
        if (FexApplication.getInstance().isLocked()) {
            VerifyPasswordDialog dialog = VerifyPasswordDialog.getInstance(activity, VerifyPasswordDialog.DialogType.HIDELIST);
            dialog.setVerifyListener(new VerifyPasswordDialog.OnVerifyResultListener() {
                @Override
                public void onResult(boolean success) {
                    if (success) {
                        Intent i = new Intent(activity, HideListActivity.class);
                        // Request code 4124 is how the calling explorer recognises this screen's
                        // result.
                        activity.startActivityForResult(i, 4124);
                    }
                }
            });
            dialog.show();
            return;
        }

        Intent i = new Intent(activity, HideListActivity.class);
        activity.startActivityForResult(i, 4124);
    }

    @Override
    protected void addMenuItems(List<ExplorerMenuItem> menuItemList) {
        ExplorerMenuItem clearItem = new ExplorerMenuItem(R.drawable.ab_menu_delete, R.string.hidelist_clear_hide_list);
        clearItem.setClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Clearing is skipped entirely when nothing is hidden, so no save and no toast
                // happen in that case.
                if (HideListActivity.this.hiddenItems != null && HideListActivity.this.hiddenItems.length > 0) {
                    HideListActivity.this.hasChanges = true;
                    FileUtils.clearHidden();
                    try {
                        FileUtils.save();
                        FileUtils.changed = false;
                        // Unlike unhiding, clearing adds no placeholder entry: whatever
                        // getHiddenItems returns is handed straight to a new adapter. Any
                        // exception from saving or rebuilding is swallowed.
                        HideListActivity.this.hiddenItems = FileUtils.getHiddenItems();
                        HideListActivity.this.adapter = new HideListAdapter(HideListActivity.this, R.layout.hidelist_listitem, HideListActivity.this.hiddenItems);
                        HideListActivity.this.listView.setAdapter(HideListActivity.this.adapter);
                        HideListActivity.this.adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                    }
                    // The confirmation toast is shown even if saving or rebuilding the list
                    // failed.
                    ToastUtils.show(HideListActivity.this, R.string.hidelist_clear_hide_list_done, Toast.LENGTH_LONG);
                }
                // Returning false leaves the menu click unconsumed.
                return false;
            }
        });
        menuItemList.add(clearItem);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.hidelist_home);
        setTitle(R.string.hidelist_home);
        setContentView(R.layout.hidelist_list);
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the activity directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back finishes the activity without setting a result, unlike a successful Select.
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
