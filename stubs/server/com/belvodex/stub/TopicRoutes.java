/*
 * Stub server routes (issue 9: topics): a topic from stubs/data/topics.json, its cards filled from
 * the catalog's videos.
 */
package com.belvodex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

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
	}}
