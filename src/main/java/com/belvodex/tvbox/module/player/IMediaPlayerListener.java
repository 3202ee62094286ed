/*
 * Callback methods for play, pause, stop, seek, finish, and changing quality, proportion or
 * episode number.
 */
package com.belvodex.tvbox.module.player;

public interface IMediaPlayerListener {
	void play();

	void pause();

	void stop();

	void seekTo(int currentTime);

	void finishPlay();

	void changeQualityVideo(int screenRatio);

	void changePlayProportion(int sizeScreenRatio);

	void changeEpisodeNum(int episodeNum);
}
