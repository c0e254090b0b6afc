package com.pelvorix.android.ui.autobackup.fragment;

import com.pelvorix.android.pop.AppSettings2;
import com.pelvorix.android.pop.R;

/**
 * Settings screen for the picture backup category; the folder type code is 3 and the backup type
 * reported outside is 1.
 */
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
        return AppSettings2.getInstance().getImageBackupSize();
    }

    @Override
    protected boolean isBackupSwitchOn() {
        return AppSettings2.getInstance().isImageBackupEnabled();
    }

    @Override
    protected boolean isBackupPaused() {
        boolean paused = !isBackupSwitchOn();
        // Stores the inverted switch value, so each call flips both the setting and the check box.
        AppSettings2.getInstance().setImageBackupEnabled(paused);
        checkBox.setChecked(paused);
        return paused;
    }

    @Override
    protected void refreshView() {
        super.refreshView();
        iconView.setImageResource(R.drawable.auto_backup_img);
        pathRow.setText(R.string.setting_backup_img_path_desc);

        // Without cloud access the picture switch is forced off before the check box is synced
        // with it.
        if (!isCloudEnabled()) {
            AppSettings2.getInstance().setImageBackupEnabled(false);
        }
        checkBox.setChecked(AppSettings2.getInstance().isImageBackupEnabled());
    }

    @Override
    public int getBackupType() {
        return 1;
    }

}
