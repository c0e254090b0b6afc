package app.core;

import android.content.Context;

import com.rennenia.common.widget.dialog.CustomDialog;
import com.rennenia.common.widget.dialog.DialogListAdapter;
import com.rennenia.common.widget.dialog.vh.AbstractDialogViewHolder;

import java.util.List;

/**
 * A dialog listing a setting's options (labels shown, values kept); tapping one hands its value
 * to the listener and closes the dialog.
 */
public abstract class ListDialogBase {
    public interface OnValueSelectedListener {
        void onValueSelected(String value);
    }

    protected String[] labels;
    protected String[] values;
    private final CustomDialog.CustomDialogBuilder builder;

    public ListDialogBase(Context context) {
        builder = new CustomDialog.CustomDialogBuilder(context);
    }

    public abstract ListDialogBase create();

    protected int registerViewHolder(Class<? extends AbstractDialogViewHolder> viewHolderClass) {
        return builder.addViewHolder(viewHolderClass);
    }

    protected void setItems(List<DialogListAdapter.DialogItem> items) {
        builder.setItems(items);
    }

    protected int getOptionCount() {
        return values.length;
    }

    protected String formatLabel(String format, int value) {
        return String.format(format, value);
    }

    /** Shows the options under the title, the current value selected. */
    public CustomDialog show(int titleRes, String currentValue, final OnValueSelectedListener listener) {
        builder.setTitleResId(titleRes);
        builder.setSelectedIndex(java.util.Arrays.asList(values).indexOf(currentValue));
        builder.setItemClickListener(new CustomDialog.DialogItemListener() {
            @Override
            public void onItemClick(CustomDialog dialog, int position, AbstractDialogViewHolder vh,
                                    DialogListAdapter.DialogItem item) {
                dialog.dismiss();
                listener.onValueSelected(values[position]);
            }
        });
        return builder.show();
    }
}
