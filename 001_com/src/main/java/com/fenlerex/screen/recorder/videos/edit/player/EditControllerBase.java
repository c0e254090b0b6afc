/*
 * Abstract base for the edit-screen media controllers, built on BaseMediaController. The
 * constructor calls initViews right after the superclass constructor, so subclasses inflate and
 * bind their views there. The abstract getters then hand those views back to the base class.
 * Subclass fields set in initViews must have no initializers, because initializers run after this
 * constructor and would overwrite them.
 */
package com.fenlerex.screen.recorder.videos.edit.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenlerex.screen.recorder.player.controller.BaseMediaController;

public abstract class EditControllerBase extends BaseMediaController {
    public EditControllerBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditControllerBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Routes clicks from whatever pause button the subclass returns, and does nothing when that
     * button is null.
     */
    @Override
    public void setOnPauseClickListener(OnClickListener listener) {
        ImageView pauseBtn = getPauseButton();
        if (pauseBtn != null) {
            pauseBtn.setOnClickListener(listener);
        }
    }

    protected abstract void initViews();

    @Override
    protected abstract ImageView getPauseButton();

    @Override
    protected abstract TextView getPlayTimeTextView();

    @Override
    protected abstract SeekBar getProgressSeekBar();

    @Override
    protected abstract TextView getTotalTimeTextView();

    /**
     * Subclasses switch the pause button's icon between its playing and paused looks.
     */
    protected abstract void setPlayState(boolean playing);
}
