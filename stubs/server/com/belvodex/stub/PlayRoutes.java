/*
 * Stub server routes (issue 6: play data), part of the stub server's stand-in for the app's servers.
 */
package com.belvodex.stub;

class PlayRoutes implements StubServer.Routes {
	@Override
	public void register(StubServer server) {
	}
}
