/*
 * Stub server routes (issue 9: topics), part of the stub server's stand-in for the app's servers.
 */
package com.belvodex.stub;

class TopicRoutes implements StubServer.Routes {
	@Override
	public void register(StubServer server) {
	}
}
