/*
 * Builds the RemoteViews for a storage notification and supplies PendingIntents that open the
 * explorer, its file log, a chosen path or the display settings. The constructor creates the views
 * from the subclass layout id and then passes the storage items to bindItems, so both overrides
 * run before any subclass field initializers do. Each intent uses request code 0 with
 * FLAG_UPDATE_CURRENT.
 */
package app.core;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.pelvorix.android.pop.app.PopPreferenceActivity;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.preference.TabletSettingsActivity;
import com.pelvorix.android.util.PathUtils2;

import java.io.File;
import java.util.List;

public abstract class ExplorerNotificationViews {
    protected RemoteViews views;
    protected Context context;

    public ExplorerNotificationViews(Context context, List<StorageItem> items) {
        this.context = context;
        createRemoteViews();
        bindItems(items);
    }

    public void createRemoteViews() {
        views = new RemoteViews(context.getPackageName(), getLayoutId());
    }

    public PendingIntent getOpenExplorerIntent(Context context) {
        Intent mIntent = new Intent();
        mIntent.setClass(context, FileExplorerActivity.class);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The action reuses the analysis channel id string from SdNotificationManager.
        mIntent.setAction(SdNotificationManager.analysisChannelId);
        return PendingIntent.getActivity(context, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public PendingIntent getLogIntent(Context context) {
        Intent mIntent = new Intent();
        mIntent.setClass(context, FileExplorerActivity.class);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mIntent.setAction("show_file_log");
        mIntent.putExtra("action", "show_file_log");
        mIntent.putExtra("showAd", true);
        mIntent.putExtra("input", "sd_notification");
        return PendingIntent.getActivity(context, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public PendingIntent getSelectFileIntent(Context context, String path) {
        Intent mIntent = new Intent();
        mIntent.setClass(context, FileExplorerActivity.class);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mIntent.setData(Uri.fromFile(new File(path)));
        boolean isUsb = PathUtils2.isUsbPath(path);
        boolean isExternal = PathUtils2.isExternalPath(path);
        // Only a path that PathUtils2 reports as both USB and external gets the usb action; every
        // other path, including plain external storage, gets the sd action.
        if (isUsb && isExternal) {
            mIntent.setAction("select_notification_usb");
        } else {
            mIntent.setAction("select_notification_sd");
        }
        return PendingIntent.getActivity(context, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public PendingIntent getSettingsIntent(Context context) {
        Intent mIntent = new Intent();
        if (TabletSettingsActivity.isTabletMode(context)) {
            mIntent.setClass(context, PopPreferenceActivity.class);
        } else {
            mIntent.setClass(context, TabletSettingsActivity.class);
        }
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mIntent.putExtra("category", "preference_display_settings_category");
        mIntent.putExtra("category_from", "sd_notification");
        return PendingIntent.getActivity(context, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Layout resource of the subclass, read once during construction.
     */
    public abstract int getLayoutId();

    /**
     * Called once from the constructor after views exists; fills the views from the storage items.
     */
    public abstract void bindItems(List<StorageItem> items);
}
