/*
 * Fills a summary dialog for a list of file objects: the names joined by commas, the parent folder
 * of the first entry, the given path, and a count with size. The title and headline depend on the
 * edit flag. For local paths a SizeComputeTask scans the files in the background and fills in the
 * size text later. For remote paths only the item count is shown, with an empty size.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.widget.TextView;

import androidx.preference.R;

import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.FileObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileSummaryDialog extends AppDialog {

    public FileSummaryDialog(Context context, List<FileObject> info, FileObject path, boolean edit) {
        super(context);
        super.setContentView(2131493048);
        ThemeManager.getInstance();
        final TextView total = mContentView.findViewById(R.id.message);
        final TextView size = mContentView.findViewById(2131298220);
        final TextView movedTo = mContentView.findViewById(2131297472);
        final TextView optionalName = mContentView.findViewById(2131297471);
        final TextView location = mContentView.findViewById(2131299298);
        final TextView overlap = mContentView.findViewById(2131299302);
        final TextView headline = mContentView.findViewById(2131296854);

        String filename = null;
        StringBuilder paths = new StringBuilder();
        String pathName;
        String name;
        int count = info.size();
        // The index is advanced inside the body so the separator goes only between entries; names
        // "a.txt" and "b" give "a.txt , b".
        for (int i = 0; i < count; ) {
            name = info.get(i).getName();
            if (filename == null) {
                // Set from the first entry only; later entries never change it, so the folder
                // shown is the parent of the first item.
                filename = PathUtils2.normalizePath(PathUtils2.getParentPath(info.get(i).getDisplayPath()));
            }
            // When an entry has no name, the last segment of its display path is used instead.
            pathName = (name != null) ? name : PathUtils2.getFileName(info.get(i).getDisplayPath());
            paths.append(pathName);
            i++;
            if (i != count) {
                paths.append(" , ");
            }
        }

        if (edit) {
            setTitle(2131820603);
            headline.setText(2131821210);
        } else {
            setTitle(2131820630);
            headline.setText(2131822240);
        }
        // info must hold at least one entry, because the first element alone picks the remote or
        // local branch for the whole list.
        if (PathUtils2.isRemotePath(info.get(0).getPath())) {
            size.setText(context.getString(2131823361,
                    info.size(), ""));
        } else {
            // Each entry becomes a java.io.File built from its display path. The size view is
            // filled by the task, not here.
            SizeComputeTask task = new SizeComputeTask(this, context, size);
            List<File> files = new ArrayList<>();
            for (FileObject info1 : info) {
                files.add(new File(info1.getDisplayPath()));
            }
            task.execute(files);
        }

        total.setText(context.getString(2131823360,
                paths.toString()));
        optionalName.setText(PathUtils2.toDisplayPath(filename));
        location.setText(PathUtils2.toDisplayPath(path.getPath()));
    }

}
