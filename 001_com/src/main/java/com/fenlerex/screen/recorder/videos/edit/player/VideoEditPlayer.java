/*
 * Edit-screen player that inflates its own layout and supplies a VideoEditController from
 * createController. The full-screen calls act only after that controller exists.
 */
package com.fenlerex.screen.recorder.videos.edit.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.core.ResourceIds;
import app.core.ViewIds;

public class VideoEditPlayer extends VideoRenderPlayer {
    private VideoEditController controller;

    public VideoEditPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        View.inflate(getContext(), ResourceIds.durec_video_edit_player, this);

    }

    /**
     * Does nothing until createController has set the controller.
     */
    public void setFullScreenVisible(boolean visible){
        if (controller != null){
            controller.setFullScreenVisible(visible);
        }
    }

    /**
     * Inflating with the container as root attaches the controller layout and returns the
     * container, so the lookup searches inside it; the found view must be a VideoEditController.
     */
    @Override
    protected EditControllerBase createController() {
        ViewGroup container = (ViewGroup) findViewById(ViewIds.edit_player_controller_container);
        View view = LayoutInflater.from(getContext()).inflate(ResourceIds.durec_video_edit_player_base_controller, container);
        controller = (VideoEditController) view.findViewById(ViewIds.edit_video_render_controller);
        return controller;
    }

    /**
     * Also a no-op before the controller exists; the listener goes straight onto the controller's
     * full-screen button.
     */
    public void setOnShowFullScreenClickListener(OnClickListener listener){
        if (controller != null){
            controller.getFullScreenButton().setOnClickListener(listener);
        }
    }
}
