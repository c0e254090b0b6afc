package com.pelvorix.android.pop.app;

import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.MimeTypeMap;

import com.pelvorix.android.pop.AppPaths;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.ESActivity;
import com.pelvorix.android.widget.DirectoryPickerDialog;
import com.pelvorix.fs.FileObject;

import java.io.File;

/**
 * Lets another app pick a file: a DirectoryPickerDialog opens on the storage root, and a tapped
 * file that isSelectableFile accepts goes back as the result, a content uri readable by the caller
 * (also under the ringtone picker's extra). Closing the chooser ends the activity.
 */
public class FileChooserActivity extends ESActivity {
    protected DirectoryPickerDialog chooserDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final boolean showHidden = AppSettings.getInstance().isShowHidden();
        chooserDialog = new DirectoryPickerDialog(this, AppPaths.getDefaultPath(),
                file -> showHidden || !file.getName().startsWith("."), false);
        chooserDialog.setTitle(getTitle());
        chooserDialog.setOnFileClickListener(file -> {
            if (isSelectableFile(file)) {
                returnFile(file);
            }
        });
        chooserDialog.setDismissListener(dialog -> finish());
        chooserDialog.setCancelButton(getString(R.string.confirm_button_cancel), null);
        chooserDialog.show();
    }

    /** Whether the tapped file may be picked; a refusal tells the user why. */
    protected boolean isSelectableFile(FileObject file) {
        return true;
    }

    /** Whether the system knows the file's type as a sound. */
    protected boolean isSoundFile(String path) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(path)).toString());
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return mime != null && mime.startsWith("audio/");
    }

    private void returnFile(FileObject file) {
        Uri uri = FileContentProvider.getUriForFile(new File(file.getPath()));
        Intent result = new Intent();
        result.setData(uri);
        result.putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, uri);
        result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        setResult(RESULT_OK, result);
        chooserDialog.dismiss();
    }
}
