/*
 * Stub server routes (issue 10: the live app's APK info and programme), part of the stub server's stand-in for the app's servers.
 */
package com.belvodex.stub;

class LiveRoutes implements StubServer.Routes {
	@Override
	public void register(StubServer server) {
	}
}
