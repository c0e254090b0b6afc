/*
 * Builds a non-cancelable list of connection types and opens the setup dialog that matches the
 * tapped row. The four protocol rows open ServerDialogBuilder with that protocol and true. The
 * fifth row opens SmbConnectDialog. A sixth row is added only when AdbConnector.isAvailable() and
 * opens AdbPathDialog. The dialog is built once in the constructor, and showDialog can show it
 * again.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.pelvorix.fs.impl.adb.AdbConnector;

import java.util.ArrayList;

public class ConnectionTypeDialog {

    private Context context = null;

    private AppDialog dialog = null;

    public ConnectionTypeDialog(Context c) {
        context = c;
        buildDialog();
    }


    private void buildDialog() {

        ArrayList<String> list = new ArrayList<>();

        list.add("ftp");
        list.add("sftp");
        list.add("ftps");
        list.add("webdav");
        // The labels for the fifth and sixth rows come from string resources; a row's position,
        // not its text, decides what a tap opens.
        list.add(context.getString(2131822103));

        if (AdbConnector.isAvailable()) {
            list.add(context.getString(2131822091));
        }

        String[] item = list.toArray(new String[0]);

        AppDialog.Builder protocolBuilder = new AppDialog.Builder(context);
        protocolBuilder.setItems(item, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // which is the row index in item, so these branches must follow the order of the
                // list above; when ADB is unavailable, index 5 never arrives.
                if (which == 0) {
                    new ServerDialogBuilder(context,
                            "ftp", true
                    ).show();
                } else if (which == 1) {
                    new ServerDialogBuilder(context,
                            "sftp", true
                    ).show();
                } else if (which == 2) {
                    new ServerDialogBuilder(context,
                            "ftps", true
                    ).show();
                } else if (which == 3) {
                    new ServerDialogBuilder(context,
                            "webdav", true
                    ).show();
                } else if (which == 4) {
                    new SmbConnectDialog(
                            context).show();
                } else if (which == 5) {
                    new AdbPathDialog(
                            context).show();
                }
            }
        });
        protocolBuilder.setTitle(2131820632);

        // Cancelling is turned off, and each row tap dismisses the list before it opens the next
        // dialog.
        protocolBuilder.setCancelable(false);
        dialog = protocolBuilder.create();
    }

    public void showDialog() {
        if (dialog != null) {
            dialog.show();
        }
    }

}
