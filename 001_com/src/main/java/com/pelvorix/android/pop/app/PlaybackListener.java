/*
 * A callback pair for a playback starting and stopping.
 */
package com.pelvorix.android.pop.app;

public interface PlaybackListener {
    public void onStart();
    public void onStop();
}
