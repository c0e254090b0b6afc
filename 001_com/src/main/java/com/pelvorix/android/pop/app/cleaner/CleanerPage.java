package com.pelvorix.android.pop.app.cleaner;

import com.pelvorix.android.pop.esclasses.ESActivity;
import com.pelvorix.android.view.CleanerController;

/**
 * Base for a cleaner screen step. finish() only sets the flag.
 */
public abstract class CleanerPage {
    protected ESActivity activity;
    protected CleanerController host;
    protected boolean finished;

    public CleanerPage(ESActivity activity, CleanerController host) {
        this.activity = activity;
        this.host = host;
        finished = false;
    }

    public void finish() {
        finished = true;
    }
}
