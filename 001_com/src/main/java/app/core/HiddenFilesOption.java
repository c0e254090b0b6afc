/*
 * Menu entry tied to the show-hidden-files setting. Its checked state reads the setting,
 * applyCheckState writes the new value, and onClick does nothing; the entry is always pinned.
 */
package app.core;

import android.widget.Checkable;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;

public class HiddenFilesOption extends MenuEntry {

    public HiddenFilesOption() {
        super(null, FexApplication.getInstance().getString(R.string.l_f_hidef), "l_f_hidef");
    }

    @Override
    public boolean isChecked() {
        return AppSettings.getInstance().isShowHiddenFiles();
    }

    @Override
    public void onClick() {
        // DO NOT NEED IMPL
    }

    @Override
    public void applyCheckState(Checkable checkable, boolean checked) {
        // The passed Checkable is ignored; only the stored setting changes.
        AppSettings.getInstance().setShowHiddenFiles(checked, true);
    }

    @Override
    public boolean isPinned() {
        return true;
    }
}
