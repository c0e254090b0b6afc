package app.core;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelvorix.android.pop.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A player screen: its layout set as the activity's content, and the player's menu items as
 * buttons in the layout's menu bar. The subclass sets its player up (initPlayer, run by this
 * constructor) and gives the items; updateMenu shows Play or Pause as the player's state says.
 */
public abstract class BasePlayerPanel {

    public static final String MENU_PLAY = "play";
    public static final String MENU_PAUSE = "pause";

    protected final Activity context;
    protected final boolean needTintIcon;
    private final Map<String, Button> buttons = new LinkedHashMap<>();

    public BasePlayerPanel(Activity activity, boolean needTintIcon) {
        this.context = activity;
        this.needTintIcon = needTintIcon;
        initPlayer();
    }

    protected abstract void initPlayer();

    protected abstract Map<String, ExplorerMenuItem> getMenuItems();

    /** Sets the layout as the screen and puts a button for each menu item into its menu bar. */
    protected void inflateLayout(int layoutId) {
        View rootView = LayoutInflater.from(context).inflate(layoutId, null);
        context.setContentView(rootView);
        LinearLayout bar = rootView.findViewById(R.id.audio_player_menu);
        for (Map.Entry<String, ExplorerMenuItem> entry : getMenuItems().entrySet()) {
            final ExplorerMenuItem item = entry.getValue();
            Button button = new Button(context);
            button.setOnClickListener(v -> item.performClick());
            bar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            buttons.put(entry.getKey(), button);
        }
    }

    /**
     * Shows each button as its item now is: title, icon (tinted like the title when needTintIcon),
     * enabled and visible; Play while the player is not playing, Pause while it is.
     */
    protected void updateMenu(int state) {
        for (Map.Entry<String, Button> entry : buttons.entrySet()) {
            ExplorerMenuItem item = getMenuItems().get(entry.getKey());
            Button button = entry.getValue();
            button.setText(item.getTitle());
            Drawable icon = item.getIconRes() != 0 ? context.getDrawable(item.getIconRes()).mutate() : null;
            if (icon != null && needTintIcon) {
                icon.setTint(button.getCurrentTextColor());
            }
            button.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
            button.setEnabled(item.isEnabled());
            boolean visible = item.isVisible();
            if (MENU_PLAY.equals(entry.getKey())) {
                visible = state != PlayListController.STATUS_PLAYING;
            } else if (MENU_PAUSE.equals(entry.getKey())) {
                visible = state == PlayListController.STATUS_PLAYING;
            }
            button.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
