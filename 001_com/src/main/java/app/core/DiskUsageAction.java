package app.core;

import android.content.Intent;
import android.os.Environment;

import com.pelvorix.android.pop.AppPaths;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.analysis.AnalysisCtrl;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.view.ToastUtils;

public class DiskUsageAction extends ItemMenu {

    public DiskUsageAction(String key) {
        super(key, "du://");
    }

    @Override
    public void run() {
        FileExplorerActivity fileExplorerActivity = FileExplorerActivity.getInstance();
        // Disk analysis needs mounted external storage. Otherwise only a toast is shown.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtils.show(fileExplorerActivity, R.string.msg_no_sdcard, 1);
            return;
        }
        // An active analysis is brought back to the front instead of being started again at the
        // storage root.
        if (AnalysisCtrl.isActive()) {
            AnalysisCtrl.getInstance().show(true);
        } else {
            fileExplorerActivity.openPath("du://" + AppPaths.getStoragePath());
        }
    }

    @Override
    int getIconResId() {
        return R.drawable.disk_usage_menu_icon;
    }

    @Override
    Intent createShortcutIntent() {
        return null;
    }
}
