package app.core;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.pelvorix.android.pop.R;

/**
 * Asks the user to rate the app; the rate button tells the click listener and opens the app's
 * store page.
 */
public class RateDialog {
    private final Context context;
    private View.OnClickListener onRateClickListener;

    public RateDialog(Context context) {
        this.context = context;
    }

    public void setOnRateClickListener(View.OnClickListener listener) {
        this.onRateClickListener = listener;
    }

    public void show() {
        new AlertDialog.Builder(this.context)
                .setTitle(R.string.rate_dialog_title)
                .setMessage(R.string.rate_dialog_message)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.rate_dialog_rate, (dialog, which) -> {
                    if (this.onRateClickListener != null) {
                        this.onRateClickListener.onClick(null);
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.context.getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        this.context.startActivity(intent);
                    } catch (ActivityNotFoundException ignored) {
                    }
                })
                .show();
    }
}
