/*
 * Reacts to confirmation of the copy-to path chooser by reading the chosen target path and running
 * a CopyToTask for it through DocumentTreeHelper.runWithStorageAccess, handing the task the menu
 * listener and the selected items.
 */
package app.core;

import android.content.DialogInterface;

import com.pelvorix.fs.impl.local.DocumentTreeHelper;

import java.util.List;

class CopyToConfirmListener implements DialogInterface.OnClickListener {
    final List items;
    final CopyToMenuListener menu;
    CopyToConfirmListener(CopyToMenuListener menu,List items){
        this.menu = menu;
        this.items = items;
    }
    @Override
    public void onClick(final DialogInterface dialog, int which) {
        // The path is read when the button is pressed, so the task gets the chooser's selection at
        // that moment rather than at dialog creation.
        final String targetPath = menu.owner.activity.targetChooser.getTargetPath();
        DocumentTreeHelper.runWithStorageAccess("s2", menu.owner.activity, targetPath, new CopyToTask(this, targetPath));
    }
}
