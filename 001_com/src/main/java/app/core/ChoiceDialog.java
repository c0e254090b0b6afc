package app.core;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.dialog.AppDialog;

/**
 * Yes/no question with an optional "apply to all" check box; the answer reaches the listener once,
 * from the button pressed.
 */
public class ChoiceDialog extends AppDialog {
    private final TextView messageView;

    public interface OnChoiceListener {
        void onChoice(boolean yes, boolean applyToAll);
    }

    public ChoiceDialog(Context context, final OnChoiceListener listener, boolean showApplyAll) {
        super(context);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, pad / 2, pad, pad / 2);
        this.messageView = new TextView(context);
        content.addView(this.messageView);
        final CheckBox applyAll = new CheckBox(context);
        applyAll.setText(R.string.choice_apply_to_all);
        if (showApplyAll) {
            content.addView(applyAll);
        }
        setContentView(content);
        setConfirmButton(context.getText(R.string.choice_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onChoice(true, applyAll.isChecked());
                dismiss();
            }
        });
        setCancelButton(context.getText(R.string.choice_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onChoice(false, applyAll.isChecked());
                dismiss();
            }
        });
        setCancelable(false);
    }

    @Override
    public void setMessage(CharSequence message) {
        this.messageView.setText(message);
    }
}
