package com.pelvorix.android.pop.app.cleaner;

import com.pelvorix.android.pop.esclasses.ESActivity;
import com.pelvorix.android.view.CleanerController;

/**
 * Base for a cleaner screen step. finish() and destroy() only set their flags.
 */
public abstract class CleanerPage {
    protected ESActivity activity;
    protected CleanerController host;
    protected boolean finished;
    protected boolean destroyed;

    public CleanerPage(ESActivity activity, CleanerController host) {
        this.activity = activity;
        this.host = host;
        finished = false;
    }

    public void finish() {
        finished = true;
    }

    /** The step's page is gone; callbacks still queued check this and stop. */
    public void destroy() {
        destroyed = true;
    }
}
