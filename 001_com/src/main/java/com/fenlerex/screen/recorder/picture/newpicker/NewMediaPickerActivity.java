/*
 * Shows a three-column grid of videos, images or both, lets the user narrow it by folder, and lets
 * them pick one or several clips before handing the picks to a listener and finishing. onCreate
 * reads the launch extras and builds the toolbar and grid. It then starts a load whose callback
 * fills allItems, derives the folder list and attaches the adapter. Folder filtering copies
 * matching clips from allItems into displayItems, the list the grid adapter was built with.
 * Selection filters and the result listener come from static fields set before launch, and every
 * item toggle is routed through onItemSelect.
 */
package com.fenlerex.screen.recorder.picture.newpicker;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.fenlerex.screen.recorder.base.BaseActivity;
import com.fenlerex.screen.recorder.media.util.VideoSize;
import com.fenlerex.screen.recorder.picture.newpicker.adapter.NewMediaPickerAdapter;
import com.fenlerex.screen.recorder.ui.DuEmptyView;
import com.fenlerex.screen.recorder.utils.DeviceUtils;

import app.core.DimenRes;
import app.core.DrawableIds;
import app.core.MediaClip;
import app.core.MediaLoader;
import app.core.ResourceIds;
import app.core.StringIds;
import app.core.ViewIds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NewMediaPickerActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Every loaded clip. displayItems holds the subset for the chosen folder and is refilled in
     * place, never reassigned.
     */
    private ArrayList<MediaClip> allItems = new ArrayList<>();
    private ArrayList<MediaClip> displayItems = new ArrayList<>();

    private DuEmptyView emptyView;
    private View backView;
    private TextView titleView;
    private TextView doneButton;
    private RecyclerView recyclerView;
    private NewMediaPickerAdapter adapter;
    /**
     * Folder summary entries built from allItems, with the all-items entry at index 0; the popup's
     * DirectoryAdapter is given this same list object.
     */
    private ArrayList<MediaClip> folders = new ArrayList<>();
    private TextView filterTextView;
    private View filterView;
    private int folderItemHeight;
    private View coverView;

    private int minCount;
    private int maxCount;

    private ListPopupWindow folderPopup;

    private boolean singleSelect;
    private boolean multiSelect;

    private int dataType;
    private int function;


    /**
     * Static, so the builder can set them before the activity exists, and whichever instance runs
     * reads the same values.
     */
    private static SingleSelectFilter singleSelectFilter;
    private static MultiSelectFilter multiSelectFilter;
    private static PickResultListener resultListener;

    public static void setSingleSelectFilter(SingleSelectFilter filter) {
        singleSelectFilter = filter;
    }

    public static void setMultiSelectFilter(MultiSelectFilter filter) {
        multiSelectFilter = filter;
    }

    public static void setResultListener(PickResultListener listener) {
        resultListener = listener;
    }


    public NewMediaPickerActivity() {
    }

    /**
     * The empty view is inflated from its stub the first time it is needed and reused afterwards.
     */
    private void showEmptyView() {
        if (emptyView == null) {
            ViewStub stub = (ViewStub) findViewById(ViewIds.durec_empty_view);
            emptyView = (DuEmptyView) stub.inflate();
            emptyView.setIcon(DrawableIds.durec_no_video_icon);
            emptyView.setMessage(StringIds.durec_no_available_video);
        }
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Index 0 is the synthetic entry that buildFolders puts first, so it restores every clip.
     * Other indexes match clips by folder name, and TextUtils.equals treats two null names as
     * equal.
     */
    private void filterByFolder(int index, String folderName) {
        displayItems.clear();
        if (index == 0) {
            displayItems.addAll(allItems);
        } else {
            for (MediaClip clip : allItems) {
                if (TextUtils.equals(clip.getFolderName(), folderName)) {
                    displayItems.add(clip);
                }
            }
        }

        adapter.notifyDataSetChanged();

        titleView.setText(folderName);
        filterTextView.setText(folderName);
    }

    /**
     * Splits the screen width into three columns minus four margins, then keeps the reference
     * aspect ratio: videos use the video item dimensions, and other types are square. Example: a
     * width of 1080 and a margin of 8 give (1080 - 32) / 3 = 349, and a 200x150 reference gives a
     * height of 349 * 150 / 200 = 261, with integer division truncating.
     */
    private VideoSize computeItemSize() {
        int screenWidth = DeviceUtils.getScreenWidth(this);
        int refWidth = getResources().getDimensionPixelSize(DimenRes.durec_picker_video_item_width);
        int refHeight;
        if (dataType == 0) {
            refHeight = getResources().getDimensionPixelSize(DimenRes.durec_picker_video_item_height);
        } else {
            refHeight = refWidth;
        }
        int itemWidth = (screenWidth - getResources().getDimensionPixelSize(DimenRes.durec_picture_list_image_margin) * 4) / 3;
        int itemHeight = itemWidth * refHeight / refWidth;
        return new VideoSize(itemWidth, itemHeight);
    }

    private String getFilterTitle() {
        return getAllTitle();
    }

    /**
     * Returns -1 when Done is hidden, 0 when no label applies to this type and function, and a
     * positive string id otherwise; updateDoneText only applies positive ids.
     */
    private int getDoneTextResId() {
        if (doneButton.getVisibility() == View.GONE) {
            return -1;
        }
        if (dataType == 0) {
            // video
            if (function == 2) {
                return StringIds.durec_media_picker_done_without_count;
            }
        } else if (dataType == 1) {
            // image
            if (function == 2) {
                return StringIds.durec_media_picker_done_with_count;
            }
        } else if (dataType == 2) {
            // video and image
            if (function == 2) {
                return StringIds.durec_media_picker_done_without_count;
            }
        }
        return 0;
    }

    private String getAllTitle() {
        if (dataType == 0) {
            return getString(StringIds.durec_all_videos);
        } else if (dataType == 1) {
            return getString(StringIds.durec_all_images);
        } else if (dataType == 2) {
            return getString(StringIds.durec_videos_and_images);
        }
        return "";
    }

    /**
     * Type and function are required, and a missing one makes onCreate finish at once. Absent
     * counts stay -1, and a missing selection flag reads as false, whereas the builder defaults to
     * single-select.
     */
    private boolean parseIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }

        dataType = intent.getIntExtra("data_type", -1);
        function = intent.getIntExtra("function", -1);

        if (dataType == -1 || function == -1) {
            return false;
        }

        maxCount = intent.getIntExtra("max_count", -1);
        minCount = intent.getIntExtra("min_count", -1);

        singleSelect = intent.getBooleanExtra("single_select", false);
        multiSelect = intent.getBooleanExtra("multi_select", false);

        return true;
    }

    /**
     * A filter returning true vetoes the pick and false is returned. Otherwise the clip is
     * appended and the activity finishes immediately with that list.
     */
    private boolean onSingleSelect(ArrayList<MediaClip> selectedItems, MediaClip clip, boolean isSelected) {
        if (singleSelectFilter != null) {
            if (singleSelectFilter.filter(selectedItems, clip, isSelected)) {
                return false;
            }
        }

        selectedItems.add(clip);
        finishWithResult(selectedItems);
        return true;
    }

    /**
     * Works out the count after this toggle by adding or removing one from the list's current
     * size, and enables Done once that count reaches minCount. Example: with minCount 2, toggling
     * a second clip on gives 2 and enables Done, and toggling one off from 2 gives 1 and disables
     * it.
     */
    private boolean onMultiSelect(ArrayList<MediaClip> selectedItems, MediaClip clip, boolean isSelected) {
        if (multiSelectFilter != null) {
            if (multiSelectFilter.filter(selectedItems, clip, isSelected)) {
                return false;
            }
        }

        int selectCount = selectedItems.size();
        if (isSelected) {
            selectCount++;
        } else {
            selectCount--;
        }
        doneButton.setEnabled(selectCount >= minCount);
        updateDoneText(selectCount);
        return true;
    }

    /**
     * Given to the adapter as its selection listener. The result tells whether the toggle was
     * accepted, and it is true when neither mode flag is set.
     */
    private boolean onItemSelect(ArrayList<MediaClip> selectedItems, MediaClip clip, boolean isSelected) {
        if (singleSelect) {
            return onSingleSelect(selectedItems, clip, isSelected);
        } else if (multiSelect) {
            return onMultiSelect(selectedItems, clip, isSelected);
        }
        return true;
    }

    /**
     * A null or empty result shows the empty view and leaves the lists as they were. Otherwise
     * both lists are refilled and the folders are rebuilt before the adapter is created, which
     * happens only on the first non-empty load.
     */
    private void onMediaLoaded(ArrayList<MediaClip> items) {
        if (items == null || items.isEmpty()) {
            showEmptyView();
            return;
        }

        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }

        allItems.clear();
        allItems.addAll(items);
        displayItems.clear();
        displayItems.addAll(items);

        buildFolders();

        initAdapter();
        adapter.notifyDataSetChanged();
    }

    private void updateDoneText(int count) {
        int id = getDoneTextResId();
        if (id > 0) {
            // The label's format receives the current count and maxCount as its two arguments.
            doneButton.setText(getString(id, count, maxCount));
        }
    }

    public ArrayList<MediaClip> getSelectedItems() {
        if (adapter != null) {
            return adapter.getSelectedItems();
        }
        return null;
    }

    /**
     * A null list means "use the adapter's current selection". That selection is itself null
     * before any media has loaded, so the listener may receive null.
     */
    private void finishWithResult(ArrayList<MediaClip> dataList) {
        if (dataList == null) {
            dataList = getSelectedItems();
        }
        if (resultListener != null) {
            resultListener.onResult(dataList);
        }
        finish();
    }

    private void initAdapter() {
        if (adapter == null) {
            // The item size depends on dataType, which parseIntent has already read by the time
            // any media arrives.
            adapter = new NewMediaPickerAdapter(this, displayItems, computeItemSize(), maxCount);
            adapter.setSelectionListener(this::onItemSelect);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * A dataType other than 0, 1 or 2 loads nothing, leaving the grid empty without showing the
     * empty view.
     */
    private void loadMedia() {
        if (dataType == 0) {
            MediaLoader.loadVideos(this, this::onMediaLoaded);
        } else if (dataType == 1) {
            MediaLoader.loadImages(this, this::onMediaLoaded);
        } else if (dataType == 2) {
            MediaLoader.loadVideosAndImages(this, this::onMediaLoaded);
        }
    }

    private void initFilterView() {
        filterView = findViewById(ViewIds.new_media_picker_filter_layout);
        filterTextView = (TextView) findViewById(ViewIds.new_media_picker_filter_text);
        filterTextView.setText(getFilterTitle());
        filterView.setOnClickListener(this);

        folderItemHeight = getResources().getDimensionPixelOffset(DimenRes.durec_picker_item_folder_height);
    }

    /**
     * Built lazily on the first toggle and anchored to the filter bar. The clicked position
     * indexes straight into folders, so position 0 is the all-items entry. Any dismissal also
     * hides the cover view that toggleFolderPopup shows.
     */
    private void initFolderPopup() {
        if (folderPopup == null) {
            folderPopup = new ListPopupWindow(this);
            folderPopup.setWidth(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
            folderPopup.setAnchorView(filterView);
            folderPopup.setAdapter(new DirectoryAdapter(folders));
            folderPopup.setModal(true);
            folderPopup.setBackgroundDrawable(new BitmapDrawable());
            folderPopup.setDropDownGravity(Gravity.BOTTOM);
            folderPopup.setOnItemClickListener((parent, view1, position, id) -> {
                filterByFolder(position, folders.get(position).getFolderName());
                folderPopup.dismiss();
            });
            folderPopup.setOnDismissListener(() -> {
                coverView.setVisibility(View.GONE);
            });
        }
    }

    private void initToolbarAndList() {
        backView = findViewById(ViewIds.new_picker_toolbar_back);
        backView.setOnClickListener(this);

        titleView = (TextView) findViewById(ViewIds.new_picker_toolbar_title);
        titleView.setText(getAllTitle());

        coverView = findViewById(ViewIds.new_media_picker_cover);

        doneButton = (TextView) findViewById(ViewIds.new_picker_toolbar_done_btn);
        if (multiSelect) {
            doneButton.setVisibility(View.VISIBLE);
            doneButton.setOnClickListener(this);
            updateDoneText(0);
            // nothing is picked yet: Done waits for the least the caller asks for
            doneButton.setEnabled(0 >= minCount);
        }

        recyclerView = (RecyclerView) findViewById(ViewIds.new_media_picker_content);
        // Three spans, matching the three-column width used by computeItemSize.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int padding = getResources().getDimensionPixelSize(DimenRes.durec_picture_list_image_margin);
                outRect.set(padding, padding, padding, padding);
            }
        });
        initFilterView();
    }

    /**
     * Shows at most five rows: 3 folders give 3 rows, 8 give 5. folderPopup must already exist,
     * which toggleFolderPopup ensures by calling initFolderPopup first.
     */
    public void updateFolderPopupHeight() {
        int count = folders.size();
        if (count >= 5) {
            count = 5;
        }
        folderPopup.setHeight(count * folderItemHeight);
    }

    private void toggleFolderPopup() {
        initFolderPopup();


        if (folderPopup.isShowing()) {
            folderPopup.dismiss();
        } else {
            // The height is recomputed before each show, so it follows the folders list's current
            // size.
            updateFolderPopupHeight();
            coverView.setVisibility(View.VISIBLE);
            folderPopup.show();
        }
    }

    @Override
    public void onClick(View v) {
        // Back finishes without calling the listener. Done passes null so that the adapter's
        // selection is used.
        if (v == backView) {
            finish();
        } else if (v == doneButton) {
            finishWithResult(null);
        } else if (v == filterView) {
            toggleFolderPopup();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without valid extras there is nothing to show, so the activity closes before inflating a
        // layout.
        if (!parseIntent()) {
            finish();
            return;
        }

        setContentView(ResourceIds.durec_new_media_picker_layout);
        initToolbarAndList();

        loadMedia();
    }

    @Override
    public String getPageName() {
        return "NewMediaPickerActivity";
    }

    class DirectoryAdapter extends BaseAdapter {
        private List<MediaClip> items;

        DirectoryAdapter(List<MediaClip> list) {
            items = list;
        }

        @Override
        public MediaClip getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return items.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Standard row recycling: the holder is stored in the row's tag when it is inflated
            // and read back for recycled rows.
            DirectoryViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(ResourceIds.__picker_item_directory, parent, false);
                holder = new DirectoryViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (DirectoryViewHolder) convertView.getTag();
            }
            holder.bind(items.get(position));
            return convertView;
        }

        class DirectoryViewHolder {

            private ImageView imageCover;
            private TextView nameText;
            private TextView countText;

            public DirectoryViewHolder(View itemView) {
                imageCover = (ImageView) itemView.findViewById(ViewIds.iv_dir_cover);
                nameText = (TextView) itemView.findViewById(ViewIds.tv_dir_name);
                countText = (TextView) itemView.findViewById(ViewIds.tv_dir_count);
            }

            /**
             * Loads the folder cover, with a tenth-size thumbnail first and the placeholder
             * drawable on error.
             */
            public void bind(MediaClip clip) {
                ((RequestBuilder) Glide.with(NewMediaPickerActivity.this)
                        .load(clip.getCoverPath())
                        .error(DrawableIds.durec_local_video_placeholder))
                        .thumbnail(0.1f)
                        .into(imageCover);

                nameText.setText(clip.getFolderName());
                countText.setText(String.valueOf(clip.getCount()));
            }
        }
    }

    /**
     * Groups clips by folder name using a linear scan per clip, so the cost grows with clips times
     * folders; the first clip seen in each folder supplies its cover. After sorting by
     * getSortOrder, an entry covering every clip is inserted at index 0, titled with the all-items
     * title and using the first clip's cover. allItems is non-empty here because onMediaLoaded
     * returns early on empty input.
     */
    private void buildFolders() {
        folders.clear();

        for (MediaClip clip : allItems) {
            boolean contains = false;
            for (MediaClip folder : folders) {
                if (TextUtils.equals(folder.getFolderName(), clip.getFolderName())) {
                    contains = true;
                    folder.setCount(folder.getCount() + 1);
                    break;
                }
            }
            if (!contains) {
                MediaClip folder = new MediaClip();
                folder.setCoverPath(clip.getCoverPath());
                folder.setFolderName(clip.getFolderName());
                folder.setCount(1);
                folders.add(folder);
            }
        }
        Collections.sort(folders, (lhs, rhs) -> Integer.compare(lhs.getSortOrder(), rhs.getSortOrder()));

        MediaClip all = new MediaClip();
        all.setCoverPath(allItems.get(0).getCoverPath());
        all.setFolderName(getFilterTitle());
        all.setCount(allItems.size());

        folders.add(0, all);
    }
}
