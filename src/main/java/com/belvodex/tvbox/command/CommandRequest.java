package com.belvodex.tvbox.command;

import com.belvodex.tvbox.command.HttpTagDispatch.HttpTag;

/**
 * One GET request: its tag and URL. Built by ApiClient, run by TaskRunner.
 */
public class CommandRequest {
	private final HttpTag tag;
	private final String url;

	public CommandRequest(HttpTag tag, String url) {
		this.tag = tag;
		this.url = url;
	}

	public HttpTag getTag() {
		return tag;
	}

	public String getUrl() {
		return url;
	}
}
