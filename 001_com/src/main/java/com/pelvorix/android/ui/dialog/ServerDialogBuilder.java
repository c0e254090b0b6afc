/*
 * Wraps a ConnectionFormView in an AppDialog for adding a server of a given scheme. Each
 * constructor creates the form, builds the dialog and then sets a title from the scheme. The
 * confirm button forwards to the form's confirmListener. Because dismissOnClick is off, the dialog
 * stays open until the form reports a result of Boolean.TRUE through its callback, which closes
 * it.
 */
package com.pelvorix.android.ui.dialog;

import android.app.Activity;
import android.content.Context;

import com.pelvorix.android.ui.view.ConnectionFormView;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.view.BaseViewController;

public class ServerDialogBuilder {
    private boolean showFullTitle;
    private Context context;
    private AppDialog dialog;

    public ServerDialogBuilder(Context context, String scheme, boolean showFullTitle) {
        this.context = context;
        this.showFullTitle = showFullTitle;
        // The context is cast to Activity, so passing any other Context throws ClassCastException.
        ConnectionFormView formView = new ConnectionFormView((Activity) context, scheme);

        buildDialog(formView);
        setDialogTitle(scheme);
    }

    public ServerDialogBuilder(Context context, String scheme, boolean showFullTitle, ConnectionFormView.ConnectionOptions options) {
        this.context = context;
        this.showFullTitle = showFullTitle;
        ConnectionFormView formView = new ConnectionFormView((Activity) context, scheme, options);

        buildDialog(formView);
        setDialogTitle(scheme);
    }

    /**
     * Unlike the other constructors, the title is built from the scheme part of the argument via
     * PathUtils2.getScheme.
     */
    public ServerDialogBuilder(Context context, String scheme, String mode, boolean showFullTitle) {
        this.context = context;
        this.showFullTitle = showFullTitle;
        ConnectionFormView formView = new ConnectionFormView((Activity)context, scheme, mode);

        buildDialog(formView);
        setDialogTitle(PathUtils2.getScheme(scheme));
    }

    private void buildDialog(ConnectionFormView formView){
        // The callback is registered before the dialog exists, which is why onResult checks dialog
        // for null.
        registerResultListener(formView);

        AppDialog.Builder builder = new AppDialog.Builder(context);
        builder.setContentView(formView.getRootView());
        // With this off, a confirm click does not close the dialog; only a TRUE result from the
        // form or Cancel does.
        builder.setDismissOnClick(false);
        // The form's own listener runs the submission with a null view.
        builder.setConfirmButton(2131821189, (dialog, which) -> formView.confirmListener.onClick(null));
        builder.setCancelButton(2131821184, (dialog, which) -> dialog.dismiss());

        dialog = builder.create();

    }

    private void registerResultListener(ConnectionFormView formView) {
        formView.setListener(new BaseViewController.ResultCallback() {
            @Override
            public void onResult(Object result) {
                // Any result other than Boolean.TRUE, including null or false, leaves the dialog
                // open so the user can correct the form.
                if (dialog != null && Boolean.TRUE.equals(result)) {
                    // The form reported success, so the dialog is closed.
                    dialog.dismiss();
                }
            }
        });
    }

    private void setDialogTitle(String scheme){
        // The upper-cased scheme is used as shown, except that "ftpes" in any case is shown as
        // "FTPS".
        String schemeName = scheme.toUpperCase();
        if ("ftpes".equalsIgnoreCase(scheme)) {
            schemeName = "FTPS";
        }
        // The full-title string is built first and replaced by the short form when showFullTitle
        // is false.
        String title = context.getString(2131822422,schemeName);
        if (!showFullTitle) {
            title = context.getString(2131821549, schemeName);
        }

        dialog.setTitle(title);
    }

    public void show(){
        dialog.show();
    }
}
