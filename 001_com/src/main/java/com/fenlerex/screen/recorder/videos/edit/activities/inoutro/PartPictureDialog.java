/*
 * A dialog for choosing part of an image. It holds a landscape layout and a portrait layout and
 * shows only the one for the requested orientation. The source is loaded into that layout's
 * CropPartView on a background thread, and on confirm the cropped bitmap goes to the listener.
 * loadPart sets the isHorizontal flag that all the active-view getters read, so it should run
 * before the dialog is used.
 */
package com.fenlerex.screen.recorder.videos.edit.activities.inoutro;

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

import app.core.DimenRes;
import app.core.ResourceIds;
import app.core.StringIds;
import app.core.ThreadHelper;
import app.core.ViewIds;

public class PartPictureDialog extends DurecDialog {
    /**
     * Defaults to false, so before loadPart the vertical views count as active.
     */
    private boolean isHorizontal;
    private String srcPath;
    private View horizontalLayout;
    private View verticalLayout;
    private PictureSelectedListener listener;
    private CropPartView horizontalPicture;
    private ProgressBar horizontalProgress;
    private TextView horizontalDesc;
    private CropPartView verticalPicture;
    private ProgressBar verticalProgress;
    private TextView verticalDesc;

    public interface PictureSelectedListener {
        void onPictureSelected(Bitmap bmp);
    }

    /**
     * These three getters pick the view for the current orientation and are read again later on
     * the UI thread, so they follow the latest loadPart call.
     */
    private CropPartView getActivePicture() {
        return isHorizontal ? horizontalPicture : verticalPicture;
    }

    private TextView getActiveDesc() {
        return isHorizontal ? horizontalDesc : verticalDesc;
    }

    private ProgressBar getActiveProgress() {
        return isHorizontal ? horizontalProgress : verticalProgress;
    }

    private Context context;

    public PartPictureDialog(Context context) {
        super(context);
        this.context = context;
        // Inflated without a parent, so its layout params are set explicitly before it becomes the
        // dialog's custom view.
        View view = LayoutInflater.from(context).inflate(ResourceIds.durec_video_edit_intro_outro_select_part_picture_layout, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bindViews(view);
        setCustomView(view);
        setTitle(StringIds.durec_select_part_image);
        setCloseButtonVisible(false);
        setCanceledOnTouchOutside(true);

        setPositiveButton(StringIds.durec_common_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Hands over whatever part the active CropPartView reports, then dismisses in
                // every case, with or without a listener.
                CropPartView activePicture = getActivePicture();
                if (listener != null && activePicture != null) {
                    listener.onPictureSelected(activePicture.getPartBitmap());
                }
                dismiss();
            }
        });

        setNegativeButton(StringIds.durec_common_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
    }

    private void bindViews(View parent) {
        horizontalLayout = parent.findViewById(ViewIds.horizontal_layout);
        horizontalPicture = (CropPartView) parent.findViewById(ViewIds.h_part_picture);
        horizontalProgress = (ProgressBar) parent.findViewById(ViewIds.h_part_loading);
        horizontalDesc = (TextView) parent.findViewById(ViewIds.h_desc);

        verticalLayout = parent.findViewById(ViewIds.vertical_layout);
        verticalPicture = (CropPartView) parent.findViewById(ViewIds.v_part_picture);
        verticalProgress = (ProgressBar) parent.findViewById(ViewIds.v_part_loading);
        verticalDesc = (TextView) parent.findViewById(ViewIds.v_desc);
    }

    private void updateOrientationViews() {
        if (isHorizontal) {
            horizontalLayout.setVisibility(View.VISIBLE);
            verticalLayout.setVisibility(View.GONE);
        } else {
            horizontalLayout.setVisibility(View.GONE);
            verticalLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A landscape dialog wraps its content, while a portrait one uses a fixed width from
     * resources; the description text depends on intro versus outro.
     */
    public void loadPart(String srcPath, final boolean isHorizontal, boolean isIntro, final int maxWidth, final int maxHeight) {
        this.srcPath = srcPath;
        this.isHorizontal = isHorizontal;
        if (isHorizontal) {
            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            setWidth(context.getResources().getDimensionPixelSize(DimenRes.durec_edit_video_intro_outro_select_picture_width));
        }
        updateOrientationViews();
        getActiveDesc().setText(isIntro ? StringIds.durec_edit_intro_tips : StringIds.durec_edit_outro_tips);
        getActiveProgress().setVisibility(View.VISIBLE);
        // Loading runs off the UI thread. Landscape uses setSrcPath, and only portrait receives
        // maxWidth and maxHeight. It reads the srcPath field, so a later loadPart call before this
        // runs loads the newer path.
        ThreadHelper.runInBackground(new Runnable() {
            @Override
            public void run() {
                CropPartView activePicture = getActivePicture();
                if (activePicture != null) {
                    if (isHorizontal) {
                        activePicture.setSrcPath(PartPictureDialog.this.srcPath);
                    } else {
                        activePicture.loadSrcPath(PartPictureDialog.this.srcPath, maxWidth, maxHeight);
                    }
                }
                // The progress bar is hidden back on the UI thread, using the active one at that
                // moment.
                ThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressBar activeProgress = getActiveProgress();
                        if (activeProgress != null) {
                            activeProgress.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }

    public void setSelectionListener(PictureSelectedListener listener) {
        this.listener = listener;
    }
}
