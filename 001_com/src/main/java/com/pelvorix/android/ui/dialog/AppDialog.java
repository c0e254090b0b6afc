package com.pelvorix.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * The app's dialog: a title, a message, a content area (an item list or any view) and up to three
 * buttons (cancel on the left, neutral in the middle, confirm on the right). A button click calls
 * its listener with the button's id (BUTTON_NEGATIVE, BUTTON_NEUTRAL, BUTTON_POSITIVE) and then
 * closes the dialog, unless dismissOnClick is off and the button has a listener. Built in code, so it needs no layout resource.
 */
public class AppDialog extends Dialog {

    protected final Context mContext;
    /** The view last put in the content area. */
    protected View mContentView;

    private final LinearLayout root;
    private final TextView titleView;
    private final TextView messageView;
    private final FrameLayout contentFrame;
    private final LinearLayout buttonBar;
    private final Button cancelButton;
    private final Button neutralButton;
    private final Button confirmButton;
    private CharSequence title;
    private boolean selectable = true;
    /** Whether a button click also closes the dialog; a dialog that checks its input closes itself. */
    protected boolean dismissOnClick = true;

    public AppDialog(Context context) {
        super(context);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setPadding(pad, pad, pad, pad / 2);
        titleView.setVisibility(View.GONE);
        messageView = new TextView(context);
        messageView.setPadding(pad, pad / 2, pad, pad);
        ScrollView messageScroll = new ScrollView(context);
        messageScroll.addView(messageView);
        messageScroll.setVisibility(View.GONE);
        contentFrame = new FrameLayout(context);
        buttonBar = new LinearLayout(context);
        buttonBar.setGravity(Gravity.END);
        buttonBar.setVisibility(View.GONE);
        cancelButton = addButton(DialogInterface.BUTTON_NEGATIVE);
        neutralButton = addButton(DialogInterface.BUTTON_NEUTRAL);
        confirmButton = addButton(DialogInterface.BUTTON_POSITIVE);
        root.addView(titleView);
        root.addView(messageScroll);
        root.addView(contentFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(buttonBar);
        super.setContentView(root);
    }

    /** The dialog shows no buttons; it closes with back or a touch outside. */
    public void hideAllButtons() {
        buttonBar.setVisibility(View.GONE);
    }

    private Button addButton(int which) {
        Button b = new Button(getContext());
        b.setVisibility(View.GONE);
        b.setTag(which);
        buttonBar.addView(b);
        return b;
    }

    @Override
    public void setTitle(CharSequence text) {
        title = text;
        titleView.setText(text);
        titleView.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setTitle(int resId) {
        setTitle(mContext.getText(resId));
    }

    public CharSequence getTitle() {
        return title;
    }

    public String getString(int resId) {
        return mContext.getString(resId);
    }

    @Override
    public void setContentView(View view) {
        contentFrame.removeAllViews();
        mContentView = view;
        if (view != null) {
            contentFrame.addView(view);
        }
    }

    @Override
    public void setContentView(int layoutResId) {
        setContentView(LayoutInflater.from(mContext).inflate(layoutResId, contentFrame, false));
    }

    @Override
    public <T extends View> T findViewById(int id) {
        return root.findViewById(id);
    }

    /** Shows the message above the content area, which keeps its list or view. */
    public void setMessage(CharSequence message) {
        messageView.setText(message);
        ((View) messageView.getParent()).setVisibility(message == null ? View.GONE : View.VISIBLE);
    }

    /** Whether the item list marks the checked item (single choice) or is a plain list. */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /** Shows the items as a list; a click tells the listener the item's index. */
    public void setItems(CharSequence[] items, int checkedItem, final DialogInterface.OnClickListener listener) {
        ListView list = new ListView(mContext);
        int layout = selectable ? android.R.layout.simple_list_item_single_choice : android.R.layout.simple_list_item_1;
        list.setAdapter(new ArrayAdapter<>(mContext, layout, items));
        if (selectable) {
            list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            if (checkedItem >= 0) {
                list.setItemChecked(checkedItem, true);
            }
        }
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                listener.onClick(AppDialog.this, position);
            }
        });
        setContentView(list);
    }

    private Button setButton(final Button button, CharSequence text, final DialogInterface.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        buttonBar.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(AppDialog.this, (Integer) button.getTag());
            }
            if (dismissOnClick || listener == null) {
                dismiss();
            }
        });
        return button;
    }

    public Button setConfirmButton(CharSequence text, DialogInterface.OnClickListener listener) {
        return setButton(confirmButton, text, listener);
    }

    public Button setCancelButton(CharSequence text, DialogInterface.OnClickListener listener) {
        return setButton(cancelButton, text, listener);
    }

    public Button setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        return setButton(neutralButton, text, listener);
    }

    public Button setLeftButton(CharSequence text, DialogInterface.OnClickListener listener) {
        return setCancelButton(text, listener);
    }

    public Button setRightButton(CharSequence text, DialogInterface.OnClickListener listener) {
        return setConfirmButton(text, listener);
    }

    /** One button, in the confirm place. */
    public Button setSingleButton(CharSequence text, DialogInterface.OnClickListener listener) {
        cancelButton.setVisibility(View.GONE);
        neutralButton.setVisibility(View.GONE);
        return setConfirmButton(text, listener);
    }

    /** Enables or disables the item list. */
    public void setItemsEnable(boolean enabled) {
        if (mContentView instanceof ListView) {
            mContentView.setEnabled(enabled);
        }
    }

    /** Opens the soft keyboard for the dialog's focused input. */
    public void requestInputMethod() {
        Window w = getWindow();
        if (w != null) {
            w.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        View focus = getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Builds a AppDialog step by step, in the manner of AlertDialog.Builder. */
    public static class Builder {
        private final Context context;
        final AppDialog dialog;

        public Builder(Context context) {
            this.context = context;
            this.dialog = new AppDialog(context);
        }

        public Builder setTitle(CharSequence title) {
            dialog.setTitle(title);
            return this;
        }

        public Builder setTitle(int resId) {
            return setTitle(context.getText(resId));
        }

        public Builder setTitleRes(int resId) {
            return setTitle(resId);
        }

        public Builder setMessage(CharSequence message) {
            dialog.setMessage(message);
            return this;
        }

        public Builder setMessage(int resId) {
            return setMessage(context.getText(resId));
        }

        public Builder setMessageText(CharSequence message) {
            return setMessage(message);
        }

        public Builder setView(View view) {
            dialog.setContentView(view);
            return this;
        }

        public Builder setContentView(View view) {
            return setView(view);
        }

        public Builder setContentView(int layoutResId) {
            dialog.setContentView(layoutResId);
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener l) {
            dialog.setConfirmButton(text, l);
            return this;
        }

        public Builder setPositiveButton(int resId, DialogInterface.OnClickListener l) {
            return setPositiveButton(context.getText(resId), l);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener l) {
            dialog.setCancelButton(text, l);
            return this;
        }

        public Builder setNegativeButton(int resId, DialogInterface.OnClickListener l) {
            return setNegativeButton(context.getText(resId), l);
        }

        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener l) {
            dialog.setNeutralButton(text, l);
            return this;
        }

        public Builder setNeutralButton(int resId, DialogInterface.OnClickListener l) {
            return setNeutralButton(context.getText(resId), l);
        }

        public Builder setLeftButton(CharSequence text, DialogInterface.OnClickListener l) {
            return setNegativeButton(text, l);
        }

        public Builder setLeftButton(int resId, DialogInterface.OnClickListener l) {
            return setNegativeButton(resId, l);
        }

        public Builder setMiddleButton(CharSequence text, DialogInterface.OnClickListener l) {
            return setNeutralButton(text, l);
        }

        public Builder setMiddleButton(int resId, DialogInterface.OnClickListener l) {
            return setNeutralButton(resId, l);
        }

        public Builder setRightButton(CharSequence text, DialogInterface.OnClickListener l) {
            return setPositiveButton(text, l);
        }

        public Builder setRightButton(int resId, DialogInterface.OnClickListener l) {
            return setPositiveButton(resId, l);
        }

        /** A single-choice list; a click tells the listener the index (the dialog stays open). */
        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener l) {
            dialog.setSelectable(true);
            dialog.setItems(items, checkedItem, l);
            return this;
        }

        public Builder setSingleChoiceItems(int arrayResId, int checkedItem, DialogInterface.OnClickListener l) {
            return setSingleChoiceItems(context.getResources().getTextArray(arrayResId), checkedItem, l);
        }

        /** A plain list; a click tells the listener the index and closes the dialog. */
        public Builder setItems(CharSequence[] items, final DialogInterface.OnClickListener l) {
            dialog.setSelectable(false);
            dialog.setItems(items, -1, (d, which) -> {
                if (l != null) {
                    l.onClick(d, which);
                }
                d.dismiss();
            });
            return this;
        }

        public Builder setConfirmButton(CharSequence text, DialogInterface.OnClickListener l) {
            return setPositiveButton(text, l);
        }

        public Builder setConfirmButton(int resId, DialogInterface.OnClickListener l) {
            return setPositiveButton(resId, l);
        }

        public Builder setCancelButton(CharSequence text, DialogInterface.OnClickListener l) {
            return setNegativeButton(text, l);
        }

        public Builder setCancelButton(int resId, DialogInterface.OnClickListener l) {
            return setNegativeButton(resId, l);
        }

        public Builder setItemsEnabled(boolean enabled) {
            dialog.setItemsEnable(enabled);
            return this;
        }

        /** Off: a button's listener closes the dialog itself, so one that checks its input can stay open. */
        public Builder setDismissOnClick(boolean dismiss) {
            dialog.dismissOnClick = dismiss;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            dialog.setCanceledOnTouchOutside(cancel);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        public Builder disableTouchOutside() {
            dialog.setCanceledOnTouchOutside(false);
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener l) {
            dialog.setOnCancelListener(l);
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener l) {
            dialog.setOnDismissListener(l);
            return this;
        }

        public Builder setOnKeyListener(DialogInterface.OnKeyListener l) {
            dialog.setOnKeyListener(l);
            return this;
        }

        public AppDialog create() {
            return dialog;
        }

        public AppDialog build() {
            return dialog;
        }

        public AppDialog show() {
            dialog.show();
            return dialog;
        }
    }
}
