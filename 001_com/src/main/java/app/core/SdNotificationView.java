package app.core;

import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.pelvorix.android.pop.R;

import java.util.List;

/**
 * The persistent storage notification: a row for each storage volume (name, used of total, a
 * usage bar; a tap opens it in the explorer) and shortcuts to the recent-files log (with the
 * count of today's new files), the storage analysis and the notification's settings.
 */
public class SdNotificationView extends ExplorerNotificationViews {
    private static final int[] ROWS = {R.id.sd_noti_row_0, R.id.sd_noti_row_1};
    private static final int[] NAMES = {R.id.sd_noti_name_0, R.id.sd_noti_name_1};
    private static final int[] SIZES = {R.id.sd_noti_size_0, R.id.sd_noti_size_1};
    private static final int[] BARS = {R.id.sd_noti_progress_0, R.id.sd_noti_progress_1};

    public SdNotificationView(Context context, List<StorageItem> items) {
        super(context, items);
    }

    @Override
    public int getLayoutId() {
        return R.layout.sdcard_notification_ics;
    }

    @Override
    public void bindItems(List<StorageItem> items) {
        for (int i = 0; i < ROWS.length; i++) {
            if (i >= items.size()) {
                views.setViewVisibility(ROWS[i], View.GONE);
                continue;
            }
            StorageItem item = items.get(i);
            views.setViewVisibility(ROWS[i], View.VISIBLE);
            views.setTextViewText(NAMES[i], item.name == null ? item.path : item.name);
            views.setTextViewText(SIZES[i], item.usedSize + " / " + item.totalSize);
            views.setProgressBar(BARS[i], item.max, item.progress, false);
            views.setOnClickPendingIntent(ROWS[i], getSelectFileIntent(context, item.path));
        }
        views.setOnClickPendingIntent(R.id.sd_noti_log, getLogIntent(context));
        views.setOnClickPendingIntent(R.id.sd_noti_analysis, getOpenExplorerIntent(context));
        views.setOnClickPendingIntent(R.id.sd_noti_settings, getSettingsIntent(context));
    }

    /** The number of files that came today, shown on the log shortcut. */
    public void setCategoryValue(int count) {
        views.setTextViewText(R.id.sd_noti_log, context.getString(R.string.sd_noti_new_files, count));
    }
}
