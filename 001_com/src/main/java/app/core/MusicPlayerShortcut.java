/*
 * Menu entry that opens the music player through PlayerHelper when tapped. It also builds a
 * shortcut intent with a custom action, aimed explicitly at TransitActivity.
 */
package app.core;

import android.content.Intent;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.TransitActivity;
import com.pelvorix.android.pop.view.FileExplorerActivity;

public class MusicPlayerShortcut extends ItemMenu {
    public MusicPlayerShortcut(String title) {
        super(title, "l_music_palyer");
    }

    @Override
    public void onClick() {
        // Both methods depend on the static FileExplorerActivity instance being available when
        // they run.
        FileExplorerActivity activity = FileExplorerActivity.getInstance();
        PlayerHelper.showMusicPlayer(activity);
    }

    @Override
    Intent createShortcutIntent() {
        FileExplorerActivity activity = FileExplorerActivity.getInstance();
        Intent shortcutIntent = new Intent("com.pelvorix.fenlerex.SHOW_MUSIC_PLAYER");
        shortcutIntent.setClass(activity, TransitActivity.class);
        return shortcutIntent;
    }

    @Override
    int getIconResId() {
        return R.drawable.ic_shortcut_pictures;
    }
}
