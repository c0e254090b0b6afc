/*
 * Builds and shows a dialog with a title, a message, up to three buttons, an item list and a
 * custom view, each shown only when the builder supplies it. Setters on CustomDialogBuilder only
 * store values. create() makes one CustomDialog tied to that builder, and in onCreate the dialog
 * styles its window, inflates the layout, finds its views and then reads the builder's fields.
 * Button clicks go through onClick to the builder's listeners, and list clicks go through
 * DialogListAdapter to the builder's item listener. The two objects share state, because binding
 * writes default listeners and a layout manager back into the builder.
 */
package com.rennenia.common.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rennenia.common.widget.dialog.vh.AbstractDialogViewHolder;
import com.rennenia.common.widget.dialog.vh.CheckBoxViewHolder;
import com.rennenia.common.widget.dialog.vh.EmptyViewHolder;
import com.rennenia.common.widget.dialog.vh.RadioBtnViewHolder;
import com.rennenia.common.widget.dialog.vh.TextViewHolder;
import com.rennenia.editor.core.DialogDimens;
import com.rennenia.editor.core.LayoutResources;
import com.rennenia.editor.core.ViewIdResources;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The view fields stay null until findViews runs in onCreate, so no binding can happen before that
 * point.
 */
public class CustomDialog extends Dialog implements View.OnClickListener {
    private View containerView;
    private TextView titleView;
    private RelativeLayout contentRoot;
    private View contentScrollView;
    private TextView contentView;
    private RecyclerView recyclerView;
    private View buttonLayout;
    private Button positiveButton;
    private Button neutralButton;
    private Button negativeButton;
    private FrameLayout customViewContainer;

    /**
     * Shared with the builder that created this dialog; its fields are read when the views are
     * bound, not when the dialog is constructed.
     */
    protected CustomDialogBuilder builder;
    private DialogListAdapter listAdapter;
    /**
     * Fallback for any visible button that has no listener of its own; it cancels the dialog, and
     * Dialog.cancel also dismisses it, so a dismiss listener set through the builder still fires.
     */
    private DialogInterface.OnClickListener cancelListener;
    private EditText inputView;

    public CustomDialog(CustomDialogBuilder builder) {
        super(builder.getContext());
        this.builder = builder;
    }

    /**
     * Copies builder state into the views, and sets each section VISIBLE or GONE depending on
     * whether its builder field is null. With no builder, the early return leaves the layout as it
     * was inflated.
     */
    private void bindContent() {
        if (builder == null) {
            return;
        }

        cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        };

        final OnDismissListener dismissListener = builder.dismissListener;
        if (dismissListener != null) {
            setOnDismissListener(dismissListener);
        }

        if (builder.title != null) {
            titleView.setText(builder.title);

            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        if (builder.message != null) {
            contentView.setText(builder.message);

            contentView.setVisibility(View.VISIBLE);
            contentScrollView.setVisibility(View.VISIBLE);

            // Without a title, the message gets je_dp_25 of padding on the top and sides and none
            // at the bottom, so it does not start at the dialog's top edge.
            if (builder.title == null) {
                final int padding = builder.context.getResources().getDimensionPixelOffset(DialogDimens.je_dp_25);
                contentView.setPadding(padding, padding, padding, 0);
            }
        } else {
            contentView.setVisibility(View.GONE);
            contentScrollView.setVisibility(View.GONE);
        }

        if (builder.positiveText != null) {
            positiveButton.setText(builder.positiveText);

            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setOnClickListener(this);
            // The default is written back into the builder, so onClick can call the listener
            // without a null check. A button only gets this dialog as its click listener in this
            // same branch.
            if (builder.positiveListener == null)
                builder.positiveListener = cancelListener;
        } else {
            positiveButton.setVisibility(View.GONE);
        }

        if (builder.neutralText != null) {
            neutralButton.setText(builder.neutralText);

            neutralButton.setVisibility(View.VISIBLE);
            neutralButton.setOnClickListener(this);
            if (builder.neutralListener == null)
                builder.neutralListener = cancelListener;
        } else {
            neutralButton.setVisibility(View.GONE);
        }

        if (builder.negativeText != null) {
            negativeButton.setText(builder.negativeText);

            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setOnClickListener(this);
            if (builder.negativeListener == null)
                builder.negativeListener = cancelListener;
        } else {
            negativeButton.setVisibility(View.GONE);
        }

        // The list shows only when both view holder types and items exist; setItems registers
        // default types itself, so calling it alone is enough.
        if (builder.viewHolderTypes == null || builder.items == null) {
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);

            // A layout manager supplied by the builder takes priority; otherwise a vertical
            // LinearLayoutManager is created and stored on the builder.
            if (builder.layoutManager == null) {
                builder.layoutManager = new LinearLayoutManager(builder.context);
            }
            recyclerView.setLayoutManager(builder.layoutManager);
            listAdapter = new DialogListAdapter(builder);

            listAdapter.setItemClickListener(new DialogListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position, AbstractDialogViewHolder vh, DialogListAdapter.DialogItem item) {
                    // The adapter is told the clicked position before the caller's listener runs.
                    listAdapter.setSelectedPosition(position);
                    if (builder.itemClickListener != null)
                        builder.itemClickListener.onItemClick(CustomDialog.this, position, vh, item);
                }
            });
            recyclerView.setAdapter(listAdapter);
            listAdapter.notifyDataSetChanged();
            // Scrolls only when the index is not the -1 default and is below the item count; for
            // example, selectedIndex 5 with 3 items causes no scroll.
            if (builder.selectedIndex != -1 && builder.selectedIndex < builder.items.size())
                recyclerView.smoothScrollToPosition(builder.selectedIndex);
        }

        if (builder.customView != null) {
            customViewContainer.addView(builder.customView);
            customViewContainer.setVisibility(View.VISIBLE);
        } else {
            customViewContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Must run after setContentView has inflated the layout and before bindContent, which uses
     * these views.
     */
    private void findViews() {
        containerView = findView(ViewIdResources.dialogContainerView);
        titleView = findView(ViewIdResources.titleTv);
        contentRoot = findView(ViewIdResources.contentRootView);
        contentScrollView = findViewById(ViewIdResources.contentScrollView);
        contentView = findView(ViewIdResources.contentTv);
        recyclerView = findView(ViewIdResources.contentRecyclerView);
        customViewContainer = findView(ViewIdResources.contentCustomView);
        buttonLayout = findView(ViewIdResources.btnLayout);
        positiveButton = findView(ViewIdResources.positiveBtn);
        neutralButton = findView(ViewIdResources.neutralBtn);
        negativeButton = findView(ViewIdResources.negativeBtn);
    }

    /**
     * Generic wrapper, so callers can assign the result to any View subtype without writing a
     * cast; a wrong type fails with ClassCastException at the assignment.
     */
    public <T extends View> T findView(@IdRes int id) {
        return super.findViewById(id);
    }

    public View getCustomView() {
        return builder.customView;
    }

    public void setInputView(EditText inputView) {
        this.inputView = inputView;
    }

    @Override
    public void onClick(View v) {
        if (v == positiveButton) {
            builder.positiveListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
        } else if (v == neutralButton) {
            builder.neutralListener.onClick(this, DialogInterface.BUTTON_NEUTRAL);
        } else if (v == negativeButton) {
            builder.negativeListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Resources resources = getContext().getResources();
        final int allEdge = resources.getDimensionPixelOffset(DialogDimens.customDialogPadding);

        final Window window = getWindow();
        // Clearing the window and decor backgrounds leaves only the layout's own background
        // visible. The customDialogPadding on every side keeps the full-width window away from the
        // screen edges.
        window.setBackgroundDrawable(null);
        window.getDecorView().setBackground(null);
        window.getDecorView().setPadding(allEdge, allEdge, allEdge, allEdge);
        // ADJUST_PAN moves the window rather than resizing it when the soft keyboard opens, for
        // example for an input inside a custom view.
        window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        WindowManager.LayoutParams wl = window.getAttributes();
        // Full width, height fitted to the content.
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.gravity = Gravity.CENTER;

        // Applies the edited attributes to the window.
        onWindowAttributesChanged(wl);

        setContentView(LayoutResources.je_custom_dialog_layout);
        findViews();

        bindContent();
    }

    /**
     * Collects dialog settings through chainable setters; a null text field leaves its section or
     * button hidden.
     */
    public static class CustomDialogBuilder {

        protected Context context;
        protected CharSequence title;
        protected CharSequence message;

        protected CharSequence positiveText;
        protected CharSequence neutralText;
        protected CharSequence negativeText;

        protected OnClickListener positiveListener;
        protected OnClickListener neutralListener;
        protected OnClickListener negativeListener;

        protected OnDismissListener dismissListener;

        /**
         * -1 means no row is preselected, and in that case binding does not scroll the list.
         */
        protected int selectedIndex = -1;

        /**
         * Maps each view type number to the holder class used for rows of that type; the keys come
         * from addViewHolder.
         */
        protected Map<Integer, Class<? extends AbstractDialogViewHolder>> viewHolderTypes;
        protected List<DialogListAdapter.DialogItem> items;
        protected DialogItemListener itemClickListener;

        protected RecyclerView.LayoutManager layoutManager;
        /**
         * Cached, so create() and show() return the same dialog every time for this builder.
         */
        protected CustomDialog dialog;
        protected View customView;

        public CustomDialogBuilder(Context context) {
            this.context = context;
        }

        /**
         * The next type number is the current map size, so types run 0, 1, 2 and so on while
         * entries are added only here. Registering the same class twice gives it two type numbers.
         */
        public int addViewHolder(Class<? extends AbstractDialogViewHolder> viewHolderClass) {
            if (viewHolderTypes == null)
                viewHolderTypes = new HashMap<>();
            int type = viewHolderTypes.size();
            viewHolderTypes.put(type, viewHolderClass);
            return type;
        }

        /**
         * Later calls return the cached dialog even after builder fields change, because views are
         * bound in onCreate, which Dialog runs once. A dialog made here is never cancelled by a
         * touch outside it.
         */
        public CustomDialog create() {
            if (dialog == null) {
                dialog = new CustomDialog(this);
                dialog.setCanceledOnTouchOutside(false);
            }
            return dialog;
        }

        public CustomDialogBuilder setMessageResId(@StringRes int res) {
            // A resource id of 0 is ignored, leaving any earlier message unchanged; the other
            // ResId setters follow the same rule.
            if (res != 0)
                setMessage(context.getText(res));
            return this;
        }

        public CustomDialogBuilder setMessage(@NonNull CharSequence message) {
            this.message = message;
            return this;
        }

        public CustomDialogBuilder setCustomView(View customView) {
            this.customView = customView;
            return this;
        }

        public Context getContext() {
            return context;
        }

        public CustomDialogBuilder setItemClickListener(DialogItemListener itemClickListener) {
            this.itemClickListener = itemClickListener;
            return this;
        }

        public CustomDialogBuilder setItems(List<DialogListAdapter.DialogItem> items) {
            this.items = items;
            // Default holders are registered only when none exist, giving EmptyViewHolder 0,
            // TextViewHolder 1, RadioBtnViewHolder 2 and CheckBoxViewHolder 3. If a type was
            // already registered, no defaults are added.
            if (viewHolderTypes == null || viewHolderTypes.isEmpty()) {
                addViewHolder(EmptyViewHolder.class);
                addViewHolder(TextViewHolder.class);
                addViewHolder(RadioBtnViewHolder.class);
                addViewHolder(CheckBoxViewHolder.class);
            }
            return this;
        }

        public CustomDialogBuilder setNegativeTextResId(@StringRes int res) {
            if (res != 0)
                setNegativeText(context.getText(res));
            return this;
        }

        public CustomDialogBuilder setNegativeText(@NonNull CharSequence negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public CustomDialogBuilder setNeutralTextResId(@StringRes int res) {
            if (res != 0)
                setNeutralText(context.getText(res));
            return this;
        }

        public CustomDialogBuilder setNeutralText(@NonNull CharSequence neutralText) {
            this.neutralText = neutralText;
            return this;
        }

        public CustomDialogBuilder setOnDismissListener(OnDismissListener dismissListener) {
            this.dismissListener = dismissListener;
            return this;
        }

        public CustomDialogBuilder setNegativeListener(OnClickListener negativeListener) {
            this.negativeListener = negativeListener;
            return this;
        }

        public CustomDialogBuilder setNeutralListener(OnClickListener neutralListener) {
            this.neutralListener = neutralListener;
            return this;
        }

        public CustomDialogBuilder setPositiveListener(OnClickListener positiveListener) {
            this.positiveListener = positiveListener;
            return this;
        }

        public CustomDialogBuilder setPositiveTextResId(@StringRes int res) {
            if (res != 0)
                setPositiveText(context.getText(res));
            return this;
        }

        public CustomDialogBuilder setPositiveText(@NonNull CharSequence positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public CustomDialogBuilder setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            return this;
        }

        /**
         * Returns null without showing anything when there is no context or the Activity is
         * finishing or destroyed; otherwise it creates the dialog if needed and shows it.
         */
        public CustomDialog show() {
            if (context == null)
                return null;
            if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()))
                return null;
            if (dialog == null)
                create();
            dialog.show();
            return dialog;
        }

        public CustomDialogBuilder setTitleResId(@StringRes int res) {
            if (res != 0)
                setTitle(context.getText(res));
            return this;
        }

        public CustomDialogBuilder setTitle(@NonNull CharSequence title) {
            this.title = title;
            return this;
        }
    }

    /**
     * Receives the dialog along with the clicked row, so the handler can dismiss the dialog or
     * read the item.
     */
    public interface DialogItemListener {
        public void onItemClick(CustomDialog dialog, int position, AbstractDialogViewHolder vh, DialogListAdapter.DialogItem item);
    }

    /**
     * Adapts DialogInterface.OnClickListener for handlers that do not need to know which button
     * fired; the which value is dropped.
     */
    public static abstract class SimpleClickListener implements OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            onDialogClick(dialog);
        }

        public abstract void onDialogClick(DialogInterface dialog);
    }
}
