package app.core;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.util.LinkUtils;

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
                    LinkUtils.openRatePage(this.context);
                })
                .show();
    }
}
