/*
 * Stub server routes (issue 13: the live-TV player's channel lists), part of the stub server's stand-in for the app's servers.
 */
package com.belvodex.stub;

class QuadarexRoutes implements StubServer.Routes {
	@Override
	public void register(StubServer server) {
	}
}
