package com.pelvorix.android.pop.app.compress;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.Toast;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.ESNoDisplayActivity;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.util.MimeUtils;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.util.TaskExecutor;
import com.pelvorix.fs.util.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.text.MessageFormat;

/**
 * 接收从其他APP打开压缩文件的入口
 *
 */
public class CompressionActivity extends ESNoDisplayActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.empty_layout);
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                handleIncomingIntent();
            }
        });
    }

    /**
     * Returns the provider's display name from the first row. It returns null when there is no row
     * or the query throws, and the cursor is closed in every case.
     */
    private String queryDisplayName(Uri contentUri) {
        Cursor cursor = null;

        String displayName = null;

        try {
            String[] projection = new String[]{
                    OpenableColumns.DISPLAY_NAME};

            cursor = getContentResolver().
                    query(contentUri, projection, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                displayName = cursor.getString(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(cursor);
        }

        return displayName;
    }

    /**
     * Keeps only the last path segment, so "dir/a.tar.gz" gives "a.tar.gz". Empty, "." or ".."
     * give null, so the cache path below gains no extra folders from the provider's name.
     */
    private static String lastPathSegment(String name) {
        String base = new File(name).getName();
        if (base.length() == 0 || ".".equals(base) || "..".equals(base)) {
            return null;
        }
        return base;
    }


    private void handleIncomingIntent() {
        Intent intent = getIntent();
        // Statistics are logged only for intents not marked as local opens.
        if (!intent.getBooleanExtra("islocalopen", false)) {
            StatisticsManager.getInstance().logClassWithValue("act3", "zip_viewer");
        }
        String fileName = intent.getStringExtra("archive_file_name");
        if (fileName == null) {
            Uri uri = intent.getData();
            if (uri == null) {
                showToastRes(R.string.error_invalid_intent);
                finish();
                return;
            }
            String scheme = uri.toString();
            fileName = Uri.decode(scheme);
            if (fileName.startsWith("content://")) {
                setProgressVisible(true);
                try {
                    String fileType = null;
                    // Only gzip data keeps its display name, such as "a.tar.gz". Other types get a
                    // generated name plus the extension mapped from the MIME type.
                    if ("application/x-gzip".equalsIgnoreCase(intent.getType())) {
                        String fileNameWithExt = queryDisplayName(uri);
                        if (fileNameWithExt != null) {
                            fileType = lastPathSegment(fileNameWithExt);
                        }
                    }
                    if (fileType == null) {
                        String ext = MimeUtils.getExtensionFromMimeType(intent.getType());
                        fileType = FileUtils.generateTempName() + ext;
                    }
                    // Any failure while opening or copying hides the progress bar, shows a toast
                    // and finishes.
                    InputStream stream = getContentResolver().openInputStream(uri);
                    File file = FileUtils.getCacheFile("tmp/" + fileType);
                    FileUtils.copyToFile(stream, file);
                    fileName = file.getAbsolutePath();
                } catch (Exception e) {
                    setProgressVisible(false);
                    showToastRes(R.string.error_failed_to_receive_file);
                    finish();
                    return;
                }
                setProgressVisible(false);
            } else if (fileName.startsWith("file:///") || fileName.startsWith("FILE:///")) {
                fileName = fileName.substring(7);
            }
        }
        // The format check runs on the final path, whichever way it was obtained.
        if (!MimeUtils.isSupportedArchive(fileName)) {
            String unknownArchiveFormatMsg = MessageFormat.format(
                    getString(R.string.error_unsupported_archive_file_format),
                    PathUtils2.getFileName(fileName));
            showToastMessage(unknownArchiveFormatMsg);
            finish();
            return;
        }

        Intent new_intent = new Intent(this, FileExplorerActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an explorer already in the task is brought forward and
        // receives the intent instead of a new one being stacked.
        new_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        new_intent.putExtra("archive_file_name", fileName);
        startActivity(new_intent);
        finish();
    }

    private void showToastRes(final int id) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showRes(CompressionActivity.this, id, Toast.LENGTH_SHORT);
            }
        });
    }

    private void showToastMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showText(CompressionActivity.this, message, Toast.LENGTH_SHORT);
            }
        });
    }

    private void setProgressVisible(final boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int resId = visible ? View.VISIBLE : View.GONE;
                CompressionActivity.this.findViewById(R.id.loading_progress_bar).setVisibility(resId);
            }
        });
    }
}
