package app.core;

import android.content.Context;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.dialog.AppDialog;
import com.pelvorix.fs.FileObject;

import java.util.List;

/**
 * Lists the backup accounts by name to pick one from, with a button to add another account.
 */
public class FileListDialog {
    private final Context context;
    private final List<FileObject> files;
    private SelectionListener listener;

    public interface SelectionListener {
        void onItemSelected(int index, FileObject item);

        void onAddRequested();
    }

    public FileListDialog(Context context, List<FileObject> files) {
        this.context = context;
        this.files = files;
    }

    public void setSelectionListener(SelectionListener listener) {
        this.listener = listener;
    }

    public void show() {
        CharSequence[] names = new CharSequence[files.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = files.get(i).getName();
        }
        AppDialog.Builder builder = new AppDialog.Builder(context);
        builder.setTitle(R.string.auto_backup_setting_account_text);
        builder.setItems(names, (dialog, which) -> {
            if (listener != null) {
                listener.onItemSelected(which, files.get(which));
            }
        });
        builder.setConfirmButton(R.string.auto_backup_setting_add_account, (dialog, which) -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onAddRequested();
            }
        });
        builder.show();
    }
}
