package app.core;

import com.pelvorix.android.pop.view.FileExplorerActivity;

/**
 * Shows the music player: the music page (music://), whose bar plays the songs.
 */
public class PlayerHelper {

    public static void showMusicPlayer(FileExplorerActivity activity) {
        activity.openPath("music://");
    }
}
