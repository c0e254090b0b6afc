/*
 * Music backup settings screen on the shared backup-setting base. It supplies its title, icon,
 * path text, size and type codes, and mirrors the music switch from FeatureSettings in the
 * checkbox.
 */
package com.pelvorix.android.ui.autobackup.fragment;

import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.R;

public class MusicBackupSettingFragment extends CommonBackupSettingFragment {

    @Override
    protected int getTitleRes() {
        return R.string.setting_backup_item_music;
    }

    @Override
    protected int getFolderTypeCode() {
        return 5;
    }

    @Override
    protected long getBackupSize() {
        return FeatureSettings.getInstance().getMusicBackupSize();
    }

    @Override
    protected boolean isBackupSwitchOn() {
        return FeatureSettings.getInstance().isMusicBackupEnabled();
    }

    @Override
    protected boolean isBackupPaused() {
        // Flips the stored music switch to its opposite, puts that value in the checkbox and
        // returns it.
        boolean paused = !isBackupSwitchOn();
        FeatureSettings.getInstance().setMusicBackupEnabled(paused);
        checkBox.setChecked(paused);
        return paused;
    }

    @Override
    protected void refreshView() {
        super.refreshView();
        iconView.setImageResource(R.drawable.music_icon_notification);
        pathRow.setText(R.string.setting_backup_music_path_desc);

        // Without cloud the music switch is stored as off first, so the checkbox then shows off.
        if (!isCloudEnabled()) {
            FeatureSettings.getInstance().setMusicBackupEnabled(false);
        }
        checkBox.setChecked(FeatureSettings.getInstance().isMusicBackupEnabled());
    }

    @Override
    public int getBackupType() {
        return 3;
    }

}
