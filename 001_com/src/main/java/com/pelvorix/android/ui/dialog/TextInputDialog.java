/*
 * Search prompt that puts a FileNameInput inside a padded layout. OK submits the input and then
 * dismisses the dialog. The submitted text reaches the StringCallback set through setCallback.
 */
package com.pelvorix.android.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelvorix.android.pop.R;

import app.core.DensityUtils;

public class TextInputDialog extends AppDialog {

    FileNameInput inputHelper = null; 
    Button confirmButton;
    

    public TextInputDialog(Activity activity) {
        super(activity);
        
        inputHelper = new FileNameInput(activity, this);
        
        setTitle(activity.getResources().getString(R.string.search_file_string));

        LinearLayout ll = new LinearLayout(mContext);
        ll.setFocusable(false);
        // 20dp converted to pixels gives the side padding, and half of it gives the top and bottom
        // padding.
        int padding = DensityUtils.dipToPx(mContext, 20);
        ll.setPadding(padding, padding/2, padding, padding/2);
        

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        
        ll.addView(inputHelper.getView(), params);

        setContentView(ll);
        confirmButton = setConfirmButton(activity.getText(R.string.confirm_button_ok), new DialogInterface.OnClickListener() {

            
            public void onClick(DialogInterface dialog, int which) {
                // submit runs before dismiss, so the input is handed to the callback while the
                // dialog is still open.
                inputHelper.submit();
                dialog.dismiss();
            }
        });

        setCancelButton(activity.getText(R.string.confirm_button_cancel), new DialogInterface.OnClickListener() {

            
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        requestInputMethod();
    }

    /**
     * Forwards the callback to FileNameInput, which delivers the submitted text.
     */
    public void setCallback(StringCallback callback) {
    	inputHelper.setListener(callback);
    }

    @Override
    public void show() {
        super.show();
    }

    
    public    interface StringCallback {
        public void onResult(String result);
    }
}
