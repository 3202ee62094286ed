/*
 * Stub server routes (play data), part of the stub server's stand-in for the app's servers.
 * getPlayData gives an episode's title and play link (xstm) from the catalog; the play link itself
 * (http://vod.videoportal.example/site/id[/episode], as the detail routes hand it out, with the
 * app's signature tail r/p and its quality/fp query) answers the play JSON the player parses:
 * title, total duration and the media segments on the stub CDN host, shaped by the site's entry
 * in stubs/data/play.json (one .mp4, several proxied segments with a User-Agent, or an m3u8).
 */
package com.belvodex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Registers one getPlayData handler on two hosts and a catch-all on the play host, so every answer
 * is fixed by the catalog, play.json and the link itself. Each segment URL's length is noted with
 * the server, which is the length the players decode.
 */
class PlayRoutes implements StubServer.Routes {
	private StubServer server;
	private JsonObject data;

	@Override
	public void register(StubServer server) {
		this.server = server;
		data = StubServer.data("play.json");
		// PlayerDataManager asks api.media-host.example; ApiConfig names the same path on
		// api.videoportal.example.
		server.on("api.media-host.example", "/tvbox/getPlayData", this::playData);
		server.on("api.videoportal.example", "/tvbox/getPlayData", this::playData);
		server.on("vod.videoportal.example", "*", this::crack);
	}

	/** getPlayData?id=&cat=&site=&index=: episode index+1 of a series (cat 2) or cartoon (cat 4). */
	private StubServer.Response playData(StubServer.Request request) {
		JsonObject video = server.video(request.param("id", ""));
		int index;
		try {
			index = Integer.parseInt(request.param("index", ""));
		} catch (NumberFormatException e) {
			return StubServer.Response.status(400);
		}
		String site = request.param("site", "");
		if (video == null || site.isEmpty() || !(cat(video).equals("2") || cat(video).equals("4")) || index < 0
				|| index >= video.get("serieCount").getAsInt()) {
			return StubServer.Response.status(404);
		}
		JsonObject detail = new JsonObject();
		detail.addProperty("title", video.get("title").getAsString());
		detail.addProperty("xstm", "http://vod.videoportal.example/" + site + "/" + video.get("id").getAsString() + "/" + (index + 1));
		return StubServer.answer(detail);
	}

	/**
	 * The play link with the app's tail: path /site/id[/episode] followed by &r=<md5>&p=<md5>
	 * (MakerUtil), then the query ?&quality=&fp=.
	 */
	private StubServer.Response crack(StubServer.Request request) {
		String path = request.path;
		String tail = path.contains("&") ? path.substring(path.indexOf('&')) : "";
		path = path.contains("&") ? path.substring(0, path.indexOf('&')) : path;
		if (!tail.matches(".*&r=[0-9a-f]{32}.*") || !tail.matches(".*&p=[0-9a-f]{32}.*") || !request.query.containsKey("fp")) {
			return StubServer.Response.status(403);
		}
		String[] parts = path.substring(1).split("/");
		JsonObject video = parts.length >= 2 ? server.video(parts[1]) : null;
		if (video == null) {
			return StubServer.Response.status(404);
		}
		int episode = 1;
		if (parts.length >= 3) {
			episode = Integer.parseInt(parts[2]);
			if (episode < 1 || episode > video.get("serieCount").getAsInt()) {
				return StubServer.Response.status(404);
			}
		}
		JsonObject sites = data.getAsJsonObject("sites");
		JsonObject form = sites.has(parts[0]) ? sites.getAsJsonObject(parts[0]) : sites.getAsJsonObject("default");
		int seconds = Integer.parseInt(video.get("duration").getAsString()) * 60;
		int count = form.get("parts").getAsInt();
		String base = data.get("cdn").getAsString() + parts[0] + "/" + parts[1] + "/" + episode + "/";
		JsonArray videos = new JsonArray();
		for (int i = 0; i < count; i++) {
			JsonObject item = new JsonObject();
			item.addProperty("url", base + i + "." + form.get("ext").getAsString());
			// Each segment gets seconds/count and the last one adds the remainder: 3000 seconds in
			// 7 parts give six of 428 and one of 432.
			item.addProperty("duration", seconds / count + (i == count - 1 ? seconds % count : 0));
			server.medium(item.get("url").getAsString(), item.get("duration").getAsInt());
			videos.add(item);
		}
		JsonObject play = new JsonObject();
		play.addProperty("title", video.get("title").getAsString() + (parts.length >= 3 ? " 第" + episode + "集" : ""));
		if (!form.has("noTotal")) {
			play.addProperty("duration", seconds);
		}
		if (form.has("userAgent")) {
			JsonObject header = new JsonObject();
			header.addProperty("User-Agent", form.get("userAgent").getAsString());
			play.add("header", header);
		}
		if (form.has("m3u8")) {
			play.addProperty("isM3U8", form.get("m3u8").getAsBoolean());
		}
		play.add("videos", videos);
		return StubServer.Response.text(play.toString());
	}

	private static String cat(JsonObject video) {
		return video.get("cat").getAsString();
	}
}
