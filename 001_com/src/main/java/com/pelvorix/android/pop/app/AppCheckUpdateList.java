/*
 * Lists the packages that are stored in AppSettings for update checking, but only those whose icon
 * can still be resolved. The installed ones are shown with their cached icons. loadApps reads the
 * stored map, filters out packages that are no longer installed and builds a new adapter over the
 * remaining names. A row's remove button and the check button each change the stored settings
 * first and then the adapter's list, so the screen stays in step with storage. The dialog opened
 * from the self_update_source view calls loadApps again when it is dismissed.
 */
package com.pelvorix.android.pop.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvorix.android.pop.R;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.esclasses.ESSettingsBaseActivity;
import com.pelvorix.android.pop.esclasses.ThemedLayoutInflater;
import com.pelvorix.android.ui.dialog.AppListDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class AppCheckUpdateList extends ESSettingsBaseActivity
{
    private AppListAdapter    adapter;
    TextView titleText;
    TextView statusText;
    AppListDialog dialog = null;

    /**
     * Filled by loadApps only for packages whose icon resolved; getView asks the PackageManager
     * when an entry is missing.
     */
    private HashMap <String, Drawable> appIcons;
    /**
     * Keys are the stored package names; this class never reads the values.
     */
    private HashMap<String, String> pendingUpdates;

    /**
     * Stored as the row's tag so that a recycled row skips the findViewById lookups.
     */
    private static class ViewHolder
    {
        ImageView icon;
        TextView label;
        ImageView removeButton;
    }

    public final class AppListAdapter extends BaseAdapter
    {
        private LayoutInflater   inflater;
        /**
         * This is the list passed to the constructor, not a copy, so the click listeners change
         * the displayed data directly.
         */
        private ArrayList<String> packages;
        private PackageManager   packageManager;

        public AppListAdapter(Context ctx, ArrayList<String> list)
        {
            inflater = ThemedLayoutInflater.from(ctx);
            packages = list;
            packageManager = ctx.getPackageManager();
        }

        public ArrayList<String> getPackages()
        {
            return packages;
        }

        @Override
        public int getCount()
        {
            return packages.size();
        }

        @Override
        public Object getItem(int position)
        {
            return packages.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent)
        {
            final String packageName;
            ViewHolder holder;

            // The remove drawable and focusability are set only when a row is first inflated;
            // recycled rows keep them.
            if (convertView == null)
            {
                convertView = inflater.inflate(
                        R.layout.app_uninstall_list, null);

                holder = new ViewHolder();
                holder.icon = (ImageView) convertView
                        .findViewById(R.id.icon);
                holder.label = (TextView) convertView
                        .findViewById(R.id.label);
                holder.removeButton = (ImageView) convertView
                        .findViewById(R.id.remove);
                holder.removeButton
                        .setImageDrawable(getResources().getDrawable(R.drawable.es_remove_app_selector));
                holder.removeButton.setFocusable(true);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            // The row itself is not focusable, so focus can land on the remove button instead (see
            // setItemsCanFocus in loadApps).
            convertView.setFocusable(false);
            packageName = packages.get(position);
            try
            {
                // The listener is set again on every bind because a recycled row may now show a
                // different package; it uses the final packageName of this bind.
                holder.removeButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The entry is removed by value rather than by position, so a shift in
                        // positions since the bind cannot remove the wrong package.
                        AppSettings.removeCheckUpdateApp(AppCheckUpdateList.this, packageName);
                        adapter.getPackages().remove(packageName);
                        adapter.notifyDataSetChanged();
                    }
                });

                // For example, a package filtered in by loadApps is found here, and only an entry
                // missing from the cache costs another PackageManager call.
                Drawable appIcon = appIcons.get(packageName);
                if (appIcon == null) {
                    appIcon = packageManager.getApplicationIcon(packageName);
                }
                holder.icon.setImageDrawable(appIcon);
                // getApplicationInfo throws NameNotFoundException if the package was uninstalled
                // after loading, which ends the binding at this point.
                holder.label.setText(packageManager
                        .getApplicationLabel(packageManager.getApplicationInfo(
                                packageName, 0)));
            }
            catch (PackageManager.NameNotFoundException e)
            {
            }

            return convertView;
        }

    }

    /**
     * Each call replaces both maps and the adapter, so earlier removals show only as far as they
     * reached AppSettings.
     */
    private void loadApps()
    {
        ListView appList = (ListView) findViewById(R.id.applist);
        pendingUpdates = new HashMap<>();
        appIcons = new HashMap<>();
        AppSettings.loadCheckUpdateApps(this, pendingUpdates);
        Object[] keyArray = pendingUpdates.keySet().toArray();
        ArrayList<String> packageList = new ArrayList<String>();
        PackageManager pm = this.getPackageManager();
        Drawable icon;
        for (int i = 0; i < keyArray.length; i++)
        {
            String packageName = (String) keyArray[i];
            icon = null;
            try
            {
                // Throws for a package that is no longer installed, which leaves icon null and
                // keeps the package out of the list.
                icon = pm.getApplicationIcon(packageName);
            }
            catch (PackageManager.NameNotFoundException e)
            {
            }

            // Only list packages that are still installed
            if (icon != null)
            {
                appIcons.put(packageName, icon);
                packageList.add(packageName);
            }
        }

        adapter = new AppListAdapter(this, packageList);
        appList.setAdapter(adapter);
        // Needed so that focusable children such as the remove button can take focus inside the
        // rows.
        appList.setItemsCanFocus(true);
        appList.setCacheColorHint(Color.TRANSPARENT);
    }

    private void refreshList()
    {
        loadApps();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.app_uninstall_activity);
        titleText = (TextView) findViewById(R.id.title);
        titleText.setText(R.string.desc_app_check_udpate);
        statusText = (TextView) findViewById(R.id.status);
        statusText.setText(R.string.app_check_update_noupdate);
        this.setTitle(R.string.menu_app_check_update);
        Button check = (Button) findViewById(R.id.check_button);
        check.setFocusable(true);
        check.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Clears the stored set and the shown list together; no reload is needed because
                // the adapter's list is emptied in place.
                AppSettings.clearCheckUpdateApps(AppCheckUpdateList.this);
                adapter.getPackages().clear();
                adapter.notifyDataSetChanged();
            }
        });
        View go_to_settings = findViewById(R.id.self_update_source);
        go_to_settings.setFocusable(true);
        go_to_settings.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showDialog(AppCheckUpdateList.this);
            }

        });
        // Runs after setContentView because loadApps looks up R.id.applist in this layout.
        loadApps();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * The dialog is built once and reused; later calls pass setRefreshPending(true) to it instead.
     * The dismiss listener is replaced on each call, so the list is reloaded once for each
     * dismissal.
     */
    public void showDialog(Context context)
    {
        if (dialog == null)
        {
            dialog = new AppListDialog(context);
        }
        else
        {
            dialog.setRefreshPending(true);
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                refreshList();
            }
        });
        dialog.show();
    }
}
