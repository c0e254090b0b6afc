/*
 * Shows the result screen after a video or GIF edit: a thumbnail with title, size and (for videos)
 * duration, plus a row of quick-share targets. The launch helpers pack the path, type, watermark
 * flag and a VideoInfo into the Intent, and onCreate unpacks them before building any views.
 * Thumbnail metadata and the list of share apps are each loaded on a background thread and then
 * applied on the UI thread. A local broadcast receiver closes the screen when the file it shows is
 * deleted elsewhere. Picking a quick-share target shares the file, records the time and closes the
 * page.
 */
package com.fenlerex.screen.recorder.videos.edit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenlerex.screen.recorder.base.BaseActivity;
import com.fenlerex.screen.recorder.picture.picker.MediaPreview;
import com.fenlerex.screen.recorder.provider.entity.VideoInfo;
import com.fenlerex.screen.recorder.ui.DurecDialog;
import com.fenlerex.screen.recorder.utils.PackageUtils;
import com.fenlerex.screen.recorder.utils.FlavorUtils;
import com.fenlerex.screen.recorder.utils.StringFormatUtil;
import com.fenlerex.screen.recorder.utils.TimeFormatUtil;

import app.core.AppItem;
import app.core.AppNavigator;
import app.core.DrawableIds;
import app.core.MediaUriUtils;
import app.core.ResourceIds;
import app.core.ShareHistory;
import app.core.ShareUriHelper;
import app.core.ShareUtils;
import app.core.StringIds;
import app.core.ThreadHelper;
import app.core.ToastUtils;
import app.core.VideoInfoFactory;
import app.core.ViewIds;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DuVideoEditResultActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Looked up in initViews.
     */
    private CardView adContainer;

    private ImageView thumbView;
    private TextView durationView;
    private TextView titleView;
    private TextView sizeView;

    /**
     * Absolute path of the file on show. parseIntentExtras has confirmed it existed as a regular
     * file. It is also the key the delete receiver compares against.
     */
    private String videoPath;

    private DurecDialog dialog;

    /**
     * Selects the media mode: 0 is a video and 4 is a GIF image. Any other value gets none of the
     * type-specific branches in initViews, queryShareTargets or the share handlers.
     */
    private int type = 0;

    private boolean watermark = false;

    /**
     * Unparcelled from the nested "bundle" extra. Its business flags decide whether a video share
     * carries the ad description.
     */
    private VideoInfo videoInfo;

    /**
     * Set to true once a video share starts from a quick-share slot.
     */
    private boolean hasShared;

    /**
     * Either action finishes the page, but only when the path extra equals this page's path
     * exactly. Deletions of other files are ignored.
     */
    private BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, "com.fenlerex.screen.recorder.action.DELETE_VIDEO")) {
                String videoPath = intent.getStringExtra("key_video_path");
                // The extra is read under a different key for each action. A video delete uses
                // key_video_path and an image removal uses key_image_path, but both are compared
                // with the same field.
                if (TextUtils.equals(videoPath, DuVideoEditResultActivity.this.videoPath)) {
                    finish();
                }
            } else if (TextUtils.equals(action, "com.fenlerex.screen.recorder.action.REMOVE_IMAGE")) {
                String videoPath = intent.getStringExtra("key_image_path");
                if (TextUtils.equals(videoPath, DuVideoEditResultActivity.this.videoPath)) {
                    finish();
                }
            }
        }
    };

    public static void launch(Context context, String videoPath, boolean watermark) {
        DuVideoEditResultActivity.launchWithInfo(context, videoPath, watermark, new VideoInfo(), 0);
    }

    public static void launchWithType(Context context, String videoPath, int type) {
        DuVideoEditResultActivity.launchWithInfo(context, videoPath, false, new VideoInfo(), type);
    }

    /**
     * The VideoInfo is wrapped in its own Bundle under "bundle". parseIntentExtras unwraps it with
     * the same two keys, so these key names must change together.
     */
    public static void launchWithInfo(Context context, String videoPath, boolean watermark, VideoInfo videoInfo, int type) {
        Intent intent = new Intent(context, DuVideoEditResultActivity.class);

        intent.putExtra("type", type);

        intent.putExtra("extra_path", videoPath);
        intent.putExtra("extra_watermark", watermark);

        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_video_info", videoInfo);
        intent.putExtra("bundle", bundle);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the extras are rejected, the method returns before the layout is set and before the
        // receiver is registered.
        if (!parseIntentExtras(this)) {
            finish();
            return;
        }

        setContentView(ResourceIds.durec_video_edit_result);

        initViews();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fenlerex.screen.recorder.action.DELETE_VIDEO");
        filter.addAction("com.fenlerex.screen.recorder.action.REMOVE_IMAGE");
        LocalBroadcastManager.getInstance(this).registerReceiver(deleteReceiver, filter);
    }

    /**
     * Returns false and shows a "not found" toast if the path is null or empty, does not exist, or
     * is a directory. Example: a path that points to a folder fails the isFile check. Fields are
     * assigned only after the path passes.
     */
    private boolean parseIntentExtras(Context context) {
        Intent intent = getIntent();

        String videoPath = intent.getStringExtra("extra_path");
        if (TextUtils.isEmpty(videoPath) || !new File(videoPath).exists() || !(new File(videoPath).isFile())) {
            ToastUtils.show(context, StringIds.durec_video_not_found);
            return false;
        }

        this.videoPath = videoPath;
        this.type = intent.getIntExtra("type", 0);
        this.watermark = intent.getBooleanExtra("extra_watermark", false);
        Bundle bundle = intent.getBundleExtra("bundle");
        this.videoInfo = bundle.getParcelable("extra_video_info");

        return true;
    }

    private void releaseResources() {
    }

    @Override
    protected void onDestroy() {
        if (dialog != null) {
            dialog.dismiss();
        }

        // onCreate can return before registering when the extras are rejected, so this can run
        // with the receiver never registered. Any exception from the unregister is swallowed.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(deleteReceiver);
        } catch (Exception e) {

        }

        releaseResources();

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Clears Glide's request on the thumbnail so a GIF still loading stops writing into the view
     * once the page is closing. thumbView is null when onCreate finished early.
     */
    @Override
    public void finish() {
        super.finish();
        if (thumbView != null) {
            Glide.with(this).clear(thumbView);
        }
    }

    @Override
    public String getPageName() {
        return "视频编辑结果页";
    }

    /**
     * Only the video mode wires the play button and pulls metadata. The GIF mode hides play and
     * duration, makes the thumbnail open the preview, and reads file info directly. Both modes
     * load share targets.
     */
    private void initViews() {
        setupTitleBar();

        thumbView = findViewById(ViewIds.video_thumb_view);
        durationView = findViewById(ViewIds.video_duration);
        titleView = findViewById(ViewIds.video_title);
        sizeView = findViewById(ViewIds.video_size);

        adContainer = findViewById(ViewIds.ad_container);
        ImageView playBtn = findViewById(ViewIds.play_btn);
        if (type == 0) {
            playBtn.setOnClickListener(this);
            loadThumbnailAsync();
        } else if (type == 4) {
            playBtn.setVisibility(View.GONE);
            durationView.setVisibility(View.GONE);
            thumbView.setOnClickListener(this);
            showFileInfo();
        }

        loadShareTargetsAsync();
    }

    /**
     * Asks PackageManager for activities that accept ACTION_SEND of the current MIME type and
     * turns each into an AppItem. Each item carries its last share time for this type and a
     * priority from resolveShareType. The list is then sorted by AppItem's natural ordering, so
     * the head of the list fills the quick-share slots. This runs off the UI thread because
     * loading labels and icons can be slow.
     */
    private List<AppItem> queryShareTargets() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (type == 0) {
            shareIntent.setType("video/*");
        } else if (type == 4) {
            shareIntent.setType("image/gif");
        }
        PackageManager pm = getPackageManager();
        List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(shareIntent, 0);
        List<AppItem> list = new ArrayList<>();
        for (ResolveInfo info : resolveInfoList) {
            AppItem item = new AppItem();
            item.packageName = info.activityInfo.packageName;
            item.className = info.activityInfo.name;
            item.label = info.loadLabel(pm).toString();
            PackageUtils.getAppName(this, info.activityInfo.packageName);
            item.icon = info.loadIcon(pm);
            item.lastUsedTime = ShareHistory.getInstance(this).getLastShareTime(info.activityInfo.name, type);
            item.priority = resolveShareType(item.packageName, item.className);
            list.add(item);
        }
        Collections.sort(list);
        return list;
    }

    private void loadShareTargetsAsync() {
        ThreadHelper.runInBackground(() -> {
            List<AppItem> shareTargets = queryShareTargets();
            runOnUiThread(() -> {
                // The query can finish after the user has left. This check keeps views from being
                // bound on a finishing or destroyed activity.
                if (!isFinishing() && !isDestroyed()) {
                    populateShareItems(shareTargets);
                }
            });
        });
    }

    /**
     * Fills slots 0–2 with the first min(3, size) sorted targets and always fills slot 3 with the
     * chooser entry. Example: with 2 targets, slots 0 and 1 show apps, slot 2 stays INVISIBLE and
     * keeps its space, and slot 3 shows "more".
     */
    private void populateShareItems(List<AppItem> list) {
        int shareSize = list.size();
        LinearLayout shareLayout = findViewById(ViewIds.share_content_line_1);
        addShareItemViews(shareLayout);
        int itemCount = Math.min(3, shareSize);
        for (int i = 0; i < itemCount; i++) {
            AppItem item = list.get(i);
            View view = shareLayout.getChildAt(i);
            view.setVisibility(View.VISIBLE);
            new ShareItemHolder(view).bind(item);
        }

        // The last slot always opens the system chooser
        shareLayout.getChildAt(3).setVisibility(View.VISIBLE);
        new ShareItemHolder(shareLayout.getChildAt(3)).bindMore();
    }

    /**
     * Inflates exactly four item views into the row, all INVISIBLE, and populateShareItems relies
     * on children 0–3 existing. Inflating with attachToRoot true appends each view, so calling
     * this twice would leave eight children.
     */
    private void addShareItemViews(LinearLayout shareLayout) {
        LayoutInflater inflater = LayoutInflater.from(this);
        int childCount = 4;
        for (int i = 0; i < childCount; i++) {
            inflater.inflate(ResourceIds.durec_video_edit_result_share_item_layout, shareLayout, true);
        }

        for (int i = 0; i < childCount; i++) {
            shareLayout.getChildAt(i).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Wraps an already-inflated share slot so it can be bound to a target or to the chooser. It
     * extends ViewHolder only for its itemView holder and is never used in a RecyclerView.
     */
    class ShareItemHolder extends RecyclerView.ViewHolder {
        View itemLayout;
        ImageView iconView;
        TextView labelView;

        public ShareItemHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(ViewIds.durec_share_item_layout);
            iconView = itemView.findViewById(ViewIds.durec_share_icon);
            labelView = itemView.findViewById(ViewIds.durec_share_label);
        }

        public void bind(AppItem item) {
            labelView.setText(item.label);
            iconView.setImageDrawable(item.icon);
            // On click, a video is shared directly to the chosen component, with the ad
            // description when VideoInfo marks primary or secondary business. A primary-business
            // share also broadcasts the promotion notice. A GIF is shared as an image. In both
            // cases the share time is stored per class name and type, which feeds later sorting,
            // and the page closes.
            itemLayout.setOnClickListener(v -> {
                if (type == 0) {
                    if (videoInfo.isPrimaryBusiness()) {
                        ShareUtils.shareVideo(DuVideoEditResultActivity.this,
                                item, videoPath, videoInfo.getAdDesc());
                        notifyYoutubeShare(item);
                    } else if (videoInfo.isSecondaryBusiness()) {
                        ShareUtils.shareVideo(DuVideoEditResultActivity.this,
                                item, videoPath, videoInfo.getAdDesc());
                    } else {
                        ShareUtils.shareVideo(DuVideoEditResultActivity.this, item, videoPath);
                    }
                    recordShareStat(item.packageName + "#" + item.className, videoPath, watermark);
                    hasShared = true;
                } else if (type == 4) {
                    ShareUtils.shareImage(DuVideoEditResultActivity.this, item, videoPath);
                }

                ShareHistory.getInstance(getApplicationContext())
                        .setLastShareTime(item.className, type, System.currentTimeMillis());
                finish();
            });
        }

        public void bindMore() {
            labelView.setText(StringIds.durec_scene_share_more_apps);
            iconView.setImageResource(DrawableIds.durec_icon_share_more);
            // Opens a general share flow rather than a fixed component. Unlike bind, it neither
            // records share history nor finishes the page.
            itemLayout.setOnClickListener(v -> {
                if (type == 0) {
                    if (videoInfo.isPrimaryBusiness()) {
                        ShareUtils.shareVideo(DuVideoEditResultActivity.this, videoPath, videoInfo.getAdDesc());
                    } else if (videoInfo.isSecondaryBusiness()) {
                        ShareUtils.shareVideo(DuVideoEditResultActivity.this, videoPath, videoInfo.getAdDesc());
                    } else {
                        ShareUtils.shareVideo(DuVideoEditResultActivity.this, videoPath, "");
                    }
                } else if (type == 4) {
                    ArrayList<String> files = new ArrayList<>(1);
                    files.add(videoPath);
                    ShareUtils.shareImages(DuVideoEditResultActivity.this, files);
                }
            });
        }
    }

    /**
     * Priority used when sorting share targets. The FSE flavor ranks by package through
     * ShareUriHelper, and other builds classify by package and class through MediaUriUtils.
     */
    private int resolveShareType(String pkgName, String className) {
        if (FlavorUtils.isFseEnabled(this)) {
            return ShareUriHelper.getShareIndex(getApplicationContext(), pkgName);
        }
        return MediaUriUtils.classifyShareTarget(pkgName, className);
    }

    /**
     * The UI half tolerates missing keys: no thumb shows the placeholder, and no duration or size
     * shows as 0. A missing title calls setText with null. The map is cleared once its values are
     * applied.
     */
    private void loadThumbnailAsync() {
        ThreadHelper.runInBackground(() -> {
            Map<String, Object> info = loadVideoMetadata(videoPath);

            runOnUiThread(() -> {
                Object temp = info.get("thumb");
                Bitmap bitmap = temp == null ? null : (Bitmap) temp;
                temp = info.get("durationMs");
                long videoDuration = temp == null ? 0 : (long) temp;
                if (bitmap != null) {
                    thumbView.setImageBitmap(bitmap);
                } else {
                    thumbView.setImageResource(DrawableIds.durec_local_video_placeholder);
                }

                durationView.setText(TimeFormatUtil.formatDuration(videoDuration));

                titleView.setText((String) info.get("title"));

                temp = info.get("size");
                long videoSize = temp == null ? 0 : (long) temp;
                sizeView.setText(getString(StringIds.durec_video_size, StringFormatUtil.formatMegabytes(videoSize)));

                info.clear();
            });
        });
    }

    /**
     * Collects durationMs, thumb, title and size. The keys are filled in order, and any
     * RuntimeException stops collection at that point. For example, a null or non-numeric duration
     * makes parseInt throw NumberFormatException, so the map comes back empty. The retriever is
     * always released in finally.
     */
    private Map<String, Object> loadVideoMetadata(String path) {
        Map<String, Object> info = new HashMap<>(2);
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        try {
            metadataRetriever.setDataSource(path);

            String durationStr = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long duration = Integer.parseInt(durationStr);
            info.put("durationMs", duration);

            // Time 0 asks for a frame at the very start of the video, which becomes the thumbnail.
            Bitmap thumb = metadataRetriever.getFrameAtTime(0);
            info.put("thumb", thumb);

            VideoInfo videoInfo = VideoInfoFactory.createFromPath(this, path);
            if (videoInfo != null) {
                info.put("title", videoInfo.getFileTitle());
                info.put("size", videoInfo.getFileSize());
            }
        } catch (RuntimeException e) {

        } finally {
            try {
                metadataRetriever.release();
            } catch (RuntimeException | IOException e) {

            }
        }

        return info;
    }

    /**
     * Title is the file name minus its last extension. Example: "clip.final.gif" gives
     * "clip.final", and "clip" with no dot gives "clip". Glide decodes the file as an animated GIF
     * with disk caching off, so every load reads the file itself.
     */
    private void showFileInfo() {
        File file = new File(videoPath);
        String fileName = file.getName();
        int dotIndex = fileName.lastIndexOf(".");
        String title = fileName.substring(0, dotIndex < 0 ? fileName.length() : dotIndex);
        String size = StringFormatUtil.formatMegabytes(file.length());

        titleView.setText(title);
        sizeView.setText(getString(StringIds.durec_video_size, size));

        Glide.with(this)
                .asGif().load(videoPath)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(thumbView);
    }

    private void setupTitleBar() {
        TextView textView = findViewById(ViewIds.durec_title);
        textView.setText(StringIds.durec_common_share);
        findViewById(ViewIds.durec_back).setOnClickListener(this);
    }

    private void onPlayClicked() {
    }

    private void recordShareStat(String pkgName, String videoPath, boolean watermark) {
        String tip = "edit_" + pkgName + "_" + ShareUtils.getAttachInfo(videoPath);
    }

    /**
     * The thumbnail click is only registered in GIF mode. It opens the single file in the media
     * preview at position 0 as a new task.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.durec_back) {
            finish();
        } else if (id == ViewIds.play_btn) {
            AppNavigator.openPlayer(this, videoPath, "editResult");
            onPlayClicked();
        } else if (id == ViewIds.video_thumb_view) {
            ArrayList<String> images = new ArrayList<>();
            images.add(videoPath);
            MediaPreview.MediaPreviewBuilder builder = MediaPreview.newBuilder();
            builder.setPreviewPaths(images);//传入预览图片列表
            builder.setCurrentItem(0);//传入打开的图片位置position
            builder.setFrom("videoEdit");//传入预览来源
            builder.startNewTask(getApplicationContext());
        }
    }

    /**
     * Sends the promotion broadcast with the path and ad ids only when the chosen target's package
     * equals the one checked here. Any other target, or a null item, sends nothing.
     */
    private void notifyYoutubeShare(AppItem shareApp) {
        if (shareApp != null && "com.google.android.youtube".equals(shareApp.packageName)) {
            Intent intent = new Intent("action_share_promoted_video_to_ytb");
            intent.putExtra("path", videoPath);
            intent.putExtra("ad_set_id", videoInfo.getAdSetId());
            intent.putExtra("ad_id", videoInfo.getAdId());
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }
}
