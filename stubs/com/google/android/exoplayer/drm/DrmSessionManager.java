package com.google.android.exoplayer.drm;

/** Stand-in for ExoPlayer 1.x's DRM session manager: only clear content is played. */
public interface DrmSessionManager {
}
