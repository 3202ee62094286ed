/*
 * Stub server routes (channel tags, videos by tag, filters, search, hot words), part of the
 * stub server's stand-in for the app's servers. Every answer is computed from the catalog
 * (stubs/data/catalog.json), the people's pinyin initials (stubs/data/videolist.json) and the
 * request: a channel's tags, its videos by tag a page at a time, its filter rows built from its
 * videos, videos by filter, search by pinyin initials (titles and people), a person's works, and hot
 * words (the best scored titles, typed by their initials).
 */
package com.belvodex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

class VideoRoutes implements StubServer.Routes {
	/** How many of a channel's newest years get a filter button of their own; "更早" is the rest. */
	private static final int YEAR_BUTTONS = 3;
	private static final int HOT_WORDS = 8;

	private StubServer server;
	private JsonObject people;

	@Override
	public void register(StubServer server) {
		this.server = server;
		people = StubServer.data("videolist.json").getAsJsonObject("people");
		server.on("api.videoservice.example", "/tvbox/gettagbychannel", this::tags);
		server.on("api.videoservice.example", "/tvbox/getvideobytag", this::videosByTag);
		server.on("api.videoguide.example", "/tvbox/getFilterByChannel", this::filters);
		server.on("api.videoguide.example", "/tvbox/searchVideoByCat", this::videosByFilter);
		server.on("api.videobox.example", "/tvbox/searchVideoByPy", this::searchByInitials);
		server.on("api.videobox.example", "/tvbox/searchVideoByKw", this::works);
		server.on("api.videobox.example", "/tvbox/hotword", this::hotWords);
	}

	private StubServer.Response tags(StubServer.Request request) {
		JsonObject channel = channel(request.param("channelId", ""));
		return StubServer.answer(channel == null ? new JsonArray() : channel.get("tags"));
	}

	private StubServer.Response videosByTag(StubServer.Request request) {
		String tagId = request.param("tagId", "");
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject video : videos()) {
			if (strings(video.getAsJsonArray("tags")).contains(tagId)) {
				found.add(video);
			}
		}
		JsonObject data = new JsonObject();
		data.addProperty("tagId", tagId);
		data.addProperty("isMini", "0");
		data.addProperty("count", String.valueOf(found.size()));
		data.add("list", page(found, request, "bgn", this::posterWithAreaAndYear));
		return StubServer.answer(data);
	}

	private StubServer.Response filters(StubServer.Request request) {
		JsonObject channel = channel(request.param("channelId", ""));
		JsonObject data = new JsonObject();
		JsonArray sort = new JsonArray();
		JsonArray cate = new JsonArray();
		JsonArray area = new JsonArray();
		JsonArray year = new JsonArray();
		sort.add("综合_all");
		sort.add("最新_new");
		sort.add("评分_score");
		for (JsonArray row : new JsonArray[] { cate, area, year }) {
			row.add("全部_all");
		}
		if (channel != null) {
			String cat = text(channel, "cat");
			for (JsonElement tag : channel.getAsJsonArray("tags")) {
				cate.add(text(tag.getAsJsonObject(), "tagName") + "_" + text(tag.getAsJsonObject(), "tagId"));
			}
			Set<String> areas = new LinkedHashSet<>();
			for (JsonObject video : videos()) {
				if (text(video, "cat").equals(cat)) {
					areas.addAll(strings(video.getAsJsonArray("area")));
				}
			}
			for (String name : areas) {
				area.add(name + "_" + name);
			}
			for (String name : newestYears(cat)) {
				year.add(name + "_" + name);
			}
			year.add("更早_other");
		}
		data.add("sort", sort);
		data.add("cate", cate);
		data.add("area", area);
		data.add("year", year);
		return StubServer.answer(data);
	}

	private StubServer.Response videosByFilter(StubServer.Request request) {
		String cat = request.param("cat", "");
		String tag = request.param("tag", "");
		String area = request.param("area", "");
		String year = request.param("year", "");
		List<String> newest = newestYears(cat);
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject video : videos()) {
			boolean yearMatches = year.isEmpty() || year.equals(text(video, "year"))
					|| year.equals("lt_year") && !newest.isEmpty() && text(video, "year").compareTo(newest.get(newest.size() - 1)) < 0;
			if ((cat.isEmpty() || cat.equals(text(video, "cat")))
					&& (tag.isEmpty() || strings(video.getAsJsonArray("tags")).contains(tag))
					&& (area.isEmpty() || strings(video.getAsJsonArray("area")).contains(area)) && yearMatches) {
				found.add(video);
			}
		}
		switch (request.param("sort", "")) {
		case "new":
			found.sort(Comparator.comparing((JsonObject video) -> text(video, "year")).reversed());
			break;
		case "score":
			found.sort(Comparator.comparing((JsonObject video) -> Double.parseDouble(text(video, "score"))).reversed());
			break;
		default:
			break;
		}
		JsonObject data = new JsonObject();
		data.addProperty("count", found.size());
		data.add("list", page(found, request, "bgn", this::posterWithAreaAndYear));
		return StubServer.answer(data);
	}

	/** Titles and people whose pinyin initials (or name) hold the typed text; the match is marked #…#. */
	private StubServer.Response searchByInitials(StubServer.Request request) {
		String kw = request.param("kw", "").toLowerCase();
		String cat = request.param("cat", "");
		List<JsonObject> found = new ArrayList<>();
		Set<String> names = new LinkedHashSet<>();
		for (JsonObject video : videos()) {
			if (!cat.isEmpty() && !cat.equals(text(video, "cat"))) {
				continue;
			}
			if (mark(text(video, "title"), text(video, "py"), kw) != null) {
				found.add(video);
			}
			names.addAll(strings(video.getAsJsonArray("actor")));
			names.addAll(strings(video.getAsJsonArray("director")));
		}
		JsonObject data = new JsonObject();
		// the app spells the offset "bng" here and "bgn" elsewhere; the stand-in takes either
		data.add("video", page(found, request, request.query.containsKey("bng") ? "bng" : "bgn", video -> {
			JsonObject item = new JsonObject();
			item.addProperty("id", text(video, "id"));
			item.addProperty("cat", text(video, "cat"));
			item.addProperty("title", mark(text(video, "title"), text(video, "py"), kw));
			item.addProperty("cover", text(video, "cover"));
			item.addProperty("desc", text(video, "word"));
			JsonObject channel = channelOfCat(text(video, "cat"));
			item.addProperty("catName", channel == null ? "" : text(channel, "name"));
			return item;
		}));
		JsonArray entry = new JsonArray();
		for (String name : names) {
			String marked = mark(name, people.has(name) ? people.get(name).getAsString() : "", kw);
			if (marked != null) {
				JsonObject person = new JsonObject();
				person.addProperty("title", marked);
				person.addProperty("cover", "http://img.videobox.example/person/" + people.get(name).getAsString() + ".png");
				person.addProperty("keyword", name);
				entry.add(person);
			}
		}
		data.add("entry", entry);
		return StubServer.answer(data);
	}

	/** The works of a person (actor or director), by name. */
	private StubServer.Response works(StubServer.Request request) {
		String kw = request.param("kw", "");
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject video : videos()) {
			if (strings(video.getAsJsonArray("actor")).contains(kw) || strings(video.getAsJsonArray("director")).contains(kw)) {
				found.add(video);
			}
		}
		JsonObject data = new JsonObject();
		data.add("list", page(found, request, "bgn", this::poster));
		return StubServer.answer(data);
	}

	/** The best scored titles (of a cat, if given); choosing one types its initials. */
	private StubServer.Response hotWords(StubServer.Request request) {
		String cat = request.param("cat", "");
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject video : videos()) {
			if (cat.isEmpty() || cat.equals(text(video, "cat"))) {
				found.add(video);
			}
		}
		found.sort(Comparator.comparing((JsonObject video) -> Double.parseDouble(text(video, "score"))).reversed());
		JsonArray words = new JsonArray();
		for (JsonObject video : found.subList(0, Math.min(HOT_WORDS, found.size()))) {
			JsonObject word = new JsonObject();
			word.addProperty("keyword", text(video, "py").toUpperCase());
			word.addProperty("title", text(video, "title"));
			words.add(word);
		}
		return StubServer.answer(words);
	}

	/**
	 * The name with the part that matches kw between two '#': kw found in the initials marks the
	 * same characters (one initial each), kw found in the name marks itself; null when neither.
	 */
	private static String mark(String name, String initials, String kw) {
		if (kw.isEmpty()) {
			return null;
		}
		int at = initials.toLowerCase().indexOf(kw);
		if (at >= 0 && initials.length() == name.length()) {
			return name.substring(0, at) + "#" + name.substring(at, at + kw.length()) + "#" + name.substring(at + kw.length());
		}
		if (at >= 0) {
			return "#" + name + "#";
		}
		at = name.toLowerCase().indexOf(kw);
		if (at >= 0) {
			return name.substring(0, at) + "#" + name.substring(at, at + kw.length()) + "#" + name.substring(at + kw.length());
		}
		return null;
	}

	private JsonObject poster(JsonObject video) {
		JsonObject item = new JsonObject();
		item.addProperty("id", text(video, "id"));
		item.addProperty("cat", text(video, "cat"));
		item.addProperty("title", text(video, "title"));
		item.addProperty("cover", text(video, "cover"));
		item.addProperty("score", text(video, "score"));
		item.addProperty("finish", text(video, "finish"));
		// movies show their score; the others what is out, as the detail page tells it (a running
		// variety show its newest issue, which the list reads as "<date>期"; a finished one its count)
		String upinfo = DetailRoutes.upinfo(video);
		if (text(video, "cat").equals("3")) {
			upinfo = text(video, "finish").equals("1") ? text(video, "serieCount") : upinfo + "期";
		}
		item.addProperty("upinfo", text(video, "cat").equals("1") ? "" : upinfo);
		return item;
	}

	private JsonObject posterWithAreaAndYear(JsonObject video) {
		JsonObject item = poster(video);
		item.add("area", video.get("area"));
		item.addProperty("year", text(video, "year"));
		return item;
	}

	private interface Item {
		JsonObject of(JsonObject video);
	}

	/** The items bgn..bgn+cnt of found (the offset under the name given). */
	private static JsonArray page(List<JsonObject> found, StubServer.Request request, String offset, Item item) {
		int bgn = Math.max(0, Integer.parseInt(request.param(offset, "0")));
		int cnt = Integer.parseInt(request.param("cnt", "50"));
		JsonArray list = new JsonArray();
		for (int i = bgn; i < Math.min(found.size(), bgn + cnt); i++) {
			list.add(item.of(found.get(i)));
		}
		return list;
	}

	/** The newest years of a cat's videos that get a button of their own, newest first. */
	private List<String> newestYears(String cat) {
		TreeSet<String> years = new TreeSet<>(Comparator.reverseOrder());
		for (JsonObject video : videos()) {
			if (cat.isEmpty() || text(video, "cat").equals(cat)) {
				years.add(text(video, "year"));
			}
		}
		List<String> newest = new ArrayList<>(years);
		return newest.subList(0, Math.min(YEAR_BUTTONS, newest.size()));
	}

	private JsonObject channel(String id) {
		for (JsonElement channel : server.catalog().getAsJsonArray("channels")) {
			if (text(channel.getAsJsonObject(), "id").equals(id)) {
				return channel.getAsJsonObject();
			}
		}
		return null;
	}

	private JsonObject channelOfCat(String cat) {
		for (JsonElement channel : server.catalog().getAsJsonArray("channels")) {
			if (text(channel.getAsJsonObject(), "cat").equals(cat)) {
				return channel.getAsJsonObject();
			}
		}
		return null;
	}

	private List<JsonObject> videos() {
		List<JsonObject> videos = new ArrayList<>();
		for (JsonElement video : server.catalog().getAsJsonArray("videos")) {
			videos.add(video.getAsJsonObject());
		}
		return videos;
	}

	private static List<String> strings(JsonArray array) {
		List<String> strings = new ArrayList<>();
		for (JsonElement element : array) {
			strings.add(element.getAsString());
		}
		return strings;
	}

	private static String text(JsonObject object, String name) {
		return object.has(name) ? object.get(name).getAsString() : "";
	}
}
