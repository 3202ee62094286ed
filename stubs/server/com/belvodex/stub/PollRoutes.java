/*
 * Stub server routes (carousel channels and programmes), part of the stub server's stand-in for the app's servers.
 * The channels and their videos come from stubs/data/poll.json, the videos' fields from the catalog; each channel's
 * programmes start at the top of the hour 3 hours before the request and run back to back, each as long as the
 * catalog gives its title, so the server time falls inside one of them, past its start.
 */
package com.belvodex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

/**
 * Builds every answer at request time from poll.json and the catalog. begTime is the current
 * hour's start minus three hours, so a serverTime at 10:25 gives 07:00. Every order points back to
 * this host's lbPlay route with index 1, and lbPlay notes its URL's length with the server.
 */
class PollRoutes implements StubServer.Routes {
	private static final String HOST = "api.pollhost.example";

	@Override
	public void register(StubServer server) {
		JsonObject poll = StubServer.data("poll.json");
		server.on(HOST, "/tvbox/lbChannel", request -> {
			JsonArray channels = new JsonArray();
			for (JsonElement element : poll.getAsJsonArray("channels")) {
				JsonObject channel = new JsonObject();
				channel.add("tagid", element.getAsJsonObject().get("tagid"));
				channel.add("title", element.getAsJsonObject().get("title"));
				channels.add(channel);
			}
			return StubServer.answer(channels);
		});
		server.on(HOST, "/tvbox/lbPlayData", request -> {
			int now = (int) (System.currentTimeMillis() / 1000);
			List<String> tagIds = Arrays.asList(request.param("tagIds", "").split(","));
			JsonArray list = new JsonArray();
			for (JsonElement element : poll.getAsJsonArray("channels")) {
				JsonObject channel = element.getAsJsonObject();
				if (!tagIds.contains(channel.get("tagid").getAsString())) {
					continue;
				}
				JsonArray orders = new JsonArray();
				for (JsonElement id : channel.getAsJsonArray("videos")) {
					orders.add(order(poll, server.video(id.getAsString())));
				}
				JsonObject schedule = new JsonObject();
				schedule.add("tagId", channel.get("tagid"));
				schedule.add("list", orders);
				list.add(schedule);
			}
			JsonObject data = new JsonObject();
			data.addProperty("serverTime", now);
			data.addProperty("begTime", now - now % 3600 - 3 * 3600);
			data.add("list", list);
			return StubServer.answer(data);
		});
		// The play data of one programme at one quality (the app's getMovieCrackInfo URL of the
		// order's xstm); the app feeds it unparsed to the player.
		server.on(HOST, "/tvbox/lbPlay", request -> {
			JsonObject video = server.video(request.param("id", ""));
			String quality = request.param("quality", "");
			if (video == null || !offered(poll, quality)) {
				return StubServer.Response.status(404);
			}
			int duration = seconds(video);
			JsonObject item = new JsonObject();
			String url = "http://media.pollhost.example/" + video.get("id").getAsString() + "_" + quality + ".mp4";
			server.medium(url, duration);
			item.addProperty("url", url);
			item.addProperty("duration", duration);
			JsonArray videos = new JsonArray();
			videos.add(item);
			JsonObject play = new JsonObject();
			play.add("title", video.get("title"));
			play.addProperty("duration", duration);
			play.add("videos", videos);
			return StubServer.Response.text(play.toString());
		});
	}

	private static JsonObject order(JsonObject poll, JsonObject video) {
		JsonObject order = new JsonObject();
		String id = video.get("id").getAsString();
		order.addProperty("id", id);
		order.add("title", video.get("title"));
		order.addProperty("cat", video.get("cat").getAsString());
		order.addProperty("index", "1");
		order.addProperty("xstm", "http://" + HOST + "/tvbox/lbPlay?id=" + id + "&index=1");
		order.addProperty("xstmExt", "");
		order.add("cover", video.get("cover"));
		order.addProperty("duration", seconds(video));
		order.addProperty("isMini", 0);
		order.add("sites", poll.get("sites"));
		return order;
	}

	/** Whether a site of the data offers this quality key. */
	private static boolean offered(JsonObject poll, String quality) {
		for (JsonElement site : poll.getAsJsonArray("sites")) {
			for (JsonElement q : site.getAsJsonObject().getAsJsonArray("quality")) {
				if (q.getAsJsonObject().get("key").getAsString().equals(quality)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The catalog's duration is in minutes. */
	private static int seconds(JsonObject video) {
		return Integer.parseInt(video.get("duration").getAsString()) * 60;
	}
}
