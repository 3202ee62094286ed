/*
 * Stub server routes (issue 12: the older upgrade info), part of the stub server's stand-in for the app's servers.
 */
package com.belvodex.stub;

class SettingsRoutes implements StubServer.Routes {
	@Override
	public void register(StubServer server) {
	}
}
