/*
 * Plays a timeline of image and video items in order through one image player and one video
 * player, showing whichever view matches the current item. Callers set both views, the listeners
 * and the items, pick an item with selectItem, and then drive playback with start, pause, seekTo
 * and stop. On each item, width holds the play state (0 stopped, 1 paused, 2 playing), height
 * holds the position last sampled, and rotation holds a pending seek that the next start or pause
 * applies once. A handler ticking every 50 ms samples the position, reports timeline progress and
 * moves to the next item when the current one reaches its end.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.fenlerex.screen.recorder.player.exo.DuExoGLVideoView;
import com.fenlerex.screen.recorder.utils.RecorderLog;
import com.fenlerex.screen.recorder.videos.merge.ui.ImageViewPlayer;

import java.util.ArrayList;
import java.util.List;

public class MergeRender {

    private ImageViewPlayer imageView;
    private DuExoGLVideoView videoView;

    /**
     * Every listener is optional and each is null-checked before use; the player error callbacks
     * report an error as handled only when errorListener is set.
     */
    private ViewSwitchListener viewSwitchListener;
    private ProgressChangeListener seekListener;
    private ProgressListener progressListener;
    private ErrorListener errorListener;
    private SelectListener selectListener;

    /**
     * Holds the same item objects the caller passed to setItems, in playback order, so the state
     * kept on them (width, height, rotation) is visible to the caller.
     */
    private List<TimelineItem> items = new ArrayList<>();
    /**
     * Empty until the first switchView, so the first switch always notifies the listener and
     * brings a view to front.
     */
    private String currentMode = "";
    /**
     * The item that start, pause, stop and seeks act on. selectItem and seekTo set it; until then
     * it is null and the public controls return without doing anything.
     */
    private TimelineItem currentItem;
    /**
     * Bound to the looper of the thread that constructs this object, so the ticks run on that
     * thread; the only message used is 1, the progress tick.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Dropping any other queued tick keeps a single 50 ms chain running even when
            // scheduleProgressUpdate was called more than once.
            this.removeMessages(1);
            if (currentItem == null) {
                return;
            }
            // Stores the sampled player position in height, which the end checks below read for
            // both types and getPlayedDuration reads for images.
            if ("image".equals(currentItem.type)) {
                currentItem.height = imageView.getCurrentPosition();
            } else if ("video".equals(currentItem.type)) {
                currentItem.height = videoView.getCurrentPosition();
            }
            long playedDuration = getPlayedDuration();
            if (seekListener != null) {
                seekListener.onProgressChanged((int)playedDuration, false);
            }
            // An image ends at durationMs and a video at trimEnd, both compared against the raw
            // player position. For example, a video with trimEnd 5000 sampled at 5010 is paused
            // and completed, while one sampled at 4990 ticks again in 50 ms.
            if ("image".equals(currentItem.type) && currentItem.height >= currentItem.durationMs) {
                pauseItem(currentItem, null);
                onItemComplete();
            } else if ("video".equals(currentItem.type) && currentItem.height >= currentItem.trimEnd) {
                pauseItem(currentItem, null);
                onItemComplete();
            } else {
                this.sendEmptyMessageDelayed(1, 50);
            }
        }
    };

    public MergeRender() {
    }

    /**
     * Passes the play state code from getPlayState, not a position, to the progress listener.
     */
    private void notifyStateChanged() {
        int state = getPlayState();
        if (progressListener != null) {
            progressListener.onProgress(state);
        }
    }

    /**
     * Moves playback on after the current item ends; an item not found in the list (index -1) is
     * ignored.
     */
    private void onItemComplete() {
        TimelineItem item = currentItem;
        int index = items.indexOf(item);
        RecorderLog.logDebug("MergeRender", "onItemComplete, index:" + index + ", item:" + item);
        if (index == -1) {
            return;
        }
        // After the last item, every height is reset to its trimStart and playback returns to the
        // first item, paused, so the timeline can be replayed from the start.
        if (index == items.size() - 1) {
            for (TimelineItem i : items) {
                i.height = (int)i.trimStart;
            }
            // The state is cleared before notifySelected, because selectItem's debug checkState
            // throws while any item is marked playing.
            setItemState(item, 0);
            if (!items.isEmpty()) {
                notifySelected(items.get(0));
            }
            pause();
        } else if (index < items.size() - 1) {
            // The finished item is marked paused, not playing, before the next item is selected,
            // for the same checkState reason; once startItem marks the next item 2, setItemState
            // clears this one back to 0.
            setItemState(item, 1);
            TimelineItem nextItem = items.get(index + 1);
            nextItem.height = (int)nextItem.trimStart;
            notifySelected(nextItem);
            startItem(nextItem, null);
        }
    }

    /**
     * Leaves item loaded and paused in the image player, marks it state 1, runs callback and shows
     * the image view, loading the path first when a different image is loaded.
     */
    private void pauseImageItem(final TimelineItem item, final Runnable callback) {
        RecorderLog.logDebug("MergeRender", "pauseImage");
        if (TextUtils.equals(item.path, imageView.getPath())) {
            RecorderLog.logDebug("MergeRender", "pauseImage path not changed");
            imageView.setDuration(item.durationMs);
            imageView.cancelTimers();
            setItemState(item, 1);
            if (callback != null) {
                callback.run();
            }
            switchView("image");
        } else {
            RecorderLog.logDebug("MergeRender", "pauseImage path has changed");
            // The listeners are installed before setPath so they are in place for whatever loading
            // setPath starts; the pending seek in rotation is applied once and then cleared.
            imageView.setOnPreparedListener((r) ->{
                if (item.rotation > 0) {
                    imageView.seekTo(item.rotation);
                }
                item.rotation = 0;
                imageView.cancelTimers();
                setItemState(item, 1);
                if (callback != null) {
                    callback.run();
                }
                switchView("image");
            });
            // The error is reported as handled only when an error listener exists; in that case
            // the item is marked stopped and the new state is reported before the listener is
            // told.
            imageView.setOnErrorListener((r, code) -> {
                imageView.setOnPreparedListener(null);
                if (errorListener != null) {
                    setItemState(item, 0);
                    notifyStateChanged();
                    errorListener.onItemError(item);
                    return true;
                }
                return false;
            });
            imageView.setDuration(item.durationMs);
            imageView.setPath(item.path);
            imageView.setOnCompletionListener((r) -> onItemComplete());
        }
    }


    /**
     * The loaded player is reused only when the path matches and the player is in a playback
     * state; otherwise the file is reloaded and the paused state is set from the prepared
     * callback.
     */
    private void pauseVideoItem(final TimelineItem item, final Runnable callback) {
        RecorderLog.logDebug("MergeRender", "pauseVideo");
        if (TextUtils.equals(item.path, videoView.getPath()) && videoView.isInPlaybackState()) {
            RecorderLog.logDebug("MergeRender", "pauseVideo path not changed");
            if (item.height > 0) {
                // Seeks to the position held in height, which is either the last sample or
                // trimStart after a reset; a value of 0 skips the seek.
                videoView.seekTo(item.height);
            }
            videoView.pause();
            setItemState(item, 1);
            if (callback != null) {
                callback.run();
            }
            switchView("video");
        } else {
            RecorderLog.logDebug("MergeRender", "pauseVideo path has changed");
            videoView.setOnPreparedListener((r) -> {
                if (item.height > 0) {
                    videoView.seekTo(item.height);
                }
                videoView.pause();
                setItemState(item, 1);
                if (callback != null) {
                    callback.run();
                }
            });
            // The video view is brought forward only after a frame reaches the surface, not on
            // prepare, so the view change waits until there is a picture to show.
            videoView.setOnRenderedToSurfaceListener(() -> {
                switchView("video");
            });
            videoView.setVideoPath(item.path);
            videoView.setOnErrorListener((r, code) -> {
                videoView.setOnPreparedListener(null);
                if (errorListener != null) {
                    setItemState(item, 0);
                    notifyStateChanged();
                    errorListener.onItemError(item);
                    return true;
                }
                return false;
            });
            videoView.setOnCompletionListener((r) -> onItemComplete());
        }
    }

    private void resumeImageItem(TimelineItem item) {

    }

    /**
     * Only reloads the video player; no item state is changed here.
     */
    private void resumeVideoItem(TimelineItem item) {
        videoView.reload();
    }

    /**
     * Resets every item's height to its trimStart, then seeks the player for the selected item's
     * type to that item's trimStart. For example, a trimStart of 2000 seeks to 2000.
     */
    private void seekToSelectedItem() {
        RecorderLog.logDebug("MergeRender", "seekToForSelectItem");
        if (currentItem == null) {
            return;
        }
        for (TimelineItem copyItem : items) {
            copyItem.height = (int)copyItem.trimStart;
        }
        seekItem(currentItem, currentItem.height);
    }

    public void setVideoView(DuExoGLVideoView player) {
        this.videoView = player;
    }

    public void setViewSwitchListener(ViewSwitchListener viewSwitcher) {
        this.viewSwitchListener = viewSwitcher;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Receives the play state code 0, 1 or 2 from notifyStateChanged, not a position.
     */
    public interface ProgressListener {
        public void onProgress(int state);
    }


    private void notifySelected(TimelineItem item) {
        selectItem(item);
        if (selectListener != null) {
            selectListener.onItemSelected(item);
        }
    }
    /**
     * Posts a progress tick for 50 ms later; the handler removes duplicate ticks when it runs.
     */
    private void scheduleProgressUpdate() {
        handler.sendEmptyMessageDelayed(1, 50);
    }

    /**
     * Starts an image item, reusing the loaded image when the path matches. The start position is
     * the pending seek in rotation when it is above 0, and otherwise height.
     */
    private void startImageItem(final TimelineItem item, final Runnable callback) {
        RecorderLog.logDebug("MergeRender", "startImage");
        if (TextUtils.equals(item.path, imageView.getPath())) {
            RecorderLog.logDebug("MergeRender", "path is not changed");
            imageView.setDuration(item.getDisplayDuration());
            // Example: rotation 1200 with height 500 starts at 1200 and clears rotation; with
            // rotation 0 it starts at 500.
            long position = item.rotation > 0 ? item.rotation : item.height;
            item.rotation = 0;
            imageView.seekTo(position);
            setItemState(item, 2);
            if (callback != null) {
                callback.run();
            }
            switchView("image");
            scheduleProgressUpdate();
        } else {
            RecorderLog.logDebug("MergeRender", "path is changed.");
            // Clearing the completion listener and resetting the player before loading keeps the
            // previous image from reporting completion and moving the timeline on.
            imageView.setOnCompletionListener(null);
            imageView.reset();
            imageView.setOnPreparedListener((p) -> {
                long position = item.rotation > 0 ? item.rotation : item.height;
                item.rotation = 0;
                imageView.seekTo(position);
                setItemState(item, 2);
                if (callback != null) {
                    callback.run();
                }
                switchView("image");
                scheduleProgressUpdate();
            });
            imageView.setOnErrorListener((r, code) -> {
                imageView.setOnPreparedListener(null);
                if (errorListener != null) {
                    setItemState(item, 0);
                    notifyStateChanged();
                    errorListener.onItemError(item);
                    return true;
                }
                return false;
            });
            imageView.setDuration(item.durationMs);
            imageView.setPath(item.path);
            imageView.setOnCompletionListener((r) -> onItemComplete());
        }
    }

    /**
     * Works like startImageItem for video. The loaded player is reused only when the path matches
     * and the player is in a playback state; on reuse, polling starts at once, but on a reload it
     * starts only after the first frame is rendered.
     */
    private void startVideoItem(TimelineItem item, Runnable callback) {
        RecorderLog.logDebug("MergeRender", "startVideo, path is:" + item.path + " uniqueId is:" + item.id);
        if (TextUtils.equals(item.path, videoView.getPath()) && videoView.isInPlaybackState()) {
            RecorderLog.logDebug("MergeRender", "path is not changed");
            if (item.rotation > 0) {
                videoView.seekTo(item.rotation);
            }
            item.rotation = 0;
            videoView.startAtPosition(item.trimEnd);
            setItemState(item, 2);
            if (callback != null) {
                callback.run();
            }
            switchView("video");
            scheduleProgressUpdate();
        } else {
            RecorderLog.logDebug("MergeRender", "path is changed.");
            videoView.setOnCompletionListener(null);
            // A player still playing the previous file is released before the new path is set.
            if (videoView.isPlaying()) {
                videoView.release();
            }
            videoView.setOnPreparedListener((p) -> {
                if (item.rotation > 0) {
                    videoView.seekTo(item.rotation);
                }
                item.rotation = 0;
                videoView.startAtPosition(item.trimEnd);
                setItemState(item, 2);
                if (callback != null) {
                    callback.run();
                }
            });
            videoView.setOnRenderedToSurfaceListener(() -> {
                switchView("video");
                scheduleProgressUpdate();
            });
            videoView.setOnErrorListener((r, code) -> {
                videoView.setOnPreparedListener(null);
                if (errorListener != null) {
                    setItemState(item, 0);
                    notifyStateChanged();
                    errorListener.onItemError(item);
                    return true;
                }
                return false;
            });
            videoView.setOnCompletionListener((r) -> onItemComplete());
            // The path is handed to the player last, so every listener for this item is installed
            // before loading starts.
            videoView.setVideoPath(item.path);
        }
    }

    /**
     * Brings the view for mode to front and notifies the switch listener only when the mode
     * changes. Both players must be set first or this throws, so setVideoView and setImageView are
     * required before any playback call.
     */
    private void switchView(String mode) {
        if (videoView == null) {
            throw new IllegalStateException("You forgot to set VideoPlayer");
        }
        if (imageView == null) {
            throw new IllegalStateException("You forgot to set ImageView");
        }
        if (!TextUtils.equals(currentMode, mode)) {
            if ("video".equals(mode)) {
                if (viewSwitchListener != null) {
                    viewSwitchListener.onShowVideo();
                }
                videoView.bringToFront();
            } else if ("image".equals(mode)) {
                if (viewSwitchListener != null) {
                    viewSwitchListener.onShowImage();
                }
                imageView.bringToFront();
            }
        }
        currentMode = mode;
    }

    /**
     * Zeroes every item's state before setting the given item's state, which keeps at most one
     * item non-zero as getPlayState expects; a null item leaves all items stopped.
     */
    private void setItemState(TimelineItem item, int state) {
        for (TimelineItem timelineItem : items) {
            timelineItem.width = 0;
        }
        if (item != null) {
            item.width  = state;
        }
    }

    private void cancelProgressUpdate() {
        handler.removeMessages(1);
    }

    /**
     * Runs only in debug builds, where it rejects selecting or seeking while an item is playing;
     * release builds skip the check.
     */
    private void checkState() {
        if (DebugFlags.debugEnabled) {
            if (getPlayState() == 2) {
                throw new IllegalStateException("You should pause or stop first");
            }
        }
    }

    private void stopImageItem(TimelineItem item) {
        imageView.reset();
    }

    private void stopVideoItem(TimelineItem item) {
        videoView.release();
    }

    private void seekVideoTo(long pos) {
        RecorderLog.logDebug("MergeRender", "videoSeekTo:"+  pos);
        videoView.seekTo((int)pos);
    }

    private void seekImageTo(long pos) {
        RecorderLog.logDebug("MergeRender", "imageSeekTo:"+  pos);
        imageView.seekTo((int)pos);
    }

    /**
     * Dispatches on the item type. An item of unknown type is not paused, but polling is still
     * cancelled.
     */
    private void pauseItem(final TimelineItem item, Runnable callback) {
        if (item == null) {
            return;
        }
        RecorderLog.logDebug("MergeRender", "itemPause, path is:" + item.path + " uniqueId is:" + item.id);
        if ("video".equals(item.type)) {
            pauseVideoItem(item, callback);
        } else if ("image".equals(item.type)) {
            pauseImageItem(item, callback);
        }
        cancelProgressUpdate();
    }

    private void resumeItem(TimelineItem item) {
        if (item == null) {
            return;
        }
        RecorderLog.logDebug("MergeRender", "itemResume, path is:" + item.path + " uniqueId is:" + item.id);
        if ("video".equals(item.type)) {
            resumeVideoItem(item);
        } else if ("image".equals(item.type)) {
            resumeImageItem(item);
        }
    }

    private void seekItem(TimelineItem item, long pos) {
        if ("video".equals(item.type)) {
            seekVideoTo(pos);
        } else if ("image".equals(item.type)) {
            seekImageTo(pos);
        }
    }

    private void startItem(TimelineItem item, Runnable callback) {
        if ("video".equals(item.type)) {
            startVideoItem(item, callback);
        } else if ("image".equals(item.type)) {
            startImageItem(item, callback);
        }
    }

    /**
     * Polling is cancelled before the player is torn down so no queued tick samples a reset
     * player; the item is then marked stopped.
     */
    private void stopItem(final TimelineItem item) {
        cancelProgressUpdate();
        if ("video".equals(item.type)) {
            stopVideoItem(item);
        } else if ("image".equals(item.type)) {
            stopImageItem(item);
        }
        setItemState(item, 0);
    }

    /**
     * The state is reported from the callback, which may run later from the prepared listener when
     * the player has to load the item.
     */
    public void pause() {
        RecorderLog.logDebug("MergeRender", "pause");
        if (currentItem == null) {
            return;
        }
        pauseItem(currentItem, () -> {
            notifyStateChanged();
        });
    }

    public void resume() {
        RecorderLog.logDebug("MergeRender", "resume");
        if (currentItem == null) {
            return;
        }
        resumeItem(currentItem);
    }

    /**
     * pos is a timeline position in ms across all items. A playing item is paused first and
     * restarted at the end.
     */
    public void seekTo(int pos) {
        RecorderLog.logDebug("MergeRender", "seekTo");
        boolean needcontinue = false;
        if (getPlayState() == 2) {
            pause();
            needcontinue = true;
        }
        checkState();
        TimelineItem targetItem = null;
        int offleft = 0;
        // Walks the items, subtracting each display duration until pos falls inside one. For
        // example, durations 3000 and 5000 with pos 4000 leave 1000 after the first item, so the
        // second item is the target with offleft 1000.
        for (TimelineItem item : items) {
            offleft = pos;
            if (offleft < item.getDisplayDuration()) {
                targetItem = item;
                break;
            }
            pos -= item.getDisplayDuration();
        }
        // A position at or past the total duration finds no item: the current item is marked
        // stopped, debug builds throw, and playback is not restarted.
        if (targetItem == null) {
            setItemState(currentItem, 0);
            if (DebugFlags.debugEnabled) {
                throw new IllegalStateException("seek to a unknown item");
            }
            return ;
        }

        int targetItemIndex = items.indexOf(targetItem);
        TimelineItem currentItem = items.get(targetItemIndex);
        // Stores trimStart plus offleft as the pending seek for the next start or pause (trimStart
        // 2000 with offleft 1000 gives 3000), and clears the pending seeks of later items.
        currentItem.rotation = (int)currentItem.trimStart + offleft;
        for (int i = targetItemIndex + 1; i < items.size(); i++) {
            items.get(i).rotation = 0;
        }
        // Switching items stops the old item and loads the target paused, so only the target holds
        // a non-zero state.
        if (targetItem != this.currentItem) {
            if (this.currentItem != null) {
                stopItem(this.currentItem);
            }
            pauseItem(targetItem, null);
        }
        this.currentItem = targetItem;

        if (selectListener != null) {
            selectListener.onItemSelected(targetItem);
        }
        // Also seeks the player directly to the same trimStart plus offleft position.
        seekItem(targetItem, offleft + targetItem.trimStart);
        if (needcontinue) {
            startItem(targetItem, () -> {
                notifyStateChanged();
            });
        }
    }

    /**
     * Selects the first item with a matching id; if no item matches, nothing happens.
     */
    public void selectItemById(long id) {
        checkState();
        for (TimelineItem item : items) {
            if (item.id == id) {
                selectItem(item);
                break;
            }
        }
    }

    /**
     * Makes item current and reports as progress the summed display durations of the items before
     * it; for example, 3000 and 5000 before it report 8000. Only an item that is in the list
     * triggers the seek to its trimStart; for an item not in the list, the sum covers all items.
     */
    public void selectItem(TimelineItem item) {
        RecorderLog.logDebug("MergeRender", "selectItem");
        checkState();
        currentItem = item;
        int progress = 0;
        for (TimelineItem each : items) {
            if (item == each) {
                seekToSelectedItem();
                break;
            }
            progress += each.getDisplayDuration();
        }
        RecorderLog.logDebug("MergeRender", "selectItem the progress is:" + progress);
        if (seekListener != null) {
            seekListener.onProgressChanged(progress, false);
        }
    }

    public void setErrorListener(ErrorListener listener) {
        RecorderLog.logDebug("MergeRender", "setErrorListener");
        this.errorListener = listener;
    }
    public void setSeekListener(ProgressChangeListener seekListener) {
        this.seekListener = seekListener;
    }

    public void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Copies the references into the internal list; currentItem and the item states are left as
     * they are.
     */
    public void setItems(List<TimelineItem> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    public void setImageView(ImageViewPlayer imageView) {
        this.imageView = imageView;
    }

    /**
     * Needs a selected item. The state is reported once the item has started, which may happen
     * only after loading.
     */
    public void start() {
        RecorderLog.logDebug("MergeRender", "start");
        if (currentItem == null) {
            return;
        }
        startItem(currentItem, () -> {
            notifyStateChanged();
        });
    }

    /**
     * The video completion listener is cleared first so tearing the player down cannot trigger
     * onItemComplete.
     */
    public void stop() {
        RecorderLog.logDebug("MergeRender", "stop");
        if (currentItem == null) {
            return;
        }
        if (videoView != null) {
            videoView.setOnCompletionListener(null);
        }
        stopItem(currentItem);
        notifyStateChanged();
    }

    /**
     * Sums the display durations of the items before currentItem, then adds the progress inside
     * it: height for an image, or for a video the position clamped to trimStart..trimEnd minus
     * trimStart. Example: 3000 before, trimStart 1000, trimEnd 6000 and position 2500 give 3000 +
     * 1500 = 4500. If currentItem is not in the list, the result is the total.
     */
    public long getPlayedDuration() {
        int duration = 0;
        int positionMs = 0;
        for (int i = 0; i < items.size(); i++) {
            TimelineItem item = items.get(i);
            if (currentItem != item) {
                positionMs += (int)item.getDisplayDuration();
                continue;
            } else {
                if ("image".equals(item.type)) {
                    duration = item.height;
                } else if ("video".equals(item.type)) {
                    int currPosMs = videoView.getCurrentPosition();
                    //防抖动,当前时间小于剪切开始时间,使用开始时间
                    if (currPosMs < item.trimStart) {
                        currPosMs = (int)item.trimStart;
                    }
                    //防抖动,当前时间大于剪切结束时间,使用结束时间
                    if (currPosMs > item.trimEnd) {
                        currPosMs = (int)item.trimEnd;
                    }
                    duration = currPosMs - (int)item.trimStart;
                }
                positionMs += duration;
                break;
            }
        }
        return positionMs;
    }

    public long getTotalDuration() {
        long duration = 0;
        for (TimelineItem item : this.items) {
            duration += item.getDisplayDuration();
        }
        return duration;
    }


    /**
     * Returns 2 if exactly one item is playing, else 1 if exactly one is paused, else 0; debug
     * builds throw when more than one item is non-zero.
     */
    public int getPlayState() {
        int playingCount = 0;
        int pausedCount = 0;
        for (TimelineItem item : items) {
            if (item.width == 2) {
                playingCount++;
            } else if (item.width == 1) {
                pausedCount++;
            }
        }
        if (pausedCount + playingCount > 1 && DebugFlags.debugEnabled) {
            throw new IllegalStateException("There can not be over 1 item playing or paused");
        }
        return playingCount == 1
                ? 2
                : pausedCount == 1 ? 1 : 0;
    }

    /**
     * Told when an item fails to load; whether one is set decides if the player error is reported
     * as handled.
     */
    public interface ErrorListener {
        void onItemError(TimelineItem item);
    }

    /**
     * Called only when the shown view actually changes.
     */
    public interface ViewSwitchListener {
        void onShowVideo();
        void onShowImage();
    }
    public interface SelectListener {

        void onItemSelected(TimelineItem item);
    }
}
