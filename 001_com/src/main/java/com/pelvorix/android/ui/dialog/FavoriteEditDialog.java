/*
 * Shows a dialog with name and path fields that adds a favorite or, when isEditing, updates an
 * existing one through FavoriteManager. Each constructor stores its arguments and then calls
 * buildDialog, which reads them to choose texts and prefill fields, so they must be set first. The
 * OK handler validates the input and then either updates the given Favorite or calls saveFavorite.
 * The dismiss listener forwards each dismissal to the optional DismissCallback.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.favorite.Favorite;
import com.pelvorix.android.pop.app.favorite.FavoriteManager;
import com.pelvorix.android.pop.esclasses.ThemedLayoutInflater;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.util.PathUtils2;

import com.pelvorix.fs.util.FileUtils;

import java.io.File;
import java.text.MessageFormat;

public class FavoriteEditDialog {
    private Context context;
    private EditText nameEdit;
    private boolean isEditing;
    private String nameText;
    private String pathText;
    private AppDialog dialog;
    private View contentView;
    private  FavoriteEditDialog.DismissCallback dismissCallback;

    private Favorite favorite;

    public interface DismissCallback{
        void onDismiss();
    }

    public FavoriteEditDialog(Context context, boolean isEditing) {
        this.context = context;
        this.isEditing = isEditing;
        buildDialog();
    }



    public FavoriteEditDialog(Context context, boolean isEditing, String nameText, String pathText) {
        this.context = context;
        this.isEditing = isEditing;
        this.pathText = pathText;
        this.nameText = nameText;
        buildDialog();
    }

    /**
     * The only constructor that sets favorite, which the editing branch passes to updateFavorite.
     */
    public FavoriteEditDialog(Context context, boolean isEditing, Favorite favorite) {
        this.context = context;
        this.isEditing = isEditing;
        this.pathText = favorite.getPath();
        this.nameText = favorite.getTitle();
        this.favorite = favorite;
        buildDialog();
    }

    public FavoriteEditDialog(Context context, boolean isEditing, @Nullable FavoriteEditDialog.DismissCallback dismissCallback) {
        this.context = context;
        this.isEditing = isEditing;
        this.dismissCallback = dismissCallback;
        buildDialog();
    }

    /**
     * A protected location is refused with a toast and nothing is added; otherwise the path is
     * normalized before it is stored. Any exception ends in a toast with its message and is not
     * rethrown.
     */
    private void saveFavorite(Context context, @NonNull String path, @NonNull String name) {
        try {
            File file = new File(path);
            if (PathUtils2.isProtectedFile(context, file)) {
                ToastUtils.show(MessageFormat.format(context.getString(2131822272),
                        name));
                return;
            }
            String normalizePath = PathUtils2.normalizePath(path);

            FavoriteManager.getInstance().addFavorite(name, normalizePath);
            ToastUtils.show(MessageFormat.format(context.getString(2131822270),
                    name));
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show(
                    MessageFormat.format(context.getString(2131822272), name) + " " +
                            e.getMessage());
        }
    }

    private void buildDialog() {
        ThemedLayoutInflater dialogInflater = ThemedLayoutInflater.from(context);
        contentView = dialogInflater.inflate(2131492944,  null);
        int positiveResId = 2131820588;
        int titleResId = 2131820613;
        // Editing changes the positive button text and keeps the default title; adding keeps the
        // default button text and changes the title.
        if(isEditing) {
            positiveResId = 2131821189;
        } else {
            titleResId = 2131821207;
        }

        // Prefill and the OK handler both put the path in R.id.name_edit and the name in
        // R.id.path_edit, so the two stay consistent.
        if(pathText != null) {
            final EditText pathEdit = (EditText) contentView.findViewById(R.id.name_edit);
            pathEdit.setText(pathText);
        }
        // nameEdit stays null unless nameText was given, so show() only pre-selects and focuses
        // the name field when it was prefilled.
        if(nameText != null) {
            nameEdit = (EditText) contentView.findViewById(R.id.path_edit);
            nameEdit.setText(nameText);
        }

        // Dismiss on click is off, so a failed check leaves the dialog open with its input; the
        // handler dismisses it on success.
        AppDialog.Builder builder = new AppDialog.Builder(context).setDismissOnClick(false);
        builder.setTitle(titleResId);
        builder.setView(contentView);
        // Checks run in order: empty path, then empty name, then name validity. A failed check
        // shows a toast and adds nothing.
        builder.setPositiveButton(positiveResId, (dialog, which) -> {
            EditText pathEdit = contentView.findViewById(R.id.name_edit);
            EditText nameEdit = contentView.findViewById(R.id.path_edit);
            String path = pathEdit.getText().toString();
            String name = nameEdit.getText().toString();
            if (TextUtils.isEmpty(path)) {
                ToastUtils.showRes( 2131823534);
            } else if (TextUtils.isEmpty(name)) {
                ToastUtils.showRes(2131822379);
            } else {
                if (!FileUtils.isValidFileName(name)) {
                    ToastUtils.show(context.getString(2131822301));
                    return;
                }
                if(isEditing) {
                    FavoriteManager.getInstance().updateFavorite(favorite, name, path);
                    ToastUtils.show(MessageFormat.format(context.getString(2131823075),
                            name));
                    dialog.dismiss();
                } else {
                    saveFavorite(context, path, name);
                }
                dialog.dismiss();
            }

        });
        builder.setNegativeButton(2131821184,(dialog, which) -> {
            dialog.dismiss();
        });

        this.dialog = builder.create();
        // Runs on every close, OK or Cancel, so the callback cannot tell how the dialog ended.
        this.dialog.setOnDismissListener(dialog -> {
            if(dismissCallback != null) {
                dismissCallback.onDismiss();
            }
        });
    }

    public void show() {
        if(dialog != null) {
            // Only a prefilled name is selected and focused, so typing replaces it at once.
            if(this.nameEdit != null) {
                this.nameEdit.setSelectAllOnFocus(true);
                this.nameEdit.requestFocus();
            }

            final Window window = dialog.getWindow();
            if (window != null) {
                // Asks for the soft keyboard whenever this window gains focus, so the user can
                // type without tapping a field first.
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }

            dialog.show();

        }
    }
}
