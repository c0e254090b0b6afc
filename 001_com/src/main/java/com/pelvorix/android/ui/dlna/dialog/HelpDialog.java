package com.pelvorix.android.ui.dlna.dialog;

import android.content.Context;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.dialog.AppDialog;

/**
 * Tells how casting to a TV works: the phone and the TV on the same Wi-Fi, a file picked for it.
 */
public class HelpDialog extends AppDialog {
    public HelpDialog(Context context) {
        super(context);
        setTitle(R.string.dlna_help_title);
        setMessage(context.getString(R.string.dlna_help_message));
    }
}
