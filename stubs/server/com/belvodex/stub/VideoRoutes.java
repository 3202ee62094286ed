/*
 * Stub server routes (issue 4: channel tags, videos by tag, filters, search, hot words), part of the stub server's stand-in for the app's servers.
 */
package com.belvodex.stub;

class VideoRoutes implements StubServer.Routes {
	@Override
	public void register(StubServer server) {
	}
}
