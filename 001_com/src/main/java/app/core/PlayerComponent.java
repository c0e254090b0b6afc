/*
 * Base for components attached to a VideoRenderPlayer: start always runs onStart, while
 * attachState stores the state and runs onAttached only when the component is enabled.
 */
package app.core;

import com.fenlerex.screen.recorder.videos.edit.player.VideoRenderPlayer;

public class PlayerComponent {
    protected boolean enabled;
    protected VideoRenderPlayer player;
    protected VideoEditPlayerInfo state;

    public PlayerComponent(VideoRenderPlayer player) {
        this.player = player;
    }

    protected void onStart() {

    }

    protected void onAttached(VideoEditPlayerInfo state) {

    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final void start() {
        onStart();
    }

    public final void attachState(VideoEditPlayerInfo infoState) {
        // enabled starts false, so states are ignored until setEnabled(true), and a disabled
        // component keeps its last stored state.
        if (!enabled) {
            return;
        }

        state = infoState;
        onAttached(infoState);
    }

}
