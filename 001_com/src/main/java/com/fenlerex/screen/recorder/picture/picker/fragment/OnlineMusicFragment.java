/*
 * Shows online music tracks grouped into categories, with a horizontal category bar above a
 * vertical track list. In onCreate it takes the JSON string from AppContextHolder.getString(4) and
 * parses it into MediaGroup entries: a combined group at position 0, then one group for each known
 * category id that has at least one usable track. These go into one shared categories list that
 * both the category adapter and the track adapter read. Tapping a category switches the track
 * adapter's current directory, marks the category selected and broadcasts a new title. Tracks
 * found locally are marked valid with their local path; the others keep their remote link.
 */
package com.fenlerex.screen.recorder.picture.picker.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerex.screen.recorder.base.BaseFragment;
import com.fenlerex.screen.recorder.picture.picker.adapter.SelectableAdapter;
import com.fenlerex.screen.recorder.picture.picker.adapter.holder.OnlineMusicViewHolder;
import com.fenlerex.screen.recorder.picture.picker.adapter.holder.AudioClickListener;
import com.fenlerex.screen.recorder.picture.picker.data.AudioInfo;
import com.fenlerex.screen.recorder.picture.picker.data.MusicTypeResources;
import com.fenlerex.screen.recorder.picture.picker.entity.MediaGroup;
import com.fenlerex.screen.recorder.picture.picker.entity.MediaItem;
import com.fenlerex.screen.recorder.ui.DuEmptyView;
import com.fenlerex.screen.recorder.utils.FileUtils;
import com.fenlerex.screen.recorder.utils.RecorderLog;

import app.core.AppContextHolder;
import app.core.AudioComparator;
import app.core.DebugFlags;
import app.core.DimenRes;
import app.core.DrawableIds;
import app.core.OnlineMusicFileManager;
import app.core.ResourceIds;
import app.core.StringIds;
import app.core.ViewIds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineMusicFragment extends BaseFragment {
    /**
     * Static, so it is shared by all instances. It is set whenever the selected category row is
     * bound or clicked.
     */
    public static String selectedCategoryId;
    /**
     * This class only ever clears it, in onDestroy.
     */
    public static boolean isMusicActive;
    private OnlineMusicAdapter musicAdapter;
    private AudioClickListener itemListener;
    private ViewStub emptyViewStub;
    /**
     * Remembers the last requested empty state, so that onViewCreated can apply it when
     * showEmptyView ran before any view existed.
     */
    private boolean emptyShown = false;

    private RecyclerView musicList;
    private CategoryAdapter categoryAdapter;
    /**
     * The adapter gets this same list object in onCreate, so loadOnlineMusic refills it in place
     * instead of replacing it.
     */
    private List<MediaGroup> categories;
    private String selectedTitle;

    /**
     * Must be called before onCreate, because the listener is copied into the adapter there; a
     * later call never reaches the adapter.
     */
    public void setItemListener(AudioClickListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Returns null for null JSON or an empty array, and an empty list for unparsable JSON.
     * Otherwise it returns the combined group at index 0, then one group per accepted category in
     * JSON order. Example: two known categories with 3 and 2 usable tracks give a list of size 3,
     * whose first group holds all 5 tracks sorted by AudioComparator.
     */
    private List<MediaGroup> parseCategories(String json) {
        if (json != null) {
            List<MediaGroup> categories = new ArrayList<>();
            MediaGroup allCategory = new MediaGroup();
            List<AudioInfo> allCategoryItems = new ArrayList<>();
            // The combined group uses bucket id "0" and the name resource for id 0.
            allCategory.setBucketId(String.valueOf(0));
            allCategory.setBucketName(getString(MusicTypeResources.getResourceId(0)));
            JSONArray jsonArray;
            try {
                jsonArray = new JSONArray(json);
            } catch (JSONException e) {
                if (DebugFlags.debugEnabled) {
                    e.printStackTrace();
                }
                // The empty list makes loadOnlineMusic show the empty view, just as null does.
                return categories;
            }
            if (jsonArray.length() > 0) {
                int index = 0;
                for (int i = 0; i < jsonArray.length(); i++) {
                    int cId;
                    JSONObject categoryObj;
                    try {
                        categoryObj = jsonArray.getJSONObject(i);
                        // Entries that are not objects, or that lack an integer "cId", are
                        // skipped.
                        cId = categoryObj.getInt("cId");
                    } catch (JSONException e) {
                        if (DebugFlags.debugEnabled) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                    // only categories with a known resource are used
                    if (MusicTypeResources.getResourceIds().containsKey(cId)) {
                        // A missing "priority" gives 0 through optInt; the value becomes the
                        // group's index, not its list position.
                        int cIndex = categoryObj.optInt("priority");
                        JSONArray music;
                        try {
                            music = categoryObj.getJSONArray("music");
                        } catch (JSONException e) {
                            if (DebugFlags.debugEnabled) {
                                e.printStackTrace();
                            }
                            // A category without a "music" array is skipped before index is
                            // touched.
                            continue;
                        }
                        // index advances before parseAudioList but only for non-empty arrays. If
                        // every track in that category is then dropped, no group is added, so
                        // index steps back to keep later group ids matching list positions.
                        if (music != null && music.length() > 0) {
                            index++;
                        }
                        // Example: category A has 2 tracks, B has 1 track with an empty link, and
                        // C has 1 track. A gets group id 1. B raises index to 2, yields nothing,
                        // and rolls back to 1. C then gets 2, which matches the positions of A and
                        // C after the combined group at 0.
                        List<AudioInfo> items = parseAudioList(cId, index, music);
                        if (items.size() == 0 && music != null && music.length() > 0) {
                            index--;
                        }
                        if (items.size() > 0) {
                            MediaGroup category = new MediaGroup();
                            category.setBucketId(String.valueOf(cId));
                            category.setBucketName(getString(MusicTypeResources.getResourceId(cId)));
                            category.setIndex(cIndex);

                            // The same AudioInfo objects go into both the combined group and their
                            // own category. This sharing lets indexInAll and indexInCategory find
                            // one item with indexOf in either list.
                            allCategoryItems.addAll(items);

                            Collections.sort(items, new AudioComparator());

                            category.setItems(items);
                            categories.add(category);
                        }
                    }
                }

                // The combined list is sorted separately, after all categories have been merged.
                Collections.sort(allCategoryItems, new AudioComparator());

                allCategory.setItems(allCategoryItems);
                RecorderLog.logInfo("OnlineMusic", "online all music category size:" + allCategory.getItems().size());
                // It is inserted last but placed first. If no category yields tracks, the result
                // still has size 1, with an empty combined group, and loadOnlineMusic treats that
                // as non-empty.
                categories.add(0, allCategory);
            } else {
                return null;
            }
            return categories;
        }
        return null;
    }

    private RecyclerView.LayoutManager createLayoutManager(Context context) {
        return new LinearLayoutManager(context);
    }

    /**
     * Builds one AudioInfo for each entry that has a non-empty "link". Entries that are not
     * objects, or that lack "link", are dropped.
     */
    private List<AudioInfo> parseAudioList(int categoryId, int groupId, JSONArray audios) {
        List<AudioInfo> musicItems = new ArrayList<>();


        for (int i = 0; i < audios.length(); i++) {
            AudioInfo item = new AudioInfo();
            String link;
            JSONObject musicObj;
            try {
                musicObj = audios.getJSONObject(i);
                link = musicObj.getString("link");
            } catch (JSONException e) {
                if (DebugFlags.debugEnabled) {
                    e.printStackTrace();
                }
                continue;
            }
            RecorderLog.logInfo("OnlineMusic", "music link:" + link);

            if (!TextUtils.isEmpty(link)) {
                String musicName = musicObj.optString("name");

                // A non-null path means a local file exists for this track name.
                String path = OnlineMusicFileManager.getInstance().getLocalPath(musicName);

                if (path != null) {
                    item.setValid(true);
                    item.setPath(path);
                    // dateAdded receives the local file size from the manager here; for tracks
                    // with no local file it is 0.
                    item.setDateAdded(OnlineMusicFileManager.getInstance().getFileSize(path));
                    // The playable duration is read from the local file, which exists only in this
                    // branch.
                    long duration = FileUtils.getVideoDuration(path);
                    item.setAudioDuration(duration);

                } else {
                    item.setValid(false);
                    // With no local file, the remote link is kept as the path, and valid is false.
                    item.setPath(link);
                    item.setDateAdded(0L);
                }
                item.setDisplayName(musicName);
                // The JSON "size" field is stored through setDuration, while the real duration
                // read from the local file goes through setAudioDuration.
                item.setDuration(musicObj.optLong("size"));
                item.setId(musicObj.optInt("mId"));
                item.setType(MediaItem.MediaType.AUDIO);
                item.setIndex(musicObj.optInt("priority"));
                item.setAlbumId(categoryId);
                // groupId is the position this category's group will have in the list, which
                // indexInCategory depends on.
                item.setGroupId(groupId);
                musicItems.add(item);
            }
        }

        return musicItems;
    }

    /**
     * Adapter that shows only the tracks of the group at currentDirectoryIndex within directories.
     */
    public static class OnlineMusicAdapter extends SelectableAdapter<OnlineMusicViewHolder> {
        private AudioClickListener itemListener;

        public OnlineMusicAdapter(List<MediaGroup> categories, AudioClickListener itemListener) {
            this.directories = categories;
            this.itemListener = itemListener;
        }

        @NonNull
        @Override
        public OnlineMusicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(ResourceIds.__picker_audio_item, parent, false);
            return new OnlineMusicViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull OnlineMusicViewHolder holder, int position) {
            // Items always come from the group at currentDirectoryIndex; that index is passed to
            // the holder along with the position.
            holder.bind((MediaItem) directories.get(currentDirectoryIndex).getItems().get(position), position, currentDirectoryIndex);
            holder.setListener(itemListener);
        }

        @Override
        public int getItemCount() {
            // With no groups loaded the count is 0, so binding never indexes into an empty
            // directory list.
            return directories != null && directories.size() > 0 ? directories.get(currentDirectoryIndex).getItems().size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            return ((AudioInfo) directories.get(currentDirectoryIndex).getItems().get(position)).getType().value;
        }

        public int indexInAll(AudioInfo item) {
            // Returns -1 when the object is not in the combined group, since indexOf compares the
            // shared item objects.
            return directories.get(0).getItems().indexOf(item);
        }

        public int indexInCategory(AudioInfo item) {
            // Relies on getGroupId matching the group's position in directories.
            return directories.get(item.getGroupId()).getItems().indexOf(item);
        }

        /**
         * The caller supplies both indices, and only the one matching the visible list is
         * notified. Example: an item at combined index 7 and category index 2 refreshes position 7
         * while group 0 is shown, and position 2 otherwise.
         */
        public void refreshItem(int indexInAll, int indexItInCategory) {
            if (currentDirectoryIndex == 0) {
                notifyItemChanged(indexInAll);
            } else {
                notifyItemChanged(indexItInCategory);
            }
        }
    }

    /**
     * The stub is inflated lazily, only once; later calls just toggle its visibility. With no view
     * yet, only emptyShown is recorded.
     */
    protected void showEmptyView(boolean show) {
        emptyShown = show;
        if (show) {
            if (emptyViewStub == null) {
                View parentView = getView();
                if (parentView != null) {
                    // After inflation the stub leaves the hierarchy, but its setVisibility still
                    // forwards to the inflated view, so keeping the stub reference is enough.
                    emptyViewStub = parentView.findViewById(ViewIds.durec_empty_view);
                    DuEmptyView emptyView = (DuEmptyView) emptyViewStub.inflate();
                    emptyView.setIcon(DrawableIds.durec_no_music);
                    emptyView.setMessage(StringIds.durec_no_available_music);
                    emptyViewStub.setVisibility(View.VISIBLE);
                } else {
                    // 如果没有 parentView，则没法显示 Empty View 了
                }
            } else {
                emptyViewStub.setVisibility(View.VISIBLE);
            }
        } else {
            if (emptyViewStub != null) {
                emptyViewStub.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Uses the "add music" string when the title is empty and the fragment is attached. A detached
     * fragment sends the title as it is.
     */
    public void sendTitleBroadcast() {
        Intent intent = new Intent("com.duapps.recorder.action.SET_TITLE");
        String title = selectedTitle;
        intent.putExtra(Intent.EXTRA_TITLE, isAdded() && TextUtils.isEmpty(title) ? getString(StringIds.durec_add_music) : title);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list must exist before the adapter is built, because the adapter keeps this
        // reference.
        categories = new ArrayList<>();
        musicAdapter = new OnlineMusicAdapter(categories, itemListener);
        // Loading runs before any view exists, so showEmptyView may only record the flag here.
        loadOnlineMusic();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceIds.durec_video_edit_music_list_layout, container, false);
        musicList = view.findViewById(ViewIds.rv_list);
        musicList.setLayoutManager(createLayoutManager(getContext()));
        musicList.setAdapter(musicAdapter);
        musicList.setItemAnimator(new DefaultItemAnimator());
        musicList.setPadding(0, 0, 0, getResources().getDimensionPixelOffset(DimenRes.durec_picker_recyclerview_pb));

        // The header frame gets a vertical container holding the category bar and a divider below
        // it.
        FrameLayout categoryView = view.findViewById(ViewIds.header_view);
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(createCategoryView());

        View v = new View(getContext());
        // The divider is 1 pixel high and spans the full width.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        v.setLayoutParams(lp);
        v.setBackgroundColor(Color.parseColor("#e3e2e2"));
        linearLayout.addView(v);

        categoryView.addView(linearLayout);

        musicList.setPadding(0, 0, 0, 0);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The file manager's cache is cleared when the fragment is destroyed.
        OnlineMusicFileManager.getInstance().clearCache();
        isMusicActive = false;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Applies any empty state that was requested before this view existed.
        showEmptyView(emptyShown);
    }

    public OnlineMusicAdapter getMusicAdapter() {
        return musicAdapter;
    }

    /**
     * Does nothing without a host activity. On success it shows the combined group and uses its
     * name as the title.
     */
    public void loadOnlineMusic() {
        if (getHostActivity() != null) {
            String json = AppContextHolder.getString(4);
            RecorderLog.logInfo("OnlineMusic", "online music json:" + json);
            List<MediaGroup> categories = parseCategories(json);
            if (categories != null && categories.size() > 0) {
                RecorderLog.logInfo("OnlineMusic", "online music category size:" + categories.size());
                showEmptyView(false);
                // Clearing and refilling keeps the list object that both adapters read.
                this.categories.clear();
                this.categories.addAll(categories);
                musicAdapter.setCurrentDirectory(0);
                musicAdapter.notifyDataSetChanged();
                selectedTitle = categories.get(0).getBucketName();
                sendTitleBroadcast();
            } else {
                showEmptyView(true);
            }
        }
    }

    /**
     * A non-static inner class, so it can read the fragment's categories and both adapters.
     */
    private class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView categoryNameView;
        private int categoryPosition;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            categoryNameView = itemView.findViewById(ViewIds.music_category_name);
        }

        public void bind(int position, int selectedPosition) {
            categoryPosition = position;
            final String name = categories.get(position).getBucketName();
            categoryNameView.setText(name);
            if (position == selectedPosition) {
                // Every rebind of the selected row refreshes the static selectedCategoryId.
                selectedCategoryId = categories.get(position).getBucketId();
                categoryNameView.setSelected(true);
            } else {
                categoryNameView.setSelected(false);
            }
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Category positions are also the track adapter's directory indices, since both
            // adapters use the same list.
            categoryAdapter.setSelectedPosition(categoryPosition);

            musicAdapter.setCurrentDirectory(categoryPosition);
            musicAdapter.notifyDataSetChanged();
            String category = categories.get(categoryPosition).getBucketName();
            selectedTitle = category;
            sendTitleBroadcast();
            selectedCategoryId = categories.get(categoryPosition).getBucketId();
            String categoryCard = categoryPosition + "_" + selectedCategoryId;
        }
    }

    private class CategoryAdapter extends RecyclerView.Adapter<CategoryViewHolder> {
        /**
         * Starts at 0, the combined group that loadOnlineMusic shows first.
         */
        private int selectedPosition;

        @NonNull
        @Override
        public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(ResourceIds.durec_video_edit_music_category_item, null);
            return new CategoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
            holder.bind(position, selectedPosition);
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Reads the shared list directly, so it follows every in-place refill.
            return categories.size();
        }
    }

    /**
     * Also assigns the categoryAdapter field that click handling uses, so it must run before any
     * category click.
     */
    private View createCategoryView() {
        RecyclerView categoryList = new RecyclerView(getContext());
        categoryList.setAdapter(categoryAdapter = new CategoryAdapter());
        categoryList.setBackgroundColor(Color.WHITE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        categoryList.setLayoutManager(layoutManager);
        return categoryList;
    }

}
