/*
 * Dialog for entering a name that hands editing and checking to NameInputView. Because
 * dismissOnClick is false, the confirm button only calls inputView.confirm, and that method closes
 * the dialog once all checks pass. show prefills the input with the original name before the
 * dialog appears.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelvorix.android.pop.R;

public class NameInputDialog extends AppDialog {
    NameInputView inputView = null;
    Button confirmButton;
    /**
     * When true, NameInputView enables the confirm button only while the text differs from the
     * original name.
     */
    boolean validationEnabled = false;

    public NameInputDialog(Context context, String title, String originalName){
        
        super(context);
        // Cleared so that pressing confirm does not close the dialog by itself, and a rejected
        // name keeps it open.
        dismissOnClick = false;
        inputView = new NameInputView(context, this, originalName);
        setTitle(title);
        LinearLayout ll = new LinearLayout(mContext);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.dialog_padding_left_and_right);
        ll.setPadding(padding, 0, padding, 0);
        ll.setFocusable(false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
                
        ll.addView(inputView.getEditText(), params);
        
        setContentView(ll);
        confirmButton = setConfirmButton(context.getText(R.string.confirm_button_ok), new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                inputView.confirm();
            }
        });

        setCancelButton(context.getText(R.string.confirm_button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        
        requestInputMethod();
        
    }

    /**
     * The validator runs after the built-in length and file-name checks; returning false keeps the
     * dialog open.
     */
    public void setValidator(NameValidator listener) {
        inputView.setListener(listener);
    }
    
    public void setSelectNameOnly(boolean selectNameOnly) {
        inputView.setSelectNameOnly(selectNameOnly);
    }
    
    public void setValidationEnabled(boolean validationEnabled) {
        this.validationEnabled = validationEnabled;
    }

    /**
     * Prefilling on each show resets the text and selection to the original name.
     */
    @Override
    public void show() {
        inputView.prefill();
        super.show();
    }

    public    interface NameValidator {
        public boolean validate(String newName);
    }
}
