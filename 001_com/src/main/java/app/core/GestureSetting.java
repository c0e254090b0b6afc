/*
 * Pinned menu entry whose checkbox mirrors the app-wide gesture switch in AppSettings and whose
 * click opens the gesture management screen.
 */
package app.core;

import android.content.Intent;
import android.widget.Checkable;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.app.GestureManageActivity;
import com.pelvorix.android.pop.view.FileExplorerActivity;

public class GestureSetting extends MenuEntry {
    public GestureSetting(String title) {
        super(null, title, "l_f_gesture");
    }

    @Override
    public void onClick() {
        FileExplorerActivity activity = FileExplorerActivity.getInstance();
        activity.startActivity(new Intent(activity, GestureManageActivity.class));
    }

    @Override
    public void applyCheckState(Checkable checkable, boolean checked) {
        AppSettings.getInstance().setGestureEnabled(checked);
    }

    @Override
    public boolean isChecked() {
        return AppSettings.getInstance().isGestureEnabled();
    }

    @Override
    public boolean isPinned() {
        return true;
    }
}
