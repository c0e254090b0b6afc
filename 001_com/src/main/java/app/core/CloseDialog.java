/*
 * A plain dialog with its own theme and content layout whose cancel button closes it, while
 * touches outside it are ignored.
 */
package app.core;

import com.pelvorix.android.pop.R;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

public class CloseDialog extends AlertDialog implements View.OnClickListener {
    public CloseDialog(Context context) {
        super(context, 2131886978);
    }

    @Override
    public void onClick(View view) {
        // Registered only on the cancel button in onCreate, so any click reaching here closes the
        // dialog.
        dismiss();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setCanceledOnTouchOutside(false);
        setContentView(2131492996);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }
}
