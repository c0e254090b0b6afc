package app.core;

import android.app.Activity;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.PopAudioPlayer;

import java.util.Map;

public class AudioPlayerPanel extends BasePlayerPanel {

    private PlayerController controller;

    private PopAudioPlayer player;

    public AudioPlayerPanel(Activity activity, boolean needTintIcon) {
        super(activity, needTintIcon);
        init();
    }

    /**
     * Controller must exist before inflating, since the menu and view read from it.
     */
    protected void init() {

        initController();

        this.inflateLayout(R.layout.activity_audio_player);
    }

    // ----------------- private method ----------------------------------------------------------

    private void initController() {
        // Relies on initPlayer having created controller, through the base constructor, before
        // init runs.
        controller.prepare();
    }

    public void setPlayMode(int mode) {
        controller.setPlayMode(mode);
        refreshView();
    }

    // ----------------- implement from BasePlayerPanel ------------------------------------------

    @Override
    protected Map<String, ExplorerMenuItem> getMenuItems() {
        return controller.getMenuItems();
    }

    @Override
    protected void initPlayer() {
        // The context must be a PopAudioPlayer, because the controller drives that player
        // directly.
        if (!(context instanceof PopAudioPlayer)) {
            throw new IllegalArgumentException("Need PopAudioPlayer as the first argument");
        }

        player = (PopAudioPlayer) context;
        controller = new PlayerController(player);
        controller.initialize();
    }

    public void refreshView() {
        updateMenu(controller.getState());
    }
}
