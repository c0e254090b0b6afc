/*
 * Runs the editing screen where a user adds an intro and an outro to a recorded video. Each one is
 * either a text template or a picked picture. When the video is validated, the output size sets
 * the orientation, templates are loaded and filtered against files on disk, and the two selector
 * pages are filled. Once the player is prepared, any saved choice is restored. Selector and
 * container callbacks build or clear an IntroOutroInfo on the shared playerInfo and push the whole
 * object back to the player. Saving takes bitmaps from the container, stores the project through
 * ProjectHolder and closes the screen.
 */
package com.fenlerex.screen.recorder.videos.edit.activities.inoutro;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenlerex.screen.recorder.media.util.VideoSize;
import com.fenlerex.screen.recorder.picture.picker.data.ImageItem;
import com.fenlerex.screen.recorder.ui.DuRecorderViewPager;
import com.fenlerex.screen.recorder.ui.DuTabLayout;
import com.fenlerex.screen.recorder.utils.FileUtils;
import com.fenlerex.screen.recorder.utils.RecorderLog;
import com.fenlerex.screen.recorder.videos.edit.activities.VideoEditPreviewActivity;
import com.fenlerex.screen.recorder.videos.edit.activities.VideoEditWithPlayerActivity;
import com.fenlerex.screen.recorder.videos.edit.player.VideoEditPlayer;

import app.core.AdTemplate;
import app.core.ResourceIds;
import app.core.StringIds;
import app.core.TemplateParser;
import app.core.TextElement;
import app.core.ProjectHolder;
import app.core.VideoEditPlayerInfo;
import app.core.ViewIds;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddIntroOrOutroActivity extends VideoEditWithPlayerActivity implements View.OnClickListener {
    /**
     * The render set is enabled on the player in onPlayerSetup and is also passed to the preview
     * screen, so the preview draws with the same renders as the editor.
     */
    private final String[] renderNames = new String[] {
        "BGMRender",
        "BackgroundRender",
        "SubtitleRender",
        "CropRender",
        "RotateRender",
        "PictureRender"
    };
    /**
     * Project state edited here. It is read from ProjectHolder in onCreate and written back by
     * ProjectHolder.save only when saving. Every selector and container callback changes it and
     * then sends the whole object to the player again.
     */
    private VideoEditPlayerInfo playerInfo;
    /**
     * Set in onPause and used once in onResume to send the info to the player again when the
     * screen comes back, then cleared so later resumes do nothing.
     */
    private VideoEditPlayerInfo pausedPlayerInfo;
    private DuRecorderViewPager viewPager;

    private TemplateSelectorView introView;
    private TemplateSelectorView outroView;

    private View previewButton;

    private IntroOutroTemplateContainer introOutroContainer;

    /**
     * Filled only by loadTemplates, and only with templates that have files in both orientation
     * folders. restoreSelection writes saved text elements back onto items of these lists.
     */
    private List<AdTemplate> introTemplates = new ArrayList<>();
    private List<AdTemplate> outroTemplates = new ArrayList<>();

    /**
     * Stays true until the first onPlayerPrepared, so restoreSelection runs once even if the
     * player is prepared again later.
     */
    private boolean pendingSelection = true;
    /**
     * Set by updateOrientation from the output size. Every new layer copies it into its portrait
     * flag, and both selectors receive it before their lists.
     */
    private boolean isVertical = true;

    /**
     * Turns intro selector events into playerInfo changes: a picked picture becomes a picture
     * layer, a template name becomes a template layer, and a cleared selection removes the intro.
     */
    private TemplateSelectorView.TemplateSelectionListener introListener = new TemplateSelectorView.TemplateSelectionListener() {
        @Override
        public void onPicked(String imagePath, Bitmap cover, boolean animate) {
            setIntroImage(imagePath, cover, animate);
        }

        @Override
        public void onSelected(String templateName, boolean animate) {
            // A name not found in introTemplates is ignored, so the current intro layer stays
            // unchanged.
            AdTemplate template = findIntroTemplate(templateName);
            if (template != null) {
                setIntroTemplate(template, animate);
            }
        }

        @Override
        public void onDeselected() {
            clearIntro();
        }
    };

    private TemplateSelectorView.TemplateSelectionListener outroListener = new TemplateSelectorView.TemplateSelectionListener() {
        @Override
        public void onPicked(String imagePath, Bitmap cover, boolean animate) {
            setOutroImage(imagePath, cover, animate);
        }

        @Override
        public void onSelected(String templateName, boolean animate) {
            // As for the intro, an unknown outro template name leaves the outro layer unchanged.
            AdTemplate template = findOutroTemplate(templateName);
            if (template != null) {
                setOutroTemplate(template, animate);
            }
        }

        @Override
        public void onDeselected() {
            clearOutro();
        }
    };

    /**
     * Page 0 is the intro tab and any other page is the outro tab. Each switch pauses playback and
     * moves the container to the start or the end, so the layer being edited is the one on screen.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int pos) {
            if (pos == 0) {
                getPlayer().pauseAll();
                introOutroContainer.seekToStart();
            } else {
                getPlayer().pauseAll();
                introOutroContainer.seekToEnd();
            }
        }

        @Override
        public void onPageScrolled(int position, float offset, int pixel) {}

        @Override
        public void onPageScrollStateChanged(int state) {}
    };

    /**
     * Works out the rendered frame size from the probed file and the edits already applied, then
     * sets the orientation. With a background bitmap, only the width is stretched by 16/9: a
     * 720x1280 file becomes 1280x1280. Otherwise, at rotation 0 or 180, width and height are
     * swapped. The crop rectangle's sides are then taken as fractions of that size. For example, a
     * 1920x1080 file at rotation 0 with a crop of 0.5 width and full height gives width 540 and
     * height 1920.
     */
    private void applyOutputSize() {
        VideoSize videoSize = FileUtils.getVideoSize(playerInfo.name);
        if (playerInfo.bgImageInfo != null && playerInfo.bgImageInfo.bitmap != null) {
            videoSize.setWidth(videoSize.getWidth() * 16 / 9);
        } else {
            int rotation = playerInfo.rotationInfo != null ? playerInfo.rotationInfo.rotation : 0;
            int adjustedWidth = rotation == 0 || rotation == 180 ? videoSize.getHeight() : videoSize.getWidth();
            int adjustedHeight = rotation == 0 || rotation == 180 ? videoSize.getWidth() : videoSize.getHeight();
            if (playerInfo.cropInfo != null && playerInfo.cropInfo.cropRect != null) {
                videoSize.setWidth((int)(adjustedWidth * (playerInfo.cropInfo.cropRect.right - playerInfo.cropInfo.cropRect.left)));
                videoSize.setHeight((int)(adjustedHeight * (playerInfo.cropInfo.cropRect.bottom - playerInfo.cropInfo.cropRect.top)));
            } else {
                videoSize.setWidth(adjustedWidth);
                videoSize.setHeight(adjustedHeight);
            }
        }
        // Height is passed first, matching the (height, width) order of updateOrientation's
        // parameters.
        updateOrientation(videoSize.getHeight(), videoSize.getWidth());
    }

    /**
     * Compares two text element lists position by position with equals. Two nulls count as equal,
     * a single null counts as different, and a size mismatch counts as different without looking
     * at any element.
     */
    private boolean isTemplateListDifferent(List<TextElement> list1, List<TextElement> list2) {
        if (list1 == null && list2 == null) {
            return false;
        } else if (list1 == null || list2 == null) {
            return true;
        } else if (list1.size() != list2.size()) {
            return true;
        } else {
            for (int i = 0; i < list1.size(); ++i) {
                if (!list1.get(i).equals(list2.get(i))) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Hit test that compares the raw screen touch point with the view's position in the window.
     * The right edge is pulled in by 10 dp rounded to whole pixels, so a touch on that strip
     * counts as outside. At density 3 the right bound shrinks by 30 px.
     */
    private boolean isTouchInView(MotionEvent event, @NonNull View view) {
        int[] loc = new int[2];
        view.getLocationInWindow(loc);
        int x = loc[0];
        int y = loc[1];
        int right = loc[0] + view.getWidth() - (int)(10 * getResources().getDisplayMetrics().density + 0.5);
        int bottom = loc[1] + view.getHeight();
        return !(event.getRawX() < x || event.getRawX() > right || event.getRawY() < y || event.getRawY() > bottom);
    }

    /**
     * Called on every ACTION_DOWN. The soft keyboard is hidden only when an EditText has focus and
     * the touch lands outside it. Focus itself is left where it is.
     */
    private void hideKeyboardOnOutsideTouch(MotionEvent event) {
        View currentFocus = getCurrentFocus();
        if (currentFocus != null && currentFocus instanceof EditText && !isTouchInView(event, currentFocus)) {
            InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            }
        }
    }

    /**
     * isValidVideo can run while the activity is already finishing or destroyed. This guard keeps
     * the selectors untouched in that case.
     */
    private void updateTemplateLists() {
        if (isDestroyed() || isFinishing()) {
            return;
        }

        introView.setOrientation(isVertical);
        outroView.setOrientation(isVertical);
        introView.setTemplateInfoList(introTemplates);
        outroView.setTemplateInfoList(outroTemplates);
    }

    /**
     * Puts the player's container into editable mode with the same template lists as the
     * selectors. When a layer is deleted inside the container, its info is cleared, the player is
     * refreshed and the matching selector drops its selection, so container, player and selector
     * stay in step.
     */
    private void setupIntroOutroContainer() {
        introOutroContainer = getPlayer().getIntroAndOutroContainer();
        introOutroContainer.setDisplayMode(IntroOutroTemplateContainer.DisplayMode.EDITABLE);
        introOutroContainer.setIntroTemplateInfoList(introTemplates);
        introOutroContainer.setOutroTemplateInfoList(outroTemplates);
        introOutroContainer.setOnTemplateDeleteCallback(new IntroOutroTemplateContainer.TemplateDeleteCallback() {
            @Override
            public void onOutroDeleted() {
                if (playerInfo.introAndOutroInfo != null) {
                    playerInfo.introAndOutroInfo.outroInfo = null;
                }
                getPlayer().setVideoEditPlayerInfo(playerInfo);
                if (outroView != null) {
                    outroView.clearSelection(true);
                }
            }

            @Override
            public void onIntroDeleted() {
                if (playerInfo.introAndOutroInfo != null) {
                    playerInfo.introAndOutroInfo.introInfo = null;
                }
                getPlayer().setVideoEditPlayerInfo(playerInfo);
                if (introView != null) {
                    introView.clearSelection(true);
                }
            }
        });
    }

    /**
     * Keeps a template only if its name is non-empty and appears in both the vertical and the
     * horizontal file map for its kind, and copies those two file paths onto the template. If
     * either map is null, no template of that kind is kept. Results are appended to the existing
     * lists.
     */
    private void loadTemplates() {
        List<AdTemplate> templates = TemplateParser.getIntroTemplates(this);
        if (templates != null) {
            Map<String, String> vMap = IntroOutroFileManager.getInstance().listTemplateFiles("/IntroOutro/Intro/Vertical");
            Map<String, String> hMap = IntroOutroFileManager.getInstance().listTemplateFiles("/IntroOutro/Intro/Horizontal");
            if (vMap != null && hMap != null) {
                for (AdTemplate template : templates) {
                    String intoName = template.templateName;
                    if (!TextUtils.isEmpty(intoName) && vMap.containsKey(intoName) && hMap.containsKey(intoName)) {
                        template.hImageUrl = hMap.get(intoName);
                        template.vImageUrl = vMap.get(intoName);
                        introTemplates.add(template);
                    }
                }
            }
        }
        templates = TemplateParser.getOutroTemplates(this);
        if (templates != null) {
            Map<String, String> vMap = IntroOutroFileManager.getInstance().listTemplateFiles("/IntroOutro/Outro/Vertical");
            Map<String, String> hMap = IntroOutroFileManager.getInstance().listTemplateFiles("/IntroOutro/Outro/Horizontal");
            if (vMap != null && hMap != null) {
                for (AdTemplate template : templates) {
                    String outroName = template.templateName;
                    if (!TextUtils.isEmpty(outroName) && vMap.containsKey(outroName) && hMap.containsKey(outroName)) {
                        template.hImageUrl = hMap.get(outroName);
                        template.vImageUrl = vMap.get(outroName);
                        outroTemplates.add(template);
                    }
                }
            }
        }
    }

    /**
     * Builds both selector pages in code at full parent size, mode 0 for intro and mode 1 for
     * outro. They are hosted in a pager with swiping turned off, so only the tabs change pages. An
     * offscreen limit of 2 covers both pages.
     */
    private void initViews() {
        introView = new TemplateSelectorView(this);
        introView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        introView.setMode(0);
        introView.setOnSelectedListener(introListener);

        outroView = new TemplateSelectorView(this);
        outroView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        outroView.setMode(1);
        outroView.setOnSelectedListener(outroListener);

        viewPager = (DuRecorderViewPager)findViewById(ViewIds.durec_add_intro_outro_view_pager);
        viewPager.setScrollable(false);
        viewPager.setAdapter(new IntroOutroPagerAdapter());
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(pageChangeListener);

        DuTabLayout tabLayout = (DuTabLayout)findViewById(ViewIds.durec_add_intro_outro_tab_layout);
        tabLayout.setupWithViewPager(viewPager);
        // Tab order matches the adapter's page order: 0 is the intro and 1 is the outro.
        tabLayout.getTabAt(0).setText(StringIds.durec_edit_intro);
        tabLayout.getTabAt(1).setText(StringIds.durec_edit_outro);

        previewButton = findViewById(ViewIds.durec_add_intro_outro_preview_btn);
        previewButton.setOnClickListener(this);
    }

    /**
     * Decides whether one layer changed, for the exit prompt. If both layers carry the template
     * type set by setIntroTemplate (4369), their text elements are compared for both orientations.
     * If both carry the picture type set by setIntroImage (4386), the paths are compared first and
     * then the bitmap pixels. Any other pair of types counts as changed.
     */
    private boolean isLayerDifferent(VideoEditPlayerInfo.IntroOutroInfo info1, VideoEditPlayerInfo.IntroOutroInfo info2) {
        if (info1 == null && info2 == null) {
            return false;
        } else if (info1 == null || info2 == null) {
            return true;
        } else {
            if (info1.templateType == 4369 && info2.templateType == 4369) {
                return isTemplateListDifferent(info1.hTextElements, info2.hTextElements) || isTemplateListDifferent(info1.vTextElements, info2.vTextElements);
            } else if (info1.templateType == 4386 && info2.templateType == 4386) {
                if (!TextUtils.equals(info1.localSelectedBitmapPath, info2.localSelectedBitmapPath)) {
                    return true;
                } else if (info1.hBitmap == null) {
                    return info2.hBitmap != null;
                } else if (info2.hBitmap == null) {
                    return true;
                } else {
                    // When either bitmap is already recycled, its pixels cannot be read, so the
                    // two layers are treated as equal.
                    return !info1.hBitmap.isRecycled() && !info2.hBitmap.isRecycled() ? !info1.hBitmap.sameAs(info2.hBitmap) : false;
                }
            } else {
                return true;
            }
        }
    }

    private void previewVideo() {
        // Opens the preview with the current, unsaved playerInfo and the same render names. The
        // last argument, 30, is the same value this screen passes to setTimeRenderFlags.
        VideoEditPreviewActivity.launchWithConfirm(this, playerInfo, renderNames, 2, "introoutro", 30);
    }

    /**
     * Releases the container first, then copies its intro and outro bitmaps onto whichever layers
     * exist before saving. With no parent info, it goes straight to saving.
     */
    private void saveIntroOutro() {
        if (playerInfo.introAndOutroInfo != null) {
            IntroOutroTemplateContainer container = getPlayer().getIntroAndOutroContainer();
            container.release();
            VideoEditPlayerInfo.IntroOutroInfo introInfo = playerInfo.introAndOutroInfo.introInfo;
            if (introInfo != null) {
                introInfo.bitmap = container.getIntroBitmap();
            }
            VideoEditPlayerInfo.IntroOutroInfo outroInfo = playerInfo.introAndOutroInfo.outroInfo;
            if (outroInfo != null) {
                outroInfo.bitmap = container.getOutroBitmap();
            }
        }
        saveAndFinish();
    }

    /**
     * A parent whose intro and outro are both null is collapsed to null, so the project saves no
     * empty intro and outro object. The project is then stored and the screen closes.
     */
    private void saveAndFinish() {
        if (playerInfo.introAndOutroInfo != null) {
            VideoEditPlayerInfo.IntroOutroInfo introInfo = playerInfo.introAndOutroInfo.introInfo;
            VideoEditPlayerInfo.IntroOutroInfo outroInfo = playerInfo.introAndOutroInfo.outroInfo;
            if (introInfo == null && outroInfo == null) {
                playerInfo.introAndOutroInfo = null;
            } else {
                // Label of each selected template; built but not used further
                StringBuilder param = new StringBuilder();
                if (introInfo != null) {
                    if (TextUtils.isEmpty(introInfo.hTemplateName)) {
                        param.append("user_defined");
                    } else {
                        param.append(introInfo.hTemplateName);
                    }
                    param.append("_").append(isVertical ? "vertical" : "horizontal");
                }
                param.delete(0, param.length());
                if (outroInfo != null) {
                    if (TextUtils.isEmpty(outroInfo.hTemplateName)) {
                        param.append("user_defined");
                    } else {
                        param.append(outroInfo.hTemplateName);
                    }
                    param.append("_").append(isVertical ? "vertical" : "horizontal");
                }
            }
        }
        ProjectHolder.save(playerInfo);
        finish();
    }

    /**
     * Every intro is 3000 ms long, keeps the template or image tag its caller set, and takes the
     * orientation found when the video was checked. The parent object is created on first use, so
     * the outro survives. The player gets the whole info object again to redraw.
     */
    private void setIntroLayer(VideoEditPlayerInfo.IntroOutroInfo introInfo, boolean animate) {
        introInfo.duration = 3000L;
        introInfo.portrait = isVertical;

        if (playerInfo.introAndOutroInfo == null) {
            playerInfo.introAndOutroInfo = new VideoEditPlayerInfo.IntroAndOutroInfo();
        }
        playerInfo.introAndOutroInfo.introInfo = introInfo;
        getPlayer().setVideoEditPlayerInfo(playerInfo);

        // Only selections marked animate move the player to the start; otherwise the playback
        // position stays where it is.
        if (animate) {
            introOutroContainer.seekToStart();
        }
    }

    /**
     * Builds a picture layer of type 4386. The path and bitmap are kept because isLayerDifferent
     * and restoreSelection compare and show them.
     */
    private void setIntroImage(String path, Bitmap bitmap, boolean animate) {
        VideoEditPlayerInfo.IntroOutroInfo introInfo = new VideoEditPlayerInfo.IntroOutroInfo();
        introInfo.localSelectedBitmapPath = path;
        introInfo.hBitmap = bitmap;
        introInfo.templateType = 4386;
        setIntroLayer(introInfo, animate);
    }

    /**
     * Builds a template layer of type 4369. The text element lists are the template's own
     * references, not copies, so changes to them are shared by the template and the layer.
     */
    private void setIntroTemplate(AdTemplate template, boolean animate) {
        VideoEditPlayerInfo.IntroOutroInfo introInfo = new VideoEditPlayerInfo.IntroOutroInfo();
        introInfo.hTemplateName = template.templateName;
        introInfo.hTemplatePath = template.hImageUrl;
        introInfo.vTemplatePath = template.vImageUrl;
        introInfo.hTextElements = template.hElements;
        introInfo.vTextElements = template.vElements;
        introInfo.templateType = 4369;
        setIntroLayer(introInfo, animate);
    }

    /**
     * The outro mirror of setIntroLayer: 3000 ms, with the intro left untouched.
     */
    private void setOutroLayer(VideoEditPlayerInfo.IntroOutroInfo outroInfo, boolean animate) {
        outroInfo.duration = 3000L;
        outroInfo.portrait = isVertical;

        if (playerInfo.introAndOutroInfo == null) {
            playerInfo.introAndOutroInfo = new VideoEditPlayerInfo.IntroAndOutroInfo();
        }
        playerInfo.introAndOutroInfo.outroInfo = outroInfo;
        getPlayer().setVideoEditPlayerInfo(playerInfo);

        // As with the intro, only animated selections move the player, here to the end where the
        // outro plays.
        if (animate) {
            introOutroContainer.seekToEnd();
        }
    }

    /**
     * Picture outro of type 4386, built the same way as setIntroImage.
     */
    private void setOutroImage(String path, Bitmap bitmap, boolean animate) {
        VideoEditPlayerInfo.IntroOutroInfo outroInfo = new VideoEditPlayerInfo.IntroOutroInfo();
        outroInfo.localSelectedBitmapPath = path;
        outroInfo.hBitmap = bitmap;
        outroInfo.templateType = 4386;
        setOutroLayer(outroInfo, animate);
    }

    /**
     * Template outro of type 4369. Like setIntroTemplate, it shares the template's text element
     * lists by reference.
     */
    private void setOutroTemplate(AdTemplate template, boolean animate) {
        VideoEditPlayerInfo.IntroOutroInfo outroInfo = new VideoEditPlayerInfo.IntroOutroInfo();
        outroInfo.hTemplateName = template.templateName;
        outroInfo.hTemplatePath = template.hImageUrl;
        outroInfo.vTemplatePath = template.vImageUrl;
        outroInfo.hTextElements = template.hElements;
        outroInfo.vTextElements = template.vElements;
        outroInfo.templateType = 4369;
        setOutroLayer(outroInfo, animate);
    }

    /**
     * Runs once, when the player is first prepared. A saved picture intro or outro is kept, and a
     * saved template one only if its templateName matches a loaded template; otherwise it is
     * dropped. For a kept template layer, the saved text elements are copied back onto the
     * template, so edits reappear in the selector. With no saved info at all, the first intro
     * template, if any, is selected by default.
     */
    private void restoreSelection() {
        boolean matchIntro = false;
        VideoEditPlayerInfo.IntroAndOutroInfo oldInfo = playerInfo.introAndOutroInfo;
        if (oldInfo != null) {
            RecorderLog.logInfo("AddIntroOrOutroActivity", "introAndOutroInfo != null");
            VideoEditPlayerInfo.IntroOutroInfo intro = oldInfo.introInfo;
            if (intro != null) {
                for (AdTemplate t : introTemplates) {
                    if (t != null
                        && !TextUtils.isEmpty(t.templateName)
                        && t.templateName.equals(intro.hTemplateName)) {
                        matchIntro = true;
                        break;
                    }
                }
                // The name check decides only for template layers. A picture layer is kept even
                // when no template name matches.
                if (!matchIntro && intro.templateType != 4386) {
                    playerInfo.introAndOutroInfo.introInfo = null;
                } else {
                    if (intro.templateType == 4369) {
                        AdTemplate introTemplate = findIntroTemplate(intro.hTemplateName);
                        if (introTemplate != null) {
                            introTemplate.hElements = intro.hTextElements;
                            introTemplate.vElements = intro.vTextElements;
                        }
                        // The saved template is shown as selected by its name.
                        introView.setIntroPath(intro.hTemplateName);
                    } else if (intro.templateType == 4386) {
                        introView.setCover(intro.localSelectedBitmapPath, intro.hBitmap);
                    }
                }
            }
            boolean matchOutro = false;
            VideoEditPlayerInfo.IntroOutroInfo outro = oldInfo.outroInfo;
            if (outro != null) {
                for (AdTemplate t : outroTemplates) {
                    if (t != null
                        && !TextUtils.isEmpty(t.templateName)
                        && t.templateName.equals(outro.hTemplateName)) {
                        matchOutro = true;
                        break;
                    }
                }
                // Same rule as for the intro: an unmatched template outro is removed from
                // playerInfo.
                if (!matchOutro && outro.templateType != 4386) {
                    playerInfo.introAndOutroInfo.outroInfo = null;
                } else {
                    if (outro.templateType == 4369) {
                        AdTemplate outroTemplate = findOutroTemplate(outro.hTemplateName);
                        if (outroTemplate != null) {
                            outroTemplate.hElements = outro.hTextElements;
                            outroTemplate.vElements = outro.vTextElements;
                        }
                        outroView.setIntroPath(outro.hTemplateName);
                    } else if (outro.templateType == 4386) {
                        outroView.setCover(outro.localSelectedBitmapPath, outro.hBitmap);
                    }
                }
                // This check runs only when a saved outro exists. A saved picture intro leaves
                // matchIntro false, so in that case the player is refreshed as well.
                if (!matchIntro || !matchOutro) {
                    getPlayer().setVideoEditPlayerInfo(playerInfo);
                }
            }
        } else if (!introTemplates.isEmpty()) {
            // without templates (no remote config) there is no first item after the add button
            RecorderLog.logInfo("AddIntroOrOutroActivity", "selectFirstPicture");
            introView.selectFirstItem();
        }
    }

    /**
     * Keeps the parent object even if both layers are now null. saveAndFinish collapses it later.
     */
    private void clearIntro() {
        if (playerInfo.introAndOutroInfo != null) {
            playerInfo.introAndOutroInfo.introInfo = null;
        }
        getPlayer().setVideoEditPlayerInfo(playerInfo);
    }

    /**
     * Keeps the parent object even if both layers are now null. saveAndFinish collapses it later.
     */
    private void clearOutro() {
        if (playerInfo.introAndOutroInfo != null) {
            playerInfo.introAndOutroInfo.outroInfo = null;
        }
        getPlayer().setVideoEditPlayerInfo(playerInfo);
    }

    /**
     * NEW_TASK lets a non-activity context start the screen. CLEAR_TOP brings back an instance
     * already in the task instead of stacking a second one.
     */
    public static void start(Context context, String videoPath) {
        Intent intent = new Intent(context, AddIntroOrOutroActivity.class);
        intent.putExtra("extra_video_path", videoPath);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Sets isVertical to false only when the height argument is at least the width argument and
     * both are nonzero. Any zero side leaves it true. Example: for a 1920x1080 file at rotation 0
     * with no crop, applyOutputSize passes height 1920 and width 1080, so isVertical becomes
     * false.
     */
    private void updateOrientation(int height, int width) {
        if (height >= width && height != 0 && width != 0) {
            isVertical = false;
        } else {
            isVertical = true;
        }
    }

    @Override
    protected void saveVideo() {
        saveIntroOutro();
    }

    /**
     * Serves as the setup step after the path is checked. It computes size and orientation, loads
     * the templates and fills the selectors, and it accepts every path.
     */
    @Override
    protected boolean isValidVideo(String path) {
        applyOutputSize();
        loadTemplates();
        updateTemplateLists();
        return true;
    }

    /**
     * Linear search by exact name that returns the first match. It returns null for a null name or
     * when nothing matches.
     */
    public AdTemplate findIntroTemplate(String name) {
        if (name == null || introTemplates == null) {
            return null;
        }
        for (AdTemplate item : introTemplates) {
            if (name.equals(item.templateName)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Same search as findIntroTemplate, over the outro list.
     */
    public AdTemplate findOutroTemplate(String name) {
        if (name == null || outroTemplates == null) {
            return null;
        }
        for (AdTemplate item : outroTemplates) {
            if (name.equals(item.templateName)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN runs the keyboard check. Every event is still passed on to the normal
        // dispatch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            hideKeyboardOnOutsideTouch(event);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onPlayerSetup(VideoEditPlayer player) {
        player.enableRenders(renderNames);
    }

    @Override
    protected int getSaveTextResId() {
        return StringIds.durec_common_ok;
    }

    @Override
    protected int getTitleResId() {
        return StringIds.durec_edit_intro_and_outro;
    }

    @Override
    public String getPageName() {
        return "SCREEN_VIDEO_EDIT_ADD_INTRO_OUTRO";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results with RESULT_OK from request 1000 (intro) or 1001 (outro) are handled.
        // The first picked media is used and the rest are ignored.
        if ((requestCode != 1000 && requestCode != 1001) || resultCode != RESULT_OK || data == null) {
            return;
        }

        ArrayList<ImageItem> list = data.getParcelableArrayListExtra("SELECTED_MEDIAS");
        if (list != null && list.size() > 0) {
            // Only the first picked item is used. Its path goes to the matching selector's picker
            // together with the container's current width and height.
            String path = list.get(0).getPath();
            if (requestCode == 1000 && introView != null && introOutroContainer != null) {
                introView.openTemplatePicker(path, introOutroContainer.getWidth(), introOutroContainer.getHeight());
                getPlayer().getIntroAndOutroContainer().getOutroView().setVisibility(View.VISIBLE);
            }
            if (requestCode == 1001 && outroView != null && introOutroContainer != null) {
                outroView.openTemplatePicker(path, introOutroContainer.getWidth(), introOutroContainer.getHeight());
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == previewButton) {
            previewVideo();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns early if the parent onCreate has already started finishing, so none of the setup
        // below runs.
        if (isFinishing()) {
            return;
        }
        playerInfo = ProjectHolder.get();
        // Intro and outro info held by the file manager replaces the project's copy and is then
        // cleared, so it is applied only once.
        if (IntroOutroFileManager.getInstance().getInfo() != null) {
            playerInfo.introAndOutroInfo = IntroOutroFileManager.getInstance().getInfo();
            IntroOutroFileManager.getInstance().setInfo(null);
        }
        // The layout is inflated before initViews looks up the pager, tabs and preview button by
        // id.
        inflateToolContent(ResourceIds.durec_video_edit_add_intro_outro_layout);
        initViews();
        setupIntroOutroContainer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The container comes from the player, not from this screen. On exit it goes back to
        // read-only mode and drops the template lists it was given.
        if (introOutroContainer != null) {
            introOutroContainer.setDisplayMode(IntroOutroTemplateContainer.DisplayMode.READ_ONLY);
            introOutroContainer.setIntroTemplateInfoList(null);
            introOutroContainer.setOutroTemplateInfoList(null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the reference is kept; onResume sends it back to the player.
        pausedPlayerInfo = playerInfo;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pausedPlayerInfo != null) {
            // Sends the info again so the player matches this screen's edits after returning, for
            // example from the media picker.
            getPlayer().setVideoEditPlayerInfo(pausedPlayerInfo);
            pausedPlayerInfo = null;
        }
    }

    @Override
    protected void configureTimeRender() {
        // Same flag value, 30, as the preview launch passes.
        getPlayer().setTimeRenderFlags(30);
    }

    @Override
    protected boolean shouldConfirmExit() {
        // Compares the project as stored in ProjectHolder with the edited playerInfo. With no
        // stored parent, the prompt is needed only if some layer now exists. Otherwise each layer
        // goes through isLayerDifferent.
        VideoEditPlayerInfo.IntroAndOutroInfo oldInfo = ProjectHolder.get().introAndOutroInfo;
        VideoEditPlayerInfo.IntroAndOutroInfo newInfo = playerInfo.introAndOutroInfo;
        if (oldInfo == null) {
            return newInfo != null && (newInfo.introInfo != null || newInfo.outroInfo != null);
        }
        return isLayerDifferent(oldInfo.introInfo, newInfo.introInfo)
            || isLayerDifferent(oldInfo.outroInfo, newInfo.outroInfo);
    }

    @Override
    protected void onPlayerPrepared(VideoEditPlayer player) {
        super.onPlayerPrepared(player);
        // restoreSelection needs the player to be prepared, because it may send the info to the
        // player and drive the selectors. The flag limits it to the first preparation.
        if (pendingSelection) {
            restoreSelection();
            pendingSelection = false;
        }
    }

    /**
     * Two fixed pages backed by the selector views built in initViews. instantiateItem adds the
     * view and returns the view itself as the page key, which is what isViewFromObject checks.
     */
    private class IntroOutroPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (position == 0) {
                container.addView(introView);
                return introView;
            } else {
                container.addView(outroView);
                return outroView;
            }
        }
    }
}
