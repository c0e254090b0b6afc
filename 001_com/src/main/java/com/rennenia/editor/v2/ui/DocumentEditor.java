package com.rennenia.editor.v2.ui;

import android.content.ContentResolver;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvorix.android.pop.app.editor.FileAccessor;
import com.rennenia.editor.core.CompressTask;
import com.rennenia.editor.v2.EditorSetup;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import app.core.EncodingDetector;
import app.core.FileLoadTask;
import app.core.LineCountingReader;

/**
 * The document open in the editor: its file (or, where the app gives no path, its content uri),
 * the charset it is read and written in, and the edit box showing it. FileLoadTask reads a file,
 * in the charset EncodingDetector finds unless one is asked for.
 */
public class DocumentEditor implements com.rennenia.editor.v2.common.FileLoadListener {
    private final JeEditorActivity activity;
    private final EditText editText;
    private final Uri uri;
    private final String path;
    private String encoding;

    DocumentEditor(JeEditorActivity activity, EditText editText, Uri uri) {
        this.activity = activity;
        this.editText = editText;
        this.uri = uri;
        EditorSetup.FileCallbacks files = EditorSetup.getFileCallbacks();
        if (files != null) {
            path = files.getPathFromUri(uri);
        } else {
            path = ContentResolver.SCHEME_FILE.equals(uri.getScheme()) ? uri.getPath() : null;
        }
    }

    public String getPath() {
        return path != null ? path : uri.toString();
    }

    public String getEncoding() {
        return encoding;
    }

    /** Lines of the text as it stands, the last one counted whether or not a newline ends it. */
    public int getLineCount() {
        CharSequence text = editText.getText();
        int lines = 1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                lines++;
            }
        }
        return lines;
    }

    /** Reads the document in the charset, or in the one EncodingDetector finds for null. */
    void load(String charset) {
        if (path != null) {
            new FileLoadTask(new File(path), charset, false, this).start();
            return;
        }
        // A content uri without a path is read here, once to find the charset and once to read.
        ContentResolver resolver = activity.getContentResolver();
        StringBuilder text = new StringBuilder();
        Throwable error = null;
        try {
            if (charset == null) {
                charset = EncodingDetector.detectStreamEncoding(resolver.openInputStream(uri));
            }
            try (LineCountingReader reader = new LineCountingReader(
                    new InputStreamReader(resolver.openInputStream(uri), charset))) {
                char[] buffer = new char[8192];
                int n;
                while ((n = reader.read(buffer, 0, buffer.length)) != -1) {
                    text.append(buffer, 0, n);
                }
            }
        } catch (Exception e) {
            error = e;
        }
        onLoaded(error == null ? text : null, charset, error, 0);
    }

    @Override
    public void onStart() {
        editText.setEnabled(false);
    }

    @Override
    public void onLoaded(StringBuilder text, String charset, Throwable error, int lineCount) {
        editText.setEnabled(true);
        if (error != null || text == null) {
            Toast.makeText(activity, activity.getString(CompressTask.je_cannt_read_file) + ": " + error,
                    Toast.LENGTH_LONG).show();
            return;
        }
        encoding = charset;
        editText.setText(text);
    }

    /** Writes the text back in the charset it was read in. */
    void save() throws IOException {
        OutputStream out;
        if (path == null) {
            out = activity.getContentResolver().openOutputStream(uri, "wt");
        } else if (EditorSetup.isRestrictedPath(path)) {
            out = EditorSetup.getFileCallbacks().openOutputStream(activity, path);
        } else {
            FileAccessor accessor = FileAccessor.openFile(activity, new File(path));
            out = accessor.openOutputStream();
            accessor.close();
        }
        if (out == null) {
            throw new IOException(activity.getString(CompressTask.je_cannt_access_file));
        }
        try (Writer writer = new OutputStreamWriter(out, encoding == null ? "UTF-8" : encoding)) {
            writer.write(editText.getText().toString());
        }
    }
}
