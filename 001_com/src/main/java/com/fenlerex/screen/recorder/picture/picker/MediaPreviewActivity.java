/*
 * Shows image files full screen in a swipeable ImagePreviewFragment. onCreate takes a path list
 * out of PathListCache by key and hands it to a PathLoaderTask off the main thread. That task
 * resolves an image Uri from the intent and posts a PathApplyTask, which calls showPreviewFragment
 * on the UI thread. Mode 0 is browsing, with share, delete, edit and info actions. Mode 1 is
 * picking: a toolbar indicator adds or removes the current path in selectedPaths, which finish()
 * returns. Tapping the image slides the toolbar, and in mode 0 the option bar, in or out.
 */
package com.fenlerex.screen.recorder.picture.picker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.fenlerex.screen.recorder.base.BaseActivity;
import com.fenlerex.screen.recorder.media.util.VideoSize;
import com.fenlerex.screen.recorder.picture.ImageDeleter;
import com.fenlerex.screen.recorder.picture.picker.adapter.PathListCache;
import com.fenlerex.screen.recorder.picture.picker.fragment.ImagePreviewFragment;
import com.fenlerex.screen.recorder.ui.DurecDialog;
import com.fenlerex.screen.recorder.utils.BitmapUtils;
import com.fenlerex.screen.recorder.utils.StringFormatUtil;

import app.core.ThreadHelper;
import app.core.ColorRes;
import app.core.AppNavigator;
import app.core.DimenRes;
import app.core.ShareUtils;
import app.core.ViewIds;
import app.core.ResourceIds;
import app.core.StringIds;
import app.core.ToastUtils;
import app.core.MediaStoreUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 媒体文件(!!!图片)预览界面
 * 该Activity可用于显示全屏的媒体文件(图片).
 * 支持的Intent参数:
 * <li/> String "from"; 该参数表明是从哪里跳转至该Activity的
 * <li/> int "mode"; 该参数表明是以何种模式要求显示该Activity
 * <li/> int "current_item"; 该参数表示当前需要预览文件列表的第几个文件.
 *
 */
public class MediaPreviewActivity extends BaseActivity {
    
    /**
     * Zero-based page to show first; onCreate defaults it to 0.
     */
    static final String EXTRA_CURRENT_ITEM = "current_item";
    /**
     * The extra holds a key into PathListCache, not the list itself; onCreate removes the cached
     * entry after copying it, so the key works once.
     */
    static final String KEY_PREVIEW_PATH_LIST="preview_path_list_key";

    private ImagePreviewFragment previewFragment;
    private String currentSelectionPath;
    // mode只针对是否是选择模式.如果仅仅是预览模式,则该值为0
    int mode;
    /**
     * Filled only in mode 1, by PathApplyTask from the "paths" extra. A path's index plus one is
     * the number shown on the indicator, and the list is returned as "pathList" on finish.
     */
    ArrayList<String> selectedPaths;
    /**
     * Read from the "maxCount" extra with default 0, in which case every attempt to select is
     * refused.
     */
    int maxSelectCount;
    private TextView titleText;
    private View toolbarContainer;
    private LinearLayout optionLayout;
    private Toolbar toolbar;
    private TextView selectedIndicator;

    /**
     * Slide distance for both bars, set in onCreate before any animation can run.
     */
    private static float toolbarHeight;

    /**
     * Shares a one-element list holding the current page's path; does nothing when getCurrentPath
     * returns an empty string.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String path = getCurrentPath();
            if (!TextUtils.isEmpty(path)) {
                ArrayList<String> gif = new ArrayList<>(1);
                gif.add(path);
                ShareUtils.shareImages(MediaPreviewActivity.this, gif);
            }
        }
    };

    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String path = getCurrentPath();
            AppNavigator.showDeleteImageDialog(MediaPreviewActivity.this, getCurrentPath(),
                    new ImageDeleter.DeleteCallback() {
                @Override
                public void onDeleteSucceeded() {
                    // The delete callback can come back after the activity has started closing, so
                    // the list and adapter are touched only while it is alive.
                    if (!isFinishing() && !isDestroyed()) {
                        // Deleting the last remaining image closes the preview. Otherwise the
                        // current index is removed from the fragment's list and the adapter
                        // refreshed, so the pager shows a neighbouring image.
                        if (previewFragment.getPaths().size() <= 1) {
                            finish();
                        } else {
                            previewFragment.getPaths().remove(previewFragment.getCurrentItem());
                            previewFragment.getViewPager().getAdapter().notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onDeleteFailed() {

                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and setContentView so the window is already fullscreen when
        // content is laid out.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        String key = getIntent().getStringExtra(KEY_PREVIEW_PATH_LIST);

        // Copy of the cached list, so the cache entry can be dropped right after; it stays empty
        // when the key or entry is missing, and PathApplyTask then finishes unless the intent
        // supplies an image.
        ArrayList paths = new ArrayList();
        if (!TextUtils.isEmpty(key)) {
            ArrayList<String> pathList = PathListCache.getPaths(key);
            if (pathList != null) {
                paths.addAll(pathList);
                PathListCache.removePaths(key);
            }
        }

        toolbarHeight = getResources()
                .getDimensionPixelOffset(DimenRes.durec_main_tool_bar_height);
        setContentView(ResourceIds.durec_picture_preview);

        // Path loading goes through PathLoaderTask off the main thread. Toolbar fields and
        // previewFragment stay unset until showPreviewFragment runs later.
        int index = getIntent().getIntExtra(EXTRA_CURRENT_ITEM, 0);
        PathLoaderTask task = new PathLoaderTask(this, paths, index);
        ThreadHelper.runInBackground(task);

        getIntent().getStringExtra("from");
        mode = getIntent().getIntExtra("mode", 0);
    }

    @Override
    protected void onDestroy() {
        // Detaches the tap listener so the fragment no longer calls back into this activity after
        // it is destroyed.
        if(previewFragment != null) {
            previewFragment.setOnImageClickListener(null);
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Every exit, including the back button and PathApplyTask's finish on an empty list,
        // passes through here; only mode 1 with a loaded selection returns RESULT_OK with
        // "pathList".
        if (mode == 1 && selectedPaths != null) {
            Intent pickResult = new Intent();
            pickResult.putStringArrayListExtra("pathList", selectedPaths);
            setResult(Activity.RESULT_OK, pickResult);
        }
        super.finish();
    }

    /**
     * Chooses by toolbar visibility alone; in mode 0 the option bar moves with it. hideBars sets
     * GONE only when its slide ends, so a tap during that slide hides again.
     */
    public void toggleBars() {
        if (toolbarContainer.getVisibility() == View.VISIBLE) {
            hideBars();
        } else {
            showBars();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public String getPageName() {
        return "图片预览页面";
    }

    /**
     * Toolbar and option buttons are wired on each call, but the fragment is created only once.
     * The page-change listener maps a position to a path through the list given here.
     */
    final void showPreviewFragment(final List<String> path, final int index) {
        setupToolbar();
        setupOptionButtons();
        if (previewFragment == null) {
            previewFragment = ImagePreviewFragment.newInstance(path, index);
            previewFragment.setOnImageClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleBars();
                }
            });
            previewFragment.setOnPageChangedListener(new ImagePreviewFragment.OnPageChangedListener() {
                @Override
                public void onPageChanged(int position) {
                    // On each page change the current path drives both edit-button visibility and
                    // the selection indicator.
                    currentSelectionPath = path.get(position);
                    updateGifOptions(currentSelectionPath);
                    syncSelectionState(currentSelectionPath);
                }
            });
            // commitAllowingStateLoss lets the commit go through even if state was already saved,
            // since this runs from a posted task. executePendingTransactions attaches the fragment
            // at once.
            getSupportFragmentManager().
                    beginTransaction()
                    .replace(ViewIds.container, previewFragment).commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    /**
     * Only mode 0 shows the option bar; the edit button opens the picture editor on the current
     * path with argument 0.
     */
    private void setupOptionButtons() {
        if(mode == 0) {
            optionLayout = (LinearLayout) findViewById(ViewIds.durec_option_layout);
            optionLayout.setVisibility(View.VISIBLE);
            optionLayout.findViewById(ViewIds.durec_picture_share).setOnClickListener(shareClickListener);
            optionLayout.findViewById(ViewIds.durec_picture_delete).setOnClickListener(deleteClickListener);
            optionLayout.findViewById(ViewIds.durec_picture_edit).setOnClickListener(
                    view -> AppNavigator.openPictureEditor(this, getCurrentPath(), 0));
        }
    }

    /**
     * Back calls finish(), so in mode 1 the selection is returned this way too. Mode 0 adds the
     * info button and mode 1 the selection indicator.
     */
    private void setupToolbar() {
        toolbarContainer = findViewById(ViewIds.durec_preview_toolbar);
        toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        toolbar.setBackgroundResource(ColorRes.durec_preview_toolbar_bg);
        titleText = (TextView) toolbar.findViewById(ViewIds.__picker_title);
        toolbar.findViewById(ViewIds.__picker_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });

        if (mode == 0) {
            View info = toolbar.findViewById(ViewIds.__picker_info);
            info.setVisibility(View.VISIBLE);
            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showImageInfo(getCurrentPath());
                }
            });
        } else if (mode == 1) {
            selectedIndicator = (TextView) toolbar.findViewById(ViewIds.__picker_selected);
            selectedIndicator.setVisibility(View.VISIBLE);
            selectedIndicator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A selected page is cleared and its path removed. Otherwise the max is
                    // checked against the count before adding: with maxSelectCount 9 and 9
                    // selected, 10 > 9 gives a toast and nothing is added.
                    boolean isSelected = selectedIndicator.isSelected();
                    if (isSelected) {
                        updateSelectionIndicator(false, -1);
                    } else {
                        boolean isOverSelected = selectedPaths.size() + 1 > maxSelectCount;
                        if (isOverSelected) {
                            ToastUtils.show(getString(StringIds.__picker_over_max_count_tips,
                                    maxSelectCount));
                            return;
                        } else {
                            // The indicator is set before the add, so the pre-add size is the new
                            // zero-based index. With 2 selected it shows "3" and the path lands at
                            // index 2.
                            updateSelectionIndicator(true, selectedPaths.size());
                        }
                    }
                    if (isSelected) {
                        selectedPaths.remove(currentSelectionPath);
                    } else {
                        selectedPaths.add(currentSelectionPath);
                    }
                }
            });
        }
    }

    /**
     * number is zero-based and displayed plus one; -1 with false clears the text. Returns early
     * when the indicator was never looked up, as in mode 0.
     */
    private void updateSelectionIndicator(boolean isSelected, int number) {
        if (selectedIndicator == null) {
            return;
        }
        if (isSelected) {
            selectedIndicator.setText(String.valueOf(number + 1));
        } else {
            selectedIndicator.setText("");
        }
        selectedIndicator.setSelected(isSelected);
    }

    /**
     * Needs previewFragment to exist, so it is only usable after showPreviewFragment. Returns ""
     * for an empty or null list, which callers test with TextUtils.isEmpty.
     */
    private String getCurrentPath() {
        int currentItem = previewFragment.getCurrentItem();
        if (previewFragment.getPaths() != null && previewFragment.getPaths().size() > 0) {
            return previewFragment.getPaths().get(currentItem);
        }
        return "";
    }

    /**
     * Shows the path's position in selectedPaths. For example, a path at index 1 shows "2"; a path
     * not found gives false and -1, which clears the indicator.
     */
    private void syncSelectionState(String path) {
        if (mode == 1 && selectedPaths != null && selectedIndicator != null) {
            boolean isSelected = false;
            int number = -1;
            for (String selectedPath : selectedPaths) {
                if (TextUtils.equals(selectedPath, path)) {
                    isSelected = true;
                    number = selectedPaths.indexOf(path);
                    break;
                }
            }
            updateSelectionIndicator(isSelected, number);
        }
    }

    /**
     * A path counts as GIF when ".gif" occurs after its first character, case-sensitively. For
     * example, "/a/b.gif" hides the edit button while share and delete stay visible.
     */
    private void updateGifOptions(String path) {
        boolean isGif = !TextUtils.isEmpty(path) && path.lastIndexOf(".gif") > 0;
        if (isGif) {
            setOptionVisibility(View.VISIBLE, View.VISIBLE, View.GONE);
        }else{
            setOptionVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE);
        }
    }

    /**
     * Runs on PathLoaderTask's background thread. Returns a one-element list when the intent's
     * MIME type contains "image" and its data Uri resolves to a file path; otherwise null, making
     * PathApplyTask fall back to the cached paths.
     */
    final List<String> getIntentPaths() {
        List<String> paths = null;
        Intent intent = getIntent();
        if (intent != null) {
            String type = intent.getType();
            if (!TextUtils.isEmpty(type) && type.contains("image")) {
                Uri imageUri = intent.getData();
                if (imageUri != null) {
                    String localPath = MediaStoreUtils
                            .getFilePath(this, imageUri);
                    if (localPath != null) {
                        paths = new ArrayList<>();
                        paths.add(localPath);
                    }
                }
            }
        }
        return paths;
    }

    /**
     * The toolbar slides down from -toolbarHeight and the option bar up from +toolbarHeight. Each
     * is made visible when its animation starts, so the whole slide is seen.
     */
    private void showBars() {
        AnimatorSet animatorSet = new AnimatorSet();
        Animator animator = createSlideAnimator(toolbarContainer, -toolbarHeight, 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                toolbarContainer.setVisibility(View.VISIBLE);
            }
        });

        if (mode == 0) {
            Animator animator1 = createSlideAnimator(optionLayout, toolbarHeight, 0);
            animator1.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    optionLayout.setVisibility(View.VISIBLE);
                }
            });
            animatorSet.playTogether(animator, animator1);
        } else {
            animatorSet.playTogether(animator);
        }
        animatorSet.start();
    }

    /**
     * Mirror of showBars; each view is set GONE only when its slide ends, so it stays visible
     * while moving out.
     */
    private void hideBars() {
        AnimatorSet animatorSet = new AnimatorSet();
        Animator animator = createSlideAnimator(toolbarContainer, 0, -toolbarHeight);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                toolbarContainer.setVisibility(View.GONE);
            }
        });

        if (mode == 0) {
            Animator animator1 = createSlideAnimator(optionLayout, 0, toolbarHeight);
            animator1.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    optionLayout.setVisibility(View.GONE);
                }
            });
            animatorSet.playTogether(animator, animator1);
        } else {
            animatorSet.playTogether(animator);
        }
        animatorSet.start();
    }

    /**
     * Takes the text between the last "/" and the last ".", so "/sdcard/a/shot.png" gives "shot".
     * When no "." follows the last "/", as in "/dir.x/file", substring throws, the exception is
     * caught and the title keeps its old text.
     */
    public void updateTitle() {
        String path = getCurrentPath();
        if (!TextUtils.isEmpty(path)) {
            try {
                String title = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
                titleText.setText(title);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null path or a missing file only shows a toast; otherwise a cancelable dialog shows the
     * info text in a plain TextView.
     */
    private void showImageInfo(String path) {
        if (path == null || !new File(path).exists()) {
            ToastUtils.show(this, StringIds.durec_image_info_error);
            return;
        }

        final DurecDialog.Builder builder = new DurecDialog.Builder(this);
        builder.setTitleResource(StringIds.durec_image_info);
        final TextView tv = new TextView(this);
        tv.setTextSize(13);
        tv.setText(buildImageInfoText(path));
        tv.setGravity(Gravity.LEFT);
        builder.setCustomView(tv);
        builder.setCancelable(true);
        builder.setShowCloseButton(true);
        builder.show();
    }

    /**
     * LinkedHashMap keeps location, resolution and size in insertion order. Each entry is followed
     * by a blank line.
     */
    private String buildImageInfoText(String path) {

        StringBuilder builder = new StringBuilder();
        VideoSize resolution = BitmapUtils.readImageSize(path);
        File imageFile = new File(path);
        // Size is formatted as megabytes with "M" appended.
        String size = StringFormatUtil.formatMegabytes(imageFile.length()) + "M";
        Map<String, String> fields = new LinkedHashMap<>();

        fields.put(getString(StringIds.durec_common_location), path);
        fields.put(getString(StringIds.durec_common_resolution), resolution.getWidth() + "x" + resolution.getHeight());
        fields.put(getString(StringIds.durec_common_size), size);
        Set<String> keys = fields.keySet();

        for (String key : keys) {
            builder.append(key).append(": ").append(fields.get(key)).append("\n").append("\n");
        }
        // Trims the separator after the last entry so the dialog text does not end in empty lines.
        if (builder.length() > "\n\n".length()) {
            builder.replace(builder.length() - "\n\n".length(), builder.length(), "");
        }
        return builder.toString();
    }

    /**
     * Has an effect only in mode 0, the only mode in which optionLayout is looked up.
     */
    private void setOptionVisibility(int share, int del, int edit) {
        if (mode == 0) {
            optionLayout.findViewById(ViewIds.durec_picture_share).setVisibility(share);
            optionLayout.findViewById(ViewIds.durec_picture_delete).setVisibility(del);
            optionLayout.findViewById(ViewIds.durec_picture_edit).setVisibility(edit);
        }
    }

    private ObjectAnimator createSlideAnimator(final View target, final float start, final float end) {
        // Animates translationY from start to end over 300 ms; callers add their own visibility
        // listeners.
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, View.TRANSLATION_Y, start, end);
        animator.setDuration(300);
        return animator;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // 不保存Fragment状态,这里直接将该状态清除.
        if (bundle != null) {
            // After recreation no old ImagePreviewFragment comes back, so previewFragment is null
            // and showPreviewFragment adds a new one.
            bundle.remove("android:support:fragments");
        }
    }
}
