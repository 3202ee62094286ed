/*
 * Stub server routes: the home's data and its welcome image.
 */
package com.belvodex.stub;

import com.google.gson.JsonObject;

/**
 * Both replies are built from the catalog's entries.
 */
class CoreRoutes implements StubServer.Routes {
	@Override
	public void register(StubServer server) {
		server.on("api.streambox.example", "/box/index", request -> {
			JsonObject home = new JsonObject();
			home.add("channels", server.catalog().get("channels"));
			return StubServer.answer(home);
		});
		server.on("api.streambox.example", "/box/welcome", request -> {
			return StubServer.answer(server.catalog().get("welcome"));
		});
	}
}
