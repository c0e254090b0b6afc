/*
 * Lets the user pick a region of one picture. setSourcePath loads the file into the crop view on a
 * background thread while a progress bar shows. The confirm button passes the crop view's part
 * bitmap to the registered OnCropListener and then dismisses the dialog. Callers set the listener
 * and the source path after construction, then show the dialog.
 */
package com.fenlerex.screen.recorder.videos.edit.activities.bgpicture;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlerex.screen.recorder.ui.DurecDialog;
import com.fenlerex.screen.recorder.videos.edit.ui.CropPartView;

import app.core.ResourceIds;
import app.core.StringIds;
import app.core.ThreadHelper;
import app.core.ViewIds;

public class PictureCropDialog extends DurecDialog {
    private CropPartView cropView;
    private OnCropListener listener;
    private ProgressBar progressBar;
    private String sourcePath;
    private TextView tvPicMsg;

    /**
     * Receives whatever CropPartView.getPartBitmap returns on confirm, passed on unchecked, so it
     * may be null; PicturesShowView.showCropDialog treats null as a failure and shows a toast.
     */
    public interface OnCropListener {
        void onCropped(Bitmap bitmap);
    }

    public PictureCropDialog(final Context context) {
        super(context);
        View rootView = LayoutInflater.from(context).inflate(ResourceIds.durec_select_part_picture_dialog_layout, (ViewGroup) null);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the content fills the dialog width and
        // takes the height of its children.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        bindViews(rootView);
        setCustomView(rootView);
        setTitle(StringIds.durec_select_part_image);
        setCloseButtonVisible(false);
        setWidth(-2);
        setCanceledOnTouchOutside(true);
        setPositiveButton(StringIds.durec_common_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With no listener registered, confirm only closes the dialog and the crop result
                // is dropped.
                if (PictureCropDialog.this.listener != null) {
                    PictureCropDialog.this.listener.onCropped(PictureCropDialog.this.cropView.getPartBitmap());
                }
                PictureCropDialog.this.dismiss();
            }
        });
        setNegativeButton(StringIds.durec_common_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PictureCropDialog.this.dismiss();
            }
        });
    }

    private void bindViews(View rootView) {
        this.cropView = (CropPartView) rootView.findViewById(ViewIds.durec_part_picture);
        this.progressBar = (ProgressBar) rootView.findViewById(ViewIds.durec_part_loading);
        this.tvPicMsg = (TextView) rootView.findViewById(ViewIds.durec_part_msg);
    }

    public void setCropListener(OnCropListener listener) {
        this.listener = listener;
    }

    /**
     * The path is stored in the field before the background task reads it from there. Decoding in
     * setSrcPath happens off the UI thread, and only hiding the spinner is posted back, since
     * views may be touched only on the UI thread.
     */
    public void setSourcePath(final String sourcePath2) {
        this.sourcePath = sourcePath2;
        this.progressBar.setVisibility(View.VISIBLE);
        ThreadHelper.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                PictureCropDialog.this.cropView.setSrcPath(PictureCropDialog.this.sourcePath);
                ThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (PictureCropDialog.this.progressBar != null) {
                            PictureCropDialog.this.progressBar.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void setMessage(String msg) {
        this.tvPicMsg.setText(msg);
    }
}
