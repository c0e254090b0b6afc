/*
 * Modal dialog that shows a file's path, size and modification time, together with a checkbox and
 * two buttons. The cancel button sets the result to 3 and the confirm button sets it to 2, and
 * both then dismiss the dialog. The dismiss override passes the result and the checkbox state to
 * the callback before the dialog closes. Because the dialog cannot be cancelled by the back key or
 * an outside touch, it normally ends through one of the buttons.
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
import com.pelvorix.android.ui.dialog.AppDialog;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.util.FileUtils;

import java.text.DateFormat;

public class ItemChoiceDialog extends AppDialog {
    CheckBox checkBox;

    public interface ItemChoiceCallback {
        /**
         *
         * @param state 2:跳过,  3:取消
         * @param checked 是否选中
         */
        public void onResult(int state, boolean checked);
    }
    ItemChoiceCallback listener;
    /**
     * Stays 0 until a button is pressed, so a dismiss that runs before either button reports 0 to
     * the callback.
     */
    int result = 0;

    public ItemChoiceDialog(Context context, FileObject info, ItemChoiceCallback listener) {
        super(context);
        this.listener = listener;

        View view = ThemedLayoutInflater.from(context).inflate(2131493641, null);
        setContentView(view);

        // Each of these two labels is built by joining two resource strings.
        setTextIfPresent(view.findViewById(2131299091), context.getString(2131823306) + context.getString(2131821154));
        setTextIfPresent(view.findViewById(2131296967), context.getString(2131821270) + context.getString(2131821154));
        checkBox = view.findViewById(2131296752);
        setCancelButton(context.getText(2131820666),  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                result = 3;
                dismiss();
            }
        });
        setConfirmButton(context.getText(2131822562), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                result = 2;
                dismiss();
            }
        });
        setTitle(context.getString(2131823049));
        setTextIfPresent(view.findViewById(R.id.message), context.getString(2131823047));
        bindFileInfo(view, info);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Skips null views and any view that is not a TextView, so a layout without one of these ids
     * does not fail.
     */
    public static void setTextIfPresent(View view, String text) {
        if (view == null) {
            return;
        }
        if (view instanceof TextView) {
            ((TextView)view).setText(text);
        }
    }

    /**
     * Uses the date format from the app settings; the Long is accepted because
     * DateFormat.format(Object) treats a Number as epoch milliseconds.
     */
    public void bindFileInfo(View v, FileObject dstInfo) {
        DateFormat df = AppSettings.getInstance().getDateFormat();
        String filePath = dstInfo.getPath();
        setTextIfPresent(v.findViewById(2131299088), filePath);
        setTextIfPresent(v.findViewById(2131299089), FileUtils.formatSize(dstInfo.length()));
        setTextIfPresent(v.findViewById(2131299086),
                df.format(Long.valueOf(dstInfo.lastModified())));

    }

    @Override
    public void dismiss() {
        // The callback runs before the parent dismiss, once for each call; listener and checkBox
        // must be non-null at this point.
        listener.onResult(result, checkBox.isChecked());
        super.dismiss();
    }
}
