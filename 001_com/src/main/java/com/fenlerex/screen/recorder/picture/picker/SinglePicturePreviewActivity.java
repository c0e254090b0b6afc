/*
 * Opens a single image from an incoming Uri in a fullscreen viewer. onCreate accepts only an
 * intent with an image MIME type and a data Uri. It then reads the real MIME type from the image
 * header on a background thread. Back on the UI thread, setupPreview picks a Glide-backed GIF
 * controller or a tiling subsampling controller, and loadImage resolves a file path for the Uri.
 * With a path, the controller loads the file and shows share and delete; without one, a
 * downsampled bitmap is decoded from the content and those buttons are hidden. PreviewController
 * owns the shared toolbar, option bar, info dialog and tap-to-toggle slide animations; each
 * subclass supplies display and button handling.
 */
package com.fenlerex.screen.recorder.picture.picker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.fenlerex.screen.recorder.base.BaseActivity;
import com.fenlerex.screen.recorder.media.util.VideoSize;
import com.fenlerex.screen.recorder.picture.PictureEditActivity;
import com.fenlerex.screen.recorder.ui.DurecDialog;
import com.fenlerex.screen.recorder.utils.BitmapUtils;
import com.fenlerex.screen.recorder.utils.DeviceUtils;
import com.fenlerex.screen.recorder.utils.FileUtils;
import com.fenlerex.screen.recorder.utils.RecorderLog;
import com.fenlerex.screen.recorder.utils.StringFormatUtil;

import app.core.AppNavigator;
import app.core.ColorRes;
import app.core.DimenRes;
import app.core.DrawableIds;
import app.core.MediaStoreUtils;
import app.core.ResourceIds;
import app.core.StringIds;
import app.core.ThreadHelper;
import app.core.ToastUtils;
import app.core.ViewIds;

import java.io.File;
import java.io.FileDescriptor;
import java.util.LinkedHashMap;

public class SinglePicturePreviewActivity extends BaseActivity {

    /**
     * Set once in onCreate and read later by loadImage and the edit handler.
     */
    private Uri dataUri;
    private boolean isGif;
    /**
     * Starts as the intent's type and may be replaced on a background thread before setupPreview
     * reads it.
     */
    private String mimeType;
    /**
     * Null until setupPreview runs, so loadImage must not run before it.
     */
    private PreviewController previewController;

    /**
     * Shows animated images in a plain ImageView: a bitmap is set directly, and a path is loaded
     * as a GIF through Glide.
     */
    private class GifPreviewController extends PreviewController<ImageView> {

        public GifPreviewController(View rootView, ImageView imageView) {
            super(rootView, imageView);
        }

        @Override
        public View.OnClickListener getShareListener() {
            return view -> {};
        }

        @Override
        public View.OnClickListener getDeleteListener() {
            return view -> {};
        }

        @Override
        public View.OnClickListener getEditListener() {
            return view -> {};
        }

        @UiThread
        @Override
        public void showBitmap(Bitmap bitmap) {
            imageView.setImageBitmap(bitmap);
        }

        @UiThread
        @Override
        public void showPath(String path) {
            // Skips the load when the hosting Activity is finishing or destroyed, since Glide
            // cannot start a request for a destroyed Activity.
            if (rootView.getContext() == null) {
                return;
            }

            if (rootView.getContext() instanceof Activity) {
                Activity activity = (Activity) rootView.getContext();
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
            }
            // The raw RequestBuilder type makes the chained option calls return a base type, hence
            // the casts back on the next lines.
            com.bumptech.glide.RequestBuilder requestOptions = com.bumptech.glide.Glide.with(rootView.getContext()).asGif().load(path);

            // Shows the picker placeholder drawable if the GIF cannot be loaded.
            requestOptions = (com.bumptech.glide.RequestBuilder) requestOptions.error(DrawableIds.durec_picker_image_placeholder);

            // With DiskCacheStrategy.NONE, nothing from this file is written to Glide's disk
            // cache, and each load reads the source again.
            requestOptions = (com.bumptech.glide.RequestBuilder) requestOptions.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);
            requestOptions.into(imageView);
        }
    }

    /**
     * Shows still images in a tiling view. On a background thread it reads the image bounds,
     * derives a width-fit zoom, and decodes a downsampled bitmap. On the UI thread it then sets
     * the full-resolution Uri source with that bitmap as its preview.
     */
    class SubsamplingPreviewController extends PreviewController<SubsamplingScaleImageView> {

        public SubsamplingPreviewController(View rootView, SubsamplingScaleImageView imageView) {
            super(rootView, imageView);
        }

        /**
         * Calculates the image size scaled to fit the screen
         */
        private float[] computeFitSize(Context context, String sourcePath) {
            int[] imageSize = readImageSize(sourcePath);
            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
            // Zero width or height returns {0, 0}, which showPath rejects with its non-positive
            // check.
            if (imageSize[0] == 0 || imageSize[1] == 0)
                return new float[]{0, 0};
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;
            float widthRatio = 1f  * screenWidth / imageSize[0];
            float heightRatio = 1f * screenHeight / imageSize[1];
            // select zoom ratio to fit the screen
            float ratio = Math.min(widthRatio, heightRatio);
            // Example: a 4000x3000 image on a 1080x2340 screen gives ratios 0.27 and 0.78. The
            // smaller one wins, so the result is 1080x810.
            return new float[]{ratio * imageSize[0], ratio * imageSize[1]};
        }

        /**
         * Example: a screen 1080 wide gives 0.27 for an image 4000 wide and 2.16 for one 500 wide.
         * Zero width or height yields 0, meaning no zoom.
         */
        private float computeZoomScale(Context context, String sourcePath) {
            int[] imageSize = readImageSize(sourcePath);
            if (imageSize[0] == 0 || imageSize[1] == 0)
                return 0;
            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            // scale that fits the image width to the screen width
            return 1f * screenWidth / imageSize[0];
        }

        /**
         * Everything runs on the UI thread because the view is touched. A ratio above 1 means the
         * image is narrower than the screen. The custom min-scale type makes the view honor
         * setMinScale, so zooming runs from natural size up to width-fit. For ratios of 1 or less,
         * the view keeps its default scale limits.
         */
        private void applyImageSettings(String sourcePath, float ratio, Bitmap bitmap, com.davemorrissey.labs.subscaleview.ImageSource image) {
            ThreadHelper.runOnUiThread(() -> {
                if (imageView == null)
                    return;
                if (ratio > 1) {
                    imageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CUSTOM);
                    imageView.setMinScale(1);
                    imageView.setMaxScale(ratio);
                }

                // Applies the EXIF rotation that FileUtils reads from the file.
                int rotation = FileUtils.getExifRotation(sourcePath);
                imageView.setOrientation(rotation);
                // A double tap zooms to the width-fit scale.
                imageView.setDoubleTapZoomScale(ratio);
                // A ratio of 0 means the size was unknown, so no zoom-on-ready listener is
                // attached. It goes on first: a laid-out view is ready within setImage.
                if (ratio != 0) {
                    imageView.setOnImageEventListener(new PreviewZoomListener(this, ratio));
                }
                // The decoded bitmap is shown as a preview while tiles load from the Uri. This
                // preview form of setImage needs the main source's dimensions, which showPath sets
                // before calling here.
                imageView.setImage(image, com.davemorrissey.labs.subscaleview.ImageSource.bitmap(bitmap));
            });
        }

        /**
         * Decodes bounds only, so no pixel memory is allocated; the result is {outWidth,
         * outHeight} as BitmapFactory left them.
         */
        private int[] readImageSize(String sourcePath) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(sourcePath, options);
            return new int[]{options.outWidth, options.outHeight};
        }

        @Override
        public View.OnClickListener getShareListener() {
            return view -> {};
        }

        @Override
        public View.OnClickListener getDeleteListener() {
            return view -> {};
        }

        @Override
        public View.OnClickListener getEditListener() {
            return view -> {
                // With a file path, opens the picture editor on that path. Otherwise it starts
                // PictureEditActivity with the original Uri and MIME type. In both cases
                // onBeforeEdit runs before this activity finishes.
                if (SubsamplingPreviewController.this.path != null) {
                    AppNavigator.openPictureEditor(SinglePicturePreviewActivity.this, path, 0);
                } else {
                    Intent intent = new Intent(rootView.getContext(), PictureEditActivity.class);
                    intent.setDataAndType(dataUri, mimeType);
                    startActivity(intent);
                }
                onBeforeEdit();
                finish();
            };
        }

        @Override
        public void showBitmap(Bitmap bitmap) {
            // A null bitmap is ignored, leaving the view empty.
            if (bitmap == null)
                return;
            imageView.setImage(com.davemorrissey.labs.subscaleview.ImageSource.bitmap(bitmap));
        }

        @Override
        public void showPath(final String path) {
            Uri uri;
            // Paths starting with "http" are parsed as Uris; anything else is treated as a local
            // file.
            if (path.startsWith("http")) {
                uri = Uri.parse(path);
            } else {
                uri = Uri.fromFile(new File(path));
            }

            // All bound reads and decoding happen off the UI thread; the results are handed back
            // through applyImageSettings.
            ThreadHelper.runInBackground(() -> {
                Context context = rootView.getContext();
                // Scale that fits the image width to the screen width
                float ratio = computeZoomScale(context, path);
                // The fit size is used only to choose the sample size for the preview bitmap.
                float[] imageSize = computeFitSize(context, path);
                if (imageSize[0] <= 0 || imageSize[1] <= 0)
                    return;

                com.davemorrissey.labs.subscaleview.ImageSource image = com.davemorrissey.labs.subscaleview.ImageSource.uri(uri);

                int[] realImageSize = readImageSize(path);
                // This check on the raw bounds catches negative sizes. If both are negative,
                // computeFitSize multiplies two negatives and returns positive values that pass
                // the check above.
                if (realImageSize[0] <= 0 || realImageSize[1] <= 0) {
                    return;
                }

                image.dimensions(realImageSize[0], realImageSize[1]);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // BitmapUtils derives the sample size from the fit size and the screen size,
                // keeping the preview bitmap smaller than a full decode.
                options.inSampleSize = BitmapUtils.getSampleSize(
                        new VideoSize((int)imageSize[0], (int) imageSize[1]),
                        DeviceUtils.getScreenWidth(context),
                        DeviceUtils.getScreenHeight(context)
                );
                Bitmap sourceBitmap = BitmapFactory.decodeFile(path, options);
                // If the preview decode fails, nothing is set on the view.
                if (sourceBitmap != null) {
                    applyImageSettings(path, ratio, sourceBitmap, image);
                }
            });
        }
    }

    /**
     * Shared behavior for both viewers, parameterized by view type. init must run after
     * setContentView and before bindOptionsVisibility, because it reads toolbarHeight and finds
     * optionLayout. The path or bitmap last set is kept here so the info button can describe it.
     */
    abstract class PreviewController<T extends View> {

        protected T imageView;
        protected View rootView;
        protected ConstraintLayout optionLayout;
        protected String path;
        protected Bitmap bitmap;
        private TextView titleView;
        private Toolbar toolbar;
        private View previewToolbarLayout;
        private float toolbarHeight;

        public PreviewController(View rootView, T imageView) {
            this.rootView = rootView;
            this.imageView = imageView;
        }

        /**
         * Hook run after the info dialog opens; empty here.
         */
        public void onAfterInfo() {

        }

        /**
         * Hook run by the edit handler after the editor starts; empty here.
         */
        public void onBeforeEdit() {

        }

        public abstract View.OnClickListener getShareListener();

        public abstract View.OnClickListener getDeleteListener();

        public abstract View.OnClickListener getEditListener();

        /**
         * A LinkedHashMap keeps the rows in insertion order: location (when present), then
         * resolution, then size. Each row ends with a blank line, and the final two newlines are
         * trimmed. Example: "Resolution: 1080x1920\n\nSize: 1.2M".
         */
        private String getPictureInfo(PictureInfo pictureInfo) {
            StringBuilder stringBuilder = new StringBuilder();
            VideoSize imageSize = pictureInfo.getResolution();
            String sizeInfo = pictureInfo.getSizeText();
            LinkedHashMap<String, String> infoMap = new LinkedHashMap<>();
            if (!TextUtils.isEmpty(pictureInfo.getLocation())) {
                infoMap.put(getString(StringIds.durec_common_location), pictureInfo.getLocation());
            }
            infoMap.put(getString(StringIds.durec_common_resolution), imageSize.getWidth() + "x" + imageSize.getHeight());
            infoMap.put(getString(StringIds.durec_common_size), sizeInfo);
            for (String key : infoMap.keySet()) {
                stringBuilder.append(key).append(": ").append(infoMap.get(key)).append("\n").append("\n");
            }
            // Removes the trailing "\n\n" so the text ends on the last value.
            if (stringBuilder.length() > 2)
                stringBuilder.replace(stringBuilder.length() - 2, stringBuilder.length(), "");
            return stringBuilder.toString();
        }

        /**
         * Storing before showing means the info button sees the same bitmap that is on screen.
         */
        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            showBitmap(bitmap);
        }

        /**
         * showPath in the subclass starts the load, so path is already set when the edit or info
         * handlers read it.
         */
        public void setPath(String path) {
            this.path = path;
            showPath(path);
        }

        /**
         * Slides the target vertically over 300 ms.
         */
        private ObjectAnimator createSlideAnimator(View target, float from, float to) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(target, View.TRANSLATION_Y, from, to);
            animator.setDuration(300);
            return animator;
        }

        /**
         * Moves the toolbar up and the option bar down by toolbarHeight. Each becomes GONE when
         * its animation ends, which is what toggleOptions later tests.
         */
        private void slideOut() {
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator toolbarAnimation = createSlideAnimator(previewToolbarLayout, 0, -toolbarHeight);
            toolbarAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    previewToolbarLayout.setVisibility(View.GONE);
                }
            });
            ObjectAnimator optionsAnimation = createSlideAnimator(optionLayout, 0, toolbarHeight);
            optionsAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    optionLayout.setVisibility(View.GONE);
                }
            });
            animatorSet.playTogether(toolbarAnimation, optionsAnimation);
            animatorSet.start();
        }

        /**
         * Runs from init, after the subclass constructor, so the abstract listener getters are
         * called on a fully built controller.
         */
        private void bindOptionButtons() {
            optionLayout = findViewById(ViewIds.durec_option_layout);
            optionLayout.findViewById(ViewIds.durec_picture_share).setOnClickListener(getShareListener());
            optionLayout.findViewById(ViewIds.durec_picture_delete).setOnClickListener(getDeleteListener());
            optionLayout.findViewById(ViewIds.durec_picture_edit).setOnClickListener(getEditListener());
        }

        /**
         * Back finishes the activity. The info button prefers the bitmap when one is set, falls
         * back to an existing file at path, and otherwise shows an error toast.
         */
        private void bindToolbar() {
            previewToolbarLayout = rootView.findViewById(ViewIds.durec_preview_toolbar);
            toolbar = (Toolbar) rootView.findViewById(ViewIds.toolbar);
            toolbar.setBackgroundResource(ColorRes.durec_preview_toolbar_bg);
            titleView = toolbar.findViewById(ViewIds.__picker_title);
            toolbar.findViewById(ViewIds.__picker_back).setOnClickListener(view -> SinglePicturePreviewActivity.this.finish());
            View btnInfo = toolbar.findViewById(ViewIds.__picker_info);
            btnInfo.setVisibility(View.VISIBLE);
            btnInfo.setOnClickListener(view -> {
                if (bitmap == null && (path == null || !new File(path).exists())) {
                    ToastUtils.show(rootView.getContext(), StringIds.durec_image_info_error);
                } else {
                    if (bitmap != null) {
                        showInfoDialog(getPictureInfo(new BitmapPictureInfo(bitmap)));
                    } else {
                        showInfoDialog(getPictureInfo(new FilePictureInfo(path)));
                    }
                    onAfterInfo();
                }
            });
        }

        /**
         * Local files show share and delete; edit is hidden in both cases. The option bar itself
         * is made visible.
         */
        public void bindOptionsVisibility(boolean isLocalFile) {
            optionLayout.setVisibility(View.VISIBLE);
            optionLayout.findViewById(ViewIds.durec_picture_share).setVisibility(isLocalFile ? View.VISIBLE : View.GONE);
            optionLayout.findViewById(ViewIds.durec_picture_delete).setVisibility(isLocalFile ? View.VISIBLE : View.GONE);
            optionLayout.findViewById(ViewIds.durec_picture_edit).setVisibility(View.GONE);
        }

        /**
         * Reverses slideOut; visibility is restored when each animation starts, so the views are
         * visible while sliding in.
         */
        private void slideIn() {
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator toolbarAnimation = createSlideAnimator(previewToolbarLayout, -toolbarHeight, 0);
            toolbarAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    previewToolbarLayout.setVisibility(View.VISIBLE);
                }
            });
            ObjectAnimator optionsAnimation = createSlideAnimator(optionLayout, toolbarHeight, 0);
            optionsAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    optionLayout.setVisibility(View.VISIBLE);
                }
            });
            animatorSet.playTogether(toolbarAnimation, optionsAnimation);
            animatorSet.start();
        }

        /**
         * A cancelable dialog with a close button, showing the info text left-aligned at 13sp in a
         * plain TextView.
         */
        private void showInfoDialog(String info) {
            DurecDialog.Builder builder = new DurecDialog.Builder(rootView.getContext());
            builder.setTitleResource(StringIds.durec_image_info);
            TextView contentView = new TextView(rootView.getContext());
            contentView.setTextSize(13);
            contentView.setText(info);
            contentView.setGravity(Gravity.LEFT);
            builder.setCustomView(contentView);
            builder.setCancelable(true);
            builder.setShowCloseButton(true);
            builder.show();
        }

        /**
         * Only the toolbar's visibility decides the direction; the option bar is assumed to match
         * it.
         */
        private void toggleOptions() {
            if (previewToolbarLayout.getVisibility() == View.VISIBLE) {
                slideOut();
            } else {
                slideIn();
            }
        }

        protected abstract void showBitmap(Bitmap bitmap);

        protected abstract void showPath(final String path);

        /**
         * toolbarHeight is read first because both slide animations use it.
         */
        public void init() {
            toolbarHeight = getResources().getDimensionPixelOffset(DimenRes.durec_main_tool_bar_height);
            bindToolbar();
            bindOptionButtons();
            imageView.setOnClickListener(view -> toggleOptions());
        }

        public void show() {
            imageView.setVisibility(View.VISIBLE);
        }

        /**
         * Uses the text between the last '/' and the last '.', so "/sdcard/a/shot.png" becomes
         * "shot". If there is no dot, or the last dot sits before the last slash, as in "/a.b/c",
         * substring throws, the exception is caught, and the title is left unchanged.
         */
        public void setTitleFromPath(String path) {
            if (!TextUtils.isEmpty(path)) {
                try {
                    String name = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
                    titleView.setText(name);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Gives the info dialog the same three values whether the picture came from a bitmap or a
     * file.
     */
    private abstract class PictureInfo<T> {
        T value;

        public PictureInfo(T value) {
            this.value = value;
        }

        abstract VideoSize getResolution();

        abstract String getSizeText();

        abstract String getLocation();

    }

    /**
     * Resolution is that of the decoded, possibly downsampled bitmap, and size is its in-memory
     * byte count rather than a file size. No location is given.
     */
    private class BitmapPictureInfo extends PictureInfo<Bitmap> {
        public BitmapPictureInfo(Bitmap value) {
            super(value);
        }

        @Override
        VideoSize getResolution() {
            return new VideoSize(value.getWidth(), value.getHeight());
        }

        @Override
        String getSizeText() {
            return StringFormatUtil.formatMegabytes(value.getByteCount()) + "M";
        }

        @Override
        String getLocation() {
            return null;
        }
    }

    /**
     * Resolution comes from the file's bounds, size from its length on disk, and location is the
     * path itself.
     */
    private class FilePictureInfo extends PictureInfo<String> {
        public FilePictureInfo(String value) {
            super(value);
        }

        @Override
        public VideoSize getResolution() {
            return BitmapUtils.readImageSize(value);
        }

        @Override
        public String getSizeText() {
            return StringFormatUtil.formatMegabytes(new File(value).length()) + "M";
        }

        @Override
        String getLocation() {
            return value;
        }
    }

    /**
     * A bounds-only decode of the descriptor; outMimeType stays null if the data cannot be
     * decoded, and the caller then keeps the intent's type.
     */
    private String readMimeType(FileDescriptor fd) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fd, null, options);
        return options.outMimeType;
    }

    /**
     * Must run on the UI thread after mimeType is settled. Any type containing "gif" picks the GIF
     * view; the other view is left as the layout sets it.
     */
    private void setupPreview() {
        isGif = mimeType.contains("gif");
        RecorderLog.logInfo("SinglePicturePreview", "is gif:" + isGif);
        if (isGif) {
            previewController = new GifPreviewController(getWindow().getDecorView(), findViewById(ViewIds.durec_preview_image_gif));
        } else {
            previewController = new SubsamplingPreviewController(getWindow().getDecorView(), findViewById(ViewIds.durec_preview_image_jpg));
        }
        previewController.init();
        previewController.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        setContentView(ResourceIds.durec_single_picture_preview);
        // Without an intent there is nothing to show.
        if (getIntent() == null) {
            finish();
            return;
        }

        mimeType = getIntent().getType();

        RecorderLog.logInfo("SinglePicturePreview", "type:" + mimeType);

        // Only types containing "image" with a non-null data Uri are accepted; anything else
        // finishes right away.
        if (TextUtils.isEmpty(mimeType) || !mimeType.contains("image")) {
            finish();
            return;
        } else {
            dataUri = getIntent().getData();
            if (dataUri == null) {
                finish();
                return;
            }
        }

        // The Uri is opened off the UI thread. try-with-resources closes the descriptor, and any
        // exception finishes the activity on the UI thread.
        ThreadHelper.runInBackground(() -> {
            ContentResolver contentResolver = getApplicationContext().getContentResolver();
            if (contentResolver == null) {
                ThreadHelper.runOnUiThread(this::finish);
                return;
            }
            try (ParcelFileDescriptor descriptor = contentResolver.openFileDescriptor(dataUri, "r")) {
                String mimeType = readMimeType(descriptor.getFileDescriptor());
                if (!TextUtils.isEmpty(mimeType)) {
                    // Prefer the mime type read from the image data
                    SinglePicturePreviewActivity.this.mimeType = mimeType;
                }
                // setupPreview must come first, because loadImage's callbacks use
                // previewController.
                ThreadHelper.runOnUiThread(() -> {
                    setupPreview();
                    loadImage();
                });
            } catch (Exception e) {
                ThreadHelper.runOnUiThread(this::finish);
            }
        });
    }

    @Override
    public String getPageName() {
        return "SinglePicturePreview";
    }

    private void loadImage() {
        ThreadHelper.runInBackground(() -> {
            // A null result means the Uri has no file path, so the content is decoded directly.
            final String path = MediaStoreUtils.getFilePath(this, dataUri);
            if (path == null) {
                // No file path for the uri, decode a bitmap from its content instead
                ContentResolver contentResolver = getApplicationContext().getContentResolver();
                if (contentResolver == null) {
                    ThreadHelper.runOnUiThread(this::finish);
                    return;
                }
                try {
                    int screenWidth = DeviceUtils.getScreenWidth(this);
                    int screenHeight = DeviceUtils.getScreenHeight(this);
                    // Passes the screen's pixel count to decodeSampledFile; for example, 1080x2340
                    // gives 2,527,200.
                    int screenSize = screenWidth * screenHeight;
                    final Bitmap bitmap;
                    try (ParcelFileDescriptor descriptor = contentResolver.openFileDescriptor(dataUri, "r")) {
                        bitmap = BitmapUtils.decodeSampledFile(descriptor.getFileDescriptor(), screenSize);
                    }
                    ThreadHelper.runOnUiThread(() -> {
                        // Content without a path hides share and delete.
                        previewController.bindOptionsVisibility(false);
                        previewController.setBitmap(bitmap);
                    });
                } catch (Exception e) {
                    ThreadHelper.runOnUiThread(this::finish);
                }

            } else {
                // The title and option visibility are set before setPath starts loading the file.
                ThreadHelper.runOnUiThread(() -> {
                    previewController.setTitleFromPath(path);
                    previewController.bindOptionsVisibility(true);
                    previewController.setPath(path);
                });
            }
        });
    }
}
