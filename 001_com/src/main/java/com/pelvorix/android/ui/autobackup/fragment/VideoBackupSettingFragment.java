/*
 * Video backup settings screen on the shared backup-setting base. It provides its title, icon,
 * path text, size and type codes, and shows the video switch from FeatureSettings in the checkbox.
 */
package com.pelvorix.android.ui.autobackup.fragment;

import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.R;

public class VideoBackupSettingFragment extends CommonBackupSettingFragment {

    @Override
    protected int getTitleRes() {
        return R.string.setting_backup_item_video;
    }

    @Override
    protected int getFolderTypeCode() {
        return 4;
    }

    @Override
    protected long getBackupSize() {
        return FeatureSettings.getInstance().getVideoBackupSize();
    }

    @Override
    protected boolean isBackupSwitchOn() {
        return FeatureSettings.getInstance().isVideoBackupEnabled();
    }

    @Override
    protected boolean isBackupPaused() {
        // Stores the opposite of the current video switch, checks the box to match and returns the
        // new value.
        boolean paused = !isBackupSwitchOn();
        FeatureSettings.getInstance().setVideoBackupEnabled(paused);
        checkBox.setChecked(paused);
        return paused;
    }

    @Override
    protected void refreshView() {
        super.refreshView();
        iconView.setImageResource(R.drawable.internet_video_type_video);
        pathRow.setText(R.string.setting_backup_video_path_desc);

        // The switch is forced off when cloud is not enabled, before the checkbox reads it.
        if (!isCloudEnabled()) {
            FeatureSettings.getInstance().setVideoBackupEnabled(false);
        }
        checkBox.setChecked(FeatureSettings.getInstance().isVideoBackupEnabled());
    }

    @Override
    public int getBackupType() {
        return 2;
    }

}
