/*
 * Stub server routes (video details and variety episodes), part of the stub server's
 * stand-in for the app's servers. Every answer is computed from the catalog (stubs/data/catalog.json),
 * the detail data (stubs/data/detail.json: sites per title, episodes out so far, cloud-drive
 * sources, variety issue dates) and the request: a title's details with its related titles (same
 * channel, those sharing a tag first) and its play sites with their qualities; a variety show's
 * issues on one site (one a week from issue 1, newest first); a title's sites; a cloud-drive play
 * link. A VIP title gets a cloud-drive (yunpan) source only where detail.json gives one.
 */
package com.belvodex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

class DetailRoutes implements StubServer.Routes {
	/** Where the play links of the sites point (xstm): http://vod.videoportal.example/site/id[/issue]. */
	private static final String VOD = "http://vod.videoportal.example/";
	private static final String YUNPAN = "http://pan.videoportal.example/";

	private StubServer server;
	private static final JsonObject data = StubServer.data("detail.json");

	@Override
	public void register(StubServer server) {
		this.server = server;
		server.on("api.videobox.example", "/tvbox/videoDetail", this::detail);
		server.on("api.videoportal.example", "/tvbox/videoDetail", this::detail);
		// The detail page asks api.videobox.example, its variety dialog api.videoapp.example, the
		// player api.media-host.example; ApiConfig names api.videoportal.example for both paths.
		for (String host : new String[] { "api.videobox.example", "api.videoapp.example", "api.media-host.example", "api.videoportal.example" }) {
			server.on(host, "/tvbox/getZYEpisode", this::issues);
			server.on(host, "/tvbox/getMoreZYEpisode", this::issues);
		}
		server.on("api.videoportal.example", "/tvbox/getSites", this::sites);
		server.on("api.media-host.example", "/tvbox/getYunpanPlaylink", this::yunpanLink);
		server.on("api.videoportal.example", "/tvbox/getYunpanPlaylink", this::yunpanLink);
	}

	private StubServer.Response detail(StubServer.Request request) {
		JsonObject video = server.video(request.param("id", ""));
		if (video == null) {
			return StubServer.Response.status(404);
		}
		JsonObject detail = new JsonObject();
		for (String key : new String[] { "id", "cat", "title", "vip", "finish", "cover", "score", "year", "word" }) {
			detail.addProperty(key, text(video, key));
		}
		// The catalog gives minutes, the page reads seconds.
		detail.addProperty("duration", String.valueOf(video.get("duration").getAsInt() * 60));
		detail.addProperty("serieCount", text(video, "serieCount"));
		detail.addProperty("upinfo", upinfo(video));
		detail.add("actor", video.get("actor"));
		detail.add("director", video.get("director"));
		detail.add("area", video.get("area"));
		detail.add("moviecat", tagNames(video));
		detail.add("extData", related(video));
		detail.add("sites", sites(video));
		return StubServer.answer(detail);
	}

	private StubServer.Response issues(StubServer.Request request) {
		JsonObject video = server.video(request.param("id", ""));
		if (video == null || !"3".equals(text(video, "cat"))) {
			return StubServer.Response.status(404);
		}
		List<String> siteNames = siteNames(video);
		String site = request.param("site", "");
		if (site.isEmpty()) {
			site = siteNames.get(0);
		}
		JsonArray list = new JsonArray();
		if (siteNames.contains(site)) {
			String id = text(video, "id");
			JsonObject title = title(id);
			int from = title.has("siteFrom") && title.getAsJsonObject("siteFrom").has(site) ? title.getAsJsonObject("siteFrom").get(site).getAsInt() : 1;
			LocalDate first = LocalDate.parse(title.get("firstIssue").getAsString());
			int begin = Integer.parseInt(request.param("bng", request.param("bgn", "0")));
			int count = Integer.parseInt(request.param("cnt", "10000"));
			for (int n = issueCount(video), i = 0; n >= from; n--, i++) {
				if (i < begin || i >= begin + count) {
					continue;
				}
				JsonObject item = new JsonObject();
				item.addProperty("uid", id + "_" + n);
				item.addProperty("name", first.plusWeeks(n - 1).toString());
				item.addProperty("desc", text(video, "title") + " 第" + n + "期");
				item.addProperty("site", site);
				item.addProperty("xstm", VOD + site + "/" + id + "/" + n);
				item.addProperty("xstmExt", "vid=" + id + "_" + n);
				item.addProperty("cover", "http://img.videoportal.example/cover/" + id + "_" + n + ".png");
				list.add(item);
			}
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("site", site);
		answer.add("list", list);
		return StubServer.answer(answer);
	}

	private StubServer.Response sites(StubServer.Request request) {
		JsonObject video = server.video(request.param("id", ""));
		if (video == null) {
			return StubServer.Response.status(404);
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("id", text(video, "id"));
		answer.add("sites", sites(video));
		return StubServer.answer(answer);
	}

	/** The cloud drive's play link for a source's qid (the id the detail reply gave it). */
	private StubServer.Response yunpanLink(StubServer.Request request) {
		String qid = request.param("qid", "");
		for (JsonElement element : server.catalog().getAsJsonArray("videos")) {
			JsonObject video = element.getAsJsonObject();
			if (qid.equals(text(title(text(video, "id")), "yunpan"))) {
				JsonObject answer = new JsonObject();
				answer.addProperty("data", YUNPAN + "play/" + qid + ".mp4");
				server.medium(YUNPAN + "play/" + qid + ".mp4", Integer.parseInt(text(video, "duration")) * 60);
				return StubServer.Response.text(StubServer.signed(answer.toString()));
			}
		}
		return StubServer.Response.status(404);
	}

	/** Episodes out so far (cat 2/4), or the date of the newest issue (cat 3); the channel lists tell the same. */
	static String upinfo(JsonObject video) {
		if ("3".equals(text(video, "cat"))) {
			LocalDate first = LocalDate.parse(title(text(video, "id")).get("firstIssue").getAsString());
			return first.plusWeeks(issueCount(video) - 1).toString();
		}
		return String.valueOf(issueCount(video));
	}

	private static int issueCount(JsonObject video) {
		JsonObject title = title(text(video, "id"));
		return title.has("upinfo") ? title.get("upinfo").getAsInt() : video.get("serieCount").getAsInt();
	}

	private JsonArray sites(JsonObject video) {
		String id = text(video, "id");
		JsonObject title = title(id);
		JsonArray sites = new JsonArray();
		for (String site : siteNames(video)) {
			JsonObject known = data.getAsJsonObject("sites").getAsJsonObject(site);
			JsonObject item = new JsonObject();
			item.addProperty("name", known.get("name").getAsString());
			item.addProperty("site", site);
			item.addProperty("upinfo", upinfo(video));
			item.addProperty("xstm", VOD + site + "/" + id);
			item.addProperty("xstmExt", "vid=" + id);
			if (title.has("lost") && title.getAsJsonObject("lost").has(site)) {
				item.add("lost", title.getAsJsonObject("lost").get(site));
			}
			if (known.has("quality")) {
				item.add("quality", known.get("quality"));
			}
			sites.add(item);
		}
		if (title.has("yunpan")) {
			JsonObject item = new JsonObject();
			item.addProperty("name", "云盘");
			item.addProperty("site", "yunpan");
			item.addProperty("upinfo", upinfo(video));
			item.addProperty("qid", title.get("yunpan").getAsString());
			item.addProperty("ypUrl", YUNPAN + "s/" + id);
			sites.add(item);
		}
		return sites;
	}

	private List<String> siteNames(JsonObject video) {
		JsonObject title = title(text(video, "id"));
		List<String> names = new ArrayList<>();
		for (JsonElement site : title.has("sites") ? title.getAsJsonArray("sites") : data.getAsJsonArray("defaultSites")) {
			names.add(site.getAsString());
		}
		return names;
	}

	/** The other titles of the channel, those sharing a tag with this one first. */
	private JsonArray related(JsonObject video) {
		List<JsonObject> sharing = new ArrayList<>();
		List<JsonObject> others = new ArrayList<>();
		for (JsonElement element : server.catalog().getAsJsonArray("videos")) {
			JsonObject other = element.getAsJsonObject();
			if (!text(other, "cat").equals(text(video, "cat")) || text(other, "id").equals(text(video, "id"))) {
				continue;
			}
			boolean shares = false;
			for (JsonElement tag : other.getAsJsonArray("tags")) {
				shares |= video.getAsJsonArray("tags").contains(tag);
			}
			(shares ? sharing : others).add(other);
		}
		sharing.addAll(others);
		JsonArray related = new JsonArray();
		for (JsonObject other : sharing) {
			JsonObject item = new JsonObject();
			for (String key : new String[] { "id", "cat", "title", "cover", "score", "finish" }) {
				item.addProperty(key, text(other, key));
			}
			item.addProperty("upinfo", upinfo(other));
			related.add(item);
		}
		return related;
	}

	private JsonArray tagNames(JsonObject video) {
		JsonArray names = new JsonArray();
		for (JsonElement channel : server.catalog().getAsJsonArray("channels")) {
			for (JsonElement tag : channel.getAsJsonObject().getAsJsonArray("tags")) {
				if (video.getAsJsonArray("tags").contains(tag.getAsJsonObject().get("tagId"))) {
					names.add(tag.getAsJsonObject().get("tagName"));
				}
			}
		}
		return names;
	}

	/** The title's entry in detail.json (empty when it has none). */
	private static JsonObject title(String id) {
		JsonObject titles = data.getAsJsonObject("titles");
		return titles.has(id) ? titles.getAsJsonObject(id) : new JsonObject();
	}

	private static String text(JsonObject object, String key) {
		return object.has(key) ? object.get(key).getAsString() : "";
	}
}
