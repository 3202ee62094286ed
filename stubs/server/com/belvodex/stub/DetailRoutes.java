/*
 * Stub server routes (issue 5: video details and variety episodes), part of the stub server's stand-in for the app's servers.
 */
package com.belvodex.stub;

class DetailRoutes implements StubServer.Routes {
	@Override
	public void register(StubServer server) {
	}
}
