/*
 * Lets the user choose a crop region of a video over a live player preview, with a free or a fixed
 * aspect ratio. onCreate copies the project's crop rectangle and ratio mode into working fields,
 * and a CropImageView laid over the player edits that copy through its listener. Each time the
 * player view changes size, the overlay is resized and restored from the working state. Saving
 * writes the working crop into the project, adapts the background, captions, pictures and
 * intro/outro to the new shape, and stores the project. Preview writes the same settings and adds
 * a crop renderer.
 */
package com.fenlerex.screen.recorder.videos.edit.activities.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenlerex.screen.recorder.picture.crop.CropImageView;
import com.fenlerex.screen.recorder.player.exo.DuExoGLVideoView;
import com.fenlerex.screen.recorder.videos.edit.EditStateHelper;
import com.fenlerex.screen.recorder.videos.edit.activities.VideoEditPreviewActivity;
import com.fenlerex.screen.recorder.videos.edit.activities.VideoEditWithPlayerActivity;
import com.fenlerex.screen.recorder.videos.edit.activities.caption.CaptionTextUtils;
import com.fenlerex.screen.recorder.videos.edit.activities.inoutro.IntroOutroFileManager;
import com.fenlerex.screen.recorder.videos.edit.activities.picture.PictureRectUtils;
import com.fenlerex.screen.recorder.videos.edit.player.VideoEditPlayer;
import com.fenlerex.screen.recorder.videos.edit.player.VideoRenderPlayer;

import app.core.ExitConfirmHelper;
import app.core.ProjectHolder;
import app.core.ResourceIds;
import app.core.StringIds;
import app.core.ToastUtils;
import app.core.VideoEditPlayerInfo;
import app.core.ViewIds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CropVideoActivity extends VideoEditWithPlayerActivity implements View.OnClickListener {

    /**
     * Renderers enabled while editing. CropRender is left out here and is added only for preview
     * in openPreview.
     */
    private final String[] renderers = new String[]{"RotateRender"};

    private VideoEditPlayerInfo project;

    /**
     * Working crop as fractions of the preview size; (0, 0, 1, 1) is the full frame. It is null
     * until onCreate finishes.
     */
    private RectF cropRect;

    /**
     * The values are 1 for free, 2 for 1:1, 3 for 4:3, 4 for 3:4, 5 for 16:9 and 6 for 9:16.
     * updateCropRatioUi and currentRatioName treat any other value as free.
     */
    private int ratioMode;

    /**
     * Preview size in pixels, set by the player's size listener. Pixel crop sizes worked out
     * before the first callback are zero.
     */
    private int previewWidth = 0, previewHeight = 0;

    private CropImageView cropImageView;
    private CropRatioSelectableButton freeButton, ratio11Button, ratio43Button, ratio34Button,
            ratio169Button, ratio916Button;
    private TextView previewButton;
    private List<CropRatioSelectableButton> ratioButtons;

    public static void start(Context context, String srcVideoPath) {
        Intent intent = new Intent(context, CropVideoActivity.class);
        intent.putExtra("extra_video_path", srcVideoPath);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public String getPageName() {
        return "视频裁切页面";
    }

    @Override
    protected int getTitleResId() {
        return StringIds.durec_common_crop;
    }

    @Override
    protected int getSaveTextResId() {
        return StringIds.durec_common_ok;
    }

    /**
     * True only when the working rectangle or ratio differs from what the project holds; a null
     * cropRect means onCreate returned early. RectF.equals compares the four coordinates exactly.
     */
    @Override
    protected boolean shouldConfirmExit() {
        return cropRect != null && (
                !cropRect.equals(project.cropInfo.cropRect) ||
                        ratioMode != project.cropInfo.ratioType
        );
    }

    @Override
    protected void onPlayerSetup(VideoEditPlayer player) {
        player.enableRenders(renderers);
    }

    @Override
    protected void onPlayerPrepared(VideoEditPlayer player) {
        // 裁切时不显示全屏按钮
        player.setFullScreenVisible(false);
    }

    /**
     * If super.onCreate has already finished the activity, nothing is bound and the fields stay
     * null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isFinishing()) {
            return;
        }

        inflateToolContent(ResourceIds.durec_video_edit_crop_video_layout);
        bindRatioButtons();
        bindCropView();
        bindPlayer();

        // A missing crop becomes the full frame. cropRect is a separate RectF, so edits do not
        // reach the project until writeCropSetting runs.
        project = ProjectHolder.get();
        if (project.cropInfo == null) {
            project.cropInfo = new VideoEditPlayerInfo.CropInfo();
            project.cropInfo.cropRect = new RectF(0, 0, 1, 1);
        }
        ratioMode = project.cropInfo.ratioType;
        cropRect = new RectF(project.cropInfo.cropRect);
    }

    private void bindRatioButtons() {
        freeButton = (CropRatioSelectableButton) findViewById(ViewIds.durec_crop_ratio_free_btn);
        ratio11Button = (CropRatioSelectableButton) findViewById(ViewIds.durec_crop_ratio_1_1_btn);
        ratio43Button = (CropRatioSelectableButton) findViewById(ViewIds.durec_crop_ratio_4_3_btn);
        ratio34Button = (CropRatioSelectableButton) findViewById(ViewIds.durec_crop_ratio_3_4_btn);
        ratio169Button = (CropRatioSelectableButton) findViewById(ViewIds.durec_crop_ratio_16_9_btn);
        ratio916Button = (CropRatioSelectableButton) findViewById(ViewIds.durec_crop_ratio_9_16_btn);

        freeButton.setOnClickListener(this);
        ratio11Button.setOnClickListener(this);
        ratio43Button.setOnClickListener(this);
        ratio34Button.setOnClickListener(this);
        ratio169Button.setOnClickListener(this);
        ratio916Button.setOnClickListener(this);
        ratioButtons = new ArrayList<>();
        ratioButtons.add(freeButton);
        ratioButtons.add(ratio11Button);
        ratioButtons.add(ratio43Button);
        ratioButtons.add(ratio34Button);
        ratioButtons.add(ratio169Button);
        ratioButtons.add(ratio916Button);
    }

    /**
     * Selects only the given button and deselects all the others; null entries are skipped.
     */
    private void highlightRatioButton(CropRatioSelectableButton button) {
        if (button == null || ratioButtons == null || ratioButtons.isEmpty()) {
            return;
        }

        for (CropRatioSelectableButton btn : ratioButtons) {
            if (btn == null) {
                continue;
            }

            if (btn == button) {
                btn.select();
            } else {
                btn.deselect();
            }
        }
    }

    private void bindCropView() {
        previewButton = (TextView) findViewById(ViewIds.crop_preview_btn);
        previewButton.setOnClickListener(this);

        cropImageView = new CropImageView(this);
        // Size and offset changes both copy the view's current fractional rectangle into cropRect.
        // Move and resize callbacks are ignored.
        cropImageView.setOnCropImageViewListener(new CropImageView.CropListener() {
            @Override
            public void onVisibleSizeChanged(float visibleRectWidth, float visibleRectHeight) {
                // cropRatioRect，相对于cropImageView左上角的位置，但不相对于预览控件layout
                // 乘以预览比例就是实际预览范围
                // 因为cropImageView会等于预览控件的layout
                setCropRect(cropImageView.getCropRatioRect());
            }

            @Override
            public void onOffsetChanged(float offsetWidth, float offsetHeight) {
                setCropRect(cropImageView.getCropRatioRect());
            }

            @Override
            public void onCropMoved() {
            }

            @Override
            public void onCropResized() {
            }
        });
    }

    /**
     * Free mode passes (-1, -1) as the ratio and turns aspect locking off. The fixed ratios below
     * pass their width and height and turn locking on.
     */
    private void selectFreeRatio() {
        ratioMode = 1;
        highlightRatioButton(freeButton);
        applyRatio(-1F, -1F, false);
        EditStateHelper.reportRatioSelected("free");
    }

    private void selectRatio1x1() {
        ratioMode = 2;
        highlightRatioButton(ratio11Button);
        applyRatio(1F, 1F, true);
        EditStateHelper.reportRatioSelected("1-1");
    }

    private void selectRatio4x3() {
        ratioMode = 3;
        highlightRatioButton(ratio43Button);
        applyRatio(4F, 3F, true);
        EditStateHelper.reportRatioSelected("4-3");
    }

    private void selectRatio3x4() {
        ratioMode = 4;
        highlightRatioButton(ratio34Button);
        applyRatio(3F, 4F, true);
        EditStateHelper.reportRatioSelected("3-4");
    }

    private void selectRatio16x9() {
        ratioMode = 5;
        highlightRatioButton(ratio169Button);
        applyRatio(16F, 9F, true);
        EditStateHelper.reportRatioSelected("16-9");
    }

    private void selectRatio9x16() {
        ratioMode = 6;
        highlightRatioButton(ratio916Button);
        applyRatio(9F, 16F, true);
        EditStateHelper.reportRatioSelected("9-16");
    }

    /**
     * Restores the highlight and the rectangle from the working state, not from the ratio, so a
     * saved crop is kept as it was. The image rect always covers the whole preview.
     */
    private void updateCropRatioUi() {
        boolean isRatioFixed = false;
        CropRatioSelectableButton button;

        switch (ratioMode) {
            case 2:
                button = ratio11Button;
                isRatioFixed = true;
                break;
            case 3:
                button = ratio43Button;
                isRatioFixed = true;
                break;
            case 4:
                button = ratio34Button;
                isRatioFixed = true;
                break;
            case 5:
                button = ratio169Button;
                isRatioFixed = true;
                break;
            case 6:
                button = ratio916Button;
                isRatioFixed = true;
                break;
            default:
                button = freeButton;
                break;
        }
        highlightRatioButton(button);

        cropImageView.setImageRect(new Rect(0, 0, previewWidth, previewHeight));
        applyCropRectToView(isRatioFixed);
    }

    /**
     * bindCropView must run first, because this method registers cropImageView as an overlay and
     * uses it in the size callback.
     */
    private void bindPlayer() {
        VideoRenderPlayer player = getPlayer();
        player.addViewSizeListener(new DuExoGLVideoView.OnVideoViewSizeChangedListener() {
            @Override
            public void onSizeChanged(int width, int height) {
                previewWidth = width;
                previewHeight = height;

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);

                cropImageView.setLayoutParams(params);
                updateCropRatioUi();
            }
        });
        player.addOverlayView(cropImageView);
    }

    /**
     * Copies into the existing cropRect instead of replacing it; a null rectangle is ignored.
     */
    private void setCropRect(RectF rect) {
        if (rect == null) {
            return;
        }

        cropRect.set(rect);
    }

    /**
     * Lets the view work out a new rectangle for the ratio, then reads that rectangle back into
     * the working state.
     */
    private void applyRatio(float ratioWidth, float ratioHeight, boolean isRatioFixed) {
        cropImageView.updateCropRatioRect(ratioWidth, ratioHeight);
        cropImageView.setMaintainAspectRatio(isRatioFixed);
        cropImageView.applyCropRatioRect();

        setCropRect(cropImageView.getCropRatioRect());
    }

    /**
     * Pushes the working rectangle into the view, the opposite direction from applyRatio.
     */
    private void applyCropRectToView(boolean isRatioFixed) {
        cropImageView.setCropRatioRect(cropRect);
        cropImageView.setMaintainAspectRatio(isRatioFixed);
        cropImageView.applyCropRatioRect();
    }

    /**
     * The field is copied so it keeps only RotateRender; the preview gets {"RotateRender",
     * "CropRender"}. Request code 1 is the one onActivityResult checks before saving.
     */
    private void openPreview() {
        VideoEditPlayerInfo previewInfo = ProjectHolder.get();
        writeCropSetting(previewInfo);
        String[] renderers = Arrays.copyOf(this.renderers, this.renderers.length + 1);
        renderers[this.renderers.length] = "CropRender";
        VideoEditPreviewActivity.launchWithConfirm(this, previewInfo,
                renderers, 1, "crop", 14);
    }

    /**
     * Writes, adapts and saves only when something changed; the activity finishes in every case.
     */
    private void saveAndFinish() {
        if (shouldConfirmExit()) {
            writeCropSetting(project);

            // 裁切后的一些修复工作
            validateCrop();

            ProjectHolder.save(project);

            String ratioName = currentRatioName();
            if (!TextUtils.isEmpty(ratioName)) {
                EditStateHelper.reportCropSaved(ratioName);
            }
        }
        finish();
    }

    @Override
    protected void saveVideo() {
        ExitConfirmHelper.confirm(this, new ExitConfirmHelper.OnExitListener() {
            @Override
            public void onConfirm() {
                saveAndFinish();
            }
        }, "crop");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            saveAndFinish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.crop_preview_btn) {
            openPreview();
        } else if (id == ViewIds.durec_crop_ratio_free_btn) {
            selectFreeRatio();
        } else if (id == ViewIds.durec_crop_ratio_1_1_btn) {
            selectRatio1x1();
        } else if (id == ViewIds.durec_crop_ratio_4_3_btn) {
            selectRatio4x3();
        } else if (id == ViewIds.durec_crop_ratio_3_4_btn) {
            selectRatio3x4();
        } else if (id == ViewIds.durec_crop_ratio_16_9_btn) {
            selectRatio16x9();
        } else if (id == ViewIds.durec_crop_ratio_9_16_btn) {
            selectRatio9x16();
        }
    }

    /**
     * A full frame with free ratio is stored as no crop at all (null cropInfo). A full frame with
     * a fixed ratio, for example mode 2, is still written, because the ratio differs. The check
     * uses exact float equality.
     */
    private void writeCropSetting(VideoEditPlayerInfo project) {
        if (cropRect.left == 0 && cropRect.right == 1 &&
                cropRect.top == 0 && cropRect.bottom == 1 &&
            ratioMode == 1) {
            project.cropInfo = null;
        } else {
            if (project.cropInfo == null) {
                project.cropInfo = new VideoEditPlayerInfo.CropInfo();
                project.cropInfo.cropRect = new RectF(cropRect);
            } else {
                if (project.cropInfo.cropRect == null) {
                    project.cropInfo.cropRect = new RectF(cropRect);
                } else {
                    project.cropInfo.cropRect.set(cropRect);
                }
            }
            project.cropInfo.ratioType = ratioMode;
        }
    }

    /**
     * 裁切设置后，需要对视频其他效果进行修改，以自适应新的裁切比例。
     */
    private void validateCrop() {
        // The background is checked before the intro/outro, because dropIntroOutroIfInvalid picks
        // its rule by whether bgImageInfo is still set.
        dropBackgroundIfInvalid();
        applyCropToOverlays();
        dropIntroOutroIfInvalid();
    }

    private void dropBackgroundIfInvalid() {
        if (project.bgImageInfo == null) {
            return;
        }

        // For example, a crop of 0.5 by 1 on a 1080x1920 preview gives 540x1920. That is not wider
        // than tall, so the background is kept.
        int cropWidth = (int) (cropRect.width() * previewWidth);
        int cropHeight = (int) (cropRect.height() * previewHeight);
        if (cropWidth > cropHeight) {
            // 当背景参数传入、且裁切框是横框时，删除背景
            project.bgImageInfo = null;
            ToastUtils.show(StringIds.durec_remove_background_warn);
        }
    }

    private void applyCropToOverlays() {
        // Captions and pictures are laid out again for the crop's pixel size.
        int cropWidth = (int) (cropRect.width() * previewWidth);
        int cropHeight = (int) (cropRect.height() * previewHeight);

        VideoEditPlayerInfo.SubtitleInfo subtitleInfo = project.subtitleInfo;
        if (subtitleInfo != null) {
            CaptionTextUtils.layoutCaptions(this, subtitleInfo.subtitles, cropWidth, cropHeight);
        }

        VideoEditPlayerInfo.PictureInfo pictureInfo = project.pictureInfo;
        if (pictureInfo != null) {
            PictureRectUtils.transformPictureRects(this, pictureInfo.pictures, cropWidth, cropHeight);
        }
    }

    private void dropIntroOutroIfInvalid() {
        // 如果片头片尾的方向与裁切后的视频不一致，则删除片头片尾
        VideoEditPlayerInfo.IntroAndOutroInfo info = project.introAndOutroInfo;
        if (info == null) {
            return;
        }
        VideoEditPlayerInfo.IntroOutroInfo introInfo = info.introInfo;
        VideoEditPlayerInfo.IntroOutroInfo outroInfo = info.outroInfo;
        if (introInfo == null && outroInfo == null) {
            return;
        }

        // Orientation is taken from the intro when there is one, otherwise from the outro.
        boolean isHorizontal = introInfo != null ? !introInfo.portrait : !outroInfo.portrait;
        // The < is evaluated before the ==, so without a background this checks whether being
        // horizontal matches the crop being taller than wide. For example, a horizontal intro with
        // a 540x1920 crop gives true == true, and the intro/outro is dropped. With a background
        // still set, any horizontal intro/outro is dropped.
        boolean json = project.bgImageInfo != null ?
                isHorizontal :
                isHorizontal == (int) (cropRect.width() * previewWidth) < (int) (cropRect.height() * previewHeight);
        if (json) {
            // The info is handed to IntroOutroFileManager before the project reference is cleared.
            IntroOutroFileManager.getInstance().setInfo(project.introAndOutroInfo);
            project.introAndOutroInfo = null;
            ToastUtils.show(StringIds.durec_edit_intro_and_outro_invalid);
        }
    }

    /**
     * Returns an empty string when the project has no crop info, for example after
     * writeCropSetting cleared it, so saveAndFinish then reports nothing.
     */
    private String currentRatioName() {
        String name = "";

        if (project != null && project.cropInfo != null) {
            switch (project.cropInfo.ratioType) {
                case 2:
                    name = "1-1";
                    break;
                case 3:
                    name = "4-3";
                    break;
                case 4:
                    name = "3-4";
                    break;
                case 5:
                    name = "16-9";
                    break;
                case 6:
                    name = "9-16";
                    break;
                default:
                    name = "free";
                    break;
            }
        }

        return name;
    }
}
