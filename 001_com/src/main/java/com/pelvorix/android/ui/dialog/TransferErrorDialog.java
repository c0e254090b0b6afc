package com.pelvorix.android.ui.dialog;

import android.content.Context;

import com.pelvorix.android.pop.R;
import com.pelvorix.fs.util.FileUtils;

/**
 * Tells that a transfer stopped because the receiving side lacked space: the bytes it needed and
 * the bytes it had.
 */
public class TransferErrorDialog extends AppDialog {

    public TransferErrorDialog(Context context, long needed, long available) {
        super(context);
        setTitle(R.string.transfer_failed);
        setMessage(context.getString(R.string.space_needed_available,
                FileUtils.formatSize(needed), FileUtils.formatSize(available)));
        setConfirmButton(context.getString(android.R.string.ok), null);
    }
}
