/*
 * Stub server routes (topics): a topic from stubs/data/topics.json, its cards filled from
 * the catalog's videos; for the older home's topic screen the same topic as ApiClient's
 * ZhuanTiBean, each item with its trailer's play link (ygXstm).
 */
package com.belvodex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Both routes look up a topic in topics.json, read once at registration, by the id parameter, and
 * answer 404 when none matches. zhuanTi copies each video before adding upinfo, catName, ygXstm
 * and xstmExt, so the catalog's object stays unchanged; totalNum counts the items.
 */
class TopicRoutes implements StubServer.Routes {
	@Override
	public void register(StubServer server) {
		JsonArray topics = StubServer.data("topics.json").getAsJsonArray("topics");
		server.on("api.topic-host.example", "/tvbox/zt", request -> {
			String id = request.param("id", "");
			for (JsonElement t : topics) {
				JsonObject topic = t.getAsJsonObject();
				if (!topic.get("id").getAsString().equals(id)) {
					continue;
				}
				JsonArray list = new JsonArray();
				for (JsonElement videoId : topic.getAsJsonArray("videos")) {
					JsonObject video = server.video(videoId.getAsString());
					JsonObject card = new JsonObject();
					card.addProperty("id", video.get("id").getAsString());
					card.addProperty("img", video.get("cover").getAsString());
					card.addProperty("name", video.get("title").getAsString());
					card.addProperty("score", video.get("score").getAsString());
					card.addProperty("intr", video.get("word").getAsString());
					card.addProperty("cat", video.get("cat").getAsInt());
					list.add(card);
				}
				JsonObject data = new JsonObject();
				data.addProperty("title", topic.get("title").getAsString());
				data.add("list", list);
				return StubServer.answer(data);
			}
			return StubServer.Response.status(404);
		});
		server.on("api.videoportal.example", "/tvbox/zt", request -> {
			for (JsonElement t : topics) {
				JsonObject topic = t.getAsJsonObject();
				if (topic.get("id").getAsString().equals(request.param("id", ""))) {
					return SettingsRoutes.plain(zhuanTi(server, topic));
				}
			}
			return StubServer.Response.status(404);
		});
	}

	private static JsonObject zhuanTi(StubServer server, JsonObject topic) {
		JsonArray list = new JsonArray();
		for (JsonElement videoId : topic.getAsJsonArray("videos")) {
			JsonObject item = server.video(videoId.getAsString()).deepCopy();
			item.addProperty("upinfo", DetailRoutes.upinfo(item));
			item.add("catName", HomeRoutes.tagNames(server, item));
			item.addProperty("ygXstm", "http://vod.videoportal.example/yugao/" + videoId.getAsString());
			item.addProperty("xstmExt", "vid=" + videoId.getAsString());
			list.add(item);
		}
		JsonObject data = new JsonObject();
		data.addProperty("topicId", topic.get("id").getAsString());
		data.addProperty("topicName", topic.get("title").getAsString());
		data.addProperty("cover", "http://img.videoportal.example/topic/" + topic.get("id").getAsString() + ".png");
		data.addProperty("totalNum", list.size());
		data.add("list", list);
		return data;
	}
}
