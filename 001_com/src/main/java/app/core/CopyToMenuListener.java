/*
 * Handles the copy-to menu item: it logs the event, shows a tip and stops when nothing is
 * selected, then opens either the activity's transfer dialog or a path chooser whose confirmation
 * goes to CopyToConfirmListener. Afterwards it reports the selection's total size to statistics.
 * Every path through the method returns true, so the click is always treated as consumed.
 */
package app.core;

import android.view.MenuItem;
import android.widget.Toast;

import com.pelvorix.android.pop.AppFlags;
import com.pelvorix.android.pop.AppPaths;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.utils.FileOperations;
import com.pelvorix.android.statistics.EventTracker;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.FileObject;

import java.util.List;

class CopyToMenuListener implements MenuItem.OnMenuItemClickListener {
    CopyToMenuListener(ExplorerMenu owner){
      this.owner = owner;
    }
    final ExplorerMenu owner;
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        EventTracker.logEvent("copyto", owner.activity.getCurrentPageType());
        // This is the owner's own selection list, and the dialog or listener receives that same
        // list object.
        final List list = owner.selectedFiles;
        if (list.size() == 0) {
            ToastUtils.show(owner.activity.getBaseContext(),
                    R.string.nonefiletip, Toast.LENGTH_SHORT);
            return true;
        }
        String path = owner.getCurrentPath();
        // Local and library folders copy through the activity's transfer dialog; any other current
        // path opens the path chooser instead.
        if (PathUtils2.isLocalPath(path) || PathUtils2.isLibraryPath(path)) {
            owner.activity.showTransferDialog(owner.activity.getString(R.string.operation_copy), list, true);
        } else {
            CopyToConfirmListener ocl = new CopyToConfirmListener(this, list);
            // The request code is -2 when scoped storage is on and -1 otherwise; the chooser
            // starts at the sdcard path.
            int requestCode = AppFlags.scopedStorage ? -2 : -1;
            String uriPath = AppPaths.getSdcardPath();
            owner.activity.showPathChooser(R.drawable.icon,
                    owner.activity.getString(R.string.operation_copy), ocl, requestCode, uriPath);
        }
        // Statistics are collected after the dialog is shown. Any failure, including a list entry
        // that is not a FileObject, is ignored and does not change the result.
        try {
            String mFrom = EventTracker.getSource(owner.activity
                    .getCurrentPageType());
            String taskType = FileOperations.getTaskType(list);

            long totalSize = 0;

            // Each entry's length is added up, so two files of 100 and 250 bytes report a total of
            // 350.
            for (Object obj : list) {
                FileObject file = (FileObject) obj;
                totalSize += file.length();
            }

            FileOperations.reportOperation("copy_to_c", mFrom, taskType,
                    true, totalSize, 0);
        } catch (Exception e) {
            // 忽略统计异常
        }
        return true;
    }
}
