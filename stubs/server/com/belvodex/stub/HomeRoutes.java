/*
 * Stub server routes (issue 11: the older home's calls), part of the stub server's stand-in for the app's servers.
 */
package com.belvodex.stub;

class HomeRoutes implements StubServer.Routes {
	@Override
	public void register(StubServer server) {
	}
}
