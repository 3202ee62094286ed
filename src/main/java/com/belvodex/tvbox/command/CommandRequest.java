/*
 * Everything is fixed at construction except the cancel flag. The flag is volatile, so a cancel
 * made on any thread is seen when the answer is handled.
 */
package com.belvodex.tvbox.command;

import com.belvodex.tvbox.command.HttpTagDispatch.HttpTag;

/**
 * One GET request: its tag and URL. Built by ApiClient, run by TaskRunner.
 */
public class CommandRequest {
	private final HttpTag tag;
	private final String url;
	private volatile boolean cancelled;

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

	/** Its answer, when it comes, goes to the callback as cancelled. */
	public void cancel(boolean mayInterrupt) {
		// Cancelling cannot be undone, because nothing resets the flag.
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
