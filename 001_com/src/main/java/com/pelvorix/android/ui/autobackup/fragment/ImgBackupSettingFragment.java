/*
 * Image backup settings screen on the shared backup-setting base. It supplies its title, icon,
 * path text, size and type codes, and keeps the checkbox in step with the image switch in
 * FeatureSettings.
 */
package com.pelvorix.android.ui.autobackup.fragment;

import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.R;

public class ImgBackupSettingFragment extends CommonBackupSettingFragment {

    @Override
    protected int getTitleRes() {
        return R.string.setting_backup_item_pic;
    }

    @Override
    protected int getFolderTypeCode() {
        return 3;
    }

    @Override
    protected long getBackupSize() {
        return FeatureSettings.getInstance().getImageBackupSize();
    }

    @Override
    protected boolean isBackupSwitchOn() {
        return FeatureSettings.getInstance().isImageBackupEnabled();
    }

    @Override
    protected boolean isBackupPaused() {
        // Inverts the stored image switch, shows the new value in the checkbox and returns it.
        boolean paused = !isBackupSwitchOn();
        FeatureSettings.getInstance().setImageBackupEnabled(paused);
        checkBox.setChecked(paused);
        return paused;
    }

    @Override
    protected void refreshView() {
        super.refreshView();
        iconView.setImageResource(R.drawable.auto_backup_img);
        pathRow.setText(R.string.setting_backup_img_path_desc);

        // The switch is saved as off before the read below, so without cloud the checkbox shows
        // off.
        if (!isCloudEnabled()) {
            FeatureSettings.getInstance().setImageBackupEnabled(false);
        }
        checkBox.setChecked(FeatureSettings.getInstance().isImageBackupEnabled());
    }

    @Override
    public int getBackupType() {
        return 1;
    }

}
