/*
 * Stub server routes (issue 3: servertime, upgrade, keylist and its config files, the crash log upload, the APK), part of the stub server's stand-in for the app's servers.
 */
package com.belvodex.stub;

class UpgradeRoutes implements StubServer.Routes {
	@Override
	public void register(StubServer server) {
	}
}
