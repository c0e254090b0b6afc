/*
 * Lets the video editor pick a file through the app's own directory browser. startPayment opens a
 * picker at the default path. It hides dot-files unless the hidden-files setting is on, always
 * lists FileSystems entries, and shows other files only when their extension is in a fixed set of
 * audio and video types. A tapped file closes the dialog and goes to the callback.
 */
package com.pelvorix.android.pop.app.videoeditor;

import android.app.Activity;

import com.pelvorix.android.pop.AppPaths;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.widget.DirectoryPickerDialog;
import com.pelvorix.fs.FileObjectFilter;
import com.pelvorix.fs.FileType;

import app.core.AppContextHolder;

import java.util.Arrays;
import java.util.Locale;

public class VideoFileChooser implements AppContextHolder.FileChooserProvider  {

    @Override
    public void startPayment(Activity activity, AppContextHolder.FileSelectionCallback callback) {
        // Read once when the dialog opens, so changing the setting later does not affect an open
        // picker.
        boolean showHidden = AppSettings.getInstance().isShowHiddenFiles();
        FileObjectFilter filter = fileInfo -> {
            if (fileInfo.getName().startsWith(".") && !showHidden) {
                return false;
            }
            if (fileInfo.getFileType() == FileType.FileSystems) {
                return true;
            }
            // The extension is whatever follows the last dot. With no dot, lastIndexOf gives -1
            // and the whole path is tested, so a path like "/a/b/clip" is hidden.
            String path = fileInfo.getDisplayPath();
            String ext = path.substring(path.lastIndexOf(".") + 1);
            return !isUnsupportedExtension(ext);
        };
        DirectoryPickerDialog dialog = new DirectoryPickerDialog(activity, AppPaths.getDefaultPath(), filter, -1);
        dialog.setTitle(activity.getString(R.string.use_internal_video));
        // A tapped file is the pick: the chooser closes and hands its path on.
        dialog.setOnFileClickListener(fileInfo -> {
            dialog.dismiss();
            if(callback != null) callback.onResult(fileInfo.getDisplayPath());
        });
        dialog.show();
    }

    /**
     * The set mixes audio formats such as mp3 and wav with video containers such as mp4 and mkv,
     * so audio files appear in the picker too.
     */
    private boolean isUnsupportedExtension(String ext) {
        // Case-insensitive match, so "MP4" counts as supported.
        return !Arrays.asList("aac", "mp3", "mp4", "m4a", "3gp", "wav", "ogg", "wma", "webm", "mkv").contains(ext.toLowerCase(Locale.ROOT));
    }

    @Override
    public String getString(int optionId) {
        // Only option 4 goes to resolveOption; every other id yields null.
        switch (optionId) {
            case 4:
                return resolveOption();
            default:
                return null;
        }
    }

    private String resolveOption() {
        return null;
    }
}
