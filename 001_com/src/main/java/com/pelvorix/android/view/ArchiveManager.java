package com.pelvorix.android.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.DefaultWindowSetting;
import com.pelvorix.android.ui.dialog.ChoiceDialog;

import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.fs.FileObject;

import java.util.List;

/**
 * The explorer's clipboard: the files waiting to be pasted in another folder; and the buttons of
 * the windows drawer: a new window and the default window setting.
 */
public class ArchiveManager {
    /** Whether the explorer's edge toggle of the windows drawer may show. */
    public static boolean featureEnabled = true;

    private final Activity activity;

    private ArchiveManager(Activity activity) {
        this.activity = activity;
    }

    public static ArchiveManager getInstance(Activity activity) {
        return new ArchiveManager(activity);
    }

    /** Puts the files back on the explorer's clipboard, to be copied where paste is chosen. */
    public void openEntries(List<FileObject> files) {
        setClipboard(files, true);
    }

    /** Puts the files on the explorer's clipboard, to be copied (or, with copy false, moved) where paste is chosen. */
    public void setClipboard(List<FileObject> files, boolean copy) {
        FileExplorerActivity explorer = activity instanceof FileExplorerActivity
                ? (FileExplorerActivity) activity : FileExplorerActivity.getInstance();
        if (explorer != null) {
            explorer.setClipboard(files, copy);
        }
    }

    /** Opens a new window where the user chooses (add_button2), or the default window setting (settings_button2). */
    public View.OnClickListener getClickListener() {
        return v -> {
            if (v.getId() == R.id.add_button2) {
                ChoiceDialog dialog = new ChoiceDialog(activity);
                dialog.setOnChoiceListener((index, path) -> FileExplorerActivity.getInstance().openWindow(path));
                dialog.show();
            } else if (v.getId() == R.id.settings_button2) {
                activity.startActivity(new Intent(activity, DefaultWindowSetting.class));
            }
        };
    }

    /** The bar at the top of the windows drawer, with its title. */
    public View getStatusBarView() {
        TextView bar = new TextView(activity);
        bar.setText(R.string.multiwindow_title);
        return bar;
    }
}
