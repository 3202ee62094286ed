/*
 * Receives play-data results: a resolved PlayInfo for regular or yunpan sources, or an error code
 * plus a message resource id.
 */
package com.belvodex.tvbox.module.player;

import com.belvodex.tvbox.model.PlayInfo;

public interface IPlayerDataListener {
	void onPlayData(PlayInfo playInfo);

	void onPlayYunPanData(PlayInfo playInfo);

	void onErrorData(int code, int errorId);

}
