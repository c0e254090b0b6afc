package app.core;

import android.net.Uri;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Returns a charset name and falls back to "UTF-8" whenever detection fails or yields nothing.
 */
public class EncodingDetector {

    public static String detectFileEncoding(File file) {
        try {
            InputStream is;
            // Paths for which EditorSetup.isRestrictedPath is true are opened through a content URI
            // instead of direct file access.
            if (com.rennenia.editor.v2.EditorSetup.isRestrictedPath(file.getAbsolutePath())) {
                Uri uri = com.rennenia.editor.v2.EditorSetup.getDocumentUri(file.getAbsolutePath());
                is = com.rennenia.editor.v2.EditorSetup.getContext().getContentResolver().openInputStream(uri);
            } else {
                is = new FileInputStream(file);
            }
            return detectStreamEncoding(is);
        } catch (Exception e) {
            return "UTF-8";
        }
    }

    /**
     * Closes the given stream once detection returns.
     */
    public static String detectStreamEncoding(InputStream is) {
        String encoding = null;
        try {
            BufferedInputStream bin = new BufferedInputStream(is);
            encoding = com.rennenia.editor.v2.utils.CharsetDetector.detect(bin);
            bin.close();
        } catch (Exception e) {
            com.rennenia.common.utils.ErrorLogger.log(e);
        }

        // Covers both a null result and an empty name.
        if (TextUtils.isEmpty(encoding)) {
            encoding = "UTF-8";
        }
        return encoding;
    }
}
