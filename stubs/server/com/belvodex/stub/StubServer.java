/*
 * Stand-in for every server the app names (not rebuilt): one HTTP server on 127.0.0.1 that
 * answers all of the app's hosts. The JVM's proxy setting (http.proxyHost/http.proxyPort) points
 * the app at it, so no URL in the code changes; it routes each request by host and path to the
 * handlers that the Routes classes beside it register, and computes each answer from the
 * catalog (stubs/data/catalog.json) and the request. It notes the length its answers give each
 * medium, which the start's players take as the length they decode.
 */
package com.belvodex.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * start() keeps one server per JVM, and each call clears that server's overrides and log. A
 * request's handler is looked up anew each time, overrides first and then routes in registration
 * order, so the first route that matches wins. The media lengths sit in a concurrent map because
 * handlers run on the threads of the cached pool.
 */
public class StubServer {
	/** One request as the server saw it. */
	public static class Request {
		public String method;
		public String host;
		public String path;
		public Map<String, String> query = new LinkedHashMap<>();
		public com.sun.net.httpserver.Headers headers;
		public byte[] body;

		public String param(String name, String fallback) {
			String value = query.get(name);
			return value == null ? fallback : value;
		}

		public String bodyText() {
			return new String(body, StandardCharsets.UTF_8);
		}
	}

	/** One answer. */
	public static class Response {
		public int status = 200;
		public String contentType = "text/plain; charset=utf-8";
		public byte[] body = new byte[0];

		public static Response text(String text) {
			Response r = new Response();
			r.body = text.getBytes(StandardCharsets.UTF_8);
			return r;
		}

		public static Response bytes(String contentType, byte[] body) {
			Response r = new Response();
			r.contentType = contentType;
			r.body = body;
			return r;
		}

		public static Response status(int status) {
			Response r = text("");
			r.status = status;
			return r;
		}
	}

	public interface Handler {
		Response handle(Request request) throws Exception;
	}

	/** An area's routes, registered when the server is made. */
	public interface Routes {
		void register(StubServer server);
	}

	private static class Route {
		final String host;
		final String path;
		final Handler handler;

		Route(String host, String path, Handler handler) {
			this.host = host;
			this.path = path;
			this.handler = handler;
		}
	}

	private static StubServer sRunning;

	private final List<Route> mRoutes = new ArrayList<>();
	private final List<String> mLog = new ArrayList<>();
	private final Map<String, Handler> mOverrides = new LinkedHashMap<>();
	private final Map<String, Integer> mMedia = new java.util.concurrent.ConcurrentHashMap<>();
	private final JsonObject mCatalog;
	private HttpServer mServer;

	public StubServer() {
		mCatalog = data("catalog.json");
		// a title's cover is the image host's picture of its id
		for (JsonElement video : mCatalog.getAsJsonArray("videos")) {
			video.getAsJsonObject().addProperty("cover",
					"http://img.videoportal.example/cover/" + video.getAsJsonObject().get("id").getAsString() + ".png");
		}
		Routes[] areas = { new CoreRoutes(), new UpgradeRoutes(), new VideoRoutes(), new DetailRoutes(),
				new PlayRoutes(), new PollRoutes(), new ShortVideoRoutes(), new TopicRoutes(), new LiveRoutes(),
				new HomeRoutes(), new SettingsRoutes(), new QuadarexRoutes(), new ImageRoutes() };
		for (Routes area : areas) {
			area.register(this);
		}
	}

	/** Starts a server on 127.0.0.1 and points the JVM's HTTP proxy setting at it. */
	public static synchronized StubServer start() throws IOException {
		if (sRunning == null) {
			StubServer server = new StubServer();
			server.listen();
			sRunning = server;
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(sRunning.port()));
		sRunning.mOverrides.clear();
		sRunning.mLog.clear();
		return sRunning;
	}

	/** The shared catalog of videos and channels (stubs/data/catalog.json). */
	public JsonObject catalog() {
		return mCatalog;
	}

	/** The catalog's video of this id; null when there is none. */
	public JsonObject video(String id) {
		for (JsonElement element : mCatalog.getAsJsonArray("videos")) {
			if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
				return element.getAsJsonObject();
			}
		}
		return null;
	}

	/** {"data": data}, signed, as the app's calls are answered. */
	public static Response answer(JsonElement data) {
		JsonObject body = new JsonObject();
		body.add("data", data);
		return Response.text(signed(body.toString()));
	}

	/** An area's own data file in stubs/data. */
	public static JsonObject data(String file) {
		try (InputStream in = StubServer.class.getResourceAsStream("/stubs/" + file)) {
			return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Adds a handler for host and path (a path ending in '*' matches every path it starts). */
	public void on(String host, String path, Handler handler) {
		mRoutes.add(new Route(host, path, handler));
	}

	/** Replaces the answer of one host and path (ending in '*': every path it starts) until the next start(), e.g. to make it fail. */
	public synchronized void override(String host, String path, Handler handler) {
		mOverrides.put(host + path, handler);
	}

	/** Notes the length in seconds that an answer gave the medium at url (its title's or programme's). */
	void medium(String url, int seconds) {
		mMedia.put(url, seconds);
	}

	/** The length in seconds that the running server's answers gave the medium at url; null: none. */
	public static synchronized Integer mediumSeconds(String url) {
		return sRunning == null ? null : sRunning.mMedia.get(url);
	}

	/** The requests served since start(), as "METHOD host/path?query". */
	public synchronized List<String> log() {
		return new ArrayList<>(mLog);
	}

	public int port() {
		return mServer.getAddress().getPort();
	}

	/** The body with the lowercase MD5 hex of the body before it, as the app's parsers expect. */
	public static String signed(String body) {
		return md5(body.getBytes(StandardCharsets.UTF_8)) + body;
	}

	public static String md5(byte[] data) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private void listen() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", this::serve);
		mServer.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		mServer.start();
	}

	private void serve(HttpExchange exchange) throws IOException {
		Request request = new Request();
		URI uri = exchange.getRequestURI();
		request.method = exchange.getRequestMethod();
		// Proxied requests carry an absolute URI, so the host comes from it; the Host header
		// covers direct requests, and any port is stripped.
		request.host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
		if (request.host != null && request.host.contains(":")) {
			request.host = request.host.substring(0, request.host.indexOf(':'));
		}
		request.path = uri.getRawPath();
		parseQuery(uri.getRawQuery(), request.query);
		request.headers = exchange.getRequestHeaders();
		request.body = readAll(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			parseQuery(request.bodyText(), request.query);
		}
		Response response;
		try {
			Handler handler = find(request);
			response = handler == null ? Response.status(404) : handler.handle(request);
		} catch (Exception e) {
			response = Response.text(String.valueOf(e));
			response.status = 500;
		}
		synchronized (this) {
			mLog.add(request.method + " " + request.host + request.path + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
		}
		exchange.getResponseHeaders().set("Content-Type", response.contentType);
		// An empty body is sent with length -1, which the JDK server treats as having no response
		// body.
		exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(response.body);
		}
	}

	private synchronized Handler find(Request request) {
		for (Map.Entry<String, Handler> override : mOverrides.entrySet()) {
			String address = override.getKey();
			if (address.endsWith("*") ? (request.host + request.path).startsWith(address.substring(0, address.length() - 1))
					: address.equals(request.host + request.path)) {
				return override.getValue();
			}
		}
		for (Route route : mRoutes) {
			boolean hostMatches = route.host.equals("*") || route.host.equals(request.host);
			boolean pathMatches = route.path.endsWith("*") ? request.path.startsWith(route.path.substring(0, route.path.length() - 1))
					: route.path.equals(request.path);
			if (hostMatches && pathMatches) {
				return route.handler;
			}
		}
		return null;
	}

	private static void parseQuery(String query, Map<String, String> into) {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
