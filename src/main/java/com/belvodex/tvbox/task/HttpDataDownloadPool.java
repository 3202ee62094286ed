package com.belvodex.tvbox.task;

import com.belvodex.tvbox.command.CommandRequest;
import com.belvodex.tvbox.command.HttpCallback;

/**
 * Runs the screens' data requests as TaskRunner does.
 */
public class HttpDataDownloadPool {
	private static final HttpDataDownloadPool INSTANCE = new HttpDataDownloadPool();

	public static HttpDataDownloadPool getInstance() {
		return INSTANCE;
	}

	public void execute(CommandRequest request, HttpCallback callback) {
		TaskRunner.execute(request, callback);
	}
}
