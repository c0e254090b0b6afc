/*
 * Shows a panel where the user draws a new gesture to store under gestureName in GestureLibrary.
 * The AppDialog is built in the constructor, so dismiss, setDismissListener and show work right
 * after construction. A drawn gesture that the library already recognizes is cleared with a toast,
 * and the dialog stays open. Any other gesture is added, a failed add shows a toast, and the
 * dialog closes either way.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.gesture.Gesture;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.ThemedLayoutInflater;
import com.pelvorix.android.ui.guesture.ESGesturePanel;
import com.pelvorix.android.ui.guesture.GestureLibrary;
import com.pelvorix.android.ui.guesture.GestureNameFormatter;
import com.pelvorix.android.ui.view.ToastUtils;

public class PromptDialog {

    private final String gestureName;
    private final Context context;
    private AppDialog dialog;
    private ESGesturePanel gesturePanel;

    public PromptDialog(final Context context, final String gestureName) {
        this.context = context;
        this.gestureName = gestureName;

        buildDialog();
    }

    private void buildDialog() {
        final ThemedLayoutInflater layoutInflater = ThemedLayoutInflater.from(context);
        final View contentView = layoutInflater.inflate(2131493118, null);
        final TextView textView = (TextView) contentView
            .findViewById(R.id.addGestureHeader);
        // With no name the header is hidden; otherwise it shows the name's description from
        // GestureNameFormatter.
        if (gestureName == null) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(context.getString(2131821740,
                GestureNameFormatter.getDescription(context, gestureName)));
        }

        gesturePanel = (ESGesturePanel) contentView.findViewById(R.id.apanel);
        gesturePanel.editable = true;
        gesturePanel.setOnGestureCompleteListener(new ESGesturePanel.OnGestureCompleteListener() {
            @Override
            public void onGestureComplete(Gesture gesture) {
                // A null gesture is ignored and the panel is left as it is.
                if (gesture != null) {
                    // Recognition is checked first, so a shape that already matches a stored
                    // gesture is not added again.
                    if (GestureLibrary.recognize(gesture) != null) {
                        gesturePanel.clear();
                        ToastUtils.showRes(context, 2131821755, Toast.LENGTH_SHORT);
                    } else {
                        boolean result = GestureLibrary.addGesture(gestureName,
                            gesture);
                        if (!result){
                            ToastUtils.showText(context, context.getString(2131823436), Toast.LENGTH_SHORT);
                        }

                        dismiss();
                    }
                }
            }
        });

        AppDialog.Builder builder = new AppDialog.Builder(context);
        builder.setView(contentView);
        builder.setTitle(2131821741);
        dialog = builder.create();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void setDismissListener(final DialogInterface.OnDismissListener onDismissListener) {
        dialog.setOnDismissListener(onDismissListener);
    }

    public void show() {
        dialog.show();
    }

}
