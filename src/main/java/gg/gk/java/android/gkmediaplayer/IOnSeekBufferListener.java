/*
 * Callbacks bracketing the data preparation that follows a pause caused by a seek.
 */
package gg.gk.java.android.gkmediaplayer;

public interface IOnSeekBufferListener {
	/*seek停止播放后，准备数据过程中开始准备*/
	void beginSeekBuffer();
	/*seek停止播放后，准备数据过程中结束准备*/
	void endSeekBuffer();
}
