/*
 * Lists the device's audio files grouped into folders and returns the one the user picks (or a
 * file chosen through an external picker) to the hosting activity as a result intent. MediaLoader
 * fills the shared folders list asynchronously; that same list instance backs both the
 * RecyclerView adapter and the folder popup adapter, so it is only cleared and refilled in place.
 * Because loading starts in onCreate, the load callback can finish before or after onCreateView,
 * and the dataLoaded and viewCreated flags let whichever runs second apply the folder title and
 * list-end state. Any chosen path goes through buildIntentForPath and then finishWithResult, which
 * closes the activity.
 */
package com.fenlerex.screen.recorder.picture.picker.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerex.screen.recorder.base.BaseFragment;
import com.fenlerex.screen.recorder.picture.picker.adapter.FolderAdapter;
import com.fenlerex.screen.recorder.picture.picker.adapter.SelectableAdapter;
import com.fenlerex.screen.recorder.picture.picker.adapter.holder.AudioClickListener;
import com.fenlerex.screen.recorder.picture.picker.adapter.holder.LocalMusicViewHolder;
import com.fenlerex.screen.recorder.picture.picker.data.AudioInfo;
import com.fenlerex.screen.recorder.picture.picker.entity.MediaGroup;
import com.fenlerex.screen.recorder.picture.picker.entity.MediaItem;
import com.fenlerex.screen.recorder.ui.DuEmptyView;
import com.fenlerex.screen.recorder.utils.RecorderLog;
import com.fenlerex.screen.recorder.videos.edit.EditStateHelper;

import app.core.AppContextHolder;
import app.core.AudioComparator;
import app.core.ColorRes;
import app.core.DimenRes;
import app.core.DrawableIds;
import app.core.MediaLoader;
import app.core.MediaStoreUtils;
import app.core.ResourceIds;
import app.core.StringIds;
import app.core.ToastUtils;
import app.core.ViewIds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class LocalMusicFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "LocalMusicFragment";
    /**
     * Lowercase extensions accepted by isUnsupportedFormat; a file whose extension is not listed
     * is refused with a toast before any MediaStore lookup.
     */
    private static final String[] SUPPORT_FORMATS = new String[]{"aac", "mp3", "mp4", "m4a", "3gp", "wav", "ogg", "wma", "webm", "mkv"};
    private RecyclerView recyclerView;
    private LocalMusicAdapter musicAdapter;
    /**
     * Shared by reference with musicAdapter and folderAdapter in onCreate, so it must be mutated
     * in place; assigning a new list would leave both adapters showing the old one.
     */
    protected List<MediaGroup> folders;

    private View shadowCover;
    private View dirSelectView;
    private TextView dirNameView;
    private ListPopupWindow folderPopup;
    private FolderAdapter folderAdapter;
    private AudioClickListener selectListener;
    private String currentDirName;
    private ViewStub emptyStub;
    /**
     * Remembers the empty state even when no view exists yet, so onViewCreated can apply it to a
     * freshly created view.
     */
    private boolean emptyShown = false;
    /**
     * Set only by updateScrollState; while it is false, the scroll listener reports each time the
     * list comes to rest with the footer visible.
     */
    private boolean atListEnd = false;
    private boolean dataLoaded = false;
    private boolean viewCreated = false;

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }

        // Checks only when scrolling stops (SCROLL_STATE_IDLE), not on every scroll step, so a
        // single fling to the end reports once it settles.
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (!atListEnd) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (isLastItemVisible()) {
                        EditStateHelper.onNoFindMusicShown();
                    }
                }
            }
        }
    };

    /**
     * Looks the path up in the MediaStore audio table by its DATA column. Any exception, including
     * one from readAudioInfo, is swallowed and gives null, and the cursor is closed in every case.
     */
    @Nullable
    private AudioInfo findAudioByPath(String path) {
        Cursor cursor = null;
        try {
            cursor = AppContextHolder.getContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    null,
                    MediaStore.Audio.Media.DATA + "=?",
                    new String[]{path},
                    null);
            return readAudioInfo(cursor);
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Wraps the single item in a list under the "SELECTED_MEDIAS" key, the same shape whether the
     * file came from the list or from the external picker.
     */
    private Intent buildResultIntent(@NonNull AudioInfo audioInfo) {
        ArrayList<MediaItem> mediaItems = new ArrayList<>();
        mediaItems.add(audioInfo);

        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("SELECTED_MEDIAS", mediaItems);
        return intent;
    }

    /**
     * Returns null, after a toast, for an empty path, a path with no dot, or an extension not
     * listed. For example "/sdcard/a.MP3" yields "MP3", which passes, while "/sdcard/x.dir/song"
     * yields "dir/song", which fails. A file that MediaStore does not know is inserted through
     * MediaStoreUtils and read back by its new URI. A null return still leads callers to finish
     * the activity, only without a result.
     */
    private Intent buildIntentForPath(String path) {
        if (TextUtils.isEmpty(path)) {
            ToastUtils.show(StringIds.durec_nonsupport_music);
            return null;
        }

        if (path.lastIndexOf(".") == -1) {
            ToastUtils.show(StringIds.durec_nonsupport_music);
            return null;
        }

        String format = path.substring(path.lastIndexOf(".") + 1);
        if (isUnsupportedFormat(format)) {
            ToastUtils.show(StringIds.durec_nonsupport_music);
            return null;
        }

        // try to get audio info
        AudioInfo audioInfo = findAudioByPath(path);
        if (audioInfo == null) {
            Uri audioUri = MediaStoreUtils.insertAudioRecord(path);
            RecorderLog.logInfo(TAG, "audio uri=" + audioUri);
            audioInfo = queryAudioInfo(audioUri);
        }

        if (audioInfo != null) {
            EditStateHelper.onLocalMusicSelected(path);
            return buildResultIntent(audioInfo);
        } else {
            return null;
        }
    }


    /**
     * Locale.ROOT keeps the lowercasing independent of the device language, so the comparison
     * behaves the same on every locale.
     */
    private boolean isUnsupportedFormat(String format) {
        // Case-insensitive match, so "MP3" counts as supported.
        return !Arrays.asList(SUPPORT_FORMATS).contains(format.toLowerCase(Locale.ROOT));
    }

    /**
     * Item count includes the footer, so this is true exactly when the footer row is on screen:
     * with 10 songs the count is 11 and the last visible position must be 10. The cast relies on
     * createLayoutManager returning a LinearLayoutManager.
     */
    private boolean isLastItemVisible() {
        if (recyclerView == null) return false;
        final LinearLayoutManager layoutManager = (LinearLayoutManager) this.recyclerView.getLayoutManager();
        return layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1;
    }

    /**
     * A null bundle leaves the fragment without arguments rather than setting an empty bundle.
     */
    public static LocalMusicFragment newInstance(Bundle args) {
        LocalMusicFragment fragment = new LocalMusicFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * The callback builds the result from the returned path and finishes the activity whether or
     * not that path was accepted.
     */
    private void openFilePicker() {
        AppContextHolder.startPayment(getActivity(), new AppContextHolder.FileSelectionCallback() {
            @Override
            public void onResult(final String path) {
                Intent intent = LocalMusicFragment.this.buildIntentForPath(path);
                LocalMusicFragment.this.finishWithResult(intent);
            }
        });
    }

    /**
     * Reads only the first row; an empty cursor yields null. getColumnIndexOrThrow throws when a
     * column is absent, and both callers turn that into a null result.
     */
    private AudioInfo readAudioInfo(@NonNull Cursor cursor) throws Exception {
        AudioInfo audioInfo = null;
        if (cursor.moveToFirst()) {
            String audioPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
            String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
            long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
            int albumId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
            int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
            long dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_ADDED));
            long filesize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));

            RecorderLog.logInfo(TAG, "audio info ,duration=" + duration + ",size=" + filesize + ",path=" + audioPath);
            audioInfo = new AudioInfo();
            audioInfo.setId(id);
            audioInfo.setPath(audioPath);
            audioInfo.setDateAdded(dateAdded);
            audioInfo.setType(MediaItem.MediaType.AUDIO);
            audioInfo.setSize(filesize);
            audioInfo.setDisplayName(displayName);
            audioInfo.setAudioDuration(duration);
            audioInfo.setAlbumId(albumId);
            audioInfo.setValid(true);
        }
        return audioInfo;
    }

    /**
     * Used after inserting a new MediaStore record: queries that single row with all columns. Any
     * exception gives null, and the cursor is always closed.
     */
    @Nullable
    private AudioInfo queryAudioInfo(Uri uri) {
        Cursor cursor = null;
        try {
            cursor = AppContextHolder.getContext().getContentResolver().query(uri,
                    null,
                    null,
                    null,
                    null);
            return readAudioInfo(cursor);
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Runs once per fragment instance from onCreate; because the instance is retained, a
     * configuration change does not trigger a reload.
     */
    private void loadFolders() {
        if (getActivity() == null) {
            return;
        }
        MediaLoader.loadAudios(getActivity(), new MediaLoader.ResultCallback() {
            @Override
            public void onResult(List mediaGroups) {
                // The result can arrive after the fragment is detached; touching views or
                // resources then would fail, so it is dropped.
                if (!isAdded()) return;
                if (mediaGroups != null && mediaGroups.size() > 0) {
                    setEmptyVisible(false);
                    sortFolderItems(mediaGroups);
                    folders.clear();

                    // Group ids are assigned before the groups join folders so every AudioInfo
                    // already carries its id when the adapters refresh.
                    assignFolderIndexes(mediaGroups);
                    folders.addAll(mediaGroups);
                    // The selection resets to group 0 on every load. This keeps currentDirectoryIndex
                    // inside the new list's bounds.
                    musicAdapter.setCurrentDirectory(0);
                    musicAdapter.notifyDataSetChanged();
                    showFolderList(folders);
                } else {
                    setEmptyVisible(true);
                    showFolderList(null);
                }

                // Always set, even for an empty result, so onCreateView knows it must replay the
                // state if the view did not exist yet.
                dataLoaded = true;

                if (viewCreated) {
                    updateScrollState();
                }
            }
        });
    }

    /**
     * Records whether the footer is visible right after data or view arrives, so a short list that
     * fits on screen reports once without any scrolling.
     */
    private void updateScrollState() {
        if (isLastItemVisible()) {
            atListEnd = true;
            EditStateHelper.onNoFindMusicShown();
        } else {
            atListEnd = false;
        }
    }

    /**
     * Numbers only groups that have items. For example, groups A (3 items), B (empty) and C (2
     * items) give A's items id 0 and C's items id 1.
     */
    private void assignFolderIndexes(List<MediaGroup> groups) {
        int fi = 0;
        for (int i = 0; i < groups.size(); i++) {
            MediaGroup group = groups.get(i);
            if (group.getItems() != null && group.getItems().size() > 0) {
                for (int m = 0; m < group.getItems().size(); m++) {
                    ((AudioInfo) group.getItems().get(m)).setGroupId(fi);
                }
                fi++;
            }
        }
    }

    /**
     * A null intent still finishes the activity; no result is set, so the caller sees the default
     * cancelled result.
     */
    private void finishWithResult(Intent intent) {
        // isDestroyed() is only available from API 17
        if (getActivity() != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !getActivity().isDestroyed())) {
            if (intent != null) {
                getActivity().setResult(Activity.RESULT_OK, intent);
            }
            getActivity().finish();
        }
    }

    /**
     * Needs folderAdapter, which onCreate creates, so it may run only after onCreate. The click
     * position indexes folders directly because folderAdapter shows that same list.
     */
    private void initFolderPopup(View parent) {
        this.dirSelectView = parent.findViewById(ViewIds.dir_select_btn);
        dirSelectView.setVisibility(View.VISIBLE);
        this.dirNameView = dirSelectView.findViewById(ViewIds.file_dir);
        dirNameView.setText(StringIds.durec_all_music);

        folderPopup = new ListPopupWindow(getActivity());
        folderPopup.setWidth(ListPopupWindow.MATCH_PARENT);
        folderPopup.setAnchorView(dirSelectView);
        folderPopup.setAdapter(folderAdapter);
        folderPopup.setModal(true);
        // An empty BitmapDrawable gives the popup a background without any visible image.
        folderPopup.setBackgroundDrawable(new BitmapDrawable());
        folderPopup.setDropDownGravity(Gravity.BOTTOM);
        folderPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                folderPopup.dismiss();

                MediaGroup item = folders.get(position);
                dirNameView.setText(item.getBucketName());
                currentDirName = item.getBucketName();
                updateTitle();
                musicAdapter.setCurrentDirectory(position);
                musicAdapter.notifyDataSetChanged();
            }
        });
        dirSelectView.setOnClickListener(this);
        // The shadow shown in onClick is hidden here so it clears however the popup closes, by
        // item click, by toggle or by touching outside.
        folderPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setShadowVisible(false);
            }
        });
    }

    /**
     * Sorts each group's list in place with AudioComparator; setItems stores the same list object
     * back.
     */
    private void sortFolderItems(List<MediaGroup> mediaGroups) {
        if (mediaGroups != null && mediaGroups.size() > 0) {
            for (MediaGroup group : mediaGroups) {
                List<MediaItem> items = group.getItems();
                Collections.sort(items, new AudioComparator());
                group.setItems(items);
            }
        }
    }

    /**
     * The stub is inflated lazily the first time the empty state is shown. Later calls toggle the
     * stub, and after inflation ViewStub passes visibility on to the inflated view. With no view
     * yet, only emptyShown is recorded.
     */
    private void setEmptyVisible(boolean visible) {
        emptyShown = visible;
        if (visible) {
            if (emptyStub == null) {
                View view = getView();
                if (view != null) {
                    emptyStub = (ViewStub) view.findViewById(ViewIds.durec_empty_view);
                    DuEmptyView emptyView = (DuEmptyView) emptyStub.inflate();
                    emptyView.setIcon(DrawableIds.durec_no_music);
                    emptyView.setMessage(StringIds.durec_no_available_music);
                    initEmptyView(emptyView);
                    emptyStub.setVisibility(View.VISIBLE);
                }
            } else {
                emptyStub.setVisibility(View.VISIBLE);
            }
        } else {
            if (emptyStub != null) {
                emptyStub.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Appends the "no music found" layout under the empty message, giving the empty screen the
     * same picker action that the list footer has.
     */
    private void initEmptyView(View emptyView) {
        LinearLayout groupView = (LinearLayout) emptyView.findViewById(ViewIds.durec_empty_message).getParent();

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View layout = inflater.inflate(ResourceIds.durec_video_edit_no_find_music_layout, null, false);

        layout.setBackgroundResource(ColorRes.durec_background);
        layout.setOnClickListener(clickView -> {
            openFilePicker();
            EditStateHelper.onNoFindMusicClicked();
        });

        groupView.addView(layout);
    }

    /**
     * isLastItemVisible and onCreateView cast the result to LinearLayoutManager, so it must stay a
     * LinearLayoutManager or a subclass of it.
     */
    private RecyclerView.LayoutManager createLayoutManager(Context context) {
        return new LinearLayoutManager(context);
    }

    public LocalMusicAdapter getMusicAdapter() {
        return this.musicAdapter;
    }

    /**
     * A null list hides the folder selector. A list titles it with the first group, or with the
     * all-music text when it is empty. Before onCreateView, dirSelectView is null and nothing
     * happens; onCreateView replays the call.
     */
    public void showFolderList(List<MediaGroup> mediaGroups) {
        if (mediaGroups != null && dirSelectView != null) {
            dirSelectView.setVisibility(View.VISIBLE);
            folderAdapter.notifyDataSetChanged();
            if (mediaGroups.size() > 0) {
                MediaGroup item = mediaGroups.get(0);
                dirNameView.setText(item.getBucketName());
                currentDirName = item.getBucketName();
                updateTitle();
            } else {
                dirNameView.setText(StringIds.durec_all_music);
                currentDirName = getString(StringIds.durec_all_music);
                updateTitle();
            }
            adjustPopupHeight();
        } else {
            if (dirSelectView != null) {
                dirSelectView.setVisibility(View.GONE);
            }
        }
    }

    public void setSelectListener(AudioClickListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Needs shadowCover from onCreateView, so it may only be called while the view exists.
     */
    public void setShadowVisible(boolean visible) {
        shadowCover.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Sends the title over a local broadcast instead of setting it on the activity. An empty
     * folder name falls back to the add-music text only while attached, since getString needs a
     * context.
     */
    public void updateTitle() {
        Intent intent = new Intent("com.duapps.recorder.action.SET_TITLE");
        String title = currentDirName;
        if (isAdded() && TextUtils.isEmpty(currentDirName)) {
            title = getString(StringIds.durec_add_music);
        }
        intent.putExtra(Intent.EXTRA_TITLE, title);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        Intent result = null;
        if (resultCode == Activity.RESULT_OK) {
            Uri fileUri = intent.getData();
            RecorderLog.logInfo(TAG, "uri=" + fileUri);
            String path = MediaStoreUtils.getFilePath(getActivity(), fileUri);
            RecorderLog.logInfo(TAG, "path=" + path);

            result = buildIntentForPath(path);
        } else {
            RecorderLog.logInfo(TAG, "result code=" + resultCode);
        }

        finishWithResult(result);
    }

    @Override
    public void onClick(View v) {
        // Toggles the popup. It opens only while the activity is not finishing, and the height is
        // recomputed first because the folder count may have changed since the last load.
        if (v == dirSelectView) {
            if (folderPopup.isShowing()) {
                folderPopup.dismiss();
            } else {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    adjustPopupHeight();
                    setShadowVisible(true);
                    folderPopup.show();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps folders, both adapters and the flags across configuration
        // changes; only the view is rebuilt.
        setRetainInstance(true);
        this.folders = new ArrayList<>();
        // The adapter copies selectListener now, so setSelectListener must be called before
        // onCreate for list rows to receive it.
        this.musicAdapter = new LocalMusicAdapter(folders, selectListener, v -> {
            openFilePicker();

            EditStateHelper.onNoFindMusicClicked();
        });
        folderAdapter = new FolderAdapter(getContext(), folders, StringIds.__picker_video_one_count, StringIds.__picker_video_count, DrawableIds.durec_dir_no_video);
        loadFolders();

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs after every configuration change as well, reattaching the retained adapter to the
        // new RecyclerView.
        View view = inflater.inflate(ResourceIds.durec_video_edit_music_list_layout, container, false);

        recyclerView = (RecyclerView) view.findViewById(ViewIds.rv_list);
        shadowCover = view.findViewById(ViewIds.shadow_cover);
        LinearLayoutManager layoutManager = (LinearLayoutManager) createLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(this.musicAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setPadding(0, 0, 0, getResources().getDimensionPixelOffset(DimenRes.durec_picker_recyclerview_pb));
        initFolderPopup(view);

        recyclerView.addOnScrollListener(scrollListener);

        // Set before the replay check so a load callback that arrives later calls
        // updateScrollState itself.
        viewCreated = true;

        if (dataLoaded) {
            // A null name means showFolderList never took effect, because the callback ran while
            // dirSelectView did not exist.
            if (currentDirName == null) {
                showFolderList(folders.isEmpty() ? null : folders);
            }
            updateScrollState();
        }

        return view;
    }


    @Override
    public void onDestroyView() {
        // The listener field outlives the view in a retained fragment, so it is detached to avoid
        // adding it a second time to the next view's list.
        recyclerView.removeOnScrollListener(scrollListener);
        super.onDestroyView();
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Applies the empty state that the load callback may have recorded before this view
        // existed.
        setEmptyVisible(emptyShown);
    }

    /**
     * Shows at most five rows before the popup scrolls: 3 folders give 3 item heights, 8 folders
     * give 5.
     */
    public void adjustPopupHeight() {
        if (folderAdapter == null) return;

        int count = folderAdapter.getCount();
        if (count >= 5) {
            count = 5;
        }
        if (folderPopup != null) {
            folderPopup.setHeight(count * getResources().getDimensionPixelOffset(DimenRes.durec_picker_item_folder_height));
        }
    }

    /**
     * Shows the items of the group at currentDirectoryIndex in directories, followed by one footer
     * row that opens the external picker.
     */
    public static class LocalMusicAdapter extends SelectableAdapter<RecyclerView.ViewHolder> {
        private static final int ITEM_FOOTER = 0x99;
        private AudioClickListener selectListener;
        private View.OnClickListener footerClickListener;

        public LocalMusicAdapter(List<MediaGroup> folders, AudioClickListener selectListener, View.OnClickListener footerClickListener) {
            super.directories = folders;
            this.selectListener = selectListener;
            this.footerClickListener = footerClickListener;
        }


        /**
         * The footer is counted even with no groups, so an empty list still has one row: 3 songs
         * give 4 rows, with the footer at position 3.
         */
        @Override
        public int getItemCount() {
            int count = 0;
            if (super.directories != null && super.directories.size() > 0) {
                count = super.directories.get(super.currentDirectoryIndex).getItems().size();
            }
            /* 加一个footer */
            count++;
            return count;
        }


        @Override
        public int getItemViewType(int position) {
            // Checked first because the footer position is past the end of the group's items;
            // onCreateViewHolder tells the footer apart only by this number.
            if (position == getItemCount() - 1) {
                return ITEM_FOOTER;
            }

            MediaItem item = (MediaItem) super.directories.get(super.currentDirectoryIndex).getItems().get(position);
            return item.getType().value;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The footer has no data to bind; its click listener is set once in FooterViewHolder.
            if (getItemViewType(position) != ITEM_FOOTER) {
                AudioInfo audioInfo = (AudioInfo) super.directories.get(super.currentDirectoryIndex).getItems().get(position);
                LocalMusicViewHolder musicVh = (LocalMusicViewHolder) holder;
                musicVh.bind(audioInfo, position, super.currentDirectoryIndex);
                // Set on every bind because holders are recycled between rows.
                musicVh.setListener(selectListener);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == ITEM_FOOTER) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                return new FooterViewHolder(inflater.inflate(ResourceIds.durec_video_edit_no_find_music_layout, parent, false));
            } else {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                return new LocalMusicViewHolder(inflater.inflate(ResourceIds.__picker_audio_item, parent, false));
            }
        }

        /**
         * Non-static so it can reach the adapter's footerClickListener.
         */
        private class FooterViewHolder extends RecyclerView.ViewHolder {
            public FooterViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(footerClickListener);
            }
        }


        /**
         * Searches only the group at index 0, whatever group is currently shown.
         */
        public int indexInAllFolder(AudioInfo audioInfo) {
            return directories.get(0).getItems().indexOf(audioInfo);
        }

        public int indexInFolder(AudioInfo audioInfo) {
            // The group id is used directly as a position in directories. That position is correct
            // only when no empty group comes before the item's group, because assignFolderIndexes
            // skips empty groups.
            MediaGroup group = directories.get(audioInfo.getGroupId());
            return group.getItems().indexOf(audioInfo);
        }

        /**
         * Picks the position that matches the group on screen: with group 0 shown it refreshes
         * indexInAll, otherwise indexInFolder. Group 0 is shown by default after each load.
         */
        public void refreshItemAt(int indexInAll, int indexInFolder) {
            if (currentDirectoryIndex == 0) {
                notifyItemChanged(indexInAll);
            } else {
                notifyItemChanged(indexInFolder);
            }
        }
    }
}
