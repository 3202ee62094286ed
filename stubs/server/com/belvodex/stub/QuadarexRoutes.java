/*
 * Stub server routes (the live-TV player's channel lists), part of the stub server's stand-in for the app's servers.
 * tvlist.example/interfacep2p.php answers the channel list in the XML the player's parsers read:
 * the catalog's channels are the menus and each catalog video is a live channel of its channel's
 * menu, with an icon and two sources (relative to the list's server); live/<id>/<q>.m3u8 answers a
 * small HLS playlist for each source.
 */
package com.belvodex.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Builds the XML anew for each request from the catalog, and numid counts videos from 0 in catalog
 * order. Every playlist lists the same three ten-second segments named after its quality, for
 * example hd-0.ts to hd-2.ts.
 */
class QuadarexRoutes implements StubServer.Routes {
	static final String HOST = "tvlist.example";

	@Override
	public void register(StubServer server) {
		server.on(HOST, "/interfacep2p.php", request -> {
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
			xml.append("<tvlist server=\"http://").append(HOST).append("/\">\n");
			for (JsonElement e : server.catalog().getAsJsonArray("channels")) {
				JsonObject c = e.getAsJsonObject();
				xml.append(" <menu id=\"").append(c.get("cat").getAsInt()).append("\" name=\"").append(esc(c.get("name").getAsString()))
						.append("\"/>\n");
			}
			int numid = 0;
			for (JsonElement e : server.catalog().getAsJsonArray("videos")) {
				JsonObject v = e.getAsJsonObject();
				String id = v.get("id").getAsString();
				xml.append(" <tv id=\"").append(id).append("\" numid=\"").append(numid++).append("\" type=\"")
						.append(v.get("cat").getAsInt()).append("\" cid=\"").append(v.get("cat").getAsInt()).append("\" tvid=\"").append(id)
						.append("\" title=\"").append(esc(v.get("title").getAsString())).append("\" icon=\"icons/").append(id)
						.append(".png\" epg=\"").append(esc(v.get("word").getAsString())).append("\">\n");
				xml.append("  <url>live/").append(id).append("/hd.m3u8</url>\n");
				xml.append("  <url>live/").append(id).append("/sd.m3u8</url>\n");
				xml.append(" </tv>\n");
			}
			xml.append("</tvlist>\n");
			StubServer.Response response = StubServer.Response.text(xml.toString());
			response.contentType = "text/xml; charset=utf-8";
			return response;
		});
		server.on(HOST, "/live/*", request -> {
			String[] parts = request.path.split("/");
			if (parts.length != 4 || !parts[3].endsWith(".m3u8")) {
				return StubServer.Response.status(404);
			}
			String quality = parts[3].substring(0, parts[3].length() - 5);
			StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n");
			for (int i = 0; i < 3; i++) {
				m3u8.append("#EXTINF:10,\n").append(quality).append("-").append(i).append(".ts\n");
			}
			StubServer.Response response = StubServer.Response.text(m3u8.toString());
			response.contentType = "application/vnd.apple.mpegurl";
			return response;
		});
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}
}
