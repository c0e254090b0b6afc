package com.pelvorix.android.ui.dialog;

import android.content.Context;

import com.pelvorix.android.pop.R;
import com.pelvorix.fs.util.FileUtils;

/**
 * Tells that a folder has less free space than what is to be written into it.
 */
public class NotEnoughSpaceDialog extends AppDialog {

    public NotEnoughSpaceDialog(Context context, long needed, long available, String title, String message) {
        super(context);
        setTitle(title);
        setMessage(message + "\n" + context.getString(R.string.space_needed_available,
                FileUtils.formatSize(needed), FileUtils.formatSize(available)));
        setConfirmButton(context.getString(android.R.string.ok), null);
    }
}
