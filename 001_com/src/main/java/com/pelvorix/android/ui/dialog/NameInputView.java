/*
 * Owns the single-line EditText used by NameInputDialog. It caps input at 255 bytes, toggles the
 * dialog's confirm button when validation is enabled, and checks the name on confirm. Both the
 * Enter key and the confirm button lead to confirm. The dialog passed in must be a
 * NameInputDialog, because the text watcher casts it to reach validationEnabled and confirmButton.
 */
package com.pelvorix.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.fs.util.FileUtils;

class NameInputView {
    Context context;
    String originalName;
    EditText editText;
    Dialog dialog;
    boolean selectNameOnly = false;
    /**
     * Has no setter here, so the file-name validity check in confirm stays on.
     */
    boolean validateName = true;
    NameInputDialog.NameValidator listener = null;
    
    public NameInputView(Context context, Dialog dialog, String originalName) {
        this.context = context;
        this.dialog = dialog;
        // selectNameOnly starts as true, so prefill selects only the part before the last dot
        // unless the dialog turns this off.
        this.setSelectNameOnly(true);
        this.originalName = originalName;
        
        editText = new EditText(context);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        
        editText.setBackgroundResource(R.drawable.editbox_bg);
        editText.setTextColor(ThemeManager.getInstance().getColor(R.color.drawer_bar_text_color));
        editText.setSingleLine();
        editText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down Enter event confirms, and it is consumed so the EditText does
                // not act on it as well.
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    NameInputView.this.confirm();
                    return true;
                } else {
                    return false;
                }
            }

        });

        InputFilter[] filters = new InputFilter[1];
        // Limits the byte length, not the character count; this filter method replaces the
        // LengthFilter logic entirely. destLen counts the bytes of the existing text outside the
        // range being replaced.
        filters[0] = new InputFilter.LengthFilter(255) {
            // 防刷机制
            private long lastToastTime = 0;
            
            @Override  
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {  
                // Byte counts use getBytes, which is UTF-8 on Android. Example: 250 bytes are kept
                // and the source is two 3-byte characters (6 bytes), so availableLen is 5. The
                // loop drops the last character, leaving 3 bytes, and 253 is within the limit, so
                // one character is inserted.
                int destLen = dest.subSequence(0, dstart).toString().getBytes().length + dest.subSequence(dend, dest.length()).toString().getBytes().length;  
                int sourceLen = source.subSequence(start, end).toString().getBytes().length;  
                int availableLen = 255 - destLen; // 计算剩余可用字节数
                
                // With no space left the whole insertion is rejected. lastToastTime limits the
                // warning toast to once per second while the user keeps typing.
                if (availableLen <= 0) {  
                    // 没有空间了，完全禁止输入
                    // 防刷机制，避免Toast频繁显示
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - lastToastTime > 1000) { // 至少间隔1秒
                        ToastUtils.showText(context, context.getString(R.string.toast_name_too_long), Toast.LENGTH_SHORT);
                        lastToastTime = currentTime;
                    }
                    return "";
                }
                
                // Returning null keeps the source text unchanged, as the InputFilter contract
                // defines.
                if (availableLen >= sourceLen) {  
                    // 有足够空间，允许输入
                    return null;  // null表示接受全部输入
                }
                
                // 空间不足，需要截断输入
                if (end <= start) {
                    return "";
                }
                
                // 从后向前逐个字符尝试，直到找到能放下的最大长度
                while (sourceLen + destLen > 255) {
                    end--;
                    if (end <= start) {
                        return "";
                    }
                    sourceLen = source.subSequence(start, end).toString().getBytes().length;
                }
                
                return source.subSequence(start, end);
            }  
        };
        
        editText.setFilters(filters);
        editText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Runs only when the owning dialog has validation enabled. Confirm is enabled only
                // while the text differs from originalName, and its colour switches between the
                // normal and disabled resources.
                if(((NameInputDialog)NameInputView.this.dialog).validationEnabled) {
                    boolean enable = !editText.getText().toString().equals(NameInputView.this.originalName);
                    ((NameInputDialog)NameInputView.this.dialog).confirmButton.setEnabled(enable);
                    ((NameInputDialog)NameInputView.this.dialog).confirmButton.setTextColor(ThemeManager.getInstance().getColor(enable ? R.color.dialog_button_text_color_selector : R.color.dialog_button_text_color_disable));
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });
        
    }
    
    /**
     * Checks the trimmed name in order: at most 255 bytes, not empty, a valid file name, then the
     * optional listener. The dialog is dismissed only when no listener is set or the listener
     * accepts the name.
     */
    public boolean confirm() {
        String newName = editText.getText().toString().trim();
        newName = newName.trim();
        
        // 首先检查字节长度
        if(newName.getBytes().length > 255) {
            ToastUtils.showText(context, context.getString(R.string.toast_name_too_long), Toast.LENGTH_SHORT);
            return false;
        }
        
        if(newName.length() < 1) {
            ToastUtils.showText(context, context.getString(R.string.toast_name_too_short), Toast.LENGTH_SHORT);
            return false;
        }
        
        if(validateName && !FileUtils.isValidFileName(newName)) {
            ToastUtils.showText(context, context.getString(R.string.toast_name_invalid), Toast.LENGTH_SHORT);
            return false;
        }
        
        boolean ret = true;
        if(listener != null)
            ret = listener.validate(newName);
        
        if(ret)
           dialog.dismiss();
        return true;
    }
    
    public View getEditText() {
        return editText;
    }

    public void setListener(NameInputDialog.NameValidator listener) {
        this.listener = listener;
    }

    public void setSelectNameOnly(boolean selectNameOnly) {
        this.selectNameOnly = selectNameOnly;
    }
    
    /**
     * Example: "report.final.txt" with selectNameOnly selects "report.final", because selection
     * ends at the last dot. A name without a dot, or with selectNameOnly off, is fully selected.
     */
    public void prefill() {
        if(originalName != null) {
            editText.setText(originalName);
            if(originalName.contains(".") && selectNameOnly) {
                editText.setSelection(0, originalName.lastIndexOf("."));
            } else { 
                editText.selectAll();
            }
        }
    }
    
}
