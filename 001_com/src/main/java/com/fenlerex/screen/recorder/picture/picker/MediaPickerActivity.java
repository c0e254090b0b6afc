/*
 * Lets the user pick videos or images from folder groups and returns the picks to the caller.
 * onCreate reads its settings from intent extras, builds the folder popup and toolbar, and then
 * adds a PickerFragment that loads the groups and reports back through the listener interfaces
 * this class implements. Loaded groups fill the shared folder list behind the popup, and choosing
 * one forwards the choice to the fragment. Selection changes and preview results recount the done
 * button. A single pick, or the done button in multi-pick, puts a typed parcelable list under
 * "SELECTED_MEDIAS" with RESULT_OK and finishes.
 */
package com.fenlerex.screen.recorder.picture.picker;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.appcompat.widget.Toolbar;

import com.fenlerex.screen.recorder.base.BaseActivity;
import com.fenlerex.screen.recorder.picture.picker.adapter.MediaPickerAdapter;
import com.fenlerex.screen.recorder.picture.picker.adapter.FolderAdapter;
import com.fenlerex.screen.recorder.picture.picker.data.ImageItem;
import com.fenlerex.screen.recorder.picture.picker.data.VideoItem;
import com.fenlerex.screen.recorder.picture.picker.entity.MediaItem;
import com.fenlerex.screen.recorder.picture.picker.entity.MediaGroup;
import com.fenlerex.screen.recorder.picture.picker.fragment.FragmentFactory;
import com.fenlerex.screen.recorder.picture.picker.fragment.ImagePreviewFragment;
import com.fenlerex.screen.recorder.picture.picker.fragment.PickerFragment;
import com.fenlerex.screen.recorder.utils.RecorderLog;

import app.core.DimenRes;
import app.core.DrawableIds;
import app.core.ViewIds;
import app.core.ResourceIds;
import app.core.StringIds;
import app.core.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen for picking media: mediaType 0 returns VideoItem results, 2 returns ImageItem results.
 * maxCount 1 means single pick; above 1, the done button collects a multi-selection.
 */
public class MediaPickerActivity extends BaseActivity implements View.OnClickListener, MediaPickerAdapter.SelectionInterceptor, PickerFragment.CategoriesLoadedListener<MediaItem>, MediaPickerAdapter.ItemClickListener, MediaPickerAdapter.ItemLongClickListener {

    /**
     * Caps how many folder rows the popup shows at full height before it has to scroll. It is
     * static and public, so every instance reads the same value.
     */
    public static int maxFolderCount = 5;
    /**
     * Static, so it is shared by all instances and outlives any one of them until onDestroy clears
     * it. When set and it returns true, a single-pick tap is consumed and the activity stays open.
     */
    private static OnItemSelectListener itemSelectListener;
    private static OnEditListener editListener;
    private TextView titleView;
    private TextView doneButton;
    private TextView dirText;
    private View dirSelectView;
    private FolderAdapter adapter;
    /**
     * The same list object is handed to FolderAdapter in onCreate. onCategoriesLoaded therefore
     * refills it in place and then notifies the adapter.
     */
    private List<MediaGroup> folders = new ArrayList<MediaGroup>();
    private ListPopupWindow folderPopup;
    private PickerFragment pickerFragment;
    /**
     * Assigned only when onCreate creates a new fragment. If a fragment is found by tag it stays
     * null, and folder choices are not forwarded.
     */
    private PickerFragment.CategorySelectListener pickerCallback;
    private ImagePreviewFragment previewFragment;
    private int mediaType;
    /**
     * Overwritten in onCreate from MAX_COUNT, which uses the same default. A value of 1 selects
     * single-pick behaviour everywhere.
     */
    private int maxCount = 9;
    private String toolbarTitle;
    /**
     * Format string resource. It gets (count, maxCount) when restrictMax is set and only (count)
     * otherwise, so its placeholders must match.
     */
    private int doneTextRes;
    /**
     * Only its size is used, to seed the done button's count before any selection exists.
     */
    private List<String> originalMedias;
    private boolean restrictMax;

    public MediaPickerActivity() {
    }

    public interface OnItemSelectListener {
        boolean onItemSelectIntercept(int position, MediaItem itemInfo);
    }

    public interface OnEditListener {
        boolean onEditIntercept(String path, boolean isFromImageList, List<MediaItem> itemInfos);
    }

    /**
     * Casts each item to the class matching mediaType, because putParcelableArrayListExtra needs a
     * concretely typed list. Any other mediaType still sets RESULT_OK but adds no list. The caller
     * has to finish() itself.
     */
    private void returnSelectedMedias(List<MediaItem> selectedMedias) {
        Intent result = new Intent();
        if (mediaType == 0) {
            result.putParcelableArrayListExtra("SELECTED_MEDIAS", new ArrayList<VideoItem>(castMediaItems(VideoItem.class, selectedMedias)));
        } else if (mediaType == 2) {
            result.putParcelableArrayListExtra("SELECTED_MEDIAS", new ArrayList<ImageItem>(castMediaItems(ImageItem.class, selectedMedias)));
        }
        setResult(RESULT_OK, result);
    }

    private MediaPickerAdapter getMediaPickerAdapter() {
        return pickerFragment.getMediaAdapter();
    }

    /**
     * Any mediaType other than 0 falls through to the image title.
     */
    private int getAllMediaTitleRes() {
        if (mediaType == 0) {
            return StringIds.durec_all_videos;
        }
        return StringIds.durec_all_images;
    }

    /**
     * Class.cast throws ClassCastException on an item of another type and passes nulls through.
     * The raw List lets the caller wrap it in a typed ArrayList.
     */
    private List castMediaItems(Class<?> cls, List<MediaItem> mediaItems) {
        List<Object> castList = new ArrayList<Object>();
        for (MediaItem mediaItem : mediaItems) {
            castList.add(cls.cast(mediaItem));
        }

        return castList;
    }

    /**
     * The button is enabled only from two picks up. For example, count 1 with maxCount 9 and
     * restrictMax set formats as (1, 9) and is disabled.
     */
    private void updateDoneButton(int count) {
        doneButton.setEnabled(count > 1);
        if (restrictMax) {
            doneButton.setText(getString(doneTextRes, count, maxCount));
        } else {
            doneButton.setText(getString(doneTextRes, count));
        }
    }

    /**
     * Needs adapter already built, since it is set on the popup here, and it must run before
     * initToolbar and the fragment setup in onCreate.
     */
    private void initFolderPopup() {
        dirSelectView = findViewById(ViewIds.dir_select_btn);
        dirText = (TextView) dirSelectView.findViewById(ViewIds.file_dir);
        dirText.setText(getAllMediaTitleRes());
        folderPopup = new ListPopupWindow(getActivity());
        folderPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        folderPopup.setAnchorView(dirSelectView);
        folderPopup.setAdapter(adapter);
        folderPopup.setModal(true);
        folderPopup.setBackgroundDrawable(new BitmapDrawable());
        folderPopup.setDropDownGravity(Gravity.BOTTOM);
        folderPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissing also fires the dismiss listener below, which hides the cover.
                folderPopup.dismiss();
                MediaGroup categoryInfo = folders.get(position);
                dirText.setText(categoryInfo.getBucketName());
                // The toolbar title follows the folder name only when no explicit title came in
                // TOOL_BAR_STRING.
                if (TextUtils.isEmpty(toolbarTitle)) {
                    titleView.setText(categoryInfo.getBucketName());
                }

                if (pickerCallback != null) {
                    pickerCallback.onCategorySelected(position, categoryInfo);
                }
            }
        });
        dirSelectView.setOnClickListener(this);
        // Hides the cover however the popup closes: an outside tap, a row choice or the toggle in
        // onClick.
        folderPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setCoverVisible(false);
            }
        });
    }

    /**
     * Reads maxCount, originalMedias, restrictMax and doneTextRes, so the intent extras must be
     * parsed before this runs.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        toolbar.findViewById(ViewIds.__picker_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleView = (TextView) toolbar.findViewById(ViewIds.__picker_title);
        if (TextUtils.isEmpty(toolbarTitle)) {
            titleView.setText(getAllMediaTitleRes());
        } else {
            titleView.setText(toolbarTitle);
        }

        doneButton = (TextView) toolbar.findViewById(ViewIds.__picker_done);
        // With maxCount of 1 the done button is hidden and a single tap returns at once through
        // onItemSelect.
        if (maxCount > 1) {
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Copies the adapter's selection so the returned list is independent of later
                    // adapter changes.
                    ArrayList<MediaItem> selectedPaths = new ArrayList<MediaItem>(getMediaPickerAdapter().getSelectedItems());
                    // Returning needs at least two picks. With one or none, a toast names the
                    // merge (video) or stitch (image) requirement, and the activity stays open.
                    if (selectedPaths.size() > 1) {
                        returnSelectedMedias(selectedPaths);
                        finish();
                    } else {
                        if (mediaType == 0) {
                            ToastUtils.show(StringIds.durec_video_merge_enable);
                        } else {
                            ToastUtils.show(StringIds.durec_picture_stitch_enable);
                        }
                    }
                }
            });
            doneButton.setVisibility(View.VISIBLE);
            // The starting count is the size of ORIGINAL_MEDIAS, and the button is enabled here
            // from one item up. onCategoriesLoaded and later recounts replace this state.
            int actualCount = 0;
            if (originalMedias != null) {
                actualCount = originalMedias.size();
            }
            if (actualCount > 0) {
                doneButton.setEnabled(true);
            } else {
                doneButton.setEnabled(false);
            }
            if (restrictMax) {
                doneButton.setText(getString(doneTextRes, actualCount, maxCount));
            } else {
                doneButton.setText(getString(doneTextRes, actualCount));
            }
        } else {
            doneButton.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onItemSelect(int position, MediaItem item) {
        ArrayList<MediaItem> selectedPaths = new ArrayList<MediaItem>();
        if (item != null) {
            selectedPaths.add(item);
        }
        boolean consumed = false;
        if (itemSelectListener != null) {
            consumed = itemSelectListener.onItemSelectIntercept(position, item);
        }
        if (consumed) {
            return false;
        }
        returnSelectedMedias(selectedPaths);
        finish();
        return true;
    }

    @Override
    public String getPageName() {
        // The label depends only on whether mediaType is 0. Every other type gets the second
        // label.
        if (mediaType == 0) {
            return "视频选择页面(单选)";
        }
        return "图片选择页面";
    }

    @Override
    public void onCategoriesLoaded(List<MediaGroup<MediaItem>> categories) {
        if (categories != null) {
            if (maxCount > 1) {
                int selectedCount = getMediaPickerAdapter().getSelectedCount();
                doneButton.setEnabled(selectedCount > 1);
                if (restrictMax) {
                    doneButton.setText(getString(doneTextRes, selectedCount, maxCount));
                } else {
                    doneButton.setText(getString(doneTextRes, selectedCount));
                }
            }
            folders.clear();
            folders.addAll(categories);
            adapter.notifyDataSetChanged();
            if (categories.size() > 0) {
                MediaGroup category = categories.get(0);
                dirText.setText(category.getBucketName());
                if (TextUtils.isEmpty(toolbarTitle)) {
                    titleView.setText(category.getBucketName());
                }
            } else {
                dirText.setText(getAllMediaTitleRes());
                if (TextUtils.isEmpty(toolbarTitle)) {
                    titleView.setText(getAllMediaTitleRes());
                }
            }
            updateFolderPopupHeight();
        } else {
            dirSelectView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onSelectionChange(String path, boolean disabled, List<MediaItem> medias) {
        int overCount = medias.size();
        reportEvent("image_edit", "edit", disabled);
        boolean consumed = false;
        if (editListener != null) {
            consumed = editListener.onEditIntercept(path, disabled, medias);
        }
        if (consumed) {
            return false;
        }
        int realCount = disabled ? overCount - 1 : overCount + 1;
        updateDoneButton(realCount);
        return true;
    }

    @Override
    public void onItemClick(View view, int position) {
        if (mediaType == 2) {
            if (maxCount == 1) {
                ArrayList<String> imagePaths = new ArrayList<String>(getMediaPickerAdapter().getCurrentPaths());
                MediaPreview.MediaPreviewBuilder builder = MediaPreview.newBuilder();
                builder.setPreviewPaths(imagePaths);
                builder.setCurrentItem(position);
                builder.start(getActivity());
            } else {
                ArrayList<String> imagePaths = new ArrayList<String>(getMediaPickerAdapter().getCurrentPaths());
                ArrayList<String> selectedPaths = new ArrayList<String>();
                for (MediaItem mediaItem : getMediaPickerAdapter().getSelectedItems()) {
                    selectedPaths.add(mediaItem.getPath());
                }
                MediaPreview.MediaPreviewBuilder builder = MediaPreview.newBuilder();
                builder.setPreviewPaths(imagePaths);
                builder.setCurrentItem(position);
                builder.setMode(1);
                builder.setPaths(selectedPaths);
                builder.setMaxCount(maxCount);
                builder.startForResult(getActivity(), 927);
            }
        }
    }

    /**
     * Height is min(item count, maxFolderCount) times the row height. For example, 8 folders with
     * a cap of 5 and 60px rows gives 300px, and zero folders gives a height of 0.
     */
    public void updateFolderPopupHeight() {
        if (adapter == null) {
            return;
        }
        int itemCount = adapter.getCount();
        if (itemCount >= maxFolderCount) {
            itemCount = maxFolderCount;
        }
        if (folderPopup != null) {
            folderPopup.setHeight(itemCount * getResources().getDimensionPixelOffset(DimenRes.durec_picker_item_folder_height));
        }
    }

    /**
     * For request 927, the preview's "pathList" replaces the whole selection. It clears first,
     * then toggles each path the adapter can find, and skips paths not in the current list. A null
     * intent leaves the selection untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 927) {
            if (data == null) {
                return;
            }
            ArrayList<String> pathList = data.getStringArrayListExtra("pathList");
            MediaPickerAdapter mediaPickerAdapter = getMediaPickerAdapter();
            mediaPickerAdapter.clearSelection();
            for (String path : pathList) {
                MediaItem mediaItem = mediaPickerAdapter.findItemByPath(path);
                if (mediaItem != null) {
                    mediaPickerAdapter.toggleSelection(mediaItem);
                }
            }
            mediaPickerAdapter.notifyDataSetChanged();
            // Recounts from the adapter instead of pathList, so unmatched paths are not counted.
            int realCount = mediaPickerAdapter.getSelectedCount();
            updateDoneButton(realCount);
        }
    }

    @Override
    public void onBackPressed() {
        if (previewFragment != null && previewFragment.isVisible()) {
            previewFragment.runWhenReady(new Runnable() {
                @Override
                public void run() {
                    int count = getSupportFragmentManager().getBackStackEntryCount();
                    if (count > 0) {
                        getSupportFragmentManager().popBackStack();
                    }
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == dirSelectView) {
            boolean showing = folderPopup.isShowing();
            if (showing) {
                folderPopup.dismiss();
            } else {
                if (!getActivity().isFinishing() && !getActivity().isFinishing()) {
                    updateFolderPopupHeight();
                    setCoverVisible(true);
                    folderPopup.show();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() == null) {
            finish();
            return;
        }
        mediaType = getIntent().getIntExtra("DATA_TYPE", -1);
        if (mediaType == -1) {
            throw new IllegalArgumentException("Invalid data type when enter MediaPickerActivity");
        }
        maxCount = getIntent().getIntExtra("MAX_COUNT", 9);
        doneTextRes = getIntent().getIntExtra("DONE_TEXT", StringIds.durec_media_picker_done_with_count);
        restrictMax = getIntent().getBooleanExtra("MAX_RESTRICT", true);
        originalMedias = getIntent().getStringArrayListExtra("ORIGINAL_MEDIAS");
        toolbarTitle = getIntent().getStringExtra("TOOL_BAR_STRING");

        final int requestCode = getIntent().getIntExtra("REQUEST_CODE", 1);

        setContentView(ResourceIds.__picker_activity_photo_picker);

        int placeHolderRes = DrawableIds.durec_dir_no_img;
        int oneCountRes = StringIds.__picker_image_one_count;
        int countRes = StringIds.__picker_image_count;
        if (mediaType == 0) {
            placeHolderRes = DrawableIds.durec_dir_no_video;
            oneCountRes = StringIds.__picker_video_one_count;
            countRes = StringIds.__picker_video_count;
        }
        // Count strings and placeholder image switch to the video set only for mediaType 0.
        adapter = new FolderAdapter(getActivity(), folders, oneCountRes, countRes, placeHolderRes);
        initFolderPopup();
        initToolbar();
        String tag = FragmentFactory.getTag(mediaType);
        RecorderLog.logInfo("mpay", "no audio type");
        // Reuses a fragment already registered under this type's tag. Listener wiring below
        // happens only for a newly created fragment.
        pickerFragment = (PickerFragment) getSupportFragmentManager().findFragmentByTag(tag);
        RecorderLog.logInfo("mpay", "picker fragment:" + pickerFragment);
        if (pickerFragment == null) {
            Bundle bundle = getIntent().getExtras();
            // The whole intent extras bundle goes to the factory, so the fragment sees the same
            // extras read above.
            pickerFragment = FragmentFactory.create(bundle);
            RecorderLog.logInfo("mpay", "picker fragment2:" + pickerFragment);
            pickerFragment.setCategoryListener(this);
            pickerFragment.setItemClickListener(this);
            pickerFragment.setItemLongClickListener(this);
            pickerFragment.setSelectionListener(this);
            pickerCallback = (PickerFragment.CategorySelectListener) pickerFragment;
            getSupportFragmentManager().beginTransaction().replace(ViewIds.container, pickerFragment, tag).commitAllowingStateLoss();
            // Runs the pending commit right away, so the fragment is added before onCreate returns
            // instead of on a later pass.
            getSupportFragmentManager().executePendingTransactions();

        }

    }

    @Override
    protected void onDestroy() {
        // Clears the static listeners so they are not kept after this activity or applied to the
        // next instance.
        super.onDestroy();
        itemSelectListener = null;
        editListener = null;
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Removes the entry under this key after the superclass has written it, so the fragment
        // manager's saved state under that key is not carried into recreation.
        if (outState != null) {
            outState.remove("android:support:fragments");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Shows the cover view while the folder popup is open. The popup's dismiss listener hides it
     * again.
     */
    public void setCoverVisible(boolean visible) {
        findViewById(ViewIds.__picker_cover).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void reportEvent(String event, String methodName, boolean fromPreview) {
    }

    /**
     * Returns this activity, and is used wherever a Context or Activity argument is passed.
     */
    public MediaPickerActivity getActivity() {
        return this;
    }
}
