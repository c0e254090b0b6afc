/*
 * Hosts a GL-backed ExoPlayer video view inside an editing player and shows an edited timeline,
 * optionally framed by intro and outro sections, on one seek bar. bindViews routes every player
 * callback through private forwarders to listener lists. The prepared callback applies the edit
 * info, attaches each render component and replays any seek asked for before the duration was
 * known. Positions are mapped between the seek bar timeline and the source video through trim,
 * remove-middle or speed data, chosen by the render flag bits. Intro, video and outro
 * SectionPlayers are chained so that seek bar max, progress and play state span all three.
 */
package com.fenlerex.screen.recorder.videos.edit.player;

import android.content.Context;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerex.screen.recorder.player.MediaControllerView;
import com.fenlerex.screen.recorder.player.exo.DuExoGLVideoView;
import com.fenlerex.screen.recorder.player.exo.ExoMediaPlayer;
import com.fenlerex.screen.recorder.utils.DeviceUtils;
import com.fenlerex.screen.recorder.utils.RecorderLog;
import com.fenlerex.screen.recorder.videos.edit.activities.inoutro.IntroOutroTemplateContainer;

import com.fenlerex.screen.recorder.videos.edit.player.BGMRender;
import com.fenlerex.screen.recorder.videos.edit.player.BackgroundRender;
import app.core.CropRectListener;
import app.core.PictureRenderer;
import app.core.PlayerComponent;
import com.fenlerex.screen.recorder.videos.edit.player.RotateRender;
import app.core.SectionPlayer;
import app.core.SubtitleRenderer;
import app.core.TimelineMapper;
import app.core.VideoEditPlayerInfo;
import app.core.ViewIds;
import com.fenlerex.screen.recorder.videos.edit.player.WaterMarkRender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Based on Player, Supports rendering info。
 */
public abstract class VideoRenderPlayer extends MediaControllerView {
    private static final String TAG = "VideoRenderPlayer";

    private FrameLayout overlayContainer;
    private View videoViewContainer;
    private FrameLayout backgroundContainer;
    private DuExoGLVideoView videoView;
    private IntroOutroTemplateContainer introOutroContainer;
    /**
     * Whole-bar position that seekSections could not apply because the video duration was not yet
     * positive; -1 means none, and the prepared callback applies it and resets it to -1.
     */
    private int pendingSeekPosition = -1;
    private SectionPlayer introSection;
    /**
     * Stays -1 until the first onLayout with a positive size, so updateLayoutSize does nothing
     * before then.
     */
    private int viewWidth = -1;
    private int viewHeight = -1;
    /**
     * Picks a 9:16 rather than 16:9 panel when intro or outro templates exist; taken from the
     * intro info, or from the outro info when there is no intro.
     */
    private boolean isPortrait = false;

    /**
     * The order matters: the render info is applied first so the seek bar max and speed segments
     * exist before components attach, and before any deferred seek maps positions through them.
     */
    private ExoMediaPlayer.PreparedListener preparedListener = new ExoMediaPlayer.PreparedListener() {
        @Override
        public void onPrepared(ExoMediaPlayer mp) {
            RecorderLog.logInfo(TAG, "prepare");
            if (renderInfo != null) {
                VideoEditPlayerInfo info = renderInfo;
                applyRenderInfo(info);
                // Each registered render component gets the same info object, whether or not it
                // has been enabled.
                for (String key : renderMap.keySet()) {
                    renderMap.get(key).attachState(info);
                }
            }
            // The duration is known now, so a seek deferred by seekSections can be carried out.
            if (pendingSeekPosition >= 0) {
                seekSections(pendingSeekPosition);
                pendingSeekPosition = -1;
            }

            show();

            // External prepared listeners run last, after the player view has already been set up
            // for the edit.
            List<ExoMediaPlayer.PreparedListener> pListeners = preparedListeners;
            if (pListeners != null) {
                for (ExoMediaPlayer.PreparedListener listener : pListeners) {
                    listener.onPrepared(mp);
                }
            }
        }
    };

    /**
     * notifyProgress calls this with a source-video position and the source duration, not with
     * seek bar values.
     */
    public interface PlaybackProgressListener {
        void onProgress(int position, int duration);
    }

    /**
     * Called only when the overlay container's bounds actually change.
     */
    public interface LayoutChangeListener {
        void onLayoutChange(View v, int left, int top, int right, int bottom,
                            int oldLeft, int oldTop, int oldRight, int oldBottom);
    }

    /**
     * Completion goes through actionEndToNotify, which updates section and play state before
     * telling the completion listeners.
     */
    private ExoMediaPlayer.CompletionListener completionListener = new ExoMediaPlayer.CompletionListener() {
        @Override
        public void onCompletion(ExoMediaPlayer mediaPlayer) {
            actionEndToNotify(mediaPlayer);
        }
    };

    private ExoMediaPlayer.VideoSizeListener videoSizeListener = new ExoMediaPlayer.VideoSizeListener() {

        @Override
        public void onVideoSizeChanged(ExoMediaPlayer mp, int width, int height,
                                       int unAppliedRotationDegrees, float pixelWidthHeightRatio) {
            final List<ExoMediaPlayer.VideoSizeListener> vListeners = videoSizeListeners;
            if (vListeners != null) {
                for (ExoMediaPlayer.VideoSizeListener listener : vListeners) {
                    listener.onVideoSizeChanged(mp, width, height, unAppliedRotationDegrees,
                            pixelWidthHeightRatio);
                }
            }
        }
    };

    private DuExoGLVideoView.OnVideoViewSizeChangedListener viewSizeListener = new DuExoGLVideoView.OnVideoViewSizeChangedListener() {
        @Override
        public void onSizeChanged(int width, int height) {
            RecorderLog.logInfo(TAG, "video view size:" + width + "*" + height);
            final List<DuExoGLVideoView.OnVideoViewSizeChangedListener> vListeners = viewSizeListeners;
            if (vListeners != null) {
                for (DuExoGLVideoView.OnVideoViewSizeChangedListener listener : vListeners) {
                    listener.onSizeChanged(width, height);
                }
            }
        }
    };

    /**
     * Every listener is called even after one returns true, because onError runs before the OR;
     * the result is true if any listener handled the error.
     */
    private ExoMediaPlayer.ErrorListener errorListener = new ExoMediaPlayer.ErrorListener() {
        @Override
        public boolean onError(ExoMediaPlayer mediaPlayer, Exception e) {
            final List<ExoMediaPlayer.ErrorListener> eListeners = errorListeners;
            boolean res = false;
            if (eListeners != null) {
                for (ExoMediaPlayer.ErrorListener listener : eListeners) {
                    boolean ret = listener.onError(mediaPlayer, e);
                    res = res || ret;
                }
            }
            return res;
        }
    };

    private ExoMediaPlayer.StateChangeListener stateListener = new ExoMediaPlayer.StateChangeListener() {

        @Override
        public void onStateChanged(boolean playWhenReady, int playbackState, int oldPlaybackState) {
            final List<ExoMediaPlayer.StateChangeListener> sListeners = stateListeners;
            if (sListeners != null) {
                for (ExoMediaPlayer.StateChangeListener listener : sListeners) {
                    listener.onStateChanged(playWhenReady, playbackState, oldPlaybackState);
                }
            }
        }
    };

    private ExoMediaPlayer.RenderListener renderedListener = new ExoMediaPlayer.RenderListener() {
        @Override
        public void onRenderedFirstFrame() {
            final List<ExoMediaPlayer.RenderListener> sListeners = renderedListeners;
            if (sListeners != null) {
                for (ExoMediaPlayer.RenderListener listener : sListeners) {
                    listener.onRenderedFirstFrame();
                }
            }
        }
    };

    /**
     * Each add method below ignores a listener already in its list (by equals), so registering the
     * same listener twice does not double its callbacks.
     */
    protected List<ExoMediaPlayer.StateChangeListener> stateListeners = new ArrayList<ExoMediaPlayer.StateChangeListener>();
    protected List<ExoMediaPlayer.PreparedListener> preparedListeners = new ArrayList<ExoMediaPlayer.PreparedListener>();
    protected List<ExoMediaPlayer.CompletionListener> completionListeners = new ArrayList<ExoMediaPlayer.CompletionListener>();
    protected List<ExoMediaPlayer.VideoSizeListener> videoSizeListeners = new ArrayList<ExoMediaPlayer.VideoSizeListener>();
    protected List<DuExoGLVideoView.OnVideoViewSizeChangedListener> viewSizeListeners = new ArrayList<DuExoGLVideoView.OnVideoViewSizeChangedListener>();
    protected List<ExoMediaPlayer.ErrorListener> errorListeners = new ArrayList<ExoMediaPlayer.ErrorListener>();
    protected List<ExoMediaPlayer.RenderListener> renderedListeners = new ArrayList<ExoMediaPlayer.RenderListener>();
    public List<PlaybackProgressListener> progressListeners = new ArrayList<PlaybackProgressListener>();
    public List<LayoutChangeListener> layoutChangeListeners = new ArrayList<LayoutChangeListener>();

    public void addPreparedListener(ExoMediaPlayer.PreparedListener listener) {
        if (!preparedListeners.contains(listener)) {
            preparedListeners.add(listener);
        }
    }

    public void addCompletionListener(ExoMediaPlayer.CompletionListener listener) {
        if (!completionListeners.contains(listener)) {
            completionListeners.add(listener);
        }
    }

    public void addProgressListener(PlaybackProgressListener listener) {
        if (!progressListeners.contains(listener)) {
            progressListeners.add(listener);
        }
    }

    public void addLayoutChangeListener(LayoutChangeListener listener) {
        if (!layoutChangeListeners.contains(listener)) {
            layoutChangeListeners.add(listener);
        }
    }

    public void addErrorListener(ExoMediaPlayer.ErrorListener listener) {
        if (!errorListeners.contains(listener)) {
            errorListeners.add(listener);
        }
    }

    public void addStateListener(ExoMediaPlayer.StateChangeListener listener) {
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public void addRenderedListener(ExoMediaPlayer.RenderListener listener) {
        if (!renderedListeners.contains(listener)) {
            renderedListeners.add(listener);
        }
    }

    public void addViewSizeListener(DuExoGLVideoView.OnVideoViewSizeChangedListener listener) {
        if (!viewSizeListeners.contains(listener)) {
            viewSizeListeners.add(listener);
        }
    }

    /**
     * The overlay container follows the video view's edges unless a background view is shown; see
     * updateLayoutRules.
     */
    public void addOverlayView(View view) {
        overlayContainer.addView(view);
    }

    public void removeOverlayView(View view) {
        overlayContainer.removeView(view);
    }

    public void setCropRect(RectF crop) {
        videoView.setVideoRect(crop, true);
    }

    /** Turns the shown video by a quarter-turn angle (0, 90, 180 or 270). */
    public void setVideoRotation(int degrees) {
        videoView.setVideoRotation(degrees);
    }

    public void setVolume(float volume) {
        videoView.setVolume(volume);
    }

    public void setPlaybackSpeed(float speed) {
        videoView.setPlaybackSpeed(speed);
    }

    /**
     * The background container's visibility decides the video container size in updateLayoutSize,
     * so the layout is recomputed after each change.
     */
    public void setBackgroundView(View view) {
        backgroundContainer.removeAllViews();
        if (view != null) {
            backgroundContainer.addView(view);
            backgroundContainer.setVisibility(VISIBLE);
        } else {
            backgroundContainer.setVisibility(GONE);
        }
        updateLayoutSize();
    }

    /**
     * Sizes three nested areas: the panel is the largest 16:9 or 9:16 box when templates exist,
     * and the video container is a 16:9 strip when a background is shown. Example, landscape
     * 1080x800 with templates: bgR = 67.5, bgH = 88.9, r = 67.5, so the panel is 1080x607.
     */
    private void updateLayoutSize() {
        if (viewWidth > 0 && viewHeight > 0) {
            boolean hasBgContainer = backgroundContainer.getVisibility() == VISIBLE;
            boolean hasOutroIntro = introOutroContainer.hasTemplates();

            ViewGroup.LayoutParams videoViewPanelLp = videoViewPanel.getLayoutParams();
            if (hasOutroIntro) {

                int widthRatio = isPortrait ? 9 : 16;
                int heightRatio = isPortrait ? 16 : 9;
                float bgR = viewWidth * 1.0f / widthRatio;
                float bgH = viewHeight * 1.0f / heightRatio;
                // Taking the smaller unit keeps the box inside both the width and the height of
                // the view.
                float r = Math.min(bgR, bgH);
                videoViewPanelLp.width = (int) (widthRatio * r);
                videoViewPanelLp.height = (int) (heightRatio * r);
            } else {
                videoViewPanelLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                videoViewPanelLp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            videoViewPanel.setLayoutParams(videoViewPanelLp);

            ViewGroup.LayoutParams lp = videoViewContainer.getLayoutParams();
            if (hasBgContainer) {
                // With a background, the video gets a 16:9 strip as wide as the panel, or as wide
                // as the screen when there are no templates; a width of 1080 gives 1080 * 9 / 16 =
                // 607 in integer math.
                int width = hasOutroIntro ? videoViewPanelLp.width : DeviceUtils.getScreenWidth(this.getContext());
                int height = width * 9 / 16;

                lp.width = width;
                lp.height = height;
            } else {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            videoViewContainer.setLayoutParams(lp);

            updateLayoutRules(hasBgContainer);
        }
    }

    /**
     * Without a background, the overlay is pinned to all four edges of the video view so overlays
     * cover just the video; with a background those rules are removed. The cast requires the
     * overlay container's parent to be a RelativeLayout.
     */
    private void updateLayoutRules(boolean hasBgContainer) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) overlayContainer.getLayoutParams();

        if (hasBgContainer) {
            lp.removeRule(RelativeLayout.ALIGN_LEFT);
            lp.removeRule(RelativeLayout.ALIGN_TOP);
            lp.removeRule(RelativeLayout.ALIGN_RIGHT);
            lp.removeRule(RelativeLayout.ALIGN_BOTTOM);
        } else {
            lp.addRule(RelativeLayout.ALIGN_LEFT, ViewIds.video_view);
            lp.addRule(RelativeLayout.ALIGN_TOP, ViewIds.video_view);
            lp.addRule(RelativeLayout.ALIGN_RIGHT, ViewIds.video_view);
            lp.addRule(RelativeLayout.ALIGN_BOTTOM, ViewIds.video_view);
        }

        overlayContainer.setLayoutParams(lp);
    }

    /**
     * Stores the info for later use; the seek bar chain and duration are applied in the prepared
     * callback, not here. Only with flag 16 are the template container wired, all sections paused
     * and the orientation read.
     */
    public void setVideoEditPlayerInfo(VideoEditPlayerInfo renderInfo) {
        this.renderInfo = renderInfo;
        if (hasFlag(16)) {
            VideoEditPlayerInfo.IntroAndOutroInfo introAndOutroInfo = this.renderInfo.introAndOutroInfo;
            introOutroContainer.setPlayerAndInfo(this, introAndOutroInfo);

            if (introAndOutroInfo != null) {
                pauseSections();
                VideoEditPlayerInfo.IntroOutroInfo intro = null;
                if (introAndOutroInfo.introInfo != null) {
                    intro = introAndOutroInfo.introInfo;
                    isPortrait = intro.portrait;
                } else if (introAndOutroInfo.outroInfo != null) {
                    intro = introAndOutroInfo.outroInfo;
                    isPortrait = intro.portrait;
                }
            }

            updateProgress();
            updateButtons();
        }
        // Templates or orientation may have changed, and both affect the panel size.
        updateLayoutSize();
    }

    /**
     * Installs the seek chain SectionSeekListener, then SeekMapListener, then the listener built
     * here, and sets the seek bar max from the edit info. Speed wins over trim, which wins over
     * remove-middle; with none of them enabled the raw source duration is used.
     */
    private void applyRenderInfo(VideoEditPlayerInfo renderInfo) {
        final SeekBar.OnSeekBarChangeListener originListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // By this point progress has already been turned into a source-video position
                    // by SeekMapListener, so seekTimeline seeks the player directly.
                    seekTimeline(progress);
                }
                if (mExtraQuitSeekListener != null) {
                    mExtraQuitSeekListener.onProgressChanged(seekBar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                showWithTimeout(0);
                seeking = true;
                handler.removeMessages(2);
                if (mExtraQuitSeekListener != null) {
                    mExtraQuitSeekListener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
                if (seekBar.getProgress() < seekBar.getMax()) {
                    show();
                } else {
                    showWithTimeout(0);
                }

                if (mExtraQuitSeekListener != null) {
                    mExtraQuitSeekListener.onStopTrackingTouch(seekBar);
                }
            }
        };
        // Bar progress is first split across sections, then mapped from timeline to source, then
        // applied.
        SeekMapListener seeker = new SeekMapListener(originListener);
        SectionSeekListener sectionSeeker = new SectionSeekListener(seeker);
        this.mediaController.setOnSeekBarChangeListener(sectionSeeker);

        int duration = 0;
        VideoEditPlayerInfo.SpeedInfo speedInfo = renderInfo.speedInfo;

        if (speedInfo != null && speedInfo.speeds != null && !speedInfo.speeds.isEmpty()
                && hasFlag(8)) {
            // Speed segments are used only when the list is non-empty and flag 8 is set.
            speedMapper.setSegments(speedInfo.speeds);
            duration = (int) TimelineMapper.getEffectiveDurationOf(renderInfo, getDuration());
        } else {
            // Returns the playback speed to 1 so a speed left by earlier segments does not stay in
            // effect.
            setPlaybackSpeed(1.0f);
            speedMapper.setSegments(null);
            if (renderInfo.trimInfo != null && hasFlag(2)) {
                duration = (int) TimelineMapper.getTrimmedDuration(renderInfo.trimInfo, null);
            } else if (renderInfo.removeMidInfo != null && hasFlag(4)) {
                duration = (int) TimelineMapper.getDurationAfterRemoveMid(renderInfo.removeMidInfo, getDuration(), null);
            } else {
                duration = getDuration();
            }
        }
        // Holds the video-only duration so setIntroSection and setOutroSection can rebuild the
        // total max without recomputing it.
        totalDuration = duration;
        setMax(duration);
    }

    private int totalDuration;

    /**
     * Splits the seek bar progress across intro, video and outro sections.
     */
    class SectionSeekListener implements SeekBar.OnSeekBarChangeListener {
        SeekBar.OnSeekBarChangeListener delegate;

        SectionSeekListener(SeekBar.OnSeekBarChangeListener delegate) {
            this.delegate = delegate;
        }

        /**
         * Example with intro 3000, video 10000 and outro 2000: bar 1000 seeks the intro to 1000
         * and passes 0; bar 12000 passes 9000 to the video; bar 14000 seeks the outro to 1000 and
         * passes the video end, 10000.
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Before the video has a timeline length, the seek is dropped entirely, and neither
            // the seek nor the extra listener fires.
            if (videoSection == null || videoSection.getDuration() <= 0) {
                return;
            }

            if (introSection == null && outroSection == null) {
                delegate.onProgressChanged(seekBar, progress, fromUser);
                return;
            }

            int introDuration = 0;
            // After the next block this holds the bar position where the video section ends (intro
            // plus video), not the video length.
            int videoDuration = videoSection.getDuration();

            if (introSection != null) {
                introDuration = introSection.getDuration();
                videoDuration += introSection.getDuration();
            }

            if (progress < introDuration) {
                if (introSection != null) {
                    introSection.seekTo(progress);
                }
                if (outroSection != null) {
                    outroSection.seekTo(0);
                }
                if (fromUser) {
                    // While dragging, only the section under the thumb keeps playing if anything
                    // was playing; otherwise all sections are paused.
                    if (isAnySectionPlaying()) {
                        playOnly(introSection);
                    } else {
                        pauseSections();
                    }
                }
                progress = 0;
            } else if (progress > videoDuration) {
                if (introSection != null) {
                    introSection.seekTo(introDuration);
                }
                if (outroSection != null) {
                    outroSection.seekTo(progress - videoDuration);
                }
                if (fromUser) {
                    if (isAnySectionPlaying()) {
                        playOnly(outroSection);
                    } else {
                        pauseSections();
                    }
                }
                progress = videoDuration - introDuration;
            } else {
                if (introSection != null) {
                    introSection.seekTo(introDuration);
                }
                if (outroSection != null) {
                    outroSection.seekTo(0);
                }
                if (fromUser) {
                    if (isAnySectionPlaying()) {
                        playOnly(videoSection);
                    } else {
                        pauseSections();
                    }
                }
                progress = progress - introDuration;
            }

            delegate.onProgressChanged(seekBar, progress, fromUser);

            mediaController.setPlayState(isAnySectionPlaying());
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            delegate.onStartTrackingTouch(seekBar);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            delegate.onStopTrackingTouch(seekBar);

        }
    }

    /**
     * Also serves as isPlaying(), so play and pause decisions cover the intro and outro as well as
     * the video.
     */
    private boolean isAnySectionPlaying() {
        boolean playing = false;
        if (videoSection != null) {
            playing |= videoSection.isPlaying();
        }
        if (introSection != null) {
            playing |= introSection.isPlaying();
        }
        if (outroSection != null) {
            playing |= outroSection.isPlaying();
        }
        return playing;
    }

    /**
     * Maps the timeline progress to the position in the source video.
     */
    private class SeekMapListener implements SeekBar.OnSeekBarChangeListener {
        SeekBar.OnSeekBarChangeListener delegate;

        SeekMapListener(SeekBar.OnSeekBarChangeListener delegate) {
            this.delegate = delegate;
        }


        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Without edit info nothing is forwarded, so neither the seek nor the extra seek
            // listener runs.
            if (renderInfo == null) {
                return;
            }

            // The delegate, and so the extra seek listener set by setOnSeekBarChangeListener,
            // receives source-video positions rather than bar progress.
            int mappedProgress = toVideoPosition(progress);

            delegate.onProgressChanged(seekBar, mappedProgress, fromUser);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            delegate.onStartTrackingTouch(seekBar);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            delegate.onStopTrackingTouch(seekBar);
        }
    }

    /**
     * Null until setVideoEditPlayerInfo; several mappings read it when their flag is set.
     */
    private VideoEditPlayerInfo renderInfo;
    private SectionPlayer videoSection;
    private SectionPlayer outroSection;
    private FrameLayout videoViewPanel;
    private SeekBar.OnSeekBarChangeListener mExtraQuitSeekListener;

    /**
     * Toggles on isPlaying(), which is true if any section plays, and then refreshes the play
     * button.
     */
    private class PauseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (VideoRenderPlayer.this.isPlaying()) {
                pauseAll();
            } else {
                playSections();
            }
            updateButtons();
        }
    }

    /**
     * Adapts this view's video to SectionPlayer in timeline units: current time and duration come
     * from the mapped progress, and seekTo maps timeline to source. stop() releases the video view
     * through stopAll. The section listener is ignored, so the end of the video is reported by the
     * player's completion callback instead.
     */
    private SectionPlayer createVideoSection() {
        SectionPlayer player = new SectionPlayer() {
            @Override
            public int getCurrentTime() {
                return getProgress();
            }

            @Override
            public int getDuration() {
                return getMaxProgress();
            }

            @Override
            public boolean isPlaying() {
                return VideoRenderPlayer.this.isVideoPlaying();
            }

            @Override
            public void pause() {
                pauseVideo();
            }

            @Override
            public void seekTo(int timeMills) {
                seekToTimeline(timeMills);
            }

            @Override
            public void start() {
                startVideo();
            }

            @Override
            public void stop() {
                stopAll();
            }

            @Override
            public void setSectionListener(SectionPlayer.SectionListener listener) {

            }
        };
        return player;
    }

    // Flags: 2 trim, 4 remove middle, 8 speed, 16 intro/outro
    private boolean hasFlag(int flag) {
        return (renderFlags & flag) == flag;
    }

    /**
     * Runs once per end: a repeat while the state is 3 is ignored. Unless a seek after an earlier
     * end set the state to 4, the intro is moved to its end and an untouched outro is started, so
     * playback continues into the outro.
     */
    private void actionEndToNotify(ExoMediaPlayer mp) {
        if (playState == 3) {
            return;
        }
        if (playState != 4 && introSection != null) {
            introSection.seekTo(introSection.getDuration());
        }
        if (playState != 4 && outroSection != null) {
            if (outroSection.getCurrentTime() == 0) {
                outroSection.start();
            }
        }
        playState = 3;
        videoView.pause();
        notifyCompletion(mp);
        showWithTimeout(0);
        // Looping restarts from the very start of the whole bar, intro included.
        if (looping) {
            seekSections(0);
            playSections();
        }
    }

    private boolean looping;

    /** Whether playing starts again from the beginning when the end is reached. */
    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /**
     * Passes every enabled part (trim, remove-middle, speed) together to the mapper to get the
     * timeline length of the video section.
     */
    private int mapDuration(int duration, final VideoEditPlayerInfo info) {
        VideoEditPlayerInfo.TrimInfo trimInfo = info.trimInfo != null && hasFlag(2)
                ? info.trimInfo : null;
        VideoEditPlayerInfo.RemoveMidInfo removeMidInfo = info.removeMidInfo != null &&
                hasFlag(4) ? info.removeMidInfo : null;
        VideoEditPlayerInfo.SpeedInfo speedInfo = info.speedInfo != null &&
                hasFlag(8) ? info.speedInfo : null;
        long mapped = TimelineMapper.getEffectiveDuration(trimInfo, removeMidInfo, speedInfo, duration);

        return (int) mapped;
    }

    /**
     * Turns a source position into a timeline position. Speed, when enabled, takes the whole info
     * and takes precedence; otherwise trim comes before remove-middle, and with neither the
     * position is unchanged.
     */
    private int toTimelineProgress(int videoDuration, final VideoEditPlayerInfo info) {
        VideoEditPlayerInfo.TrimInfo trimInfo = hasFlag(2) ? info.trimInfo : null;
        VideoEditPlayerInfo.RemoveMidInfo removeMidInfo = hasFlag(4) ? info.removeMidInfo : null;
        long result = videoDuration;

        if (hasFlag(8)) {
            result = TimelineMapper.toTimelineTime(info, videoDuration);
        } else if (trimInfo != null) {
            result = TimelineMapper.getTrimmedDurationAt(trimInfo, videoDuration, null);
        } else if (removeMidInfo != null) {
            result = TimelineMapper.getRemovedMidDuration(removeMidInfo, videoDuration, null);
        }

        return (int) result;
    }

    /**
     * Inverse of toTimelineProgress, with the same precedence: speed, then trim, then
     * remove-middle, then identity.
     */
    private int toVideoPosition(int timelinePosition) {
        VideoEditPlayerInfo.TrimInfo trimInfo = hasFlag(2) ? renderInfo.trimInfo : null;
        VideoEditPlayerInfo.RemoveMidInfo removeMidInfo = hasFlag(4) ? renderInfo.removeMidInfo : null;
        long result = timelinePosition;

        if (hasFlag(8)) {
            result = TimelineMapper.toSourceTimeOf(renderInfo, timelinePosition);
        } else if (trimInfo != null) {
            result = TimelineMapper.toSourceTimeWithTrim(trimInfo, timelinePosition, null);
        } else if (removeMidInfo != null) {
            result = TimelineMapper.toSourceTimeWithRemoveMid(removeMidInfo, timelinePosition, null);
        }

        return (int) result;
    }

    /**
     * The string keys are the names that enableRenders accepts. The progress listener re-reads the
     * speed at each update, using the source position that notifyProgress passes.
     */
    private void initRenderers() {
        renderMap = new HashMap<String, PlayerComponent>();
        renderMap.put("CropRender", new CropRectListener(this));
        renderMap.put("RotateRender", new RotateRender(this));
        renderMap.put("BackgroundRender", new BackgroundRender(this));
        renderMap.put("BGMRender", new BGMRender(this));
        renderMap.put("PictureRender", new PictureRenderer(this));
        renderMap.put("SubtitleRender", new SubtitleRenderer(this));
        renderMap.put("WaterMarkRender", new WaterMarkRender(this));
        addProgressListener(new PlaybackProgressListener() {
            @Override
            public void onProgress(int position, int duration) {
                if (hasFlag(8)) {
                    float speed = speedMapper.getSpeedAt(position);

                    setPlaybackSpeed(speed);
                }
            }
        });
    }

    /**
     * Bit set read through hasFlag; 0 means no time edit applies.
     */
    private int renderFlags = 0;

    /**
     * Mappings read the flags on every call, but the seek bar max and speed segments are only
     * recomputed in the prepared callback.
     */
    public void setTimeRenderFlags(int flags) {
        setFlags(flags);
    }

    private void setFlags(int flags) {
        renderFlags = flags;
    }

    private Map<String, PlayerComponent> renderMap = new HashMap<String, PlayerComponent>();
    private TimeScaleMapper speedMapper = new TimeScaleMapper();

    @Override
    protected int getUpdatePlayTime() {
        return 20;
    }

    /**
     * Each update maps the source position to the timeline and clamps it to [0, max]. At the
     * trimmed end the video is paused and completion is sent. Inside a removed middle part the
     * player jumps past it without moving the bar this time.
     */
    @Override
    protected void updateProgress() {
        int videoPosition = getCurrentPosition();
        int videoDuration = getDuration();
        int percent = videoView.getBufferPercentage();
        VideoEditPlayerInfo info = this.renderInfo;
        if (info == null) {
            RecorderLog.logInfo(TAG, "setProgress: mRenderInfo is null ");
            return;
        }
        int progress = toTimelineProgress(videoPosition, info);
        int maxProgress = mapDuration(videoDuration, this.renderInfo);

        if (progress < 0) {
            progress = 0;
        }

        if (progress >= maxProgress) {
            progress = maxProgress;
        }

        // Under trim, reaching the timeline max counts as the end, because the player would
        // otherwise play on past the trimmed end.
        if (hasFlag(2) && this.renderInfo.trimInfo != null) {
            if (progress == maxProgress) {
                // The outro is started only if it is untouched and the video was playing when the
                // end was reached.
                if (playState != 4 && outroSection != null) {
                    if (outroSection.getCurrentTime() == 0 && videoSection.isPlaying()) {
                        outroSection.start();
                    }
                }
                pauseVideo();
                updateControllerProgress(progress, maxProgress, percent);
                showWithTimeout(0);
                // No player object is passed here, so completion listeners may receive null.
                notifyCompletion(null);
                // From here on, progress holds a source-video time for the listeners, not the bar
                // value.
                progress = (int) TimelineMapper.toSourceTimeOf(this.renderInfo, progress);
                notifyProgress(progress, videoDuration);
                return;
            }
        }
        if (hasFlag(4)) {
            VideoEditPlayerInfo.RemoveMidInfo cut = this.renderInfo.removeMidInfo;
            // The bounds are exclusive: with a cut at 5000 to 8000, position 6000 jumps to 8000,
            // while 5000 itself plays on.
            if (cut != null && videoPosition > cut.startTime && videoPosition < cut.endTime) {
                // Skip over the removed middle part
                videoView.seekTo((int) cut.endTime);
                // The jump counts as a seek after the end, just as it does in seekTimeline.
                if (playState == 3) {
                    playState = 4;
                }
                notifyProgress(getCurrentPosition(), videoDuration);
                return;
            }
        }
        updateControllerProgress(progress, maxProgress, percent);
        notifyProgress(videoPosition, videoDuration);
    }

    /**
     * Turns video-section values into whole-bar values. Example with intro 3000 finished, video at
     * 4000 of 10000 and outro 2000: the bar shows 7000 of 15000. The outro time is added only once
     * progress reaches the video end (13000 here).
     */
    private void updateControllerProgress(int progress, int duration, int bufferPercent) {
        if (introSection != null) {
            duration += introSection.getDuration();
            progress += introSection.getCurrentTime();
        }
        if (outroSection != null) {
            duration += outroSection.getDuration();
            if (progress >= duration - outroSection.getDuration()) {
                progress += outroSection.getCurrentTime();
            }
        }
        if (mediaController != null) {
            mediaController.updateAll(progress, duration, bufferPercent);
        }
    }

    /**
     * Earliest source position to play from: the trim start, or the end of a removed part that
     * begins at 0, else 0.
     */
    private long getSectionStart() {
        VideoEditPlayerInfo.TrimInfo trimInfo = hasFlag(2)
                ? renderInfo.trimInfo : null;
        VideoEditPlayerInfo.RemoveMidInfo removeMidInfo = hasFlag(4) ?
                renderInfo.removeMidInfo : null;
        long startTime = 0;
        if (trimInfo != null) {
            startTime = trimInfo.startTime;
        } else if (removeMidInfo != null) {
            if (removeMidInfo.startTime == 0) {
                startTime = removeMidInfo.endTime;
            } else {
                startTime = 0;
            }
        }

        return startTime;
    }

    public int getProgress() {
        int videoPosition = getCurrentPosition();
        return toTimelineProgress(videoPosition, renderInfo);
    }

    public int getMaxProgress() {
        int videoDuration = getDuration();
        return mapDuration(videoDuration, renderInfo);
    }

    @Override
    protected View getMediaController() {
        return mediaController;
    }

    /**
     * Uses isPlaying(), so the button reflects any playing section, not just the video.
     */
    @Override
    public void updateButtons() {
        if (mediaController != null) {
            mediaController.setPlayState(isPlaying());
        }
    }

    public VideoRenderPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initViews must create the views that bindViews looks up, and the controller is created only
     * after that. Several methods null-check mediaController because it is unset before this
     * point.
     */
    public VideoRenderPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        bindViews();
        initRenderers();

        mediaController = createController();
        mediaController.setOnPauseClickListener(new PauseClickListener());
        setVideoSection(createVideoSection());

    }

    /**
     * Created by the subclass in createController and receives the whole-bar max, progress and
     * play state.
     */
    protected EditControllerBase mediaController;

    protected abstract EditControllerBase createController();

    protected abstract void initViews();

    /**
     * Each cast requires the view with that id to be of that type; all player callbacks are routed
     * to the private forwarders declared above.
     */
    private void bindViews() {
        videoViewPanel = (FrameLayout) findViewById(ViewIds.video_view_panel);
        videoViewContainer = findViewById(ViewIds.video_view_container);
        backgroundContainer = (FrameLayout) findViewById(ViewIds.durec_video_bg_container);
        overlayContainer = (FrameLayout) findViewById(ViewIds.overlay_container);
        videoView = (DuExoGLVideoView) findViewById(ViewIds.video_view);
        videoView.setOnPreparedListener(preparedListener);
        videoView.setOnCompletionListener(completionListener);
        videoView.setOnVideoSizeChangedListener(videoSizeListener);
        videoView.setOnVideoViewSizeChangedListener(viewSizeListener);
        videoView.setOnErrorListener(errorListener);
        videoView.setOnStateChangedListener(stateListener);
        videoView.setOnRenderedToSurfaceListener(renderedListener);
        overlayContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                    List<LayoutChangeListener> lListeners = layoutChangeListeners;
                    if (lListeners != null) {
                        for (LayoutChangeListener listener : lListeners) {
                            listener.onLayoutChange(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                        }
                    }
                }
            }
        });
        introOutroContainer = (IntroOutroTemplateContainer) findViewById(ViewIds.intro_outro_container);
    }

    /**
     * Public view of hasFlag, with the same all-bits rule.
     */
    public boolean hasTimeFlag(int flag) {
        return hasFlag(flag);
    }

    /**
     * Tells the PlaybackProgressListener list the playback position and duration on each
     * progress update.
     */
    private void notifyProgress(int videoPosition, int videoDuration) {
        final List<PlaybackProgressListener> tListeners = progressListeners;
        if (tListeners != null) {
            for (PlaybackProgressListener timeListener : tListeners) {
                timeListener.onProgress(videoPosition, videoDuration);
            }
        }
    }

    /**
     * mp is the player from the completion callback, or null when the trimmed end is detected in
     * updateProgress.
     */
    private void notifyCompletion(ExoMediaPlayer mp) {
        final List<ExoMediaPlayer.CompletionListener> cListeners = completionListeners;
        if (cListeners != null) {
            for (ExoMediaPlayer.CompletionListener listener : cListeners) {
                listener.onCompletion(mp);
            }
        }
    }

    /**
     * The video resumes from the current position, or from the section start when the current
     * position lies before it.
     */
    private void startVideo() {
        // Example: with trim start 2000 and current position 500, playback starts at 2000. The
        // state is set to 2 before starting.
        long startTime = getSectionStart();
        this.playState = 2;
        videoView.startAtPosition(Math.max(startTime, videoView.getCurrentPosition()));
    }

    public IntroOutroTemplateContainer getIntroAndOutroContainer() {
        return introOutroContainer;
    }

    /**
     * Adds the intro and outro current times to the video timeline progress, whatever the video
     * position.
     */
    public int getAllSectionProgress() {
        int all = getProgress();
        if (introSection != null) {
            all += introSection.getCurrentTime();
        }
        if (outroSection != null) {
            all += outroSection.getCurrentTime();
        }
        RecorderLog.logInfo(TAG, "getAllSectionProgress:" + all);
        return all;
    }

    /**
     * The constructor installs the adapter from createVideoSection; playSections, syncSections and
     * seekSections read this field without a null check.
     */
    public void setVideoSection(@NonNull SectionPlayer videoSection) {
        this.videoSection = videoSection;
    }

    /**
     * The old intro's listener is cleared only when the intro is removed. When the intro finishes,
     * it is paused and the video section starts. The max is rebuilt because the intro length
     * counts toward it.
     */
    public void setIntroSection(@Nullable SectionPlayer introSection) {
        if (introSection == null && this.introSection != null) {
            this.introSection.setSectionListener(null);
        }

        if (introSection != null) {
            introSection.setSectionListener(new SectionPlayer.SectionListener() {

                @Override
                public void onCompleted() {
                    if (VideoRenderPlayer.this.introSection != null) {
                        VideoRenderPlayer.this.introSection.pause();
                    }
                    if (VideoRenderPlayer.this.videoSection != null) {
                        VideoRenderPlayer.this.videoSection.start();
                    }
                }

                @Override
                public void onProgress(int timeMills) {
                    int duration = 0;
                    if (videoSection != null) {
                        duration = videoSection.getDuration();
                    }
                    updateControllerProgress(0, duration, 0);
                }

            });
        }
        this.introSection = introSection;

        setMax(totalDuration);
    }

    @Override
    public boolean isPlaying() {
        return isAnySectionPlaying();
    }

    /**
     * Same wiring as setIntroSection. When the outro ends, it pauses and the button shows paused,
     * and the bar max is rebuilt.
     */
    public void setOutroSection(@Nullable SectionPlayer section) {
        if (section == null && outroSection != null) {
            outroSection.setSectionListener(null);
        }

        if (section != null) {
            section.setSectionListener(new SectionPlayer.SectionListener() {

                @Override
                public void onCompleted() {
                    VideoRenderPlayer.this.outroSection.pause();
                    mediaController.setPlayState(false);
                }

                @Override
                public void onProgress(int timeMills) {
                    int videoDuration = 0;
                    if (videoSection != null) {
                        videoDuration = videoSection.getDuration();
                    }
                    updateControllerProgress(videoDuration, videoDuration, 0);
                }
            });
        }
        this.outroSection = section;
        setMax(totalDuration);
    }

    /**
     * The argument is the video timeline length; each present section's duration is added to it
     * before it reaches the controller.
     */
    public void setMax(int maxProgress) {
        if (introSection != null) {
            maxProgress += introSection.getDuration();
        }
        if (outroSection != null) {
            maxProgress += outroSection.getDuration();
        }
        if (mediaController != null) {
            mediaController.setMax(maxProgress);
        }
    }

    public void setMediaControllerVisibility(int visibility) {
        mediaController.setVisibility(visibility);
    }

    private void pauseVideo() {
        videoView.pause();
    }

    /**
     * Once the end has been handled (state 3), the full duration is reported so the bar stays at
     * the end until a seek changes the state.
     */
    public int getCurrentPosition() {
        int position = videoView.getCurrentPosition();

        if (playState == 3) {
            position = getDuration();
        }

        return position;
    }

    public int getDuration() {
        return videoView.getDuration();
    }

    public boolean isVideoPlaying() {
        return videoView.isPlaying();
    }

    /**
     * 停止播放并释放播放器。
     */
    private void stopAll() {
        pauseAll();
        videoView.release();
        for (String key : renderMap.keySet()) {
            renderMap.get(key).start();
        }
    }

    /**
     * 重置视频的播放状态回到初始位置。
     */
    public void reset() {
        // Reloads and pauses so playback does not start by itself. If the duration is not yet
        // known, seekSections defers the seek to the prepared callback.
        videoView.reload();
        videoView.pause();
        seekSections(0);
        if (introOutroContainer != null) {
            introOutroContainer.startProgressSync();
        }
        show();
    }

    /**
     * Takes a source-video position. A seek after the end moves the state from 3 to 4, so
     * getCurrentPosition reports the real position again; the bar is then refreshed at once.
     */
    public void seekTimeline(int position) {
        videoView.seekTo(position);
        if (playState == 3) {
            playState = 4;
        }
        updateProgress();
    }

    /**
     * Maps a timeline position to the source first; the video section adapter uses this for its
     * seekTo.
     */
    public void seekToTimeline(int timelinePosition) {
        int videoPosition = toVideoPosition(timelinePosition);
        seekTimeline(videoPosition);
    }

    /**
     * Spreads a whole-bar position over the sections. Example with intro 3000, video 10000 and
     * outro 2000 at position 14000: the intro goes to 3000 with 11000 left, the video goes to its
     * end with 1000 left, and the outro goes to 1000.
     */
    public void seekSections(int position) {
        int duration = getDuration();
        if (duration <= 0) {
            pendingSeekPosition = position;
            return;
        }
        int rest = position;
        if (introSection != null) {
            if (position < introSection.getDuration()) {
                introSection.seekTo(position);
                rest = 0;
            } else {
                introSection.seekTo(introSection.getDuration());
                rest = position - introSection.getDuration();
            }
        }

        // rest is reduced by the video duration when it overflows the video section. While it is
        // inside the video, rest becomes 0, so the outro branch below seeks the outro to its
        // start.
        if (rest < videoSection.getDuration()) {
            videoSection.seekTo(rest);
            rest = 0;
        } else {
            videoSection.seekTo(videoSection.getDuration());
            rest = rest - videoSection.getDuration();
        }
        if (outroSection != null) {
            if (rest < outroSection.getDuration()) {
                outroSection.seekTo(rest);
            } else {
                outroSection.seekTo(outroSection.getDuration());
            }
        }
    }

    /**
     * This listener sees the events after section splitting and mapping, so progress values are
     * source positions, and nothing reaches it while the edit info is null.
     */
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        this.mExtraQuitSeekListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top,
                            int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The size is captured only once; the height comes from the video root view rather than
        // from this view.
        if (viewWidth <= 0 || viewHeight <= 0) {
            viewWidth = getWidth();
            viewHeight = findViewById(ViewIds.video_view_root).getHeight();
            updateLayoutSize();
        }
    }

    public void pauseAll() {
        pauseSections();
        showWithTimeout(0);
    }

    /**
     * Does nothing until edit info is set; syncSections decides which section to start.
     */
    public final void playSections() {
        if (renderInfo == null) {
            return;
        }
        syncSections();
        show();
    }

    /**
     * Builds the whole-bar position from the section times and starts the section it falls in. The
     * outro time counts only once the video has reached its end. Example with intro 3000, video
     * 10000 and outro 2000, all at their ends: 15000 >= 15000, so everything rewinds and starts
     * again.
     */
    private void syncSections() {
        if (videoSection == null || videoSection.getDuration() <= 0) {
            return;
        }
        int all = 0;
        int introEnd = 0;
        int videoEnd = 0;
        int outroEnd = 0;
        if (introSection != null) {
            all += introSection.getCurrentTime();
            introEnd += introSection.getDuration();
            videoEnd += introSection.getDuration();
            outroEnd += introSection.getDuration();
        }
        boolean videoState = false;
        if (videoSection != null) {
            int videoProgress = videoSection.getCurrentTime();
            if (videoProgress >= videoSection.getDuration()) {
                videoProgress = videoSection.getDuration();
                videoState = true;
            }
            all += videoProgress;
            videoEnd += videoSection.getDuration();
            outroEnd += videoSection.getDuration();
        }

        if (outroSection != null) {
            if (videoState) {
                all += outroSection.getCurrentTime();
            }
            outroEnd += outroSection.getDuration();
        }
        // At or past the total, all sections rewind and playback starts with the intro if there is
        // one, otherwise with the video.
        if (all >= outroEnd) {
            if (introSection != null) {
                introSection.seekTo(0);
            }
            if (outroSection != null) {
                outroSection.seekTo(0);
            }
            if (videoSection != null) {
                videoSection.seekTo(0);
            }

            if (introSection != null) {
                introSection.start();
            } else {
                videoSection.start();
            }
        } else if (all < introEnd) {
            if (introSection != null) {
                introSection.seekTo(all);
                if (!introSection.isPlaying()) {
                    introSection.start();
                }
                mediaController.setPlayState(introSection.isPlaying());
            }
        } else if (all > videoEnd) {
            if (outroSection != null) {
                outroSection.seekTo(all - videoEnd);
                if (!outroSection.isPlaying()) {
                    outroSection.start();
                }
                mediaController.setPlayState(outroSection.isPlaying());
            }
        } else {
            // Within the video range, startVideo resumes from the current position, or from the
            // section start if that is later.
            startVideo();
        }
    }

    /**
     * The intro and outro are always paused, but the video is paused only when it is playing.
     */
    public void pauseSections() {
        if (introSection != null) {
            introSection.pause();
        }

        if (outroSection != null) {
            outroSection.pause();
        }

        if (videoSection != null) {
            if (videoSection.isPlaying()) {
                videoSection.pause();
            }
        }
    }

    /**
     * Each section's stop runs; for the video section this releases the player and calls start()
     * on each component.
     */
    public void release() {
        stopSections();
        handler.removeMessages(2);
        introOutroContainer.release();
    }

    private void stopSections() {
        if (introSection != null) {
            introSection.stop();
        }

        if (outroSection != null) {
            outroSection.stop();
        }

        if (videoSection != null) {
            videoSection.stop();
        }
    }

    /**
     * Starts the given section and pauses the others; the video is toggled only when its state
     * differs from the target.
     */
    private void playOnly(SectionPlayer player) {
        if (introSection != null) {
            if (introSection == player) {
                introSection.start();
            } else {
                introSection.pause();
            }
        }

        if (outroSection != null) {
            if (outroSection == player) {
                outroSection.start();
            } else {
                outroSection.pause();
            }
        }

        if (videoSection != null) {
            if (videoSection == player) {
                if (!videoSection.isPlaying()) {
                    videoSection.start();
                }
            } else {
                if (videoSection.isPlaying()) {
                    videoSection.pause();
                }
            }
        }
    }

    public void setVideoPath(String path) {
        // Null or empty paths are ignored, so no new source is loaded and no prepared callback
        // follows.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        videoView.setVideoPath(path);
    }

    /**
     * Same as getVideoRectAt with isFrontCamera false.
     */
    public RectF getVideoRect(int time) {
        return getVideoRectAt(time, false);
    }

    public RectF getVideoRectAt(int time, boolean isFrontCamera) {
        return videoView.applyRotation(time, isFrontCamera);
    }

    /**
     * Names must match the keys registered in initRenderers; unknown names are skipped, and this
     * only enables components, never disables them.
     */
    public void enableRenders(String... renders) {
        for (String render : renders) {
            PlayerComponent r = renderMap.get(render);
            if (r != null)
                r.setEnabled(true);
        }
    }
}
