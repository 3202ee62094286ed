/*
 * Stub server routes (the older upgrade info; the older splash image), part of the stub server's
 * stand-in for the app's servers. The older screens read plain JSON {"data": ...}: the upgrade info is the version
 * offered in stubs/data/upgrade.json, its APK the one UpgradeRoutes serves; the welcome image is the catalog's.
 */
package com.belvodex.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Reads upgrade.json on every request, so an edited file changes the next answer.
 */
class SettingsRoutes implements StubServer.Routes {
	@Override
	public void register(StubServer server) {
		server.on("api.videoportal.example", "/tvbox/upgrade", request -> {
			JsonObject offer = StubServer.data("upgrade.json").getAsJsonObject("upgrade");
			JsonObject data = new JsonObject();
			data.addProperty("ver", offer.get("version").getAsString());
			data.addProperty("url", "http://api.upgrade.example/tvbox/apk/" + offer.get("file").getAsString());
			data.addProperty("log", offer.get("description").getAsString());
			data.addProperty("force", offer.get("mandatory").getAsString());
			return plain(data);
		});
		server.on("api.videoportal.example", "/tvbox/welcome", request -> plain(server.catalog().get("welcome")));
	}

	/** The older screens' plain answer {"data": data}, without the MD5 prefix. */
	static StubServer.Response plain(JsonElement data) {
		JsonObject body = new JsonObject();
		body.add("data", data);
		return StubServer.Response.text(body.toString());
	}
}
