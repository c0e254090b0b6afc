/*
 * Callbacks a player uses to report volume, seek and play-state changes, including the URL and
 * metadata when playback starts.
 */
package com.pelvorix.dlna.render.player;

/**
 * notify status when play
 */
public interface PlaybackListener {

	public void onVolumeChange(float volume);

	public void onSeekChanged(long whereto);

	public void onPlay();

	public void onPlayStart(String url, String metadata);

	public void onPlayEnd();

	public void onPause();

}
