/*
 * Full-screen preview player: it inflates its layout, then creates a VideoEditPreviewController
 * inside a container that toggles playback on touch. Controller fade-in and fade-out are reported
 * to a visibility listener. The back and save setters pass straight through to the controller's
 * buttons. For that reason they depend on createController having run first.
 */
package com.fenlerex.screen.recorder.videos.edit.player.preview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fenlerex.screen.recorder.videos.edit.player.EditControllerBase;
import com.fenlerex.screen.recorder.videos.edit.player.VideoRenderPlayer;

import app.core.ResourceIds;
import app.core.ViewIds;

public class VideoEditPreviewPlayer extends VideoRenderPlayer {

    private VideoEditPreviewController controller;

    public VideoEditPreviewPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        View.inflate(getContext(), ResourceIds.durec_video_edit_preview_player, this);
    }

    /**
     * A touch on the container pauses everything if playing, and otherwise plays the sections.
     */
    @Override
    protected EditControllerBase createController() {
        ViewGroup container = (ViewGroup) findViewById(ViewIds.edit_preview_player_controller_container);
        container.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN toggles, so one tap gives one toggle rather than one per move
                // or up event.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (isPlaying()) {
                        pauseAll();
                    } else {
                        playSections();
                    }
                }
                // Returning false leaves the event unconsumed, so the container's own touch
                // handling still runs.
                return false;
            }
        });
        View view = LayoutInflater.from(getContext()).inflate(ResourceIds.durec_video_edit_player_preview_controller, container);
        controller = (VideoEditPreviewController) view.findViewById(ViewIds.edit_video_preview_controller);
        return controller;
    }

    /**
     * Tells the listener the controller is now INVISIBLE after the base fade has started.
     */
    @Override
    protected void fadeOut() {
        super.fadeOut();
        if (visibilityListener != null) {
            visibilityListener.onControllerVisibilityChanged(INVISIBLE);
        }
    }

    /**
     * Reports VISIBLE after the base fade-in, mirroring fadeOut.
     */
    @Override
    protected void fadeIn() {
        super.fadeIn();
        if (visibilityListener != null) {
            visibilityListener.onControllerVisibilityChanged(VISIBLE);
        }
    }

    /**
     * The controller is read without a null check, so this and the save setters must only be
     * called after createController has run.
     */
    public void setOnBackClickListener(OnClickListener listener) {
        controller.getBackButton().setOnClickListener(listener);
    }

    public void setOnSaveClickListener(OnClickListener listener) {
        controller.getSaveButton().setOnClickListener(listener);
    }

    /**
     * Takes a string resource id and resolves it before setting the text.
     */
    public void setSaveButtonText(int strId) {
        controller.getSaveButton().setText(getResources().getString(strId));
    }

    public void setSaveButtonVisibility(int visibility) {
        controller.getSaveButton().setVisibility(visibility);
    }
}
