/*
 * Dialog that adapts a SceneDialogStyle to the SceneDialog contract. The style supplies the layout
 * and binds its views, and each action the style reports goes to the SceneDialogHelp before the
 * dialog normally dismisses itself. canShow needs both collaborators present and both enabled.
 */
package com.pelvorix.android.pop.app.scene.show.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.pelvorix.android.pop.app.scene.show.dialog.style.SceneDialogStyle;
import com.pelvorix.android.pop.app.unlock.UnlockDialogItem;
import com.pelvorix.android.pop.esclasses.ThemedLayoutInflater;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.util.Logger;

import app.core.SceneDialogHelp;
import app.core.SearchItem;

public class StyledSceneDialog extends BaseDialog implements SceneDialog {

    protected Context context;
    private SceneDialogHelp helper;
    private SceneDialogStyle style;

    public StyledSceneDialog(Context context, SceneDialogHelp dialogHelp, SceneDialogStyle style) {
        super(context);
        this.context = context;
        this.helper = dialogHelp;
        this.style = style;

        // Dialogs backed by an UnlockDialogItem helper are not closed by a touch outside them.
        if (dialogHelp instanceof UnlockDialogItem) {
            setCanceledOnTouchOutside(false);
        }
    }

    private View inflateContentView() {
        View contentView = ThemedLayoutInflater.from(context)
                .inflate(style.getLayoutId(), null);
        // The content fills the width and wraps its height.
        super.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return contentView;
    }

    @Override
    public boolean canShow() {
        if (helper == null || style == null) {
            Logger.debug("========SceneDialogHelp or SceneDialogStyle 为空");
            return false;
        }
        return helper.isEnabled() && style.isEnabled();
    }

    @Override
    public void showDialog() {
        try {
            show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The helper is released whether or not show threw.
        helper.release();
    }

    @Override
    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
    }

    @Override
    public void onBackPressed() {
        if (helper != null) {
            // The helper is prepared before the superclass handles the back press.
            helper.prepare();
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate() {
        // A non-null event reaches the helper first, and the dialog then dismisses, apart from the
        // kept-open actions below. A null event skips the helper and still dismisses.
        style.bindView(inflateContentView(), event -> {
            if (null != event && null != helper) {
                helper.handleAction(event);
            }
            if (event instanceof SearchItem) {
                int action = ((SearchItem) event).action;
                // these actions keep the dialog open
                if (action == 4
                        || action == 5) {
                    return;
                }
            }
            dismiss();
        });
    }

    @Override
    public void onDestroy() {
        // Style teardown runs only once. Clearing helper and style makes canShow return false
        // afterwards.
        if (isShowing()) {
            dismiss();
        }
        helper = null;
        if (style != null) {
            style.onDestroy();
            style = null;
        }
    }
}
