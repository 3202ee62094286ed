/*
 * Hands over a variety episode list as a raw, untyped List.
 */
package com.belvodex.tvbox.module.detail;

import java.util.List;

public interface VarietyMoreEpisodeListener {

	public void onSyncVarietyEpisode(List episodeResult);

}
