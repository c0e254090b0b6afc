package app.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The queue a player plays: its entries, the current one, the play mode (in order, repeat all,
 * repeat one, shuffle) that picks the next one, and the player's status.
 */
public class PlayListController {
    public static final int PLAY_MODE_ORDER = 0;
    public static final int PLAY_MODE_REPEAT_ALL = 1;
    public static final int PLAY_MODE_REPEAT_ONE = 2;
    public static final int PLAY_MODE_SHUFFLE = 3;

    public static final int STATUS_STOPPED = 0;
    public static final int STATUS_PLAYING = 1;
    public static final int STATUS_PAUSED = 2;

    private final List<PlayItem> items = new ArrayList<>();
    private final Random random = new Random();
    private PlayList playList;
    private int currentIndex = -1;
    private int playMode = PLAY_MODE_ORDER;
    private int status = STATUS_STOPPED;

    /** Adds the list's files and makes it the list shown as the source; false when it has none. */
    public boolean addPlayList(PlayList list) {
        playList = list;
        addPaths(list.getPaths());
        return !list.getPaths().isEmpty();
    }

    public void addPaths(List<String> paths) {
        for (String path : paths) {
            items.add(new PlayItem(path));
        }
        if (currentIndex < 0 && !items.isEmpty()) {
            currentIndex = 0;
        }
    }

    public void addItems(List<PlayItem> list) {
        items.addAll(list);
        if (currentIndex < 0 && !items.isEmpty()) {
            currentIndex = 0;
        }
    }

    /** Removes the entry; the entry after it (or the new last one) becomes current if it was. */
    public void removeItem(int position) {
        if (!isValidIndex(position)) {
            return;
        }
        items.remove(position);
        if (position < currentIndex || currentIndex >= items.size()) {
            currentIndex--;
        }
    }

    public boolean isValidIndex(int position) {
        return position >= 0 && position < items.size();
    }

    /** A selected entry is the one played next. */
    public void setSelected(int position, boolean selected) {
        if (selected && isValidIndex(position)) {
            currentIndex = position;
        }
    }

    public void moveTo(int position) {
        if (isValidIndex(position)) {
            currentIndex = position;
        }
    }

    /**
     * Steps forward (direction > 0) or back as the play mode says: repeat one stays, shuffle picks
     * any other entry, repeat all wraps around, in order stops at the ends. False when there is no
     * such entry.
     */
    public boolean moveBy(int direction) {
        if (items.isEmpty()) {
            return false;
        }
        int next;
        if (playMode == PLAY_MODE_REPEAT_ONE) {
            next = currentIndex;
        } else if (playMode == PLAY_MODE_SHUFFLE && items.size() > 1) {
            next = (currentIndex + 1 + random.nextInt(items.size() - 1)) % items.size();
        } else if (playMode == PLAY_MODE_REPEAT_ALL) {
            next = (currentIndex + (direction < 0 ? -1 : 1) + items.size()) % items.size();
        } else {
            next = currentIndex + (direction < 0 ? -1 : 1);
        }
        if (!isValidIndex(next)) {
            return false;
        }
        currentIndex = next;
        return true;
    }

    public void onSkipBack() {
        moveBy(-1);
    }

    public boolean canSkip() {
        return items.size() > 1;
    }

    /** Whether an entry follows the current one in the play mode. */
    public boolean hasNext() {
        return !items.isEmpty() && (playMode != PLAY_MODE_ORDER || currentIndex < items.size() - 1);
    }

    public PlayItem getCurrentItem() {
        return isValidIndex(currentIndex) ? items.get(currentIndex) : null;
    }

    public PlayItem getItem(int position) {
        return items.get(position);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getItemCount() {
        return items.size();
    }

    public int getPlaylistSize() {
        return items.size();
    }

    public PlayList getCurrentPlayList() {
        return playList;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    public int getPlayMode() {
        return playMode;
    }

    /** PLAY_MODE_REPEAT_ALL or PLAY_MODE_REPEAT_ONE when the mode repeats, else PLAY_MODE_ORDER. */
    public int getRepeatMode() {
        return playMode == PLAY_MODE_REPEAT_ALL || playMode == PLAY_MODE_REPEAT_ONE ? playMode : PLAY_MODE_ORDER;
    }

    /** 1 when the entries are played in random order, else 0. */
    public int getShuffleMode() {
        return playMode == PLAY_MODE_SHUFFLE ? 1 : 0;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
