/*
 * Declares the playback operations a player offers the controller;
 * MediaControllerTV.setMediaPlayer accepts one but keeps no reference.
 */
package com.quadarex.wedgit;

public interface MediaControllerTV$MediaPlayerControl {
	void start();

	void pause();

	boolean isPlaying();

	boolean canPause();

	void stopPlayback();

	void setVideoLayout(int layout, float aspectRatio);

	int getBufferPercentage();

	boolean canSeekForward();

	boolean canSeekBackward();
}
