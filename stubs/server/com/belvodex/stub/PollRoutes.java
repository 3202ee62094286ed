/*
 * Stub server routes (issue 8: carousel channels and programmes), part of the stub server's stand-in for the app's servers.
 */
package com.belvodex.stub;

class PollRoutes implements StubServer.Routes {
	@Override
	public void register(StubServer server) {
	}
}
