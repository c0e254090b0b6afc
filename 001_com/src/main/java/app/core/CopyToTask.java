/*
 * Runs after a copy target is confirmed: it records the target path, puts the selected items on
 * the activity clipboard in copy mode, refreshes the clipboard state, switches to the chooser's
 * target window and closes the chooser.
 */
package app.core;

import com.pelvorix.android.util.PathRecorder;
import com.pelvorix.android.view.ArchiveManager;

class CopyToTask implements Runnable{

    final String targetPath;
    final CopyToConfirmListener confirm;
    CopyToTask(CopyToConfirmListener confirm,String targetPath){
        this.confirm = confirm;
        this.targetPath  = targetPath;
    }
    @Override
    public void run() {
        PathRecorder.getInstance().record(targetPath, true);
        // Copy mode is set first because setClipboard below is passed this same flag.
        confirm.menu.owner.activity.copyMode = true;
        // Clearing before addAll leaves the clipboard holding only this selection.
        confirm.menu.owner.activity.clipboardFiles.clear();
        confirm.menu.owner.activity.clipboardFiles
                .addAll(confirm.items);
        ArchiveManager.getInstance(confirm.menu.owner.activity).setClipboard(confirm.items,
                confirm.menu.owner.activity.copyMode);
        confirm.menu.owner.activity.updateClipboardState();
        confirm.menu.owner.activity.switchToWindow(confirm.menu.owner.activity.targetChooser.getTargetWindow(),
                true);
        confirm.menu.owner.activity.targetChooser.dismiss();
    }
}
