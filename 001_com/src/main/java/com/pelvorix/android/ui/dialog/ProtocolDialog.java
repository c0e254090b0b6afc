/*
 * Shows a non-cancelable list of the four protocols ftp, sftp, ftps and webdav, and opens a
 * ServerDialogBuilder for the tapped one with true as its third argument. Unlike
 * ConnectionTypeDialog, it has no SMB or ADB row.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

public class ProtocolDialog {

	private Context context = null;

	private AppDialog dialog = null;

	public ProtocolDialog(Context c) {
		context = c;
		buildDialog();
	}


	private void buildDialog() {
		String[] item = {"ftp", "sftp", "ftps", "webdav"};
		AppDialog.Builder protocolBuilder = new AppDialog.Builder(context);
		protocolBuilder.setItems(item, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// which is the index into item, so the branches follow the array order.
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
				}
			}
		});
		protocolBuilder.setTitle(2131820632);

		protocolBuilder.setCancelable(false);
		dialog = protocolBuilder.create();
	}


	/**
	 * Null-safe check: false before buildDialog has assigned the dialog and while it is hidden.
	 */
	public boolean isDialogShowing() {
		return dialog != null && dialog.isShowing();
	}

	public void showDialog() {
		if (dialog != null) {
			dialog.show();
		}
	}

}
