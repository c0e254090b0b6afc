/*
 * Shows properties of a task attached to a FileObject under the extra key "task". When that extra
 * is a Task, its JSON params fill the title, icon, name, destination, size, start time and source
 * views through setViewText, which skips missing or non-text views. The destination link and the
 * open button both call openFile. openFile dismisses the dialog held in the public dialog field,
 * when it is set, and asks the explorer activity to open the path. A third button copies the
 * source text to the clipboard.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.dialog.AppDialog;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.view.BaseViewController;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.util.FileUtils;
import com.pelvorix.fenlerex.explorer.netfs.utils.TypeUtils;

import java.text.DateFormat;
import java.util.Date;

import org.json.JSONObject;

class TaskInfoDialog extends BaseViewController {

    public AppDialog dialog;
    String title = "";

    public TaskInfoDialog(final Activity activity, FileObject file) {
        super(activity);

        title = getText(R.string.progress_paste_title).toString();
        getText(R.string.ad_progress_paste_info).toString();
        Object o = file.getExtra("task");
        // Without a Task extra, no views are filled or wired, so the layout's own content shows.
        if (o != null && o instanceof Task) {
            Task task = (Task) o;
            final JSONObject params = task.getParams();

            setViewText(R.id.title, title);

            ((ImageView) findView(R.id.icon)).setImageDrawable(
                    FileIconHelper.getIconForType(String.valueOf(TypeUtils.getFileType(params.optString("title")))));
            // target is normalized once and then reused for the shown link and for both open
            // actions.
            final String target = PathUtils2.normalizePath(params.optString("target"));
            setViewText(R.id.name_text, params.optString("title"));
            setViewText(R.id.dest_text, target);
            // The opt getters fall back to defaults for absent keys, e.g. a missing size shows 0
            // and a missing start_time shows the epoch.
            long size = params.optLong("size");
            // Size shows twice: first formatted by formatSize, then in parentheses as formatNumber
            // of the same value followed by the count_item label.
            setViewText(R.id.size_text,
                    FileUtils.formatSize(size) +
                            " (" + FileUtils.formatNumber(size) + " " + getText(R.string.count_item) + ")");
            DateFormat format = AppSettings.getInstance().getDateFormat();
            setViewText(R.id.paste_time_text, format.format(new Date((params.optLong("start_time")))));
            setViewText(R.id.source_text, params.optString("source"));

            TextView pathView = (TextView) findView(R.id.dest_text);
            // Replaces the plain text set above with HTML link markup. Clicks are handled by the
            // listener below, not by the anchor.
            pathView.setText(Html.fromHtml("<a href=\"ss\">" + target + "</a>"));
            pathView.setClickable(true);
            pathView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFile(target);
                }
            });

            ((Button) findView(R.id.open_file)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFile(target);
                }
            });


            ((Button) findView(R.id.paste_copy_file_path)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies the source as currently displayed, read back from the view rather
                    // than from params. Nothing happens if the view or the clipboard service is
                    // unavailable.
                    TextView tv = (TextView) TaskInfoDialog.this.findView(R.id.source_text);
                    if (tv != null) {
                        String text = tv.getText().toString();
                        ClipboardManager cm = (ClipboardManager) activity.getSystemService(
                                Context.CLIPBOARD_SERVICE);
                        if (cm != null) {
                            cm.setText(text);
                            ToastUtils.show(activity, R.string.cbm_copy_to_clipboard, Toast.LENGTH_SHORT);
                        }
                    }
                }
            });
        }
    }

    private void openFile(String target) {
        try {
            // The dialog field is set from outside. When it is null, the explorer still opens.
            if (dialog != null) {
                dialog.dismiss();
            }
            // Any exception while dismissing or opening is swallowed, so a failed open gives no
            // feedback.
            FileExplorerActivity fe = FileExplorerActivity.getInstance();
            fe.openPath(target);
        } catch (Exception ignored) {
        }
    }

    private void setViewText(int viewId, String text) {
        View view = findView(viewId);
        if (view != null && view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    @Override
    protected int getLayoutId() {
        // Layout that findView searches for every view id used above.
        return R.layout.dialog_task_property;
    }
}
