/*
 * Image editor screen that loads a picture, either from a file path passed in extras or from a
 * content URI when the intent carries an image MIME type, and shows it in a MosaicView. Mode
 * buttons switch between mosaic path, brush, crop and no mode through the shared editMode field,
 * which applyMode turns into button selection and view enabling. Saving takes the mosaic bitmap,
 * crops it to the highlight rectangle if one exists, and writes it as a JPEG on a background
 * thread. It then opens a preview of the result and finishes. loadFromPath decides which source
 * field is valid and whether stored attributes are copied to the output file.
 */
package com.fenlerex.screen.recorder.picture;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlerex.screen.recorder.base.BaseActivity;
import com.fenlerex.screen.recorder.picture.crop.CropImageView;
import com.fenlerex.screen.recorder.picture.crop.HighlightView;
import com.fenlerex.screen.recorder.picture.picker.MediaPreview;
import com.fenlerex.screen.recorder.picture.ui.MosaicView;
import com.fenlerex.screen.recorder.ui.DurecDialog;
import com.fenlerex.screen.recorder.utils.BitmapUtils;
import com.fenlerex.screen.recorder.utils.DeviceUtils;
import com.fenlerex.screen.recorder.utils.FileUtils;
import com.fenlerex.screen.recorder.utils.MediaNotifier;
import com.fenlerex.screen.recorder.utils.RecorderLog;

import app.core.DebugFlags;
import app.core.DimenRes;
import app.core.DrawableIds;
import app.core.MediaIndexer;
import app.core.ResourceIds;
import app.core.StringIds;
import app.core.StoragePaths;
import app.core.ThreadHelper;
import app.core.ToastUtils;
import app.core.ViewIds;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PictureEditActivity extends BaseActivity implements View.OnClickListener {
    private MosaicView mosaicView;
    private HighlightView highlightView;
    private CropImageView cropView;

    private View loadingView;

    private ImageView backButton;
    private TextView saveButton;

    private View mosaicButton;
    private View cropButton;
    private View brushButton;
    private View resetButton;

    /**
     * Holds DEFAULT or one of the EDIT_ constants. Path loads overwrite it from the function
     * extra, and a URI load sets it to DEFAULT once the URI is opened.
     */
    private int editMode = EDIT_MOSAICS;

    private Bitmap sourceBitmap;
    private String sourcePath;
    private int imageMargin;

    /**
     * Set only through showLoading; saveImage checks it so a second tap cannot start another save
     * while one is running.
     */
    private boolean saving = false;

    /**
     * Defaults to true and is set to false at the start of a URI load. When true, sourcePath is
     * the image; when false, sourceBitmap is.
     */
    private boolean loadFromPath = true;

    // Intent extras for starting the editor
    private static final String PARAM_PICTURE_PATH = "path";
    /**
     * Int extra that selects the starting edit mode; when it is absent, the mode is DEFAULT.
     */
    private static final String PARAM_FUNCTION = "function";

    private static final int DEFAULT = 0;

    private static final int EDIT_MOSAICS = 1;
    private static final int EDIT_CROP = 2;
    private static final int EDIT_BRUSH = 3;
    /**
     * Entry point after the source is known. A path load calls it directly from onCreate, while a
     * URI load posts it to the main thread after decoding.
     */
    private Runnable initRunnable = () -> {
        if (!checkImageAvailable()) {
            return;
        }
        initViews();
    };

    @Override
    public String getPageName() {
        return "图片编辑页面";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.durec_picture_edit);
        // Runs after setContentView because initViews, reached through initRunnable, looks up
        // views from this layout.
        handleIntent();
    }

    /**
     * Restores the view's display and hides the crop overlay, but leaves editMode unchanged;
     * callers set it themselves.
     */
    private void cancelEdit() {
        mosaicView.restoreDisplay();
        cropView.setVisibility(View.GONE);
        setNoneMode();
    }

    /**
     * Nulling highlightView makes the next crop mode build a fresh crop box, and it stops
     * saveImage from cropping. editMode is set to DEFAULT before cancelEdit selects no mode.
     */
    private void discardEdits() {
        mosaicView.clearMosaicEdits();
        if (highlightView != null) {
            cropView.resetHighlight();
            highlightView = null;
        }
        editMode = DEFAULT;
        cancelEdit();
    }

    /**
     * Called on the background thread from saveImage. The bitmap is recycled after writing, and
     * the loading overlay is cleared on the main thread in every branch.
     */
    private void saveEditedImage(String outputPath, Bitmap bitmap) {
        if (bitmap != null && outputPath != null) {
            // saveBitmap returns a path string; an empty or null result is treated as a failed
            // write.
            String output = BitmapUtils.saveBitmap(new File(outputPath), bitmap, Bitmap.CompressFormat.JPEG, 100);
            if (!TextUtils.isEmpty(output)) {
                onSaveSucceeded(outputPath);
            } else {
                showSaveFailed();
            }
            recycleBitmap(bitmap);
        } else {
            showSaveFailed();
        }
        ThreadHelper.runOnMain(() -> showLoading(false));
        // For path loads, the three stored attributes of the source are copied to the output path
        // in one transaction. This runs after either outcome of the write.
        if (loadFromPath) {
            MediaIndexer.getInstance(this).beginTransaction();
            MediaIndexer.getInstance(this).copyAttribute(sourcePath, outputPath, "attach_classname_");
            MediaIndexer.getInstance(this).copyAttribute(sourcePath, outputPath, "attach_pkgname_");
            MediaIndexer.getInstance(this).copyAttribute(sourcePath, outputPath, "attach_appname_");
            MediaIndexer.getInstance(this).endTransaction();
        }
    }

    private void showSaveFailed() {
        showToast(StringIds.durec_picture_save_fail);
        onSaveFailedHook();
    }

    /**
     * Opens the media preview with the new file as its only item, then finishes this screen and
     * tells the media notifier that an image was added.
     */
    private void onSaveSucceeded(String outputPath) {
        showToast(StringIds.durec_picture_save_success);
        ArrayList<String> paths = new ArrayList<>();
        paths.add(outputPath);
        MediaPreview.MediaPreviewBuilder builder = MediaPreview.newBuilder();
        builder.setPreviewPaths(paths);
        builder.setCurrentItem(0);
        builder.setFrom("pictureEdit");
        builder.start(this);

        ThreadHelper.runOnMain(this::finish);
        onEditFinished();
        MediaNotifier.notifyImageAdded(this, outputPath, false);
    }

    /**
     * Disables both editing views while saving and records the state in saving, so the UI and the
     * re-entry guard always change together.
     */
    private void showLoading(boolean show) {
        if (show) {
            loadingView.setVisibility(View.VISIBLE);
            mosaicView.setEnabled(false);
            cropView.setEnabled(false);
            saving = true;
        } else {
            loadingView.setVisibility(View.GONE);
            mosaicView.setEnabled(true);
            cropView.setEnabled(true);
            saving = false;
        }
    }

    public static void start(Context context, String path, int function) {
        Intent intent = new Intent(context, PictureEditActivity.class);
        intent.putExtra(PARAM_PICTURE_PATH, path);
        intent.putExtra(PARAM_FUNCTION, function);
        // FLAG_ACTIVITY_NEW_TASK lets callers start the editor from a non-Activity context;
        // CLEAR_TOP reuses any existing instance in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }


    private void bindTitleBar() {
        TextView title = (TextView) findViewById(ViewIds.durec_title);
        title.setText(StringIds.durec_common_edit);

        backButton = (ImageView) findViewById(ViewIds.durec_back);
        backButton.setOnClickListener(this);
        saveButton = (TextView) findViewById(ViewIds.durec_save);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(this);
    }

    /**
     * Binds views and then loads the image off the main thread. The edit buttons and the save
     * button are enabled only after loading finishes.
     */
    private void initViews() {
        bindTitleBar();

        mosaicButton = findViewById(ViewIds.durec_picture_edit_mosaics_view);
        mosaicButton.setOnClickListener(this);

        cropButton = findViewById(ViewIds.durec_picture_edit_crop_view);
        cropButton.setOnClickListener(this);

        brushButton = findViewById(ViewIds.durec_picture_edit_brush_view);
        brushButton.setOnClickListener(this);

        resetButton = findViewById(ViewIds.durec_picture_edit_reset_view);
        resetButton.setOnClickListener(this);

        loadingView = findViewById(ViewIds.durec_loading_view);

        cropView = (CropImageView) findViewById(ViewIds.durec_picture_crop_view);

        mosaicView = (MosaicView)findViewById(ViewIds.durec_picture_mosaic_view);
        // When the displayed image area changes while a crop box exists, the box is dropped and
        // rebuilt from the new rectangle so it matches the image again.
        mosaicView.setOnImageDisplayRectChangedListener(imageDisplayRect -> {
            if (highlightView != null) {
                highlightView = null;
                initCropRect();
                applyMode();
            }
        });
        loadingView.setVisibility(View.VISIBLE);
        ThreadHelper.runInBackground(() -> {
            // Checked again here, because the image is checked once before initViews and the file
            // could disappear in between.
            if (!checkImageAvailable()) {
                return;
            }
            if (loadFromPath) {
                mosaicView.setSrcPath(sourcePath);
            } else {
                mosaicView.setSrcBitmap(sourceBitmap);
            }
            // View updates go back to the UI thread; applyMode then turns the starting editMode
            // into button and view state.
            runOnUiThread(() -> {
                loadingView.setVisibility(View.GONE);
                mosaicButton.setEnabled(true);
                cropButton.setEnabled(true);
                brushButton.setEnabled(true);
                resetButton.setEnabled(true);
                saveButton.setEnabled(true);
                applyMode();
            });
        });
    }

    /**
     * On a missing file or a null decoded bitmap, the screen is finished, a toast is shown and
     * false is returned, so callers must stop.
     */
    private boolean checkImageAvailable() {
        if (loadFromPath) {
            if (!FileUtils.isFileExists(sourcePath)) {
                finish();
                ToastUtils.show(StringIds.durec_picture_not_found);
                return false;
            }
        } else {
            if (sourceBitmap == null) {
                finish();
                ToastUtils.show(StringIds.durec_picture_not_found);
                return false;
            }
        }
        return true;
    }

    private void applyMode() {
        if (editMode == EDIT_CROP) {
            setCropMode();
            // initCropRect returns early if a highlight already exists, so the crop box survives
            // switching between modes.
            initCropRect();
        } else if (editMode == EDIT_MOSAICS) {
            setPathMode();
        } else if (editMode == EDIT_BRUSH) {
            setBrushMode();
        } else {
            setNoneMode();
        }
    }

    private void setPathMode() {
        mosaicButton.setSelected(true);
        cropButton.setSelected(false);
        brushButton.setSelected(false);
        mosaicView.setEnabled(true);
        mosaicView.setMode(MosaicView.Mode.PATH);
        cropView.setEnabled(false);
    }

    private void setBrushMode() {
        mosaicButton.setSelected(false);
        cropButton.setSelected(false);
        brushButton.setSelected(true);
        mosaicView.setEnabled(true);
        mosaicView.setMode(MosaicView.Mode.BRUSH);
        cropView.setEnabled(false);
    }

    private void setCropMode() {
        mosaicButton.setSelected(false);
        cropButton.setSelected(true);
        brushButton.setSelected(false);
        mosaicView.setEnabled(true);
        mosaicView.setMode(MosaicView.Mode.NONE);
        cropView.setEnabled(true);
        cropView.setVisibility(View.VISIBLE);
        cropView.setMosaicView(mosaicView);
    }

    private void setNoneMode() {
        mosaicButton.setSelected(false);
        cropButton.setSelected(false);
        brushButton.setSelected(false);
        mosaicView.setEnabled(true);
        mosaicView.setMode(MosaicView.Mode.NONE);
        cropView.setEnabled(false);
    }

    private void initCropRect() {
        if (highlightView != null) {
            return;
        }
        final Rect rect = mosaicView.getImageDisplayRect();
        createCropHighlight(rect);
    }

    /**
     * A null display rectangle creates no highlight, so crop mode has no box and saving does not
     * crop.
     */
    private void createCropHighlight(Rect imageDisplayRect) {
        if (imageDisplayRect == null) {
            return;
        }
        highlightView = new HighlightView(cropView);
        imageMargin = getResources().getDimensionPixelSize(DimenRes.durec_picture_edit_image_margin);

        final int width = imageDisplayRect.width();
        final int height = imageDisplayRect.height();

        // The centering term (width - width) / 2 is always zero, so the box starts as the whole
        // displayed image shifted by imageMargin. Example: left 0, top 100, size 1080x600 and
        // margin 20 give the RectF (20, 120, 1100, 720).
        int x = imageDisplayRect.left + (width - width) / 2;
        x += imageMargin;
        int y = imageDisplayRect.top + (height - height) / 2;
        y += imageMargin;

        final RectF rectF = new RectF(x, y, x + width, y + height);

        float margin = imageMargin;
        // The area the box may be dragged within is the mosaic view's size, offset by the same
        // margin.
        final Rect drawRect = new Rect((int) margin, (int) margin,
                (int) margin + mosaicView.getWidth(), (int) margin + mosaicView.getHeight());

        highlightView.setup(drawRect, rectF, false);
        cropView.setHighlightView(highlightView);
    }

    /**
     * Returns the region, or null when decoding fails or the rectangle lies outside the image. If
     * the region is wider or taller than width and height, each axis is scaled separately.
     * Example: a 1200x600 rect with width 1080 and height 1920 gives factors 0.9 and 3.2.
     */
    private Bitmap cropBitmap(Bitmap bitmap, Rect rect, int width, int height) {
        ByteArrayInputStream is = null;
        Bitmap cropped = null;
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // The bitmap is re-encoded as JPEG in memory because BitmapRegionDecoder decodes from
            // an encoded stream, not from a Bitmap.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            is = new ByteArrayInputStream(os.toByteArray());
            final BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(is, false);
            // Decoder size is used only in the error message when the region is rejected.
            final int w = decoder.getWidth();
            final int h = decoder.getHeight();
            final BitmapFactory.Options options = new BitmapFactory.Options();
            try {
                cropped = decoder.decodeRegion(rect, options);
                if (cropped != null && (rect.width() > width || rect.height() > height)) {
                    final Matrix matrix = new Matrix();
                    final float scaleWidthFactor = 1f * width / rect.width();
                    final float scaleHeightFactor = 1f * height / rect.height();
                    matrix.postScale(scaleWidthFactor, scaleHeightFactor);
                    cropped = Bitmap.createBitmap(cropped, 0, 0, cropped.getWidth(), cropped.getHeight(),
                            matrix, true);
                }
            }
            catch (final IllegalArgumentException e) {
                final StringBuffer message = new StringBuffer("Rectangle ");
                message.append(rect);
                message.append(" is outside of the image (");
                message.append(w).append(",").append(h).append(")");
                RecorderLog.logError("peay", message.toString());
            }
        }
        catch (final IOException e) {
            RecorderLog.logErrorWithCause("peay", "Error cropping image: " + e.getMessage(), e);
        }
        catch (final OutOfMemoryError e) {
            RecorderLog.logErrorWithCause("peay", "OOM cropping image: " + e.getMessage(), e);
        }
        finally {
            if (is != null) {
                try {
                    is.close();
                }
                catch (final IOException e) {
                    RecorderLog.logErrorWithCause("peay", "Close inputStream IOException: " + e.getMessage(), e);
                }
            }
        }
        return cropped;
    }

    /**
     * Maps the crop box from view coordinates to bitmap pixels: subtract the image's zoomed origin
     * and the margin, then divide by the display scale. Example: bitmap width 2000, zoomRect width
     * 1000 at left 40, margin 20, crop left 160 gives factor 0.5 and x (160-40-20)/0.5 = 200.
     */
    private Bitmap cropToSelection(Bitmap bitmap) {
        final RectF zoomRect = mosaicView.getImageZoomRect();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        float widthFactor = 1f * zoomRect.width() / w;
        float heightFactor = 1f * zoomRect.height() / h;

        final Rect cropVisibleRect = highlightView.getCropRect();

        return cropBitmap(bitmap, new Rect((int) (1f * (cropVisibleRect.left - zoomRect.left - imageMargin) / widthFactor),
                        (int) (1f * (cropVisibleRect.top - zoomRect.top - imageMargin) / heightFactor),
                        (int) (1f * (cropVisibleRect.right - zoomRect.left - imageMargin) / widthFactor),
                        (int) (1f * (cropVisibleRect.bottom - zoomRect.top - imageMargin) / heightFactor)),
                w, h);
    }

    private void showToast(int toastResource) {
        // Posted to the main thread because save results are reported from the background thread.
        ThreadHelper.runOnMain(() -> Toast.makeText(PictureEditActivity.this, getString(toastResource), Toast.LENGTH_SHORT).show());
    }

    /**
     * getMosaicBitmap and createOutputPath run on the calling thread; cropping and writing run in
     * the background. Once a crop box has been created, it stays until a reset, so saves crop even
     * after leaving crop mode.
     */
    private void saveImage() {
        if (saving) {
            return;
        }
        showLoading(true);
        final Bitmap mosaicedBitmap = mosaicView.getMosaicBitmap();
        String outputPath = createOutputPath();
        if (mosaicedBitmap == null || outputPath == null) {
            showLoading(false);
            showSaveFailed();
        } else {
            ThreadHelper.runInBackground(() -> {
                if (highlightView != null) {
                    final Bitmap croppedBitmap = cropToSelection(mosaicedBitmap);
                    // cropToSelection returns a new bitmap, so the uncropped mosaic bitmap is
                    // recycled here and only the cropped one reaches saveEditedImage.
                    recycleBitmap(mosaicedBitmap);
                    saveEditedImage(outputPath, croppedBitmap);
                } else {
                    saveEditedImage(outputPath, mosaicedBitmap);
                }
            });
        }
    }

    /**
     * Returns null when the edit directory is unavailable. Otherwise the file name is a
     * yyyyMMdd_HHmmss timestamp followed by _rmedited.jpg.
     */
    private String createOutputPath() {
        String editPath = StoragePaths.RecordMasterPaths.getEditPath();
        if (editPath == null) {
            return null;
        }
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
        final String dateTime = formatter.format(new Date(System.currentTimeMillis()));
        return editPath + File.separator + dateTime + "_rmedited.jpg";
    }

    private void handleIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            ToastUtils.show(StringIds.durec_picture_not_found);
            return;
        }
        String type = intent.getType();
        // A MIME type containing "image" means the picture comes through the intent data URI; any
        // other intent uses the path and function extras.
        if (!TextUtils.isEmpty(type) && type.contains("image")) {
            loadImageFromUri(intent, initRunnable);
        } else {
            loadImageFromPath(intent, initRunnable);
        }


        // loadFromPath is already correct here even for URI loads, because it is set synchronously
        // before the background decode starts.
        RecorderLog.logInfo("peay", "type:" + type + " isInternalIntent:" + loadFromPath);
    }


    /**
     * Sets loadFromPath before the background work, so any code that runs in the meantime treats
     * the source as a bitmap.
     */
    private void loadImageFromUri(Intent intent, Runnable runnable) {
        loadFromPath = false;
        ThreadHelper.runInBackground(() -> {
            Uri uri = intent.getData();
            if (uri != null) {
                int screenWidth = DeviceUtils.getScreenWidth(this);
                int screenHeight = DeviceUtils.getScreenHeight(this);
                // try-with-resources closes the descriptor after decoding, whether or not an
                // IOException occurs.
                try (ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(uri, "r")) {
                    if (pfd != null) {
                        editMode = DEFAULT;
                        // Sampled to roughly screen-pixel count to limit memory. A null result is
                        // caught later by checkImageAvailable.
                        sourceBitmap = BitmapUtils.decodeSampledFile(pfd.getFileDescriptor(), screenWidth * screenHeight);
                    }
                } catch (IOException e) {
                    if (DebugFlags.debugEnabled) {
                        e.printStackTrace();
                    }
                }
            }
            // Posted whatever the outcome. If decoding failed, sourceBitmap is still null, and
            // checkImageAvailable finishes the screen.
            ThreadHelper.runOnMain(runnable);
        });

    }

    private void loadImageFromPath(Intent intent, Runnable runnable) {
        // Runs synchronously from onCreate, so the edit mode and path are set before initRunnable
        // checks the file.
        editMode = intent.getIntExtra(PARAM_FUNCTION, DEFAULT);
        sourcePath = intent.getStringExtra(PARAM_PICTURE_PATH);
        runnable.run();
    }

    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * The null checks matter because the views are bound only after the image has loaded; before
     * that, back exits directly.
     */
    @Override
    public void onBackPressed() {
        if ((mosaicView != null && mosaicView.hasMosaicEdits())
                || (cropView != null && cropView.isCropCommitted())) {
            showExitConfirm();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Confirming finishes the screen without saving; cancelling or touching outside keeps the
     * edits.
     */
    private void showExitConfirm() {
        final DurecDialog dialog = new DurecDialog(this);
        dialog.setTitlePanelVisible(false);
        dialog.setCloseButtonVisible(false);
        final View content = LayoutInflater.from(this).inflate(ResourceIds.durec_emoji_dialog_layout, null);
        ImageView icon = (ImageView) content.findViewById(ViewIds.emoji_icon);
        icon.setImageResource(DrawableIds.durec_delete_dialog_icon);
        content.findViewById(ViewIds.emoji_title).setVisibility(View.GONE);
        TextView message = (TextView) content.findViewById(ViewIds.emoji_message);
        message.setText(StringIds.durec_picture_edit_prompt);
        dialog.setCustomView(content);
        dialog.setPositiveButton(StringIds.durec_common_confirm, (di, which) -> {
            di.dismiss();
            finish();
            onExitConfirmed();
        });
        dialog.setNegativeButton(StringIds.durec_common_cancel, null);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Each mode button first runs the exit hook for the current mode, then toggles. Example: in
     * CROP, tapping mosaic sets MOSAICS and applyMode selects path mode; tapping mosaic again sets
     * DEFAULT and no mode is selected.
     */
    @Override
    public void onClick(View view) {
        if (view == mosaicButton) {
            if (editMode == EDIT_MOSAICS) {
                exitMosaicMode();
            } else if (editMode == EDIT_CROP) {
                exitCropMode();
            } else if (editMode == EDIT_BRUSH) {
                exitBrushMode();
            }
            if (editMode != EDIT_MOSAICS) {
                editMode = EDIT_MOSAICS;
                enterMosaicMode();
            } else {
                editMode = DEFAULT;
            }
            applyMode();
        } else if (view == cropButton) {
            if (editMode == EDIT_MOSAICS) {
                exitMosaicMode();
            } else if (editMode == EDIT_CROP) {
                exitCropMode();
            } else if (editMode == EDIT_BRUSH) {
                exitBrushMode();
            }

            if (editMode != EDIT_CROP) {
                editMode = EDIT_CROP;
                enterCropMode();
            } else {
                editMode = DEFAULT;
            }
            applyMode();
        } else if (view == brushButton) {
            if (editMode == EDIT_MOSAICS) {
                exitMosaicMode();
            } else if (editMode == EDIT_CROP) {
                exitCropMode();
            } else if (editMode == EDIT_BRUSH) {
                exitBrushMode();
            }
            if (editMode != EDIT_BRUSH) {
                editMode = EDIT_BRUSH;
                enterBrushMode();
            } else {
                editMode = DEFAULT;
            }
            applyMode();
        } else if (view == resetButton) {
            // With no active mode, edits are discarded only when something changed. In any edit
            // mode, discarding always happens and also leaves that mode.
            if (editMode == DEFAULT) {
                if (mosaicView.hasMosaicEdits()
                        || mosaicView.hasDisplayChanges()
                        || cropView.getVisibility() == View.VISIBLE
                        || cropView.isCropCommitted()) {
                    discardEdits();
                }
            } else {
                discardEdits();
            }
            onResetDone();
        } else if (view == saveButton) {
            saveImage();
            onSaveClicked();
        } else if (view == backButton) {
            onBackPressed();
        }
    }

    private void exitCropMode() {
        //empty
    }

    private void enterCropMode() {
        //empty
    }

    private void onExitConfirmed() {
        //empty
    }

    private void exitMosaicMode() {
        //empty
    }

    private void enterMosaicMode() {
        //empty
    }

    private void onResetDone() {
        //empty
    }

    private void onSaveClicked() {
        //empty
    }

    private void onSaveFailedHook() {
        //empty
    }

    private void onEditFinished() {
        //empty
    }

    private void exitBrushMode() {
        //empty
    }

    private void enterBrushMode() {
        //empty
    }
}
