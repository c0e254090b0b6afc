/*
 * Shows installed apps in a dialog so the user can pick which package a FileObject is tied to in
 * RemnantPackageData, then passes that choice to RemnantPackageData.startRemove. The constructor
 * builds the list and shows the dialog at once with an empty adapter. loadApps then reads the
 * current association on a worker thread, builds and sorts AppEntry rows, and posts them back
 * through the Handler to AppAdapter.setData. A null placeholder row stands for no package.
 * AppEntry's static selectedPackage and defaultPackage are shared state that must be set before
 * entries are built and sorted, because fromApplicationInfo and compareTo read them.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.ThemedLayoutInflater;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.fs.FileObject;

import app.core.DensityUtils;
import app.core.RemnantPackageData;

import java.text.Collator;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class AppChooserDialog {
    /**
     * Icons from the PackageManager, keyed by package name, so rebinding a recycled row does not
     * query the system again; a failed lookup is not stored and is retried on the next bind.
     */
    private HashMap<String, Drawable> iconCache = new HashMap<String, Drawable>();
    PackageManager packageManager;
    Context context;
    FileObject fileObject;
    /**
     * Created on the constructing thread, so loadApps posts its results back to that thread's
     * looper; the no-argument Handler constructor needs a looper there, for example the main
     * thread.
     */
    Handler handler;
    CheckBox checkBox;
    private ThemeManager theme;
    AppAdapter adapter;

    public AppChooserDialog(Context ctx, final FileObject fi) {

        packageManager = ctx.getPackageManager();
        handler = new Handler();
        context = ctx;
        fileObject = fi;

        View view = createListView(ctx);

        AppDialog.Builder builder = new AppDialog.Builder(ctx);
        builder.setTitle(2131820845);
        builder.setView(view);
        builder.setPositiveButton(ctx.getResources().getString(2131821189),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Before data arrives, and until a different row is tapped, selectedIndex
                        // equals originalIndex, so OK only closes the dialog and
                        // RemnantPackageData is not called.
                        if (!adapter.hasSelectionChanged()) {
                            dialog.dismiss();
                            return;
                        }
                        // Null when the placeholder row is checked, so no package is passed to
                        // startRemove.
                        String pkg = adapter.getSelectedPackage();
                        RemnantPackageData.getInstance().startRemove(context, fi, pkg, true,
                                new RemnantPackageData.RemnantCallback() {
                                    @Override
                                    public void onComplete() {
                                        // The UI work is posted with runOnUiThread, so this
                                        // callback need not arrive on the main thread; if no
                                        // FileExplorerActivity is current, nothing is refreshed.
                                        final FileExplorerActivity activity = FileExplorerActivity.getCurrentActivity();
                                        if (activity != null) {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    activity.setSelectionMode(false);
                                                    activity.refresh();
                                                }
                                            });
                                        }
                                    }
                                });
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton(ctx.getResources().getString(2131821184), null);

        builder.create().show();

        // Runs after show(), so the dialog is already visible with an empty list and its empty
        // view while apps load.
        loadApps();
    }

    private void loadApps() {
        Thread t = new Thread(new Runnable() {
            public void run() {
                String currentAppPackage = null;
                // The package currently tied to the file becomes the preselected row; it stays
                // null when no remnant is found, which leaves the placeholder checked.
                RemnantPackageData.RemnantInfo ri = RemnantPackageData.getInstance().findRemnant(fileObject);
                if (ri != null)
                    currentAppPackage = ri.packageName;

                final RemnantPackageData.RemnantDetail detail = RemnantPackageData.getInstance().findRemnantDetail(fileObject);

                final List<AppEntry> entries = new ArrayList<AppEntry>();
                // Assigned before any AppEntry is built, because fromApplicationInfo compares each
                // package with selectedPackage and compareTo reads defaultPackage; these statics
                // are shared by every instance of this dialog.
                AppEntry.selectedPackage = currentAppPackage;
                AppEntry.defaultPackage = detail == null ? null : detail.packageName;
                // Placeholder for no package: compareTo ranks any entry after a null argument, and
                // the adapter draws null as a text-only row whose package is null.
                entries.add(null);

                PackageManager packageManager = context.getPackageManager();

                List<ApplicationInfo> apps = FexApplication.getInstalledApps(PackageManager.GET_UNINSTALLED_PACKAGES);
                for (ApplicationInfo app : apps) {
                    AppEntry entry = AppEntry.fromApplicationInfo(packageManager, app);
                    entries.add(entry);
                }

                Collections.sort(entries);

                int size = entries.size();
                int originalIndex = 0;
                // Finds the first preselected row; if none matches, the index stays 0, the
                // placeholder. Example: if sorting puts the matched package at index 4, si is 4,
                // so both the check mark and the hasSelectionChanged baseline start on row 4.
                for(int i = 0; i < size; i++) {
                    AppEntry entry = entries.get(i);
                    if(entry != null && entry.isSelected) {
                        originalIndex = i;
                        break;
                    }
                }

                final int si = originalIndex;
                // setData touches the checkbox and the list, so it runs on the handler's thread,
                // not on this worker.
                handler.post(new Runnable() {
                    public void run() {
                        // With detail present, row 1 gets the alternate layout and the appCount
                        // subtitle; compareTo puts the default package ahead of every other real
                        // entry, so that row holds it when it is installed.
                        adapter.setData(entries, detail == null ? -1 : 1, detail == null ? -1 : detail.appCount, si);
                    }
                });
            }
        });

        t.start();
    }

    /**
     * Assigns adapter and checkBox, which the click handlers and setData use later, and returns
     * the inflated root for the dialog.
     */
    protected View createListView(Context ctx) {
        adapter = new AppAdapter();

        ThemedLayoutInflater factory = ThemedLayoutInflater.from(ctx);
        View view = factory.inflate(getLayoutId(), null);

        ListView list = (ListView) view.findViewById(R.id.AppListView);

        theme = ThemeManager.getInstance();
        list.setDivider(new ColorDrawable(theme.getColor(2131100203)));
        list.setDividerHeight(ctx.getResources().getDimensionPixelOffset(2131165359));
        list.setCacheColorHint(0);
        list.setEmptyView(view.findViewById(R.id.emptyView));
        list.setAdapter(adapter);

        checkBox = (CheckBox) view.findViewById(R.id.rememberBox);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelection(position);
                updateCheckBox(position);
            }
        });

        // Matches the initial placeholder selection, so the checkbox starts disabled and
        // unchecked.
        updateCheckBox(0);

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the preference to AppSettings at once, whether the dialog later ends with
                // OK or Cancel.
                AppSettings.getInstance().setRememberChoice(checkBox.isChecked());
            }
        });

        return view;
    }

    /**
     * The checkbox is enabled only for real app rows, and checked only when enabled and the stored
     * setting is on; e.g. position 3 with the setting off gives enabled and unchecked. The text
     * color follows the enabled state.
     */
    protected void updateCheckBox(int position) {
        checkBox.setEnabled(position != 0);
        checkBox.setChecked(position != 0 && AppSettings.getInstance()
                .isRememberChoice());

        int color = 2131100408;
        if(!checkBox.isEnabled()){
            color = 2131100410;
        }
        checkBox.setTextColor(context.getResources().getColor(color));
    }

    protected int getLayoutId() {
        return 2131492984;
    }

    /**
     * Holds the entries and three indices: selectedIndex is the checked row, originalIndex the row
     * checked when data arrived, and currentAppIndex the row with the alternate layout, or -1 for
     * none.
     */
    class AppAdapter extends BaseAdapter {
        int selectedIndex = 0;

        protected String getSelectedPackage() {
            AppEntry ae = items.get(selectedIndex);
            if (ae == null)
                return null;

            return ae.packageName;
        }

        protected boolean hasSelectionChanged() {
            return originalIndex != selectedIndex;
        }

        List<AppEntry> items;
        int currentAppIndex = -1;
        int appCount = -1;
        int originalIndex = 0;

        protected void setData(List<AppEntry> items, int currentAppIndex,
                               int appCount, int selectedIndex) {
            this.items = items;
            this.currentAppIndex = currentAppIndex;
            this.appCount = appCount;
            this.selectedIndex = selectedIndex;
            this.originalIndex = selectedIndex;

            if (AppSettings.getInstance().isRememberChoice())
                checkBox.setEnabled(selectedIndex != 0);

            updateCheckBox(selectedIndex);

            notifyDataSetChanged();
        }

        protected void setSelection(int index) {
            this.selectedIndex = index;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Returns 0 until setData runs, which lets the list show its empty view.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep a recycled row from being reused across the two layouts;
            // getItemViewType must use the same test as the inflate choice in getView.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == currentAppIndex) {
                return 1;
            }

            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View v = convertView;

            if (v == null) {
                if (position == currentAppIndex) {
                    v = ThemedLayoutInflater.from(context).inflate(
                            2131492986, null);
                } else {
                    v = ThemedLayoutInflater.from(context).inflate(
                            2131492985, null);
                }

                holder = new ViewHolder();

                holder.icon = (ImageView) v.findViewById(R.id.icon_view);
                holder.title = (TextView) v.findViewById(R.id.main_text);
                holder.title.setTextColor(ThemeManager.getInstance().getColor(2131100412));
                holder.checkIcon = (ImageView) v.findViewById(R.id.check_icon);
                holder.subtitle = (TextView) v.findViewById(R.id.sub_text);

                int canCardHeight = DensityUtils.toPixels(context, 50.0F);
                AbsListView.LayoutParams listParam = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, canCardHeight);
                v.setLayoutParams(listParam);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            AppEntry item = items.get(position);

            // The placeholder hides its icon, so the real-entry branch sets it VISIBLE again for
            // rows recycled from it.
            if (item == null) {
                holder.icon.setVisibility(View.GONE);
                holder.title.setText(2131822467);
            } else {
                Drawable icon = iconCache.get(item.packageName);
                if (icon == null) {
                    try {
                        icon = packageManager
                                .getApplicationIcon(item.packageName);
                        iconCache.put(item.packageName, icon);
                    } catch (PackageManager.NameNotFoundException e) {

                    }
                }

                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageDrawable(icon);
                holder.title.setText(item.label);

                // The subtitle is filled only on the current-app row; the null check covers a
                // layout that has no sub_text view.
                if (position == currentAppIndex && holder.subtitle != null) {
                    holder.subtitle.setText(MessageFormat.format(
                            context.getString(2131823033), appCount));
                }
            }

            // Set on every bind, so a recycled row never keeps a stale check mark.
            holder.checkIcon.setImageResource(selectedIndex == position ? 2131232790 : 2131232792);

            return v;
        }
    }

    private static class ViewHolder {
        ImageView icon;
        ImageView checkIcon;
        TextView title;
        TextView subtitle;
    }

    private static final class AppEntry implements Comparable<AppEntry> {
        public String packageName = null;

        public String label = null;

        public boolean isSelected = false;

        public static String selectedPackage = null;

        public static String defaultPackage = null;

        private static Collator collator = Collator.getInstance();

        boolean isSystem;

        /**
         * Returns null for null input. The label falls back to the package name when the label
         * lookup fails, and isSystem tests the FLAG_SYSTEM bit.
         */
        public static AppEntry fromApplicationInfo(PackageManager pm,
                                                   ApplicationInfo appInfo) {
            if (appInfo == null) {
                return null;
            }

            AppEntry entry = new AppEntry();
            entry.packageName = appInfo.packageName;
            entry.label = appInfo.packageName;
            entry.isSystem = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0;

            try {
                ApplicationInfo info = pm.getApplicationInfo(appInfo.packageName, 0);
                entry.label = pm.getApplicationLabel(info).toString();
            } catch (PackageManager.NameNotFoundException e) {
            }

            entry.isSelected = appInfo.packageName
                    .equals(AppEntry.selectedPackage);

            return entry;
        }

        // The default package sorts first, then user apps before system apps, then by label.
        @Override
        public int compareTo(AppEntry another) {
            if (another == null
                    || another.packageName.equals(defaultPackage)) {
                return 1;
            }

            if (packageName.equals(defaultPackage)) {
                return another == null ? 1 : -1;
            }

            if (isSystem && !another.isSystem) {
                return 1;
            }

            if (!isSystem && another.isSystem) {
                return -1;
            }

            // Collator.getInstance uses the default locale, so labels compare by locale rules, not
            // raw character codes, e.g. "apple" before "Banana".
            return collator.compare(label, another.label);
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }

            if (object instanceof AppEntry) {
                return (compareTo((AppEntry) object) == 0);
            }

            return false;
        }
    }
}
