/*
 * Stub server routes (issue 2): the home's data and its welcome image.
 */
package com.belvodex.stub;

import com.google.gson.JsonObject;

class CoreRoutes implements StubServer.Routes {
	@Override
	public void register(StubServer server) {
		server.on("api.streambox.example", "/box/index", request -> {
			JsonObject home = new JsonObject();
			home.add("channels", server.catalog().get("channels"));
			JsonObject body = new JsonObject();
			body.add("data", home);
			return StubServer.Response.text(StubServer.signed(body.toString()));
		});
		server.on("api.streambox.example", "/box/welcome", request -> {
			JsonObject body = new JsonObject();
			body.addProperty("data", "http://img.streambox.example/welcome.png");
			return StubServer.Response.text(StubServer.signed(body.toString()));
		});
	}
}
