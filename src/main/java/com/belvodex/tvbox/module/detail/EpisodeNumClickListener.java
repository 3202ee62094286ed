/*
 * Receives episode picks, either by position or by site and item.
 */
package com.belvodex.tvbox.module.detail;

import com.belvodex.tvbox.model.VarietyListItem;

public interface EpisodeNumClickListener {

	public void onEpisodeClick(int position);

	public void onVarietyEpisodeClick(String site, VarietyListItem item);

}
