/*
 * Shows a non-cancelable prompt that compares two files by display path, formatted size and
 * modification date, with the newer date marked, plus a checkbox that can be hidden. Each button
 * handler stores a result code, sets confirmed and calls dismiss. dismiss then passes that code
 * and the checkbox state to the OnResultListener. bindFileInfo can be called again later to show
 * another pair.
 */
package app.core;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.preference.R;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.esclasses.ThemedLayoutInflater;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.util.FileUtils;

import java.text.DateFormat;

public class ConflictDialog extends com.pelvorix.android.ui.dialog.AppDialog {
    // result codes passed to the OnResultListener
    public static int RESULT_CONFIRM = 1;
    public static int RESULT_CANCEL = 2;
    public static int RESULT_NEUTRAL = 3;
    public static int RESULT_NEUTRAL_ALT = 4;
    public static int RESULT_DEFAULT = 0;
    /**
     * Starts as RESULT_CONFIRM; dismiss replaces it with RESULT_DEFAULT unless a button handler
     * has set confirmed first.
     */
    private int result = RESULT_CONFIRM;
    private OnResultListener resultListener = null;
    private CheckBox checkBox;
    /**
     * Set only by the button handlers and never cleared, not even by bindFileInfo, so after one
     * button press every later dismiss keeps the stored result.
     */
    private boolean confirmed = false;
    private View contentView;

    public static interface OnResultListener {
        public void onResult(int result, boolean checked);
    }

    public ConflictDialog(final Context context, FileObject file1, FileObject file2, OnResultListener listener, boolean showApplyAll, boolean showNeutral, boolean neutralAlt) {
        super(context);
        dismissOnClick = false;
        resultListener = listener;
        contentView = ThemedLayoutInflater.from(context).inflate(2131493246, null);
        setContentView(contentView);

        // Appended to both label texts below.
        String cat_separator = context.getString(2131821154);

        setTextIfPresent(contentView.findViewById(2131299091),
                context.getString(2131823306) + cat_separator);

        setTextIfPresent(contentView.findViewById(2131296967),
                context.getString(2131821270) + cat_separator);

        // dismiss reads this box even when it is hidden, so the inflated layout must contain it.
        checkBox = (CheckBox) contentView.findViewById(2131296752);

        // When hidden the user cannot change it, so dismiss reports its initial checked state.
        if (!showApplyAll) {
            checkBox.setVisibility(View.GONE);
        }

        // Three-button layout: the right button confirms, the left cancels, and the neutral one
        // reports RESULT_NEUTRAL_ALT or RESULT_NEUTRAL depending on neutralAlt; otherwise only
        // confirm and cancel buttons are set.
        if (showNeutral) {
            setRightButton(context.getText(2131822221), new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result = RESULT_CONFIRM;
                    confirmed = true;
                    dismiss();
                }
            });
            if (neutralAlt) {
                setNeutralButton(context.getText(2131822562), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result = RESULT_NEUTRAL_ALT;
                        confirmed = true;
                        dismiss();

                    }
                });
            } else {
                setNeutralButton(context.getText(2131820647), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result = RESULT_NEUTRAL;
                        confirmed = true;
                        dismiss();
                    }
                });
            }

            setLeftButton(context.getText(2131821193), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result = RESULT_CANCEL;
                    confirmed = true;
                    dismiss();

                }
            });

        } else {
            setConfirmButton(context.getText(2131822221), new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result = RESULT_CONFIRM;
                    confirmed = true;
                    dismiss();
                }
            });

            setCancelButton(context.getText(2131821193), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result = RESULT_CANCEL;
                    confirmed = true;
                    dismiss();
                }
            });
        }


        // Fills the file rows; it also resets result to RESULT_CONFIRM, which the field already
        // holds at this point.
        bindFileInfo(file1, file2);

        setCancelable(false);
    }

    /**
     * Silently skips a missing view or one that is not a TextView, so a layout lacking any of
     * these ids still gets the rest bound.
     */
    public static void setTextIfPresent(View view, String text) {
        if (view == null) {
            return;
        }

        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    public void bindFileInfo(FileObject file1, FileObject file2) {

        result = RESULT_CONFIRM;
        // Positive when file1 is newer; for example 5000 minus 3000 gives 2000, so file1's date
        // row gets the marker.
        long diff = file1.lastModified() - file2.lastModified();

        DateFormat mDateFormat = AppSettings.getInstance().getDateFormat();

        String path = file1.getPath();
        String mPathDisplay1 = PathUtils2.isSpecialPath(path) ? PathUtils2.getSpecialPathDisplay(path) : PathUtils2.getPathDisplay(path);
        String path2 = file2.getPath();
        String mPathDisplay2 = PathUtils2.isSpecialPath(path2) ? PathUtils2.getSpecialPathDisplay(path2) : PathUtils2.getPathDisplay(path2);


        String message = mContext.getString(2131821656, file1.getName());
        setTextIfPresent(contentView.findViewById(R.id.message), message);
        setTextIfPresent(contentView.findViewById(2131299088), mPathDisplay1);
        setTextIfPresent(contentView.findViewById(2131299089), FileUtils.formatFileSize(file1.length()));

        setTextIfPresent(contentView.findViewById(2131296964), mPathDisplay2);
        setTextIfPresent(contentView.findViewById(2131296965), FileUtils.formatFileSize(file2.length()));
        // the newer file's date gets a marker
        if (diff > 0L) {
            setTextIfPresent(contentView.findViewById(2131299086), mDateFormat.format(file1.lastModified()) + "(" + mContext.getString(2131821675) + ")");
            setTextIfPresent(contentView.findViewById(2131296962), mDateFormat.format(file2.lastModified()));
        } else if (diff < 0L) {
            setTextIfPresent(contentView.findViewById(2131299086), mDateFormat.format(file1.lastModified()));
            setTextIfPresent(contentView.findViewById(2131296962), mDateFormat.format(file2.lastModified()) + "(" + mContext.getString(2131821675) + ")");
        } else {
            // Equal times: both rows show file1's time, which is the same as file2's, and neither
            // gets the marker.
            setTextIfPresent(contentView.findViewById(2131299086), mDateFormat.format(file1.lastModified()));
            setTextIfPresent(contentView.findViewById(2131296962), mDateFormat.format(file1.lastModified()));
        }
    }

    @Override
    public void dismiss() {
        // Any dismissal not started by a button handler reports RESULT_DEFAULT, which is 0.
        if (!confirmed) {
            result = RESULT_DEFAULT;
        }
        // The listener is called on every dismiss, before the superclass closes the dialog.
        this.resultListener.onResult(result, checkBox.isChecked());
        super.dismiss();
    }

    @Override
    public void setMessage(CharSequence message) {
        // Writes to the same view bindFileInfo fills, so a later bindFileInfo call replaces this
        // text.
        setTextIfPresent(contentView.findViewById(R.id.message), message.toString());
    }
}
