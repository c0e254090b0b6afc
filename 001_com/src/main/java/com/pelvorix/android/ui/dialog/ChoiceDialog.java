package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.os.Environment;

import com.pelvorix.android.pop.R;

/**
 * Where a window opens: the home page or internal storage. A tap closes the dialog and hands the
 * choice's index and path to the listener.
 */
public class ChoiceDialog extends AppDialog {

    public interface OnChoiceListener {
        void onChoose(int index, String path);
    }

    private OnChoiceListener listener;

    public ChoiceDialog(Context context) {
        super(context);
        setTitle(R.string.multiwindow_add);
        final String[] paths = {"#home_page#", Environment.getExternalStorageDirectory().getAbsolutePath()};
        setItems(new CharSequence[]{context.getString(R.string.window_home_page), context.getString(R.string.window_storage)},
                -1, (dialog, which) -> {
                    dismiss();
                    if (listener != null) {
                        listener.onChoose(which, paths[which]);
                    }
                });
    }

    public void setOnChoiceListener(OnChoiceListener listener) {
        this.listener = listener;
    }
}
