/*
 * Lets the user pick a background picture for the video being edited, from a recommended tab and a
 * local-image tab, and shows it behind the player. Both picture lists report choices to one
 * listener, which clears the other list's selection, loads the bitmap and shows it in a panel
 * installed as the player's background view. The field selectedPicture is the state the rest of
 * the code reads. On save, a changed choice is copied into the project; file and in-memory
 * pictures get a file path first on a background thread; captions, picture overlays and
 * intro/outro are re-fitted to the new frame; then the project is saved and the screen finishes.
 */
package com.fenlerex.screen.recorder.videos.edit.activities.bgpicture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.core.DebugFlags;
import app.core.ProjectHolder;
import app.core.ResourceIds;
import app.core.StoragePaths;
import app.core.StringIds;
import app.core.ThreadHelper;
import app.core.ToastUtils;
import app.core.VideoEditPlayerInfo;
import app.core.ViewIds;

import com.fenlerex.screen.recorder.picture.picker.data.ImageItem;
import com.fenlerex.screen.recorder.player.exo.DuExoGLVideoView;
import com.fenlerex.screen.recorder.ui.DuRecorderViewPager;
import com.fenlerex.screen.recorder.ui.DuTabLayout;
import com.fenlerex.screen.recorder.utils.BitmapUtils;
import com.fenlerex.screen.recorder.utils.FileUtils;
import com.fenlerex.screen.recorder.videos.edit.activities.VideoEditPreviewActivity;
import com.fenlerex.screen.recorder.videos.edit.activities.VideoEditWithPlayerActivity;
import com.fenlerex.screen.recorder.videos.edit.activities.caption.CaptionTextUtils;
import com.fenlerex.screen.recorder.videos.edit.activities.inoutro.IntroOutroFileManager;
import com.fenlerex.screen.recorder.videos.edit.activities.picture.PictureRectUtils;
import com.fenlerex.screen.recorder.videos.edit.player.VideoEditPlayer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class AddBGPictureActivity extends VideoEditWithPlayerActivity implements View.OnClickListener {
    /**
     * Renders enabled on the player; openPreview also uses this list as the base and appends the
     * background render to it.
     */
    private String[] renderNames = new String[]{"CropRender", "RotateRender"};
    /**
     * Last size reported by the video view listener, 0 until the first report; used for layout
     * when no background picture is selected.
     */
    private int previewWidth = 0;
    private int previewHeight = 0;
    /**
     * Lets onPlayerPrepared fill both picture lists only on the first prepare.
     */
    private boolean needsLayout = true;

    private VideoEditPlayerInfo editConfig;

    private DuRecorderViewPager viewPager;
    private View panelView;
    private ImageView panelImage;
    private View deleteButton;
    private View previewButton;

    private PicturesShowView recommendedView;
    private PicturesShowView localView;

    /**
     * The one picture chosen across both tabs; null means no background, and hidePanel and
     * showPicture keep it in step with the panel's visibility.
     */
    private PicturesShowView.PictureItem selectedPicture;

    private PicturesShowView.OnSelectedListener selectionListener = new PicturesShowView.OnSelectedListener() {
        @Override
        public void onSelectionCleared(PicturesShowView caller) {
            hidePanel();
        }

        @Override
        public void onPictureSelected(PicturesShowView caller, PicturesShowView.PictureItem picture) {
            // Picking in one list clears the other, so at most one picture stays selected across
            // both tabs.
            if (picture == null) return;
            if (caller == localView) {
                recommendedView.clearSelection(true);
            } else {
                localView.clearSelection(true);
            }

            Bitmap bitmap = loadBitmap(picture);
            showPicture(bitmap, picture);
            selectedPicture = picture;
        }
    };

    /**
     * Gets the bitmap by the picture's type: 2 loads a drawable resource and expects it to be a
     * BitmapDrawable, 1 and 4 use the bitmap already held, 3 decodes the file at path. Any other
     * type, or a null picture, gives null.
     */
    private Bitmap loadBitmap(PicturesShowView.PictureItem picture) {
        if (picture == null) return null;
        Bitmap result = null;
        if (picture.type == 2) {
            Drawable drawable = getResources().getDrawable(picture.resId);
            result = ((BitmapDrawable) drawable).getBitmap();
        } else if (picture.type == 1) {
            result = picture.bitmap;
        } else if (picture.type == 3) {
            result = BitmapUtils.decodeFile(picture.path);
        } else if (picture.type == 4) {
            result = picture.bitmap;
        }
        return result;
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * NEW_TASK allows starting from a non-Activity context; CLEAR_TOP reuses an instance already
     * on the stack rather than stacking a second one.
     */
    public static void start(Context context, String videoPath) {
        Intent intent = new Intent(context, AddBGPictureActivity.class);
        intent.putExtra("extra_video_path", videoPath);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public String getPageName() {
        return "SCREEN_VIDEO_EDIT_ADD_BG_PICTURE";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skips all setup when the base class has already finished the activity, for example when
        // it could not start.
        if (isFinishing()) return;

        editConfig = ProjectHolder.get();
        inflateToolContent(ResourceIds.durec_video_edit_add_background_picture_layout);
        // initViews runs before initPanel, and observeVideoSize runs last, so both lists and the
        // panel exist before any size or selection callback touches them.
        initViews();
        initPanel();
        observeVideoSize();
    }

    /**
     * Builds the background panel, hands it to the player, and restores the project's saved
     * background: a saved bitmap is shown with its type, resId and path copied, otherwise the
     * panel is hidden.
     */
    private void initPanel() {
        panelView = LayoutInflater.from(this).inflate(ResourceIds.durec_video_edit_bg_picture_panel, null);
        panelImage = (ImageView) panelView.findViewById(ViewIds.player_bg);
        deleteButton = panelView.findViewById(ViewIds.player_bg_delete_icon);
        deleteButton.setOnClickListener(this);
        getPlayer().setBackgroundView(panelView);

        VideoEditPlayerInfo.BgImageInfo bgInfo = editConfig.bgImageInfo;
        if (bgInfo == null || bgInfo.bitmap == null) {
            hidePanel();
        } else {
            PicturesShowView.PictureItem picture = new PicturesShowView.PictureItem();
            picture.type = bgInfo.type;
            picture.resId = bgInfo.resId;
            picture.path = bgInfo.path;
            picture.bitmap = bgInfo.bitmap;
            showPicture(picture.bitmap, picture);
        }
    }

    private void observeVideoSize() {
        getPlayer().addViewSizeListener(new DuExoGLVideoView.OnVideoViewSizeChangedListener() {
            @Override
            public void onSizeChanged(int width, int height) {
                previewWidth = width;
                previewHeight = height;
            }
        });
    }

    private void showPicture(Bitmap bitmap, PicturesShowView.PictureItem picture) {
        // Stores the bitmap on the item so later saving and comparison read the same image that is
        // shown.
        picture.bitmap = bitmap;
        panelImage.setImageBitmap(bitmap);
        panelView.setVisibility(View.VISIBLE);
        selectedPicture = picture;
    }

    private void hidePanel() {
        // INVISIBLE rather than GONE, so the panel keeps its place in the layout.
        panelView.setVisibility(View.INVISIBLE);
        selectedPicture = null;
    }

    private void initViews() {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        recommendedView = new PicturesShowView(this);
        recommendedView.setLayoutParams(params);
        recommendedView.setMode(PicturesShowView.Mode.RECOMMENDED);
        recommendedView.setOnSelectedListener(selectionListener);

        localView = new PicturesShowView(this);
        localView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        localView.setMode(PicturesShowView.Mode.LOCAL);
        localView.setOnSelectedListener(selectionListener);

        viewPager = (DuRecorderViewPager) findViewById(ViewIds.durec_add_picture_view_pager);
        viewPager.setScrollable(false);
        viewPager.setAdapter(new PictureTabAdapter());
        viewPager.addOnPageChangeListener(pageChangeListener);
        // A limit of 2 with two pages keeps both picture lists alive when the tab switches.
        viewPager.setOffscreenPageLimit(2);

        DuTabLayout tabLayout = (DuTabLayout) findViewById(ViewIds.durec_add_picture_tab_layout);
        tabLayout.setupWithViewPager(viewPager);

        // Tab order matches the adapter: position 0 is recommended, 1 is local.
        tabLayout.getTabAt(0).setText(StringIds.durec_recommended);

        tabLayout.getTabAt(1).setText(StringIds.durec_local_image);

        previewButton = findViewById(ViewIds.durec_add_picture_preview_btn);
        previewButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
    }

    @Override
    protected void onPlayerSetup(VideoEditPlayer player) {
        player.enableRenders(renderNames);
    }

    @Override
    protected void onPlayerPrepared(VideoEditPlayer player) {
        super.onPlayerPrepared(player);
        if (needsLayout) {
            // The current selection is passed in so a restored background can be shown as selected
            // in the lists.
            recommendedView.reloadPictures(getVideoPath(), player.getDuration(), selectedPicture);
            localView.reloadPictures(getVideoPath(), player.getDuration(), selectedPicture);
            needsLayout = false;
        }
    }

    /**
     * Caption and overlay layout runs before the intro/outro check; both use the same frame size.
     */
    private void applyRenders() {
        applyRenderers();
        validateIntroOutro();
    }

    private void applyRenderers() {
        // With a background picture the frame is the panel's size, otherwise the video preview's
        // size; captions and picture rectangles are re-laid out against it.
        int width = selectedPicture != null ? panelView.getWidth() : previewWidth;
        int height = selectedPicture != null ? panelView.getHeight() : previewHeight;
        VideoEditPlayerInfo.SubtitleInfo subtitleInfo = editConfig.subtitleInfo;
        if (subtitleInfo != null) {
            CaptionTextUtils.layoutCaptions(this, subtitleInfo.subtitles, width, height);
        }

        VideoEditPlayerInfo.PictureInfo picInfo = editConfig.pictureInfo;
        if (picInfo != null) {
            PictureRectUtils.transformPictureRects(this, picInfo.pictures, width, height);
        }
    }

    private void validateIntroOutro() {
        if (editConfig.introAndOutroInfo == null) return;
        int playerWidth = selectedPicture != null ? panelView.getWidth() : previewWidth;
        int playerHeight = selectedPicture != null ? panelView.getHeight() : previewHeight;
        VideoEditPlayerInfo.IntroAndOutroInfo introAndOutroInfo = editConfig.introAndOutroInfo;
        VideoEditPlayerInfo.IntroOutroInfo introInfo = introAndOutroInfo.introInfo;
        VideoEditPlayerInfo.IntroOutroInfo outroInfo = introAndOutroInfo.outroInfo;
        if (introInfo == null && outroInfo == null) return;
        // Orientation uses width < height, so a square frame counts as landscape; the saved
        // orientation comes from the intro, or from the outro when there is no intro. Example: a
        // 1080x1920 frame gives portrait true; a saved landscape intro gives false; the XOR is
        // true and the intro/outro is removed.
        boolean isPortrait = playerWidth < playerHeight;
        boolean isSavedPortrait = introInfo != null ? introInfo.portrait : outroInfo.portrait;
        // Intro/outro orientation no longer matches the player, so it is dropped
        if (isPortrait ^ isSavedPortrait) {
            // The removed info is handed to IntroOutroFileManager before the project drops its
            // reference.
            IntroOutroFileManager.getInstance().setInfo(editConfig.introAndOutroInfo);
            editConfig.introAndOutroInfo = null;
            ToastUtils.show(StringIds.durec_edit_intro_and_outro_invalid);
        }
    }

    /**
     * Clearing both lists as well as the panel leaves no tab showing a selection once the delete
     * icon is pressed.
     */
    private void resetSelection() {
        hidePanel();
        localView.clearSelection(true);
        recommendedView.clearSelection(true);
    }

    @Override
    public void onClick(View view) {
        if (view == previewButton) {
            openPreview();
        } else if (view == deleteButton) {
            resetSelection();
        }
    }

    /**
     * Only the bitmap is written into the project's background info here; type, resId and path
     * keep their earlier values until saveAndFinish. The tool list becomes CropRender,
     * RotateRender, BackgroundRender. Request code 1 comes back in onActivityResult.
     */
    private void openPreview() {
        VideoEditPlayerInfo config = ProjectHolder.get();
        if (selectedPicture == null) {
            config.bgImageInfo = null;
        } else {
            if (config.bgImageInfo == null) {
                config.bgImageInfo = new VideoEditPlayerInfo.BgImageInfo();
            }
            config.bgImageInfo.bitmap = selectedPicture.bitmap;
        }
        String[] toolName = Arrays.copyOf(renderNames, renderNames.length + 1);
        toolName[renderNames.length] = "BackgroundRender";
        VideoEditPreviewActivity.launchWithConfirm(this, config, toolName, 1, "addBgPicture", 14);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Only the first picked image is used; its path goes to the local list's crop
                // dialog.
                ArrayList<ImageItem> result = data.getParcelableArrayListExtra("SELECTED_MEDIAS");
                if (result != null && result.size() > 0) {
                    String path = result.get(0).getPath();
                    if (this.localView != null) {
                        this.localView.showCropDialog(path);
                    }
                }
            }
        } else if (requestCode == 1) {
            // OK from the preview screen confirms the change, so the same save path as the
            // title-bar save runs.
            if (resultCode == Activity.RESULT_OK) {
                saveAndFinish();
            }
        }
    }

    /**
     * Saves only when shouldConfirmExit reports a change; otherwise the screen just finishes.
     * Types 3 and 4 need a file path, so saving and finish wait for the background write; other
     * types save at once.
     */
    private void saveAndFinish() {
        if (shouldConfirmExit()) {
            if (selectedPicture == null) {
                editConfig.bgImageInfo = null;
            } else {
                if (editConfig.bgImageInfo == null) {
                    editConfig.bgImageInfo = new VideoEditPlayerInfo.BgImageInfo();
                }
                VideoEditPlayerInfo.BgImageInfo bgInfo = editConfig.bgImageInfo;
                int type = bgInfo.type = selectedPicture.type;
                bgInfo.resId = selectedPicture.resId;
                bgInfo.path = selectedPicture.path;
                bgInfo.bitmap = selectedPicture.bitmap;

                final PicturesShowView.PictureItem picture = selectedPicture;
                if (type == 4 || type == 3) {
                    // Write the picture to a file off the main thread, then save on the main thread
                    ThreadHelper.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            // Both file-backed and in-memory pictures are stored as type 3 with
                            // the resolved path, so the saved project always points at a file for
                            // these.
                            editConfig.bgImageInfo.type = 3;
                            editConfig.bgImageInfo.path = resolvePictureSource(picture);
                            ThreadHelper.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    applyRenders();
                                    ProjectHolder.save(editConfig);
                                    finish();
                                }
                            });
                        }
                    });
                    // Return here because finish runs later on the UI thread; the finish below
                    // must not run early.
                    return;
                }
            }
            applyRenders();
            ProjectHolder.save(editConfig);
        }
        finish();
    }

    @Override
    protected boolean shouldConfirmExit() {
        // Returns true when the selection differs from the saved background. A missing saved
        // background or a different type counts as changed. Type 2 compares resource ids and type
        // 3 compares paths. Type 4 always counts as changed, and type 1 or other types with a
        // matching type count as unchanged. With no selection, the answer is whether a saved
        // background exists.
        if (selectedPicture != null) {
            if (editConfig.bgImageInfo == null) return true;
            else if (selectedPicture.type != editConfig.bgImageInfo.type) return true;
            else if (selectedPicture.type == 2) {
                return selectedPicture.resId != editConfig.bgImageInfo.resId;
            } else if (selectedPicture.type == 3) {
                return !TextUtils.equals(selectedPicture.path, editConfig.bgImageInfo.path);
            } else if (selectedPicture.type == 4) {
                return true;
            } else return false;
        } else {
            return editConfig.bgImageInfo != null;
        }
    }

    /**
     * Touches the file's modification time; if that fails, the file is deleted and the held bitmap
     * is written to a new JPEG, whose path is returned. Otherwise the original path is returned.
     */
    private String resolveFilePath(PicturesShowView.PictureItem picture) {
        try {
            File file = new File(picture.path);
            if (!file.setLastModified(System.currentTimeMillis())) {
                FileUtils.deleteFile(file);
                return saveBitmapToFile(picture.bitmap);
            }
        } catch (IllegalArgumentException e) {
            // The exception is logged only when debugging is on; the original path is still
            // returned.
            if (DebugFlags.debugEnabled) e.printStackTrace();
        }
        return picture.path;
    }

    /**
     * Names the file from the time to the second, for example 20240101_120000.jpg in the
     * background-pictures folder. Returns null when the bitmap is null or recycled, or when there
     * is no folder.
     */
    private String saveBitmapToFile(Bitmap bitmap) {
        String filePath = null;
        if (bitmap != null && !bitmap.isRecycled()) {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String time = format.format(new Date(System.currentTimeMillis()));
            String folderPath = StoragePaths.BackgroundPictures.getPrimaryPath();
            if (folderPath == null) return null;
            filePath = folderPath + File.separator + time + ".jpg";
            File file = new File(filePath);
            BitmapUtils.saveJpeg(file, bitmap);
        }
        return filePath;
    }

    @Override
    protected int getTitleResId() {
        return StringIds.durec_background_image;
    }

    @Override
    protected int getSaveTextResId() {
        return StringIds.durec_common_ok;
    }

    @Override
    protected void saveVideo() {
        saveAndFinish();
    }

    /**
     * Only types 3 and 4 produce a path; other types and a null picture give null. This runs on a
     * background thread from saveAndFinish.
     */
    public String resolvePictureSource(PicturesShowView.PictureItem picture) {
        if (picture == null) return null;
        else if (picture.type == 3) {
            return resolveFilePath(picture);
        } else if (picture.type == 4) {
            return saveBitmapToFile(picture.bitmap);
        } else {
            return null;
        }
    }

    /**
     * Serves the two prebuilt list views as pages instead of creating new ones, so selection state
     * survives tab changes.
     */
    private class PictureTabAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Any position other than 0 maps to the local list; getCount keeps positions to 0 and
            // 1.
            if (position == 0) {
                container.addView(recommendedView);
                return recommendedView;
            } else {
                container.addView(localView);
                return localView;
            }
        }
    }
}
