/*
 * Shows the installed non-system apps that are not yet protected and lets the user move each one
 * into the protected list. The constructor builds the list view and adapter, then loadApps reads
 * and filters the installed packages on a worker thread. The filtered list is posted back through
 * the handler into AppAdapter. AppAdapter draws each row with a cached icon and a readable label.
 * A row's button saves that package through AppSettings and drops the row. When refreshPending is
 * set, the next show() reloads the list.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvorix.android.pop.R;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.esclasses.ThemedLayoutInflater;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.ui.theme.ThemeManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppListDialog extends AppDialog
{
	/**
	 * Icons keyed by package name and filled lazily by getView, so a found icon is fetched from
	 * the package manager once. Failed lookups are not stored, so they are retried on every bind.
	 */
	private HashMap<String, Drawable> iconCache;
	PackageManager packageManager;
	AppAdapter adapter;
	/**
	 * When true, the next show() clears the flag and reloads, so the list picks up changes made
	 * while the dialog was hidden.
	 */
	protected boolean refreshPending = false;
	/**
	 * Created in the constructor, so the worker thread's result is posted to the constructing
	 * thread's looper, where the views may be changed.
	 */
	Handler handler;
	
	/** 
	 * Internal class used to hold the view components of each list item 
	 */
	private static class ViewHolder
	{
		ImageView iconView;
		TextView labelView;
		ImageView removeButton;
	}

	/**
	 * The ListAdapter class used to display the content of the list
	 */
	class AppAdapter extends BaseAdapter
	{

		/**
		 * The boolean argument is not used.
		 */
		public AppAdapter(boolean b)
		{
		}
		
		List<ApplicationInfo> apps;
		
		public void setApps(List<ApplicationInfo> apps) 
		{
			this.apps = apps;
		}
		
		public int getCount()
		{			
			// Stays zero until the background load hands over its list, so the list is empty until
			// then.
			return apps != null ? apps.size() : 0;
		}

		public Object getItem(int arg0)
		{
			return apps.get(arg0);
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			final ViewHolder view;
			
			// New rows are inflated once and their child views kept in a ViewHolder tag. Recycled
			// rows reuse that tag, so the text colour and button drawable are set only for fresh
			// views.
			if (convertView == null)
			{
				convertView = ThemedLayoutInflater.from(mContext)
						.inflate(2131492980, null);
				view = new ViewHolder();
				view.iconView = (ImageView) convertView.findViewById(R.id.icon);
				view.labelView = (TextView) convertView.findViewById(2131298564);
				view.labelView.setTextColor(ThemeManager.getInstance().getColor(2131100412));
				view.removeButton = (ImageView) convertView.findViewById(2131299187);
				view.removeButton.setImageDrawable(mContext.getResources().getDrawable(2131232057));
				view.removeButton.setFocusable(true);
				
				convertView.setTag(view);
			} else
			{
				view = (ViewHolder) convertView.getTag();
			}
			
			// Keeps the row itself unfocusable so that its focusable remove button can take focus,
			// along with setItemsCanFocus in setupList.
			convertView.setFocusable(false);
			
			final ApplicationInfo appInfo = apps.get(position);

			Drawable appIcon = iconCache.get(appInfo.packageName);
			// If the package is not found, the icon stays null and the row shows no image.
			if (appIcon == null)
			{
				try
				{
					appIcon = AppListDialog.this.packageManager.getApplicationIcon(appInfo.packageName);
					iconCache.put(appInfo.packageName, appIcon);
				} catch (PackageManager.NameNotFoundException e)
				{
				}
			}
			view.iconView.setImageDrawable(appIcon);
			
			// The raw package name is kept when the label lookup throws.
			String packageLabel = appInfo.packageName;
			
			try {
				ApplicationInfo app = packageManager.getApplicationInfo(packageLabel, 0);
				packageLabel = packageManager.getApplicationLabel(app).toString();
			} 
			catch (final PackageManager.NameNotFoundException e) 
			{ 
			}

			view.labelView.setText(packageLabel);
			
			final String label = packageLabel;
			// The listener is replaced on every bind, so a recycled row acts on the app it now
			// shows, not the one it showed before.
			view.removeButton.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v)
				{
					// The app is recorded as protected, then dropped from the shown list. Because
					// loadApps skips protected packages, it stays out after later reloads too.
					AppSettings.addProtectedApp(mContext, appInfo.packageName, label);
					
					apps.remove(appInfo);
					AppAdapter.this.notifyDataSetChanged();
				}
			});
			
			return convertView;
		}
		
	}
	
	public AppListDialog(final Context context)
	{
		super(context);
		setTitle(2131820780);
		// This must run before loadApps, because it creates the adapter that the load's posted
		// callback fills.
		initContent(context);
		setSingleButton(context.getResources().getString(2131822959), null);

		iconCache = new HashMap<String, Drawable>();
		this.packageManager = context.getPackageManager();
		
		handler = new Handler();
		
		// iconCache and packageManager are set before this, so getView can use them once rows
		// arrive.
		loadApps();
	}

	private boolean isProtectedPackage(String p) {
		return AppSettings.isProtectedApp(mContext, p);
	}
	
	private void loadApps() {
		
		// The spinner is shown on the calling thread and hidden again in the posted callback after
		// filtering ends.
		final View progress = this.findViewById(2131298026);
		progress.setVisibility(View.VISIBLE);
		
    	new Thread(new Runnable() {
			@Override
			public void run() {

				final List<ApplicationInfo> allApps = FexApplication.getInstalledApplications(
		                PackageManager.GET_UNINSTALLED_PACKAGES);
				final List<ApplicationInfo> filtered = new ArrayList<ApplicationInfo>();
				
				for (final ApplicationInfo appInfo : allApps) {
					if (isProtectedPackage(appInfo.packageName)) {
						continue;
					}
					
					if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
						// exclude system apps
						continue;
					}
					
					filtered.add(appInfo);
				}
				
				// The result is applied on the handler's thread, because the adapter and the
				// progress view must not be changed from the worker thread.
				handler.post(new Runnable() {

					@Override
					public void run() {
						progress.setVisibility(View.GONE);
						adapter.setApps(filtered);
						adapter.notifyDataSetChanged();
					}
					
				});
				
				
			}
		}).start();
	}

	private void setupList()
	{
		ListView lv = (ListView) findViewById(2131299602);
		lv.setItemsCanFocus(true);
		lv.setCacheColorHint(Color.TRANSPARENT);
		adapter = new AppAdapter(false);
		lv.setAdapter(adapter);
	}

	@Override
	public void dismiss()
	{
		super.dismiss();
	}

	protected void initContent(Context context)
	{
		View contentView = ThemedLayoutInflater.from(context).inflate(
				getLayoutId(), null);
		contentView.setMinimumWidth(1000);
		setContentView(contentView);
		setupList();
	}

	public void setRefreshPending(boolean refreshPending)
	{
		this.refreshPending = refreshPending;
	}

	@Override
	public void show()
	{
		super.show();
		if (refreshPending)
		{
			refreshPending = false;
			loadApps();
		}
	}

	protected int getLayoutId()
	{
		return 2131492979;
	}
}
