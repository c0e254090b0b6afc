package com.google.android.exoplayer;

/** Stand-in for ExoPlayer 1.x's dummy renderer: fills an empty slot of the player. */
public final class DummyTrackRenderer extends TrackRenderer {
}
