/*
 * Turns the current file selection of an explorer view into a category string and a short title,
 * and passes both to FileExplorerActivity.updateCategoryTitle. A single file gets its category
 * from its MIME type, with some view types taking part in the choice. For several files, the
 * category comes only from the view type or its current path. An empty selection leaves the
 * activity untouched.
 */
package com.pelvorix.android.ui.dialog;

import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.util.MimeUtil;
import com.pelvorix.android.util.CommonUtils;
import com.pelvorix.android.view.FileGridViewWrapper;
import com.pelvorix.android.view.ImageFileGridViewWrapper;
import com.pelvorix.android.view.AppCategoryView;
import com.pelvorix.fs.FileObject;

import app.core.RootGridViewWrapper;

import java.util.List;

public class SelectionTitleHelper extends AppDialog {

    /**
     * Passes a null context, so instances are not meant to be shown; only the static method is
     * used.
     */
    protected SelectionTitleHelper() {
        super(null);
    }

    /**
     * Passes a category and a title built from the selected files to the explorer activity.
     *
     * @param activity explorer activity
     * @param wrapper  file explorer view
     */
    public static void applyFileTitle(FileExplorerActivity activity, FileGridViewWrapper wrapper) {
        List<FileObject> selectedFiles = wrapper.getSelectedFiles();
        int count = selectedFiles.size();
        if (count > 0) {
            String category = "document";
            String fileTitle = "";
            // For a single file, a directory keeps its raw name and gets "all". Other files use
            // their display name and a MIME-based category.
            if (count == 1) {
                FileObject fileInfo = selectedFiles.get(0);
                if (!fileInfo.getFileType().isDirectory()) {
                    fileTitle = PathUtils2.getDisplayName(fileInfo.getName());
                    // In a root view, an empty display name is replaced by a string resource so
                    // the title is not blank.
                    if (CommonUtils.isEmpty(fileTitle)
                            && wrapper instanceof RootGridViewWrapper) {
                        fileTitle = activity.getString(2131820612);
                    }
                    int mimeType = MimeUtil.getFileType(fileInfo.getDisplayPath());
                    // The checks run in a fixed order and the first match wins. An APK shown in an
                    // image view is still "apk", and anything in an AppCategoryView is "apk"
                    // whatever its type.
                    if (MimeUtil.isApkType(mimeType) || wrapper instanceof AppCategoryView) {
                        category = "apk";
                    } else if (MimeUtil.isImageType(mimeType) || wrapper instanceof ImageFileGridViewWrapper) {
                        category = "image";
                    } else if (MimeUtil.isMusicType(mimeType)) {
                        category = "music";
                    } else if (MimeUtil.isVideoType(mimeType)) {
                        category = "video";
                    } else if (MimeUtil.isDocumentType(mimeType) || MimeUtil.isDocumentFile(fileInfo.getDisplayPath())) {
                        category = "document";
                    } else {
                        category = "all";
                    }
                } else {
                    fileTitle = fileInfo.getName();
                    category = "all";
                }
            } else {
                // Several files: join their names and take the category from the view
                StringBuilder stringBuilder = new StringBuilder();
                // Names are joined with single spaces and no trailing space. For example, three
                // files whose display names are A, B and C give "A B C".
                for (int i = 0; i < count - 1; i++) {
                    stringBuilder.append(PathUtils2.getDisplayName(selectedFiles.get(i).getName()));
                    stringBuilder.append(" ");
                }
                stringBuilder.append(PathUtils2.getDisplayName(selectedFiles.get(count - 1).getName()));
                fileTitle = stringBuilder.toString().trim();
                if (wrapper instanceof AppCategoryView) {
                    category = "apk";
                } else if (wrapper instanceof ImageFileGridViewWrapper) {
                    category = "image";
                } else if (PathUtils2.isMusicPath(wrapper.getCurrentPath())) {
                    category = "music";
                } else if (PathUtils2.isVideoPath(wrapper.getCurrentPath())) {
                    category = "video";
                } else if (PathUtils2.isDocumentPath(wrapper.getCurrentPath())) {
                    category = "document";
                } else {
                    category = "all";
                }
            }
            // The title is cut to 38 characters. For example, a 50-character joined title keeps
            // its first 38 characters.
            if (fileTitle.length() > 38) {
                fileTitle = fileTitle.substring(0, 38);
            }

            activity.updateCategoryTitle(category, fileTitle);
        }
    }
}
