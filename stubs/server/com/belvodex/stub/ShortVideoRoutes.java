/*
 * Stub server routes (issue 9: short-video tags and lists), part of the stub server's stand-in for the app's servers.
 */
package com.belvodex.stub;

class ShortVideoRoutes implements StubServer.Routes {
	@Override
	public void register(StubServer server) {
	}
}
