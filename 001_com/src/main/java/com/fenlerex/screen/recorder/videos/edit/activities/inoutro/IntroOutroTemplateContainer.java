/*
 * Overlays intro and outro template views on a video preview and keeps their visibility and fade
 * in step with one combined timeline: intro section, then main video, then outro section.
 * setPlayerAndInfo binds a VideoRenderPlayer and the template info, fills the two views, and
 * creates or drops a SectionPlayer for each side, handing it to the player. While either section
 * exists, a Handler loop polls every 50 ms and sums the section and video positions and durations.
 * updateViews maps that total into visibility and alpha. release stops the loop.
 */
package com.fenlerex.screen.recorder.videos.edit.activities.inoutro;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.fenlerex.screen.recorder.utils.RecorderLog;
import com.fenlerex.screen.recorder.videos.edit.player.VideoRenderPlayer;

import app.core.AdTemplate;
import app.core.SectionPlayer;
import app.core.VideoEditPlayerInfo;

import java.util.List;

public class IntroOutroTemplateContainer extends FrameLayout {

    /**
     * The mode reaches the views only inside setPlayerAndInfo, so setDisplayMode must be called
     * before it to take effect.
     */
    private DisplayMode displayMode = DisplayMode.READ_ONLY;
    private VideoRenderPlayer player;
    private VideoEditPlayerInfo.IntroAndOutroInfo info;
    private SectionPlayer introSection;
    private SectionPlayer outroSection;
    private IntroOutroView introView;
    private IntroOutroView outroView;
    private Handler handler;
    private TemplateDeleteCallback deleteCallback;

    public IntroOutroTemplateContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IntroOutroTemplateContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        createViews();
    }

    public enum DisplayMode {
        EDITABLE, READ_ONLY
    }

    /**
     * When enabling a side that info has, this creates a SectionPlayer from that side's duration,
     * narrowed to int, or keeps the existing one. Otherwise the side's section is cleared. The
     * result, which may be null, is always handed to the player before progress sync restarts.
     * Without a player nothing changes, not even the section fields.
     */
    private void enableSection(boolean isIntro, boolean enable) {
        RecorderLog.logInfo("TemplateContainer","enableSection:" + isIntro + "/" + enable);
        if (player == null) {
            RecorderLog.logInfo("TemplateContainer","mPlayer:" + player);
            return;
        }

        if (isIntro) {
            if (info != null && info.introInfo != null) {
                if (enable) {
                    if (introSection == null) {
                        introSection = new SectionPlayer((int) info.introInfo.duration);
                    }
                } else {
                    introSection = null;
                }
            } else {
                introSection = null;
            }

            player.setIntroSection(introSection);
        } else {
            if (info != null && info.outroInfo != null) {
                if (enable) {
                    if (outroSection == null) {
                        outroSection = new SectionPlayer((int) info.outroInfo.duration);
                    }
                } else {
                    outroSection = null;
                }
            } else {
                outroSection = null;
            }

            player.setOutroSection(outroSection);
        }

        startProgressSync();
    }

    private void createViews() {

        introView = new IntroOutroView(getContext());
        introView.setVisibility(View.GONE);
        addView(introView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        outroView = new IntroOutroView(getContext());
            outroView.setVisibility(View.GONE);
        addView(outroView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

    }

    public interface TemplateDeleteCallback {
        void onOutroDeleted();
        void onIntroDeleted();
    }

    /**
     * The intro is opaque until the last 1000 of its duration, then fades, and is hidden once
     * progress reaches its end. For example, with an intro of 3000 and progress 2500, alpha is
     * (3000 - 2500) / 1000 = 0.5.
     */
    private void updateViews(int progress, int maxProgress) {
        if (introSection != null) {
            if (progress < introSection.getDuration() - 1000) {
                introView.setVisibility(View.VISIBLE);
                introView.setAlpha(1f);
            } else if (progress < introSection.getDuration()) {
                introView.setVisibility(View.VISIBLE);
                introView.setAlpha((introSection.getDuration() - progress) * 1.0f / 1000);
            } else {
                introView.setVisibility(View.GONE);
            }

            introView.setPlayState(introSection.isPlaying());
        } else {
            introView.setVisibility(View.GONE);
        }

        if (outroSection != null) {
            // The outro window starts at maxProgress minus the outro duration. With max 10000 and
            // outro 2000 it is hidden before 8000 and fades in over 8000 to 9000: at 8500, alpha
            // is 1 - (9000 - 8500) / 1000 = 0.5. It is opaque from 9000 on.
            if (progress < maxProgress - outroSection.getDuration()) {
                outroView.setVisibility(View.GONE);
            } else if (progress < maxProgress - outroSection.getDuration() + 1000) {
                outroView.setVisibility(View.VISIBLE);
                outroView.setAlpha(1f - (maxProgress - outroSection.getDuration() + 1000 - progress) * 1.0f / 1000);
            } else {
                outroView.setAlpha(1f);
                outroView.setVisibility(View.VISIBLE);
            }

            outroView.setPlayState(outroSection.isPlaying());
        } else {
            outroView.setVisibility(View.GONE);
        }
    }

    private void updateProgress() {

        if (player == null) {
            return;
        }

        // The position fed to updateViews is the plain sum of the three positions. For example,
        // intro at 3000, video at 4000 and outro at 0 give 7000. A non-positive player duration
        // counts the video as zero length and zero progress, so only the section times contribute.
        int introProgress = introSection == null ? 0 : introSection.getCurrentTime();
        int outroProgress = outroSection == null ? 0 : outroSection.getCurrentTime();
        int videoProgress = player.getDuration() <= 0 ? 0 : player.getProgress();

        int introDuration = introSection == null ? 0 : introSection.getDuration();
        int outroDuration = outroSection == null ? 0 : outroSection.getDuration();
        int videoDuration = player.getDuration() <= 0 ? 0 : player.getMaxProgress();

        updateViews(introProgress + outroProgress + videoProgress,
                introDuration + outroDuration + videoDuration);
    }

    /**
     * The handler is built on the first call and bound to the calling thread's Looper. Later calls
     * reuse it.
     */
    public void startProgressSync() {
        if (handler == null) {
            // Re-posts itself every 50 ms to keep the template views in step with playback
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Each tick removes any pending tick and schedules the next before updating,
                    // so only one message is ever queued.
                    handler.removeMessages(1735);
                    handler.sendEmptyMessageDelayed(1735, 50);
                    updateProgress();
                }
            };
        }

        // With no sections nothing moves on the overlay. A single update then hides both views and
        // no loop runs.
        boolean normal = introSection == null && outroSection == null;

        // Clearing any pending tick first means repeated calls never stack parallel loops.
        handler.removeMessages(1735);
        if (!normal) {
            handler.sendEmptyMessage(1735);
        } else {
            updateProgress();
        }
    }

    public boolean hasTemplates() {
        return info != null && (info.introInfo != null || info.outroInfo != null);
    }

    /**
     * Renders the intro view at the container's current size. Returns null when there is no intro
     * info.
     */
    public Bitmap getIntroBitmap() {
        if (info == null || info.introInfo == null) {
            return null;
        }

        return introView.renderToBitmap(getWidth(), getHeight());
    }

    public Bitmap getOutroBitmap() {
        if (info == null || info.outroInfo == null) {
            return null;
        }

        return outroView.renderToBitmap(getWidth(), getHeight());
    }

    public IntroOutroView getOutroView() {
        return outroView;
    }

    /**
     * Rewinds both sections and the main timeline to 0, then lets the player refresh its buttons.
     */
    public void seekToStart() {
        if (outroSection != null) {
            outroSection.seekTo(0);
        }

        if (introSection != null) {
            introSection.seekTo(0);
        }

        if (player != null) {
            player.seekToTimeline(0);
            player.updateButtons();
        }
    }

    /**
     * Moves the intro to its full duration, the outro to 1000 and the main video to its maximum
     * progress.
     */
    public void seekToEnd() {
        if (outroSection != null) {
            outroSection.seekTo(1000);
        }

        if (introSection != null) {
            introSection.seekTo(introSection.getDuration());
        }

        if (player != null) {
            player.seekToTimeline(player.getMaxProgress());
            player.updateButtons();
        }
    }

    /**
     * The player is stored before any enableSection call because enableSection does nothing
     * without a player. Null info clears both views and drops both sections.
     */
    public void setPlayerAndInfo(VideoRenderPlayer player, VideoEditPlayerInfo.IntroAndOutroInfo introAndOutroInfo) {
        this.player = player;
        this.info = introAndOutroInfo;

        if (introAndOutroInfo == null) {
            RecorderLog.logInfo("TemplateContainer","introAndOutroInfo is null");
            introView.clear();
            outroView.clear();

            enableSection(true, false);
            enableSection(false, false);

            return;
        }

        if (introAndOutroInfo.introInfo != null) {
            introView.setDisplayMode(displayMode);
            introView.setIntroOutroInfo(introAndOutroInfo.introInfo);
            // Only delete clicks are forwarded, reported as intro deletion. Edit focus and text
            // removal are ignored.
            introView.setOnTemplateViewListener(new IntroOutroView.TemplateViewListener() {
                @Override
                public void onEditFocused(int position) {
                }

                @Override
                public void onDeleteClicked(IntroOutroView templateView) {
                    if (deleteCallback != null) {
                        deleteCallback.onIntroDeleted();
                    }
                }

                @Override
                public void onTextRemoved(int position) {
                }
            });
            enableSection(true, true);
        } else {
            // Hides the view at once. With its section now null, updateViews also keeps it hidden.
            introView.setVisibility(GONE);
            enableSection(true, false);
        }

        if (introAndOutroInfo.outroInfo != null) {
            outroView.setDisplayMode(displayMode);
            outroView.setIntroOutroInfo(introAndOutroInfo.outroInfo);
            outroView.setOnTemplateViewListener(new IntroOutroView.TemplateViewListener() {
                @Override
                public void onEditFocused(int position) {
                }

                @Override
                public void onDeleteClicked(IntroOutroView templateView) {
                    if (deleteCallback != null) {
                        deleteCallback.onOutroDeleted();
                    }
                }

                @Override
                public void onTextRemoved(int position) {
                }
            });
            enableSection(false, true);
        } else {
            outroView.setVisibility(GONE);
            enableSection(false, false);
        }
    }

    /**
     * Stops the loop and drops the handler, so a later startProgressSync builds a fresh one.
     */
    public void release() {
        if (handler != null) {
            handler.removeMessages(1735);
        }
        handler = null;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
    }

    public void setIntroTemplateInfoList(List<AdTemplate> infoList) {
        introView.setTemplateInfoList(infoList);
    }

    public void setOnTemplateDeleteCallback(TemplateDeleteCallback deleteCallback) {
        this.deleteCallback = deleteCallback;
    }

    public void setOutroTemplateInfoList(List<AdTemplate> infoList) {
        outroView.setTemplateInfoList(infoList);
    }
}
