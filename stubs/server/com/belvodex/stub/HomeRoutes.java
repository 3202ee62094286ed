/*
 * Stub server routes (the older home's calls), part of the stub server's stand-in for the app's servers:
 * the home's posters, one for each title the catalog recommends on the home (its "home" list, vType "0") and each
 * topic of stubs/data/topics.json (vType "2").
 */
package com.belvodex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/**
 * posters lists the catalog's home titles first, then each topic, and the route wraps that array
 * with SettingsRoutes.plain. A title's upinfo is detail.json's upinfo, else serieCount; for cat 3
 * it becomes a yyyyMMdd date, so three issues give firstIssue plus two weeks. tagNames also serves
 * TopicRoutes.
 */
class HomeRoutes implements StubServer.Routes {
	@Override
	public void register(StubServer server) {
		server.on("api.videoportal.example", "/tvbox/index", request -> SettingsRoutes.plain(posters(server)));
	}

	static JsonArray posters(StubServer server) {
		JsonObject detail = StubServer.data("detail.json").getAsJsonObject("titles");
		JsonArray posters = new JsonArray();
		for (JsonElement v : server.catalog().getAsJsonArray("home")) {
			JsonObject video = server.video(v.getAsString());
			String id = video.get("id").getAsString();
			String cat = video.get("cat").getAsString();
			JsonObject extra = detail.has(id) ? detail.getAsJsonObject(id) : new JsonObject();
			int count = extra.has("upinfo") ? extra.get("upinfo").getAsInt() : video.get("serieCount").getAsInt();
			String upinfo = String.valueOf(count);
			if ("3".equals(cat)) {
				// the newest issue's date, one issue a week from the first
				upinfo = LocalDate.parse(extra.get("firstIssue").getAsString()).plusWeeks(count - 1)
						.format(DateTimeFormatter.BASIC_ISO_DATE);
			}
			JsonObject poster = new JsonObject();
			poster.addProperty("id", id);
			poster.addProperty("cat", cat);
			poster.addProperty("title", video.get("title").getAsString());
			poster.addProperty("cover", video.get("cover").getAsString());
			poster.addProperty("score", video.get("score").getAsString());
			poster.addProperty("year", video.get("year").getAsString());
			poster.addProperty("upinfo", upinfo);
			poster.addProperty("finish", video.get("finish").getAsString());
			poster.addProperty("desc", video.get("word").getAsString());
			poster.add("movieCat", tagNames(server, video));
			poster.addProperty("vType", "0");
			posters.add(poster);
		}
		for (JsonElement t : StubServer.data("topics.json").getAsJsonArray("topics")) {
			JsonObject topic = t.getAsJsonObject();
			StringBuilder titles = new StringBuilder();
			for (JsonElement videoId : topic.getAsJsonArray("videos")) {
				titles.append(titles.length() == 0 ? "" : "、").append(server.video(videoId.getAsString()).get("title").getAsString());
			}
			JsonObject poster = new JsonObject();
			poster.addProperty("id", topic.get("id").getAsString());
			poster.addProperty("title", topic.get("title").getAsString());
			poster.addProperty("cover", "http://img.videoportal.example/topic/" + topic.get("id").getAsString() + ".png");
			poster.addProperty("desc", titles.toString());
			poster.addProperty("vType", "2");
			posters.add(poster);
		}
		return posters;
	}

	/** The names of the video's tags in its channel. */
	static JsonArray tagNames(StubServer server, JsonObject video) {
		JsonArray names = new JsonArray();
		for (JsonElement c : server.catalog().getAsJsonArray("channels")) {
			for (JsonElement tag : c.getAsJsonObject().getAsJsonArray("tags")) {
				if (video.getAsJsonArray("tags").contains(tag.getAsJsonObject().get("tagId"))) {
					names.add(tag.getAsJsonObject().get("tagName").getAsString());
				}
			}
		}
		return names;
	}
}
