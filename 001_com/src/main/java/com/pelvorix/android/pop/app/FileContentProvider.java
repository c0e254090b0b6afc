package com.pelvorix.android.pop.app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import com.pelvorix.android.pop.FexApplication;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Shares local files with other apps as content://&lt;package&gt;/&lt;absolute path&gt; uris, whose
 * DATA column gives the share screen the file's path.
 */
public class FileContentProvider extends ContentProvider {

    private static String authority() {
        return FexApplication.getContext().getPackageName();
    }

    public static Uri getUriForFile(File file) {
        return new Uri.Builder().scheme("content").authority(authority()).path(file.getAbsolutePath()).build();
    }

    public static boolean isOwnUri(Uri uri) {
        return uri != null && "content".equals(uri.getScheme()) && authority().equals(uri.getAuthority());
    }

    public static File uriToFile(Uri uri) {
        return new File(uri.getPath());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(uriToFile(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = uriToFile(uri);
        MatrixCursor cursor = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.DATA });
        cursor.addRow(new Object[] { file.getName(), file.length(), file.getAbsolutePath() });
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(uriToFile(uri)).toString());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        return type != null ? type : "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
