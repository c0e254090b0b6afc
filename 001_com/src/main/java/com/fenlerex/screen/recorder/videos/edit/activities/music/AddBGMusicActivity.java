/*
 * Lets the user place background music clips on a timeline for a video being edited, edit each
 * clip, preview the result and save it back to the shared project. Times live in two frames:
 * source time of the original video, as stored in the project and used for seeking, and edit time
 * on the snippet bar, which is TimelineMapper's timeline time; toEditTime and toSourceTime convert
 * between them. Each clip is a snippet on the bar whose id keys a MusicItem in musicMap, and
 * currentSnippet, set by the bar's center callbacks, decides whether the left button adds or
 * edits. A BGM player is driven by the video player's progress, state and completion callbacks so
 * music follows video playback. Video thumbnails for the bar are decoded on a background handler
 * thread and posted back to the UI thread.
 */
package com.fenlerex.screen.recorder.videos.edit.activities.music;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.LongSparseArray;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlerex.screen.recorder.media.VideoThumbGrabber;
import com.fenlerex.screen.recorder.picture.picker.MusicPickerActivity;
import com.fenlerex.screen.recorder.picture.picker.data.AudioInfo;
import com.fenlerex.screen.recorder.player.exo.ExoMediaPlayer;
import com.fenlerex.screen.recorder.utils.RecorderLog;
import com.fenlerex.screen.recorder.videos.edit.EditStateHelper;
import com.fenlerex.screen.recorder.videos.edit.activities.VideoEditPreviewActivity;
import com.fenlerex.screen.recorder.videos.edit.activities.VideoEditWithPlayerActivity;
import com.fenlerex.screen.recorder.videos.edit.player.VideoEditBGMPlayer;
import com.fenlerex.screen.recorder.videos.edit.player.VideoEditPlayer;
import com.fenlerex.screen.recorder.videos.edit.player.VideoRenderPlayer;
import com.fenlerex.screen.recorder.videos.edit.ui.RangeSeekBarContainer;
import com.fenlerex.screen.recorder.videos.edit.ui.SnippetBgView;
import com.fenlerex.screen.recorder.videos.edit.ui.SnippetSeekBarContainer;
import com.fenlerex.screen.recorder.videos.edit.ui.SnippetTimelineView;

import app.core.BgmPlayer;
import app.core.DebugFlags;
import app.core.DimenRes;
import app.core.DrawableIds;
import app.core.ProjectHolder;
import app.core.ResourceIds;
import app.core.StringIds;
import app.core.ThreadHelper;
import app.core.TimelineMapper;
import app.core.ToastUtils;
import app.core.ViewIds;
import app.core.VideoEditPlayerInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Screen for placing, editing and removing background music clips on the video timeline; clicks
 * from its buttons and the injected volume button all arrive through onClick.
 */
public class AddBGMusicActivity extends VideoEditWithPlayerActivity implements View.OnClickListener {
    private static final String TAG = "AddBGMusicActivity";

    private static final int RESULT_CODE_PICK_MUSIC = 1000;
    private static final int RESULT_CODE_PREVIEW = 1;
    /**
     * One second in milliseconds, the span passed to snippetBar.isValueOccupied before a clip is
     * added.
     */
    private static final long TIME_UNIT = 1000L;

    // ui
    private SnippetSeekBarContainer snippetBar;
    private TextView timeText;
    private TextView leftTimeText;
    private TextView rightTimeText;
    private View musicInfoContainer;
    private TextView musicNameText;
    private ImageView deleteButton;
    private TextView leftButton;
    private TextView previewButton;
    private BgmDialog musicEditDialog;

    private VideoEditPlayerInfo project;

    private VideoThumbGrabber thumbnailExtractor;

    private float audioVolume = 1.0F;

    /**
     * Clip data keyed by snippet id, so an entry and its snippet on the bar share one id;
     * positionLeft and positionRight are kept in source time.
     */
    private final LongSparseArray<VideoEditPlayerInfo.MusicItem> musicMap = new LongSparseArray<>();
    /**
     * Snippet now under the bar's center line, or null when the center sits on empty space.
     */
    private SnippetTimelineView.Snippet currentSnippet;

    private VideoEditBGMPlayer bgmPlayer;
    private ImageView volumeButton;

    /**
     * Renderers enabled while editing here; startPreview copies this list and appends one more for
     * the music.
     */
    private String[] previousRenderers = {
            "SubtitleRender",
            "BackgroundRender",
            "CropRender",
            "RotateRender",
            "PictureRender"
    };

    /**
     * Last playbackState reported by the video player's state listener; the progress listener
     * restarts BGM only while it equals 4.
     */
    private int musicStopState = 1;

    /**
     * Raw video length in milliseconds from the file metadata; stays 0 if that read fails.
     */
    private long videoOriginDuration = 0L;
    /**
     * Length of the edited timeline, derived from videoOriginDuration by TimelineMapper; upper
     * bound for every edit-time value here.
     */
    private long videoEffectiveDuration = 0L;

    /**
     * True when the file's metadata reports an audio track; the volume button is offered only
     * then.
     */
    private boolean needVideoSound;
    /**
     * Makes the snippet restore and thumbnail setup in onPlayerPrepared happen once, even if the
     * player is prepared again.
     */
    private boolean firstLoad = true;

    private MusicThumbHandler musicThumbHandler;

    /**
     * Opens this screen for one video file; NEW_TASK lets a non-activity context launch it, and
     * CLEAR_TOP reuses an existing instance in the task.
     */
    public static void start(Context context, String videoPath) {
        Intent intent = new Intent(context, AddBGMusicActivity.class);
        intent.putExtra("extra_video_path", videoPath);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected int getTitleResId() {
        return StringIds.durec_add_music;
    }

    @Override
    protected int getSaveTextResId() {
        return StringIds.durec_common_ok;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the activity is already finishing after the base setup, nothing below is built.
        if (isFinishing()) {
            return;
        }
        project = ProjectHolder.get();

        // An existing project keeps its video volume; otherwise an empty MusicInfo is created so
        // later code can read project.musicInfo without null checks.
        VideoEditPlayerInfo.MusicInfo musicInfo = project.musicInfo;
        if (musicInfo != null) {
            audioVolume = musicInfo.audioVolume;
        } else {
            project.musicInfo = new VideoEditPlayerInfo.MusicInfo();
        }
        inflateToolContent(ResourceIds.durec_video_edit_add_music_layout);
        setupPlayer();
        loadViews();
        setShouldRestoreState(false);
    }

    @Override
    protected void onPlayerSetup(VideoEditPlayer player) {
        player.enableRenders(previousRenderers);
    }

    @Override
    protected void onPlayerPrepared(VideoEditPlayer player) {
        super.onPlayerPrepared(player);
        if (thumbnailExtractor != null) {
            thumbnailExtractor.setupDecoder();
        }
        if (firstLoad) {
            // Both steps use videoEffectiveDuration, which isValidVideo fills in through
            // updateTimelineDuration.
            initThumbnailDecoration();
            restoreSnippets();
            // The video volume button is shown only when the video has sound and no music clip has
            // been restored.
            volumeButton.setVisibility(needVideoSound && musicMap.size() <= 0 ? View.VISIBLE : View.GONE);
            firstLoad = false;
        }
        updateMusicInfo();
        snippetBar.refresh();
    }

    /**
     * Wires the BGM player to the video player: progress keeps the bar and time label centered and
     * can restart music, state changes pause, reload or reseek music, and completion stops it.
     */
    private void setupPlayer() {
        bgmPlayer = new VideoEditBGMPlayer();
        bgmPlayer.setTimeline(project);
        bgmPlayer.setTracks(project.musicInfo.musics);

        VideoEditPlayer videoPlayer = getPlayer();
        bgmPlayer.setPlayerListener(new BgmPlayer.Listener() {
            @Override
            public void onError(BgmPlayer player, Exception error) {
                // The error callback may come off the main thread, so the toast and player calls
                // are posted to the UI.
                ThreadHelper.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(StringIds.durec_play_audio_error);
                        bgmPlayer.stopPlayback();
                        videoPlayer.pauseAll();
                    }
                });
            }
        });

        videoPlayer.addProgressListener(new VideoRenderPlayer.PlaybackProgressListener() {
            @Override
            public void onProgress(int position, int duration) {
                // Player positions are source time; the bar and label use edit time.
                long centerValue = toEditTime(position);
                // NOTE: 这个时候可以重新获取时间轴居中的时间.
                timeText.setText(RangeSeekBarContainer.formatTimestamp(centerValue, videoEffectiveDuration));
                snippetBar.setSnippetSeekBarCenterValue(centerValue);
                if (videoPlayer.isVideoPlaying()) {
                    if (musicStopState == 4) {
                        bgmPlayer.startAt(position);
                    }
                }
            }
        });

        videoPlayer.addStateListener(new ExoMediaPlayer.StateChangeListener() {
            // Set when state 3 is reported, so the next state 4 reseeks the music to the video
            // position.
            boolean seekNeeded = false;
            boolean lastPlayWhenReady = false;

            @Override
            public void onStateChanged(boolean playWhenReady, int playbackState, int playbackRatio) {
                musicStopState = playbackState;

                if (!playWhenReady) {
                    bgmPlayer.pausePlayback();
                } else {
                    // Only on a false-to-true change of playWhenReady are the tracks reloaded from
                    // musicMap, the chosen video volume applied and the music aligned, so clips
                    // added or edited since the last play are heard.
                    if (!lastPlayWhenReady) {
                        bgmPlayer.setTracks(getMusicList());
                        videoPlayer.setVolume(audioVolume);
                        bgmPlayer.seekTo(videoPlayer.getCurrentPosition());
                    }
                }

                if (playbackState == 3) {
                    seekNeeded = true;
                    bgmPlayer.pausePlayback();
                }

                if (seekNeeded && playbackState == 4) {
                    seekNeeded = false;
                    bgmPlayer.seekTo(videoPlayer.getCurrentPosition());
                }
                lastPlayWhenReady = playWhenReady;
            }
        });

        videoPlayer.addCompletionListener(new ExoMediaPlayer.CompletionListener() {
            @Override
            public void onCompletion(ExoMediaPlayer mp) {
                bgmPlayer.stopPlayback();
            }
        });

        volumeButton = new ImageView(this);
        // At a density of 3, 13.33dp gives 39.99 pixels, rounded to 40.
        int padding = dpToPx(13.33f);
        volumeButton.setPadding(padding, padding, padding, padding);
        volumeButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        volumeButton.setImageResource(DrawableIds.durec_volume_btn_selector);
        volumeButton.setVisibility(View.GONE);
        volumeButton.setOnClickListener(this);
        // The volume button is overlaid on the player view and starts hidden; onPlayerPrepared and
        // onDeleteMusic decide when it shows.
        videoPlayer.addView(volumeButton);
    }

    /**
     * Throws IOException when the grabber cannot open the file, which isValidVideo turns into a
     * rejected video.
     */
    private void prepareVideo(String videoPath) throws IOException {

        thumbnailExtractor = new VideoThumbGrabber();
        int maxGrabSmallWidth = getResources().getDimensionPixelOffset(DimenRes.durec_video_edit_snippet_min_side_max_width);
        thumbnailExtractor.setGrabMaxSmallWidth(maxGrabSmallWidth);
        thumbnailExtractor.setDataSource(videoPath);
    }

    private void loadViews() {
        snippetBar = findViewById(ViewIds.durec_music_snippetbar_container);
        snippetBar.setNeedOccupyChecker(true);
        snippetBar.setCenterSnippetListener(new SnippetTimelineView.SnippetListener() {
            @Override
            public void onSnippetLeaveCenter(SnippetTimelineView.Snippet snippet) {
                currentSnippet = null;
                updateMusicInfo();
            }

            @Override
            public void onSnippetEnterCenter(SnippetTimelineView.Snippet snippet) {
                currentSnippet = snippet;
                updateMusicInfo();
            }

            @Override
            public void onSnippetSelected(SnippetTimelineView.Snippet snippet) {

            }
        });

        snippetBar.setCenterValueChangeListener(new SnippetTimelineView.CenterValueListener() {
            @Override
            public void onCenterValueChanged(long value) {
                // The bar reports edit time; both players seek in source time.
                int time = (int) toSourceTime(value);
                seekTo(time);
                bgmPlayer.seekTo(time);
                timeText.setText(RangeSeekBarContainer.formatTimestamp(value, videoEffectiveDuration));
            }
        });


        snippetBar.setSlideListener(new SnippetTimelineView.SlideListener() {
            private long lastTime = 0L;

            @Override
            public void onSliding(int direction, long value) {
                // Label updates while dragging are limited to one per 100 ms; onSlideEnd resets
                // lastTime so the next drag updates at once.
                if (System.currentTimeMillis() - lastTime >= 100) {
                    lastTime = System.currentTimeMillis();
                    // 1: left handle, 2: right handle
                    if (direction == 1) {
                        if (leftTimeText.getVisibility() == View.GONE) {
                            leftTimeText.setVisibility(View.VISIBLE);
                        }
                        leftTimeText.setText(RangeSeekBarContainer.formatTimestamp(value, videoEffectiveDuration));
                    } else if (direction == 2) {
                        if (rightTimeText.getVisibility() == View.GONE) {
                            rightTimeText.setVisibility(View.VISIBLE);
                        }
                        rightTimeText.setText(RangeSeekBarContainer.formatTimestamp(value, videoEffectiveDuration));
                    }
                }
            }

            @Override
            public void onSlideStart(int direction) {

            }

            @Override
            public void onSlideEnd(int direction) {
                bgmPlayer.seekTo(getPlayer().getCurrentPosition());
                // After a handle drag, the clip under the center takes the snippet's new bounds,
                // converted back to source time.
                if (direction != 0 && currentSnippet != null) {
                    VideoEditPlayerInfo.MusicItem item = musicMap.get(currentSnippet.id);
                    if (item != null) {
                        item.positionLeft = toSourceTime(currentSnippet.start);
                        item.positionRight = toSourceTime(currentSnippet.end);
                    }
                }
                leftTimeText.setVisibility(View.GONE);
                rightTimeText.setVisibility(View.GONE);
                lastTime = 0;
            }
        });

        snippetBar.layoutViews(
                getResources().getDimensionPixelSize(DimenRes.durec_edit_video_snippet_container_height),
                getResources().getDimensionPixelSize(DimenRes.durec_edit_video_snippet_bg_height),
                getResources().getDimensionPixelSize(DimenRes.durec_edit_video_snippet_bg_frame_width)
        );

        timeText = findViewById(ViewIds.durec_music_snippetbar_time);
        leftTimeText = findViewById(ViewIds.durec_music_snippetbar_left_time);
        rightTimeText = findViewById(ViewIds.durec_music_snippetbar_right_time);

        musicInfoContainer = findViewById(ViewIds.add_music_info_container);

        musicNameText = findViewById(ViewIds.add_music_mp3_name);
        deleteButton = findViewById(ViewIds.add_music_delete_mp3);
        deleteButton.setOnClickListener(this);

        leftButton = findViewById(ViewIds.add_music_left_btn);
        leftButton.setOnClickListener(this);

        previewButton = findViewById(ViewIds.add_music_preview_btn);
        previewButton.setOnClickListener(this);

        updateMusicInfo();
    }

    @Override
    public void onClick(View v) {
        // The left button adds music when no clip is at the center and edits the centered clip
        // otherwise.
        if (v == deleteButton) {
            onDeleteMusic();
        } else if (v == leftButton) {
            if (currentSnippet != null) {
                editSelectedMusic();
            } else {
                pickMusic();
            }
        } else if (v == previewButton) {
            startPreview();
        }  else if (v == volumeButton) {
            onVolumeClick();
        }
    }

    private void onVolumeClick() {
        startPlayback();
        showVolumeDialog();
    }

    public void showVolumeDialog() {
        // Only a confirm changes audioVolume; the info row is refreshed whenever the dialog
        // closes.
        new VolumeDialog(this, getVideoPath(), audioVolume, new VolumeDialog.VolumeDialogListener() {
            @Override
            public void onConfirm(float volume) {
                audioVolume = volume;
            }

            @Override
            public void onLoadFailed() {
                ToastUtils.show(StringIds.durec_play_audio_error);
            }

            @Override
            public void onDismissed() {
                updateMusicInfo();
            }

        }).show();
    }

    /**
     * Rebuilds snippets from the saved project: each clip's source bounds are mapped to edit time
     * and clamped, and the clip is re-added under the snippet id returned by the bar.
     */
    private void restoreSnippets() {
        List<VideoEditPlayerInfo.MusicItem> musics = project.musicInfo.musics;
        if (musics != null) {
            for (VideoEditPlayerInfo.MusicItem music : musics) {
                long musicStartTime = music.positionLeft;
                long musicEndTime = music.positionRight;

                long start = toEditTime(musicStartTime);
                long end = toEditTime(musicEndTime);
                // invalid
                if (end <= 0 || start >= videoEffectiveDuration) {
                    continue;
                }
                if (start < 0) {
                    start = 0;
                }
                if (end > videoEffectiveDuration) {
                    end = videoEffectiveDuration;
                }
                // A clip whose range the bar reports as unavailable is dropped; the rest keep
                // their saved source positions and music bounds.
                if (snippetBar.isRangeAvailable(start, end - start)) {
                    long snippetId = snippetBar.getValueAtOffset(start, end - start);
                    addMusicToList(snippetId, music.musicPath, music.musicName, (int) music.musicStartTime, (int) music.musicEndTime, music.musicVolume, (int) music.positionLeft, (int) music.positionRight, music.looper);
                }
            }
        }
    }

    private void pickMusic() {
        startPlayback();

        // When isValueOccupied(TIME_UNIT) is false a toast is shown and the picker is not opened.
        if (!snippetBar.isValueOccupied(TIME_UNIT)) {
            ToastUtils.show(StringIds.durec_subtitle_duration_limit_prompt);
            return;
        }

        Intent intent = new Intent(this, MusicPickerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, RESULT_CODE_PICK_MUSIC);
    }

    private void editSelectedMusic() {
        startPlayback();

        VideoEditPlayerInfo.MusicItem item = musicMap.get(currentSnippet.id);
        if (item != null) {
            // The editor may extend the clip from its left edge up to the start of the next clip
            // or the timeline end, whichever is first.
            int proposedLeft = (int) currentSnippet.start;
            int allowedMax = computeMaxRightTime(currentSnippet.id, proposedLeft);
            int maxPreviewTime = allowedMax - proposedLeft;
            showMusicEditor(currentSnippet.id, maxPreviewTime, item);
        }
    }

    private void updateMusicInfo() {
        if (currentSnippet != null) {
            VideoEditPlayerInfo.MusicItem item = musicMap.get(currentSnippet.id);
            if (item != null) {
                leftButton.setText(StringIds.durec_edit_music);
                musicNameText.setText(item.musicName);
                musicInfoContainer.setVisibility(View.VISIBLE);
            } else {
                leftButton.setText(StringIds.durec_add_music);
                musicNameText.setText("");
                musicInfoContainer.setVisibility(View.INVISIBLE);
            }
        } else {
            leftButton.setText(StringIds.durec_add_music);
            musicNameText.setText("");
            musicInfoContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Removes the centered clip if any; once no clip is left, the video volume button returns for
     * videos with sound.
     */
    private void onDeleteMusic() {
        if (currentSnippet != null) {
            removeMusic(currentSnippet.id);
        }
        startPlayback();

        if (musicMap.size() == 0) {
            getPlayer();
            volumeButton.setVisibility(needVideoSound ? View.VISIBLE : View.GONE);
        }
    }

    private void removeMusic(long snippetId) {
        musicMap.remove(snippetId);
        // The removed id is passed to setCenterValue, as the bar expects for this step.
        snippetBar.setCenterValue(snippetId);
        currentSnippet = null;
        updateMusicInfo();
    }

    /**
     * Creates a clip for the picked audio at a snippet the bar chooses for its duration, then
     * opens the editor on it.
     */
    private void addSelectedMusic(AudioInfo musicInfo) {
        volumeButton.setVisibility(View.GONE);

        if (!snippetBar.isValueOccupied(TIME_UNIT)) {
            return;
        }
        long snippetId = snippetBar.getValueForPosition(musicInfo.getAudioDuration());
        SnippetTimelineView.Snippet snippet = snippetBar.getSnippetAtValue(snippetId);
        int leftOffset = (int) snippet.start;
        int rightOffset = (int) snippet.end;

        // Example: timeline 20000 ms, other clips start at 5000 and 12000, new clip starts at
        // 6000; the limit is 12000 and maxPreviewTime is 6000.
        int maxRightTime = computeMaxRightTime(snippetId, leftOffset);

        int musicDuration = (int) musicInfo.getAudioDuration();
        boolean shouldTrim = false;
        int maxPreviewTime = maxRightTime - leftOffset;
        // When the free room exceeds the audio length, the clip is stretched to the whole room and
        // set to loop; e.g. room 9000 ms and audio 4000 ms gives rightOffset at the limit and
        // looper true.
        if (maxPreviewTime > musicDuration) {
            shouldTrim = true;
            rightOffset = maxRightTime;
        }

        String musicPath = musicInfo.getPath();
        String musicName = musicInfo.getDisplayName();
        int startTime = 0;
        int endTime = (int) musicInfo.getAudioDuration();
        float volume = 1.0F;

        // Clip bounds are stored in source time; the music itself plays from 0 to its full
        // duration at volume 1.
        int positionLeft = (int) toSourceTime(leftOffset);
        int positionRight = (int) toSourceTime(rightOffset);
        boolean looper = shouldTrim;

        addMusicToList(snippetId, musicPath, musicName, startTime, endTime, volume, positionLeft, positionRight, looper);

        if (shouldTrim) {
            // Only a stretched clip needs its snippet resized; otherwise the bar's own snippet
            // bounds already match.
            snippetBar.addSnippet(snippetId, leftOffset, rightOffset);
        }

        updateMusicInfo();
        if (DebugFlags.debugEnabled) {
            RecorderLog.logInfo(TAG, "leftProgress:" + leftOffset);
            RecorderLog.logInfo(TAG, "maxRightProgress:" + maxRightTime);
            RecorderLog.logInfo(TAG, "maxPreviewTime:" + maxPreviewTime);
        }

        showMusicEditor(snippetId, maxPreviewTime, musicMap.get(snippetId));
    }

    /**
     * Creates a new MusicItem for the id, replacing any entry already under that id.
     */
    private void addMusicToList(long id, String musicPath, String musicName, int musicStartTime, int musicEndTime, float musicVolume, int positionLeft, int positionRight, boolean looper) {
        VideoEditPlayerInfo.MusicItem musicItem = new VideoEditPlayerInfo.MusicItem();
        musicItem.id = id;
        musicItem.musicName = musicName;
        musicItem.musicPath = musicPath;
        musicItem.musicStartTime = musicStartTime;
        musicItem.musicEndTime = musicEndTime;
        musicItem.musicVolume = musicVolume;
        musicItem.looper = looper;
        musicItem.positionLeft = positionLeft;
        musicItem.positionRight = positionRight;
        musicMap.put(id, musicItem);

        RecorderLog.logInfo(TAG, "addMusicToList:" + musicItem.toString());
    }

    private void showMusicEditor(long id, int maxPreviewTime, VideoEditPlayerInfo.MusicItem item) {
        final int editLimit = maxPreviewTime;
        // Speed changes are passed along when present; maxPreviewTime bounds how long the clip may
        // run on the timeline.
        musicEditDialog = new BgmDialog(this, getVideoPath(), audioVolume, project.speedInfo != null ? project.speedInfo.speeds : null, needVideoSound, maxPreviewTime, item,
                new BgmDialog.BgmDialogListener() {

                    @Override
                    public void onLoadFailed() {
                        // A clip whose audio cannot load is removed again from the map and the
                        // center state.
                        removeMusic(id);
                        ToastUtils.show(StringIds.durec_play_audio_error);
                    }

                    @Override
                    public void onDismissed(boolean abnormal) {
                    }

                    @Override
                    public void onConfirm(float videoVolume, float musicVolume, boolean looper, Pair<Integer, Integer> musicShown) {
                        audioVolume = videoVolume;
                        int startTime = (int) toEditTime(item.positionLeft);
                        int duration = musicShown.second - musicShown.first;
                        int endTime = startTime + duration;
                        if (looper) {
                            endTime = startTime + editLimit;
                        } else {
                            // Example: start 2000, range 1000 to 4000 and limit 5000 give end
                            // 5000; with looping the end would be 7000.
                            endTime = Math.min(endTime, startTime + editLimit);
                        }

                        // The snippet is redrawn in edit time, while the stored item gets the same
                        // bounds in source time.
                        snippetBar.addSnippet(id, startTime, endTime);

                        int positionLeft = (int) toSourceTime(startTime);
                        int positionRight = (int) toSourceTime(endTime);
                        updateMusicItem(id, musicShown.first, musicShown.second, positionLeft, positionRight, musicVolume, looper);
                    }
                }
        );
        musicEditDialog.show();
    }

    private void updateMusicItem(long id, int musicStartTime, int musicEndTime, int positionLeft, int positionRight, float musicVolume, boolean looper) {
        VideoEditPlayerInfo.MusicItem item = musicMap.get(id);
        if (item != null) {
            item.musicStartTime = musicStartTime;
            item.musicEndTime = musicEndTime;
            item.musicVolume = musicVolume;
            item.looper = looper;
            item.positionLeft = positionLeft;
            item.positionRight = positionRight;
            RecorderLog.logInfo(TAG, "updateMusic"+item.toString());
        }
    }

    /**
     * Writes the current clips and volume into the shared project and opens the preview with the
     * music renderer appended; a confirmed preview comes back through onActivityResult and saves.
     */
    private void startPreview() {
        VideoEditPlayerInfo project = ProjectHolder.get();

        if (project.musicInfo == null) {
            project.musicInfo = new VideoEditPlayerInfo.MusicInfo();
        }

        // An empty map is stored as null rather than an empty list, matching saveAndFinish and the
        // null check in shouldConfirmExit.
        if (musicMap.size() > 0) {
            project.musicInfo.musics = getMusicList();
        } else {
            project.musicInfo.musics = null;
        }
        project.musicInfo.audioVolume = audioVolume;

        int originSize = previousRenderers.length;
        String[] renderers = Arrays.copyOf(previousRenderers, originSize + 1);
        renderers[previousRenderers.length] = "BGMRender";
        VideoEditPreviewActivity.launchWithConfirm(this, project, renderers, RESULT_CODE_PREVIEW, "addMusic", 14);
    }

    @Override
    protected void saveVideo() {
        saveAndFinish();
    }

    private void saveAndFinish() {
        if (musicMap.size() > 0) {
            project.musicInfo.musics = getMusicList();
        } else {
            project.musicInfo.musics = null;
        }

        project.musicInfo.audioVolume = audioVolume;

        ProjectHolder.save(project);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RESULT_CODE_PICK_MUSIC) {
            if (resultCode == RESULT_OK && data != null) {
                // Only the first selected audio is used.
                ArrayList<AudioInfo> medias = data.getParcelableArrayListExtra("SELECTED_MEDIAS");
                if (medias != null && medias.size() > 0) {
                    addSelectedMusic(medias.get(0));
                    EditStateHelper.onMusicAdded();
                }
            }
        } else if (requestCode == RESULT_CODE_PREVIEW) {
            if (resultCode == RESULT_OK) {
                saveAndFinish();
            }
        }
    }

    /**
     * Maps a source time onto the edit timeline and clamps it into 0 to videoEffectiveDuration;
     * with no project the value passes through unclamped.
     */
    private long toEditTime(long videoTime) {
        if (project == null) {
            return videoTime;
        }
        long v = TimelineMapper.toTimelineTime(project, videoTime);
        if (v < 0) {
            v = 0;
        }
        if (v > videoEffectiveDuration) {
            v = videoEffectiveDuration;
        }
        return v;
    }

    /**
     * Inverse of toEditTime, without clamping.
     */
    private long toSourceTime(long time) {
        if (project == null) {
            return time;
        }
        return TimelineMapper.toSourceTimeOf(project, time);
    }

    @Override
    protected boolean shouldConfirmExit() {
        VideoEditPlayerInfo originalProject = project;
        if (originalProject.musicInfo.audioVolume != audioVolume) {
            RecorderLog.logInfo(TAG, "audio volume different\n");
            RecorderLog.logInfo(TAG, "ori:" + project.musicInfo.audioVolume + "\n");
            RecorderLog.logInfo(TAG, "new:" + audioVolume + "\n");
            return true;
        }
        if (originalProject.musicInfo.musics != null) {
            if (originalProject.musicInfo.musics.size() != musicMap.size()) {
                RecorderLog.logInfo(TAG, "music size different\n");
                RecorderLog.logInfo(TAG, "ori:" + project.musicInfo.musics.size() + "\n");
                RecorderLog.logInfo(TAG, "new:" + musicMap.size() + "\n");
                return true;
            } else {
                List<VideoEditPlayerInfo.MusicItem> oriMusics = originalProject.musicInfo.musics;
                List<VideoEditPlayerInfo.MusicItem> newMusics = getMusicList();
                // Saved lists come from getMusicList, so comparing by index against a freshly
                // sorted list lines up clips by start time.
                for (int i = 0; i < newMusics.size(); i++) {
                    if (!oriMusics.get(i).equals(newMusics.get(i))) {
                        RecorderLog.logInfo(TAG, "music content different\n");
                        RecorderLog.logInfo(TAG, "ori:" + oriMusics.get(i).toString() + "\n");
                        RecorderLog.logInfo(TAG, "new:" + newMusics.get(i).toString() + "\n");
                        return true;
                    }
                }
            }
        } else {
            if (musicMap.size() > 0) {
                RecorderLog.logInfo(TAG, "add music different\n");
                return true;
            }
        }
        return false;
    }

    /**
     * Collects the clips and orders them by their source start time.
     */
    private List<VideoEditPlayerInfo.MusicItem> getMusicList() {
        List<VideoEditPlayerInfo.MusicItem> list = new ArrayList<>();
        for (int i = 0; i < musicMap.size(); i++) {
            list.add(musicMap.valueAt(i));
        }
        Collections.sort(list, new Comparator<VideoEditPlayerInfo.MusicItem>() {
            @Override
            public int compare(VideoEditPlayerInfo.MusicItem o1, VideoEditPlayerInfo.MusicItem o2) {
                // The long difference is clamped to -1, 0 or 1 before the int cast, so a large gap
                // cannot overflow and flip the sign.
                return (int) Math.max(Math.min(o1.positionLeft - o2.positionLeft, 1), -1);
            }
        });
        return list;
    }

    @Override
    public String getPageName() {
        return "GAConstants.SCREEN_VIDEO_EDIT_ADD_MUSIC";
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing stops every audio source and frees the thumbnail decoder; onPlayerPrepared sets
        // the decoder up again.
        if (musicEditDialog != null) {
            musicEditDialog.stopPlayback();
        }
        if (thumbnailExtractor != null) {
            thumbnailExtractor.releaseDecoder();
        }
        if (bgmPlayer != null) {
            bgmPlayer.stopPlayback();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bgmPlayer != null) {
            bgmPlayer.stopPlayback();
        }
        // Queued thumbnail requests are dropped, and the grabber is released on the handler thread
        // after any decode already running has finished.
        if (musicThumbHandler != null) {
            musicThumbHandler.removeCallbacksAndMessages(null);
            final VideoThumbGrabber extractor = thumbnailExtractor;
            if (extractor != null) {
                musicThumbHandler.post(extractor::releaseThumbGrabber);
            }
            // quitSafely lets the release posted just above run before the looper stops.
            musicThumbHandler.getLooper().quitSafely();
        } else if (thumbnailExtractor != null) {
            thumbnailExtractor.releaseThumbGrabber();
        }
    }

    /**
     * Reads the duration and audio-track flag from the file; a missing or unparsable duration
     * throws a runtime error that is swallowed, leaving earlier values in place.
     */
    public void loadAudioMetadata(String videoPath) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(videoPath);
            videoOriginDuration = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            needVideoSound = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO) != null;
        } catch (RuntimeException ignored) {
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    protected boolean isValidVideo(String videoPath) {
        // Metadata and the effective duration are loaded first, since the timeline code depends on
        // them.
        loadAudioMetadata(videoPath);
        updateTimelineDuration();
        try {
            prepareVideo(videoPath);
            if (thumbnailExtractor != null) {
                // The decoder is freed right after the grabber opens; it is set up again once the
                // player is prepared.
                thumbnailExtractor.releaseDecoder();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private void updateTimelineDuration() {
        videoEffectiveDuration = TimelineMapper.getEffectiveDurationOf(project, videoOriginDuration);
    }

    public void initThumbnailDecoration() {

        // A dedicated thread runs thumbnail decoding so the UI thread does not block on it.
        HandlerThread thread = new HandlerThread("MusicImageGetHandler");
        thread.start();
        musicThumbHandler = new MusicThumbHandler(thread.getLooper());

        snippetBar.setDuration(videoEffectiveDuration);
        snippetBar.setDecoration(new SnippetBgView.ItemDecorator() {
            @Override
            public void bindItem(SnippetBgView.ContentViewHolder contentViewHolder, int position) {
                // A recycled holder may still have a request queued for its old position, so that
                // request and any for the new position are dropped before one fresh request is
                // sent.
                musicThumbHandler.removeMessages(contentViewHolder.position);
                contentViewHolder.position = position;
                musicThumbHandler.removeMessages(position);
                Message message = musicThumbHandler.obtainMessage(position, contentViewHolder);
                message.arg1 = getCount();
                message.sendToTarget();
            }

            @Override
            public int getCount() {
                // One thumbnail per two seconds of timeline, rounded up; 7000 ms gives ceil(3.5),
                // which is 4.
                long time = (long) Math.ceil(videoEffectiveDuration * 1.0f / 2000);
                return (int) (time);
            }
        });

        snippetBar.updateRatio();
    }

    private int dpToPx(float dpValue) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics()));
    }

    /**
     * Returns the earliest start, in edit time, of any other clip that begins after leftOffset, or
     * videoEffectiveDuration if there is none.
     */
    private int computeMaxRightTime(long snippetId, int leftOffset) {
        long maxRightTime = videoEffectiveDuration;
        for (int i = 0; i < musicMap.size(); i++) {
            if (snippetId == musicMap.keyAt(i)) {
                continue;
            }
            VideoEditPlayerInfo.MusicItem musicItem = musicMap.valueAt(i);
            int musicStart = (int) toEditTime(musicItem.positionLeft);
            if (musicStart > leftOffset) {
                maxRightTime = Math.min(maxRightTime, musicStart);
            }
        }
        return (int) maxRightTime;
    }


    /**
     * Runs on the thumbnail thread; each message carries a position in what, the view holder in
     * obj and the thumbnail count in arg1.
     */
    private class MusicThumbHandler extends Handler {

        MusicThumbHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            final int position = msg.what;
            final SnippetBgView.ContentViewHolder bindHolder = (SnippetBgView.ContentViewHolder) msg.obj;
            int count = msg.arg1;
            VideoThumbGrabber imageGetter = thumbnailExtractor;
            if (imageGetter == null) {
                return;
            }
            // Example: timeline 8000 ms, count 4, position 3 gives 8000 × 2 / 4 = 4000 ms edit
            // time, mapped to source time and multiplied by 1000 for the grabber call.
            int time = (int) ((videoEffectiveDuration * (position - 1) / (count)));
            long thumbTime = toSourceTime(time);
            final Bitmap bitmap = imageGetter.getThumbnailAt(thumbTime * 1000, false);
            if (bitmap == null) {
                return;
            }
            ThreadHelper.runOnUi(new Runnable() {
                @Override
                public void run() {
                    // The holder may have been rebound while decoding, so the bitmap is applied
                    // only if it still shows the requested position.
                    if (bindHolder.getAdapterPosition() == position) {
                        bindHolder.imageView.setImageBitmap(bitmap);
                    }
                }
            });

        }
    }
}
