/*
 * File chooser for ringtones that records a statistics event when created and vets each chosen
 * file in isAllowedRingtone. A file must be audio or otherwise supported, must not match any type
 * in AppConfig.excludedTypes, and for two specific type codes a local file must also pass
 * MediaTypeChecker. Each rejection shows the same reminder toast and returns false.
 */
package com.pelvorix.fenlerex.explorer.app;

import android.os.Bundle;

import com.pelvorix.fenlerex.explorer.AppConfig;
import com.pelvorix.android.pop.R;
import com.pelvorix.fenlerex.statistics.StatisticsManager;
import com.pelvorix.fenlerex.ui.view.ToastHelper;
import com.pelvorix.fenlerex.util.FileTypeUtils;
import com.pelvorix.fenlerex.util.FileUriUtils;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.impl.media.MediaTypeChecker;

public class ESRingtoneChooserActivity extends FileChooserActivity {
    private StatisticsManager statistics = null;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.statistics = StatisticsManager.getInstance();
        this.statistics.record("act3", "ringstone_choose");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected boolean isAllowedRingtone(FileObject fileObject) {
        int type = FileTypeUtils.getFileType(fileObject.getAbsolutePath());
        if (!FileTypeUtils.isAudioType(type) && !isSupportedFile(fileObject.getAbsolutePath())) {
            ToastHelper.show(this, R.string.only_ringtones_reminder, 1);
            return false;
        } else if (!(AppConfig.excludedTypes == null || AppConfig.excludedTypes.size() <= 0)) {
            for (int i = 0; i < AppConfig.excludedTypes.size(); i++) {
                if (FileTypeUtils.getTypeByName(AppConfig.excludedTypes.get(i)) == type) {
                    ToastHelper.show(this, R.string.only_ringtones_reminder, 1);
                    return false;
                }
            }
        }
        // The media check applies only to local paths with one of these two codes; remote files
        // with these codes pass.
        if ((type == 196650 || type == 131104) && FileUriUtils.isLocalPath(fileObject.getAbsolutePath()) && !MediaTypeChecker.isSupportedMedia(fileObject.getAbsolutePath())) {
            ToastHelper.show(this, R.string.only_ringtones_reminder, 1);
            return false;
        }
        return true;
    }
}
