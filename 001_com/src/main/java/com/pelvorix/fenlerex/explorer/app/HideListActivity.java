/*
 * Shows the entries that HiddenFiles reports as hidden and lets the user unhide one, unhide all,
 * or return one entry's path to the calling explorer. The explorer opens the screen through launch
 * for a result, and a password dialog may come first. Each row's two buttons carry the row
 * position as a tag. The shared click listeners use that tag to index into hiddenEntries, so the
 * adapter's array and that field must stay in step. Each unhide is followed by HiddenFiles.save
 * and by clearing its unsaved flag. A pick finishes the activity, handing back "path" and "isDir"
 * extras when a path is found.
 */
package com.pelvorix.fenlerex.explorer.app;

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

import com.pelvorix.fenlerex.explorer.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.fenlerex.explorer.esclasses.InflaterHelper;
import com.pelvorix.fenlerex.explorer.utils.HiddenFiles;
import com.pelvorix.fenlerex.explorer.view.FileExplorerActivity;
import com.pelvorix.fenlerex.ui.base.HomeAsBackActivity;
import com.pelvorix.fenlerex.ui.dialog.VerifyPasswordDialog;
import com.pelvorix.fenlerex.ui.theme.ThemeManager;
import com.pelvorix.fenlerex.ui.view.ToastHelper;
import com.pelvorix.fenlerex.util.FileTypeUtils;
import com.pelvorix.fenlerex.util.FileUriUtils;
import com.pelvorix.fs.types.DirectoryType;

import es.ActionItem;
import es.DeviceHelper;

import java.util.List;

public class HideListActivity extends HomeAsBackActivity {
    /**
     * Set to true whenever an unhide happens, whether for one row or for everything.
     */
    private boolean listChanged;
    private HideListAdapter adapter;
    /**
     * Snapshot taken from HiddenFiles, refreshed after each change; row tags are indexes into this
     * array.
     */
    private HiddenFiles.HiddenEntry[] hiddenEntries = null;
    private ListView listView = null;
    /**
     * Entry whose pick button was pressed last.
     */
    private HiddenFiles.HiddenEntry selectedEntry = null;
    private ThemeManager theme;

    /**
     * The adapter is attached only when at least one hidden entry exists; otherwise the list keeps
     * no adapter and the empty TextView is shown.
     */
    private void initViews() {
        findViewById(R.id.title).setVisibility(View.GONE);

        listView = this.findViewById(R.id.hide_list);
        theme = ThemeManager.getInstance();

        listView.setDivider(new ColorDrawable(theme.getColor(R.color.file_list_divider_color)));
        // Divider colour and height come from the theme and dimension resources, so rows match the
        // main file list.
        listView.setDividerHeight((int)this.getResources().getDimensionPixelOffset(R.dimen.file_list_divider_height));

        TextView v = (TextView) this.findViewById(R.id.empty);
        v.setText(R.string.message_no_hidden_file);
        listView.setEmptyView(v);

        hiddenEntries = HiddenFiles.getHiddenEntries();
        if (hiddenEntries != null && hiddenEntries.length != 0) {
            adapter = new HideListAdapter(this, R.layout.hide_list_item, hiddenEntries);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Both branches start the screen with request code 4124, so the caller sees the same result
     * path with or without a password; when a password is required, nothing starts unless
     * onVerified reports true.
     */
    public static void launch(final FileExplorerActivity activity) {
        if (FexApplication.getInstance().isHideListPasswordEnabled()) {
            final VerifyPasswordDialog dialog = VerifyPasswordDialog.newInstance(activity, VerifyPasswordDialog.DialogType.HIDELIST);
            dialog.setOnVerifyListener(new VerifyPasswordDialog.OnVerifyListener() {
                @Override
                public void onVerified(boolean result) {
                    if (result) {
                        Intent intent = new Intent(activity, HideListActivity.class);
                        activity.startActivityForResult(intent, 4124);
                    }
                }
            });
            dialog.showDialog();
        } else {
            Intent intent = new Intent(activity, HideListActivity.class);
            activity.startActivityForResult(intent, 4124);
        }
    }

    @Override
    protected void addMenuItems(List<ActionItem> actionItemList) {
        ActionItem item = new ActionItem(R.drawable.ic_ab_share, R.string.menu_unhide_everything);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem mi) {

                // With nothing hidden the item does nothing and just returns false.
                if (hiddenEntries == null || hiddenEntries.length <= 0) return false;

                listChanged = true;

                // Everything is unhidden in memory first and then persisted; if save throws, the
                // catch skips the reload, but the toast still appears.
                HiddenFiles.unhideAll();
                try {
                    HiddenFiles.save();
                    HiddenFiles.unsaved = false;
                    hiddenEntries = HiddenFiles.getHiddenEntries();
                    // A fresh adapter replaces the old one because the adapter holds its own
                    // reference to the array it was built from.
                    adapter = new HideListAdapter(HideListActivity.this,
                            R.layout.hide_list_item, hiddenEntries);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                }
                ToastHelper.show(HideListActivity.this, R.string.everything_unhidden, 1);
                return false;
            }
        });
        actionItemList.add(item);
    }

    /**
     * Keeps the same array it passes to ArrayAdapter, so getView can read entries by position
     * directly.
     */
    public class HideListAdapter extends ArrayAdapter<HiddenFiles.HiddenEntry> {
        private HiddenFiles.HiddenEntry[] entries;

        public HideListAdapter(Context context, int resource, HiddenFiles.HiddenEntry[] entries) {
            super(context, resource, entries);

            this.entries = entries;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            if (view == null) {
                // Inflates only when no recycled view is offered; reused rows get their buttons,
                // text and visibility reset below.
                view = InflaterHelper.from(getContext()).inflate(R.layout.hide_list_item, null);
                view.setFocusable(false);
            }

            Button b = (Button) view.findViewById(R.id.unhide);
            b.setText(R.string.menu_unhide);
            // Both listeners are shared by every row; the tag set further down tells them which
            // row was clicked.
            b.setOnClickListener(unhideListener);

            Button b1 = view.findViewById(R.id.pick_path);
            b1.setText(R.string.menu_pick_path);
            b1.setOnClickListener(pickListener);

            HiddenFiles.HiddenEntry entry = null;

            // An index outside the array is caught and leaves entry null, which leads to the -1
            // tags in the final else.
            try {
                entry = entries[position];
            } catch (Exception e) {
            }

            if (entry != null) {
                ImageView iv = (ImageView) view.findViewById(R.id.icon);
                TextView tvTitle = (TextView) view.findViewById(R.id.line1);
                TextView tvDate = (TextView) view.findViewById(R.id.date);
                // A null path marks the single placeholder entry that unhideListener builds once
                // the list is empty.
                if (entry.path != null) {
                    b.setVisibility(View.VISIBLE);
                    tvDate.setVisibility(View.VISIBLE);
                    iv.setVisibility(View.VISIBLE);

                    Drawable d = null;

                    // Icons come from DeviceHelper, keyed by directory type or by the file's type;
                    // a null icon or any exception falls back to the built-in directory or file
                    // drawable.
                    try {
                        if (entry.isDirectory) {
                            DeviceHelper.init(FileExplorerActivity.getInstance());
                            d = DeviceHelper.getIcon(DirectoryType.getIconKey());
                        } else {
                            DeviceHelper.init(FileExplorerActivity.getInstance());
                            d = DeviceHelper.getIcon(String.valueOf(FileTypeUtils.getFileType(entry.path)));
                        }
                    } catch (Exception e) {
                    }

                    if (d != null)
                        iv.setImageDrawable(d);
                    else if (entry.isDirectory)
                        iv.setImageResource(R.drawable.item_directory);
                    else
                        iv.setImageResource(R.drawable.item_file);

                    String path = FileUriUtils.getFileName(entry.path);
                    // When FileUriUtils returns no file name, "/" is shown.
                    tvTitle.setText(path == null ? "/" : path);
                    tvDate.setVisibility(View.VISIBLE);
                    tvDate.setText(FileUriUtils.formatDate(entry.date));

                    // The position is stored on both buttons so the listeners can look the entry
                    // up in hiddenEntries.
                    b.setTag(Integer.valueOf(position));
                    b1.setTag(Integer.valueOf(position));
                } else {
                    // placeholder row shown when nothing is hidden any more
                    b.setVisibility(View.GONE);
                    b1.setVisibility(View.GONE);
                    iv.setVisibility(View.GONE);
                    tvDate.setVisibility(View.GONE);
                    tvTitle.setText(R.string.message_no_hidden_file);
                    tvTitle.setGravity(Gravity.CENTER);
                    ViewGroup.LayoutParams p = tvTitle.getLayoutParams();
                    // scale the row relative to the icon height
                    double ratio = (double) iv.getLayoutParams().height / 36;
                    p.height = (int) (43 * ratio);
                    tvTitle.setLayoutParams(p);
                    tvTitle.setPadding(0, 0, 0, (int) (5 * ratio));

                    // A tag of -1 makes both listeners return at once, so the placeholder row
                    // never indexes into hiddenEntries.
                    b.setTag(Integer.valueOf(-1));
                    b1.setTag(Integer.valueOf(-1));
                }
            } else {
                b.setTag(Integer.valueOf(-1));
                b1.setTag(Integer.valueOf(-1));
            }

            view.setBackgroundColor(Color.TRANSPARENT);

            return view;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.menu_hide_list);
        setTitle(R.string.menu_hide_list);
        this.setContentView(R.layout.hide_list);

        initViews();
    }

    /**
     * Unhides the tapped entry, reloads the list while keeping the scroll position, then persists
     * the change.
     */
    public View.OnClickListener unhideListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int position;

            position = ((Integer) v.getTag()).intValue();
            if (position == -1) return;

            // The list state is captured before setAdapter, which resets scrolling, and restored
            // after the new adapter is attached.
            Parcelable st = (Parcelable) listView.onSaveInstanceState();
            HiddenFiles.HiddenEntry entry = hiddenEntries[position];

            listChanged = true;

            HiddenFiles.unhide(entry.path);
            hiddenEntries = HiddenFiles.getHiddenEntries();
            if (hiddenEntries == null || hiddenEntries.length == 0) {
                // With nothing left hidden, a one-element array holding a null-path entry makes
                // getView draw the centred "no hidden file" row instead of an empty list.
                HiddenFiles.HiddenEntry[] tmp_entries = new HiddenFiles.HiddenEntry[]{new HiddenFiles.HiddenEntry(null, false, null)};
                adapter = new HideListAdapter(HideListActivity.this, R.layout.hide_list_item, tmp_entries);
            } else {
                adapter = new HideListAdapter(HideListActivity.this, R.layout.hide_list_item, hiddenEntries);
            }
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            try {
                listView.onRestoreInstanceState(st);
            } catch (Exception e) {
            }
            try {
                // Saving comes after the UI update, so if it fails the row is still gone from the
                // list and unsaved stays as it was.
                HiddenFiles.save();
                HiddenFiles.unsaved = false;
            } catch (Exception e) {
            }
        }
    };

    /**
     * Hands the chosen entry back to the caller. The activity finishes even when pickPath returns
     * null, and then no result is set, so the caller receives the default cancelled result.
     */
    public View.OnClickListener pickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int position;

            position = ((Integer) v.getTag()).intValue();
            if (position == -1) return;

            selectedEntry = hiddenEntries[position];
            String path = HiddenFiles.pickPath(selectedEntry.path);
            if (path != null) {
                Intent data = new Intent();
                Bundle bundle = new Bundle();
                // The caller reads these two extras from the returned Intent: the path from
                // pickPath and whether the entry is a directory.
                bundle.putString("path", path);
                bundle.putBoolean("isDir", selectedEntry.isDirectory);
                data.putExtras(bundle);
                setResult(RESULT_OK, data);
            }
            finish();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes right away, so any result already set by a pick is what the caller
        // receives.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
