/*
 * Sorts media items newest first by date added: a later date compares as smaller, so it comes
 * earlier, and equal dates compare as 0.
 */
package app.core;

import com.fenlerex.screen.recorder.picture.picker.entity.MediaItem;

import java.util.Comparator;

public class AudioComparator implements Comparator<MediaItem> {

    @Override
    public int compare(MediaItem mediaItem1, MediaItem mediaItem2) {
        if (mediaItem1.getDateAdded() < mediaItem2.getDateAdded()) {
            return 1;
        }
        if (mediaItem1.getDateAdded() == mediaItem2.getDateAdded()) {
            return 0;
        }
        return -1;
    }
}
