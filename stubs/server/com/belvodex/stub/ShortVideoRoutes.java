/*
 * Stub server routes (short videos): the short-video screen's tags are its channel's tags
 * in the catalog, and each catalog video of a tag gives one clip, paged by bgn and cnt.
 */
package com.belvodex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * A video matches when the quoted tag id appears in its tags JSON, and a clip's duration string is
 * twice the catalog's duration number.
 */
class ShortVideoRoutes implements StubServer.Routes {
	@Override
	public void register(StubServer server) {
		server.on("api.videobox.example", "/tvbox/gettagbychannel", request -> {
			for (JsonElement c : server.catalog().getAsJsonArray("channels")) {
				if (c.getAsJsonObject().get("id").getAsString().equals(request.param("channelId", ""))) {
					return StubServer.answer(c.getAsJsonObject().get("tags"));
				}
			}
			return StubServer.Response.status(404);
		});
		server.on("api.videobox.example", "/tvbox/getvideobytag", request -> {
			String tagId = request.param("tagId", "");
			int bgn = Integer.parseInt(request.param("bgn", "0"));
			int cnt = Integer.parseInt(request.param("cnt", "50"));
			JsonArray clips = new JsonArray();
			for (JsonElement v : server.catalog().getAsJsonArray("videos")) {
				JsonObject video = v.getAsJsonObject();
				if (!video.getAsJsonArray("tags").toString().contains("\"" + tagId + "\"")) {
					continue;
				}
				JsonObject clip = new JsonObject();
				clip.addProperty("title", video.get("title").getAsString() + " 精彩片段");
				clip.addProperty("cover", video.get("cover").getAsString());
				clip.addProperty("link", "http://vod.videoportal.example/clip/" + video.get("id").getAsString());
				clip.addProperty("xstmExt", "");
				clip.addProperty("duration", String.valueOf(Integer.parseInt(video.get("duration").getAsString()) * 2));
				clips.add(clip);
			}
			JsonArray page = new JsonArray();
			for (int i = bgn; i < Math.min(clips.size(), bgn + cnt); i++) {
				page.add(clips.get(i));
			}
			JsonObject data = new JsonObject();
			data.addProperty("tagId", tagId);
			data.addProperty("isMini", "1");
			data.addProperty("count", clips.size());
			data.add("list", page);
			return StubServer.answer(data);
		});
	}
}
