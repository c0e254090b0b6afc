/*
 * Builds a cancelable chooser of five remote connection types when constructed; tapping one
 * dismisses the dialog and passes that option's numeric type code to the listener. Each option's
 * label and code are bound in buildDialog.
 */
package app.core;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.ThemedLayoutInflater;
import com.pelvorix.android.ui.dialog.AppDialog;

public class NetworkTypeDialog {
    private final OnTypeSelectedListener listener;
    private final Context context;
    private AppDialog dialog;

    public NetworkTypeDialog(Context context, OnTypeSelectedListener listener) {
        this.context = context;
        this.listener = listener;
        buildDialog();
    }

    private void buildDialog() {
        LinearLayout v = (LinearLayout) ThemedLayoutInflater.from(context).inflate(R.layout.dialog_add_geo_type, null);

        AppDialog.Builder b = new AppDialog.Builder(context);
        b.setContentView(v);
        dialog = b.create();

        String[] types = context.getResources().getStringArray(R.array.remote_type);
        // Two labels come from the remote_type string array by position, so that array needs at
        // least six entries; the other three use literal text.
        bindOption(v.findViewById(R.id.remote_type_sftp), types[5], 2);
        bindOption(v.findViewById(R.id.remote_type_google_drive), types[0], 1);
        bindOption(v.findViewById(R.id.remote_type_lanclient_local_client), "smb", 3);
        bindOption(v.findViewById(R.id.remote_type_webdav), "webdav", 4);
        bindOption(v.findViewById(R.id.remote_type_ftp_client), "ftp", 5);
    }

    private void bindOption(TextView view, String text, int type) {
        view.setText(text);
        // The listener receives the code bound here, for example 2 for the SFTP row, not the row's
        // position.
        view.setOnClickListener(x -> {
            dismiss();
            listener.onTypeSelected(type);
        });
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void show() {
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }

    public interface OnTypeSelectedListener {
        void onTypeSelected(int type);
    }
}
