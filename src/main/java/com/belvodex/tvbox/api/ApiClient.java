package com.belvodex.tvbox.api;

import com.belvodex.tvbox.command.CommandRequest;
import com.belvodex.tvbox.command.HttpTagDispatch.HttpTag;
import com.belvodex.tvbox.common.ApiConfig;
import com.belvodex.tvbox.config.AppConfig;

/**
 * Builds the requests of the screens on ApiConfig's endpoints; fp names the page asking. The
 * answers are plain JSON: index {"data":[CommendItem...]}, upgrade {"data":UpGradeData}.
 */
public class ApiClient {
	private static final ApiClient INSTANCE = new ApiClient();

	public static ApiClient getInstance() {
		return INSTANCE;
	}

	public CommandRequest getHomeRequest(String fp) {
		return new CommandRequest(HttpTag.BELVODEX_TV_COMMEND, ApiConfig.URL_INDEX + "?fp=" + fp);
	}

	public CommandRequest getUpgradeRequest(String fp) {
		return new CommandRequest(HttpTag.UPGRADE, ApiConfig.URL_UPGRADE + "?fp=" + fp + "&v="
				+ AppConfig.getVersionCode());
	}

	public CommandRequest getCommendTask(String fp) {
		return getHomeRequest(fp);
	}

	public CommandRequest getUpgradeTask(String fp) {
		return getUpgradeRequest(fp);
	}
}
