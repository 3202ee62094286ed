/*
 * Every method only builds a CommandRequest, and nothing is sent until TaskRunner runs it. The tag
 * chosen here decides which model HttpTagDispatch parses the answer into. The parameters are
 * joined into the query string exactly as they are given.
 */
package com.belvodex.tvbox.api;

import com.belvodex.tvbox.command.CommandRequest;
import com.belvodex.tvbox.command.HttpTagDispatch.HttpTag;
import com.belvodex.tvbox.common.ApiConfig;
import com.belvodex.tvbox.config.AppConfig;

/**
 * Builds the requests of the screens on ApiConfig's endpoints; fp names the page asking. The
 * answers are plain JSON: index {"data":[CommendItem...]}, upgrade {"data":UpGradeData}, except a
 * play link's, which is the player's play JSON.
 */
public class ApiClient {
	/**
	 * One shared instance; it keeps no state, so any caller may use it.
	 */
	private static final ApiClient INSTANCE = new ApiClient();

	public static ApiClient getInstance() {
		return INSTANCE;
	}

	public CommandRequest getHomeRequest(String fp) {
		return new CommandRequest(HttpTag.BELVODEX_TV_COMMEND, ApiConfig.URL_INDEX + "?fp=" + fp);
	}

	public CommandRequest getUpgradeRequest(String fp) {
		// v carries the installed version code through AppConfig, which prefers the code the home
		// stored.
		return new CommandRequest(HttpTag.UPGRADE, ApiConfig.URL_UPGRADE + "?fp=" + fp + "&v="
				+ AppConfig.getVersionCode());
	}

	/** A topic's page of items: {"data":ZhuanTiBean}. */
	public CommandRequest getTopicContent(String id, String page, int size, String fp) {
		// For example, id 12, page "2" and size 20 give ?id=12&page=2&size=20&fp= followed by fp.
		return new CommandRequest(HttpTag.ZHUANTICONTENT, ApiConfig.URL_TOPIC + "?id=" + id + "&page=" + page
				+ "&size=" + size + "&fp=" + fp);
	}

	/** The play link of xstm: its answer's first medium. */
	public CommandRequest requestPlaySource(String xstm, String quality, String xstmExt, String fp) {
		// The URL comes from ApiConfig, not from here. The PLAY_SOURCE tag makes the parsed answer
		// a single URL string.
		return new CommandRequest(HttpTag.PLAY_SOURCE, ApiConfig.getMovieCrackInfo(xstm, quality, xstmExt, fp));
	}

	/** The sites that play a title: {"data":PlaySiteDataData}. */
	public CommandRequest requestPlaySites(String site, String xstm, String quality, String fp) {
		return new CommandRequest(HttpTag.PLAY_SITES, ApiConfig.URL_GET_SITES + "?site=" + site + "&xstm=" + xstm
				+ "&quality=" + quality + "&fp=" + fp);
	}

	/**
	 * Gives the same request as getHomeRequest under another name.
	 */
	public CommandRequest getCommendTask(String fp) {
		return getHomeRequest(fp);
	}

	/**
	 * Gives the same request as getUpgradeRequest under another name.
	 */
	public CommandRequest getUpgradeTask(String fp) {
		return getUpgradeRequest(fp);
	}
}
