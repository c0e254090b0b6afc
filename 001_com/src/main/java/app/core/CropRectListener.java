/*
 * When the component is enabled and attached, it passes the state's crop rectangle to the player.
 * If there is no state or no crop info, it clears the crop with null.
 */
package app.core;

import com.fenlerex.screen.recorder.videos.edit.player.VideoRenderPlayer;

public class CropRectListener extends PlayerComponent {
    public CropRectListener(VideoRenderPlayer player) {
        super(player);
    }

    @Override
    protected void onAttached(VideoEditPlayerInfo playerInfo) {
        if(!enabled) return;
        if(state != null && state.cropInfo != null){
            player.setCropRect(state.cropInfo.cropRect);
        }else{
            player.setCropRect(null);
        }
    }
}
