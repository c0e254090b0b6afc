package com.pelvorix.android.pop.view.utils;

import app.core.Task;

/**
 * Keeps remote folders in step with local ones.
 */
public class RemoteSynchronizer {

    /**
     * A synchronisation run; its notification reopens the task's dialog.
     */
    public static class RemoteSyncTask extends Task {
        /** The copy that carries the run's data, once it has one. */
        protected Task targetTask;

        public Task getTargetTask() {
            return targetTask;
        }
    }
}
