package com.pelvorix.dlna.render.player;

/**
 * Backend that does the actual playback; positions and durations are in milliseconds.
 */
public interface PlayerProxy {

	public void play();

	public void pause();

	public void stop();

	public void seekTo(long whereTo);

	/**
	 * Volume as a fraction; DlnaMediaPlayer multiplies it by 100, so 0.37 reads as 37.
	 */
	public float getVolume();

	public void setVolume(float volume);

	public long getCurrentPosition();

	public long getDuration();

	public PlaybackListener getPlaybackListener();

	/**
	 * False makes getTransportInfo report STOPPED unless confirmation is pending.
	 */
	public boolean isActive();

}
