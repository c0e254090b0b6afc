/*
 * Narrows a file chooser to files that can serve as a ringtone, and logs a statistics event when
 * created. A file is rejected with a toast when it is neither an audio type nor a sound file, or
 * when its type matches one in AppFlags.excludedRingtoneTypes. Two particular types must also pass
 * a media check when PathUtils2 says that check is needed.
 */
package com.pelvorix.android.pop.app;

import android.os.Bundle;
import android.widget.Toast;

import com.pelvorix.android.pop.AppFlags;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.util.MimeUtils;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.impl.media.MediaChecker;

import java.util.List;

public class ESRingtoneChooserActivity extends FileChooserActivity {
    private StatisticsManager statistics = null;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        statistics = StatisticsManager.getInstance();
        statistics.logClassWithValue("act3", "ringstone_choose");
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
    protected boolean isSelectableFile(FileObject finfo) {
        int type = MimeUtils.getFileType(finfo.getDisplayPath());
        // The type comes from the display path, so the file name decides the type here.
        if (!MimeUtils.isAudio(type) && !isSoundFile(finfo.getDisplayPath())) {
            ToastUtils.showToast(this, R.string.message_not_sound, Toast.LENGTH_LONG);
            return false;
        }
        // Each listed name is turned into a type and compared with this file's type; a null or
        // empty list rejects nothing.
        List<String> typeList = AppFlags.excludedRingtoneTypes;
        if (typeList != null && typeList.size() > 0) {
            for (int i = 0; i < AppFlags.excludedRingtoneTypes.size(); i++) {
                if (MimeUtils.getTypeByName(AppFlags.excludedRingtoneTypes.get(i)) == type) {
                    ToastUtils.showToast(this, R.string.message_not_sound, Toast.LENGTH_LONG);
                    return false;
                }
            }
        }
        // these two types are only accepted after the media check
        if (type == 196650 || type == 131104) {
            // When the path needs no media check, the file passes directly; otherwise MediaChecker
            // decides, and a failure shows the same toast.
            if (!PathUtils2.needsMediaCheck(finfo.getDisplayPath())) {
                return true;
            }
            if (MediaChecker.isValidMediaFile(finfo.getDisplayPath())) {
                return true;
            }
            ToastUtils.showToast(this, R.string.message_not_sound, Toast.LENGTH_LONG);
            return false;
        }
        return true;
    }
}
