/*
 * Stub server routes (the live app's APK info and programme), part of the stub server's stand-in for the app's servers.
 * api.apkinfo.example/tvbox/dianshijia answers the live app's APK info (MD5 and size of the APK
 * file that /tvbox/dianshijia.apk serves: a stand-in package, a zip built once); the live app's
 * own programme request (api.livetv.example/programme?channel=NAME, asked by LiveApp) answers the
 * channel's programmes of today from the one running now on (stubs/data/live.json).
 */
package com.belvodex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Registers three routes; the APK is built once at class load, so the info route's MD5 and size
 * always match the bytes the download route serves, and the fixed seed and zero entry times make
 * those bytes the same on every run.
 */
class LiveRoutes implements StubServer.Routes {
	static final String APK_URL = "http://api.apkinfo.example/tvbox/dianshijia.apk";
	static final byte[] APK = apk();

	@Override
	public void register(StubServer server) {
		server.on("api.apkinfo.example", "/tvbox/dianshijia", request -> {
			JsonObject info = new JsonObject();
			info.addProperty("md5", StubServer.md5(APK));
			info.addProperty("link", APK_URL);
			info.addProperty("size", String.valueOf(APK.length));
			return StubServer.Response.text(StubServer.signed(info.toString()));
		});
		server.on("api.apkinfo.example", "/tvbox/dianshijia.apk",
				request -> StubServer.Response.bytes("application/vnd.android.package-archive", APK));
		server.on("api.livetv.example", "/programme", request -> {
			String name = request.param("channel", "");
			for (JsonElement element : StubServer.data("live.json").getAsJsonArray("channels")) {
				JsonObject channel = element.getAsJsonObject();
				if (channel.get("name").getAsString().equals(name)) {
					return StubServer.Response.text(programme(channel, LocalTime.now()).toString());
				}
			}
			return StubServer.Response.status(404);
		});
	}

	/** {"live":{"channelName","today":[{"title"}]}}: the programme running at now, then the later ones. */
	static JsonObject programme(JsonObject channel, LocalTime now) {
		JsonArray today = new JsonArray();
		for (JsonElement element : channel.getAsJsonArray("programmes")) {
			JsonObject item = element.getAsJsonObject();
			if (!LocalTime.parse(item.get("start").getAsString()).isAfter(now) && today.size() > 0) {
				today = new JsonArray();
			}
			JsonObject title = new JsonObject();
			title.addProperty("title", item.get("title").getAsString());
			today.add(title);
		}
		JsonObject live = new JsonObject();
		live.addProperty("channelName", channel.get("name").getAsString());
		live.add("today", today);
		JsonObject body = new JsonObject();
		body.add("live", live);
		return body;
	}

	/** The stand-in package: a manifest naming the live app and 64 KB of fixed filler. */
	private static byte[] apk() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			ZipEntry manifest = new ZipEntry("AndroidManifest.xml");
			manifest.setTime(0);
			zip.putNextEntry(manifest);
			zip.write("<manifest package=\"com.elinkway.tvlive2.beta\" />".getBytes(StandardCharsets.UTF_8));
			ZipEntry dex = new ZipEntry("classes.dex");
			dex.setTime(0);
			zip.putNextEntry(dex);
			byte[] filler = new byte[64 * 1024];
			new Random(10).nextBytes(filler);
			zip.write(filler);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
